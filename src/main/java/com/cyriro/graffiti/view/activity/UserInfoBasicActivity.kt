/*
 * Collects a birth date and a gender on one screen, pre-filled from App.user, and submits them
 * through either a login request or a user-update request, chosen by the "pageType" intent extra.
 * The three gender buttons share one listener that makes them a single-choice group. Gender clicks
 * and date picks both reset the complete button's enabled state, so each input re-checks the
 * other. Confirming the dialog writes the values into App.user first, then calls userLogin or
 * updateUser. Each of those builds a RetrofitBuilder, registers success, error and failure
 * callbacks, then executes with a progress indicator.
 */
package com.cyriro.graffiti.view.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.UserInfoEditEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.Login
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.CommonPickerDialog
import com.google.gson.Gson

class UserInfoBasicActivity : BaseActivity() {

    /**
     * Expected to be PAGE_TYPE_LOGIN or PAGE_TYPE_EDIT; any other value still updates App.user on
     * confirm, but no request is sent because the when below has no else branch.
     */
    var pageType: String = ""

    lateinit var ibBack: ImageButton
    lateinit var tvToolbarTitle: TextView
    lateinit var vBirthArea: View
    lateinit var tvBirthYear: TextView
    lateinit var tvBirthMonth: TextView
    lateinit var tvBirthDay: TextView
    lateinit var btnGenderMale: Button
    lateinit var btnGenderFemale: Button
    lateinit var btnGenderEtc: Button
    lateinit var btnComp: Button
    lateinit var tvEditDesc: TextView

    companion object {
        const val PAGE_TYPE_LOGIN = "LOGIN"
        const val PAGE_TYPE_EDIT = "EDIT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_basic)
        ibBack = findViewById(R.id.ib_back)
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        vBirthArea = findViewById(R.id.v_birth_area)
        tvBirthYear = findViewById(R.id.tv_birth_year)
        tvBirthMonth = findViewById(R.id.tv_birth_month)
        tvBirthDay = findViewById(R.id.tv_birth_day)
        btnGenderMale = findViewById(R.id.btn_gender_male)
        btnGenderFemale = findViewById(R.id.btn_gender_female)
        btnGenderEtc = findViewById(R.id.btn_gender_etc)
        btnComp = findViewById(R.id.btn_comp)
        tvEditDesc = findViewById(R.id.tv_edit_desc)

        // The !! makes the extra mandatory: starting this activity without "pageType" throws here.
        pageType = intent.getStringExtra("pageType")!!
        btnGenderMale.setOnClickListener(onClickListener)
        btnGenderFemale.setOnClickListener(onClickListener)
        btnGenderEtc.setOnClickListener(onClickListener)

        tvToolbarTitle.text = getString(R.string.main_toolbar_title_my_info)

        // The stored birthday is split on "-" and must have at least three parts, e.g.
        // "1990-05-12" gives "1990", "05", "12"; fewer parts would throw on the index access.
        if (!App.user.birthday.isBlank()) {
            val birthday = App.user.birthday.split("-")
            tvBirthYear.text = birthday[0]
            tvBirthMonth.text = birthday[1]
            tvBirthDay.text = birthday[2]
        }

        // Only "F", "M" and "N" preselect a button; any other non-blank code leaves all three
        // unselected.
        if (!App.user.gender.isBlank()) {
            when (App.user.gender) {
                "F" -> {
                    btnGenderFemale.isSelected = true
                    btnGenderFemale.setTextColor(App.app.getColor(btnGenderFemale.context, R.color.color_user_info_enabled))
                }
                "M" -> {
                    btnGenderMale.isSelected = true
                    btnGenderMale.setTextColor(App.app.getColor(btnGenderMale.context, R.color.color_user_info_enabled))
                }
                "N" -> {
                    btnGenderEtc.isSelected = true
                    btnGenderEtc.setTextColor(App.app.getColor(btnGenderEtc.context, R.color.color_user_info_enabled))
                }
            }
        }

        // Edit mode shows "save" plus the edit description, while login mode shows "complete" and
        // hides the description.
        btnComp.text = if (pageType == PAGE_TYPE_EDIT) getString(R.string.common_save) else getString(R.string.common_complete)
        tvEditDesc.visibility = Utils.getVisibilityFromBoolean(pageType == PAGE_TYPE_EDIT)

        vBirthArea.setOnClickListener {
            // The picker returns "/"-separated parts, e.g. "1990/5/12" fills year 1990, month 5,
            // day 12.
            val datePicker = CommonPickerDialog(context, CommonPickerDialog.PICKER_TYPE_DATE) { selectedString ->
                val splitData = selectedString.split("/")

                tvBirthYear.text = splitData[0]
                tvBirthMonth.text = splitData[1]
                tvBirthDay.text = splitData[2]

                // Picking a date enables completion only if a gender is already selected, which
                // mirrors the check in onClickListener.
                btnComp.isEnabled = (btnGenderMale.isSelected || btnGenderFemale.isSelected || btnGenderEtc.isSelected)
            }
            datePicker.show()
            // setDate runs after show() and only when a year is present, so the picker opens on
            // the currently displayed date; each field must parse as an Int.
            if (!tvBirthYear.text.toString().isBlank()) datePicker.setDate(tvBirthYear.text.toString().toInt(), tvBirthMonth.text.toString().toInt(), tvBirthDay.text.toString().toInt())
        }

        ibBack.setOnClickListener { onBackPressed() }

        btnComp.setOnClickListener {
            // With no button selected this falls back to "N", so the else branch doubles as the
            // "other" choice.
            val gender = when {
                btnGenderMale.isSelected -> "M"
                btnGenderFemale.isSelected -> "F"
                else -> "N"
            }

            // These labels only fill the confirmation title; the server receives the single-letter
            // code above.
            val genderDesc = when {
                btnGenderMale.isSelected -> "남자"
                btnGenderFemale.isSelected -> "여자"
                else -> "기타"
            }

            // The same formatted birth string goes to App.user and to the request, so the two stay
            // consistent.
            val birth = String.format(getString(R.string.user_info_birth_format),
                    tvBirthYear.text.toString(),
                    tvBirthMonth.text.toString(),
                    tvBirthDay.text.toString())

            val alertTitle = String.format(getString(R.string.user_info_alert_title_comp_check_format),
                    tvBirthYear.text.toString(),
                    tvBirthMonth.text.toString(),
                    tvBirthDay.text.toString(),
                    genderDesc)

            // App.user is changed inside the "yes" callback before the network call, so the local
            // values stay updated even if the request later fails.
            DialogUtils.setConfirmDialog(context, alertTitle, getString(R.string.user_info_alert_message_comp_check), getString(R.string.common_yes), {
                App.user.birthday = birth
                App.user.gender = gender

                when (pageType) {
                    PAGE_TYPE_LOGIN -> userLogin(birth, gender)
                    PAGE_TYPE_EDIT -> updateUser(birth, gender)
                }
            }, getString(R.string.common_no), null)

        }
    }

