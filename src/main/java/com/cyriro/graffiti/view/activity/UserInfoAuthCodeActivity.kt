/*
 * Collects a Korean phone number, asks the server to send an auth code to it, then checks the code
 * the user types and moves on to the basic user info screen. Text watchers enable the request and
 * Next buttons as input becomes valid. Each request builds a RetrofitBuilder, registers success,
 * error and failure callbacks, and only then calls execute().
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.Utils

import java.util.regex.Pattern

class UserInfoAuthCodeActivity : BaseActivity()
{
	lateinit var ibBack: ImageButton
	lateinit var tvToolbarTitle: TextView
	lateinit var etPhoneNumber: EditText
	lateinit var etAuthNumber: EditText
	lateinit var btnAuthComp: Button
	lateinit var tvAuthDesc: TextView
	lateinit var btnNext: Button

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_user_info_auth_code)

		ibBack = findViewById(R.id.ib_back)
		tvToolbarTitle = findViewById(R.id.tv_toolbar_title)
		etPhoneNumber = findViewById(R.id.et_phone_number)
		etAuthNumber = findViewById(R.id.et_auth_number)
		btnAuthComp = findViewById(R.id.btn_auth_comp)
		tvAuthDesc = findViewById(R.id.tv_auth_desc)
		btnNext = findViewById(R.id.btn_next)

		tvToolbarTitle.text = getString(R.string.main_toolbar_title_auth_number)

		ibBack.setOnClickListener { onBackPressed() }

		btnNext.setOnClickListener {
			checkAuthCode(etPhoneNumber.text.toString(), etAuthNumber.text.toString())
		}

		etPhoneNumber.addTextChangedListener(object: PhoneNumberFormattingTextWatcher("KR")
		{
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
			{
				super.onTextChanged(s, start, before, count)

				// Only a fully formatted phone number enables the request button
				val regex = "[0-9]{3}-[0-9]{3,4}-[0-9]{4}"
				val pattern: Pattern = Pattern.compile(regex)

				// The shortest string the pattern accepts is 12 characters long. For example,
				// "010-1234-5678" (13 characters) enables the button, while "02-123-4567" does
				// not, because the first group must have three digits.
				btnAuthComp.isEnabled = s.length >= 12 && pattern.matcher(s).matches()
			}
		})

		etAuthNumber.addTextChangedListener(object: TextWatcher
		{
			override fun afterTextChanged(s: Editable) {}
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
			{
				// Only the length is checked here: four or more characters of any kind enable
				// Next.
				btnNext.isEnabled = s.length >= 4
			}
		})

		btnAuthComp.setOnClickListener {
			sendAuthCode(etPhoneNumber.text.toString())
			// Clearing the field discards any earlier code. Through the watcher above, this also
			// disables Next again, since the length drops to 0.
			etAuthNumber.setText("", TextView.BufferType.EDITABLE)
		}

		tvAuthDesc.setOnClickListener {
			// The title extras are string resource ids passed as Ints, not resolved text.
			val intent = Intent(context, SettingTermsDetailsActivity::class.java)
				.putExtra("mainTitle", R.string.settings_item_use_of_personal_information)
				.putExtra("subTitle", R.string.settings_terms_sub_title_personal_info)
				.putExtra("path", "use_of_personal_info.html")
			startActivitySlide(intent)
		}
	}

	override fun onBackPressed()
	{
		finishActivitySlide()
	}

	private fun sendAuthCode(phoneNumber: String)
	{
		val builder = RetrofitBuilder().apply {
			setCall(create(RetrofitApi.GetAuthCode::class.java).addParams(phoneNumber))
		}

		// After the first successful send, the button reads as "resend" and stays enabled, so
		// tapping it again requests a new code.
		builder.onSuccess {
			btnAuthComp.text = getString(R.string.auth_number_button_text_auth_resend)
		}

		builder.onError { code, msg ->
			Log.d("AuthNumberActivity", "onError code: $code, msg: $msg")
			// Only code "-8" gets a reaction here. Every other error is just logged, so the user
			// sees nothing, unlike in checkAuthCode.
			when (code)
			{
				"-8" -> anotherDeviceLogin()
			}
		}

		builder.onFailure {
			Log.d("AuthNumberActivity", "onFailure")
		}

		builder.execute()
	}

	private fun checkAuthCode(phoneNumber: String, authCode: String)
	{
		val builder = RetrofitBuilder().apply {
			setCall(create(RetrofitApi.DeleteAuthCode::class.java).addParams(phoneNumber, authCode))
		}

		builder.onSuccess {
			// The dashes the watcher inserted are removed before saving, so "010-1234-5678" is
			// stored as "01012345678".
			App.user.phone_number = phoneNumber.replace("-", "")

			val intent = Intent(context, UserInfoBasicActivity::class.java)
				.putExtra("pageType", "LOGIN")
			startActivitySlide(intent)
		}

		builder.onError { code, msg ->
			Log.d("AuthNumberActivity", "onError code: $code, msg: $msg")
			when (code)
			{
				"-8" -> anotherDeviceLogin()
				else -> Utils.toastMsg(context, R.string.auth_number_alert_message_error)
			}
		}

		builder.onFailure {
			// A transport failure is only logged and shows the user no message.
			Log.d("AuthNumberActivity", "onFailure")
		}

		builder.execute()
	}
}