    /**
     * Deselects and greys all three buttons, then highlights only the clicked one, which keeps
     * exactly one gender selected. Completion is enabled only when a birth year has already been
     * filled in.
     */
    private val onClickListener = View.OnClickListener { v ->
        btnGenderMale.isSelected = false
        btnGenderFemale.isSelected = false
        btnGenderEtc.isSelected = false

        btnGenderMale.setTextColor(App.app.getColor(context, R.color.txt_setting_assist))
        btnGenderFemale.setTextColor(App.app.getColor(context, R.color.txt_setting_assist))
        btnGenderEtc.setTextColor(App.app.getColor(context, R.color.txt_setting_assist))

        v.isSelected = true
        (v as Button).setTextColor(App.app.getColor(context, R.color.color_user_info_enabled))

        btnComp.isEnabled = tvBirthYear.text.isNotBlank()
    }

    /**
     * Both the toolbar back button and a successful update close the screen through this override.
     */
    override fun onBackPressed() {
        finishActivitySlide()
    }

    /**
     * Registers every callback before executeWithProgress, so a response cannot arrive before its
     * handler is set.
     */
    fun userLogin(birthDay: String, gender: String) {
        val retrofit = RetrofitBuilder()
        retrofit.setCall(retrofit.create(RetrofitApi.Login::class.java)
                .addParams(Utils.getDeviceUUID(context), App.user.phone_number, "AOS", gender, birthDay, App.app.loadData("PREF_FCM_TOKEN"), "N"))
        retrofit.onSuccess {
            // The parsed user_info replaces App.user and is persisted both as its index and as
            // full JSON.
            val loginResult = retrofit.parse(it, Login::class.java)
            App.user = loginResult.user_info
            App.app.saveData("PREF_USER_IDX", loginResult.user_info.user_idx)
            App.app.saveData("PREF_USER_INFO", Gson().toJson(loginResult.user_info))

            // "N" marks sign-up as pending and moves on to the nickname step. "Y" clears the task
            // stack with finishAffinity before opening MainActivity. Any other value does nothing
            // further.
            when (loginResult.login) {
                "N" -> {
                    // 아직 회원가입 단계가 끝나지 않음
                    App.app.saveData("PREF_SIGN_UP", "Y")
                    startActivitySlide(UserInfoNicknameActivity::class.java)
                }
                "Y" -> {
                    // 회원가입 완료
                    finishAffinity()
                    startActivity(MainActivity::class.java)
                    Utils.toastMsg(context, R.string.user_info_toast_message_login_complete)
                }
            }
        }
        retrofit.onError { code, msg ->
            Log.d("MainActivity", "updateUser() onError() code : $code, msg : $msg")
            // Error code "-8" is routed to anotherDeviceLogin; every other error code is only
            // logged.
            if (code == "-8") {
                anotherDeviceLogin()
            }
        }
        retrofit.onFailure {
            Log.d("MainActivity", "updateUser() onFailure()")
        }
        retrofit.executeWithProgress(context)
    }

    fun updateUser(birthDay: String, gender: String) {
        val retrofit = RetrofitBuilder()
        retrofit.setCall(retrofit.create(RetrofitApi.UpdateUser::class.java)
                .addParams(
                        Utils.getDeviceUUID(context), App.user.user_idx, birthDay,
                        gender, App.user.push_reaction, App.user.push_comment,
                        App.user.push_new_post, App.user.push_time
                ))
        retrofit.onSuccess {
            // On success, update_info is cleared, then UserInfoEditEvent is posted so subscribers
            // can refresh before this screen closes.
            App.user.update_info = "N"
            Utils.toastMsg(context, R.string.user_info_alert_message_comp_success)
            EventManager.post(UserInfoEditEvent())
            onBackPressed()
        }
        retrofit.onError { code, msg ->
            Log.d("MainActivity", "onError() code : $code, msg : $msg")
            // The same "-8" handling as in userLogin; the screen stays open on any error or
            // failure.
            if (code == "-8") {
                anotherDeviceLogin()
            }
        }
        retrofit.onFailure { Log.d("MainActivity", "onFailure()") }
        retrofit.executeWithProgress(context)
    }
}
