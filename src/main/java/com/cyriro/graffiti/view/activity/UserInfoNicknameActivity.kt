/*
 * Shows a nickname fetched from the server for the signed-in user and lets them confirm their
 * profile before entering the main screen. On creation it binds the layout views and immediately
 * calls refreshNickName, and the refresh button repeats that request. Each success overwrites both
 * the displayed nickname and App.user, then saves App.user. The completion button builds a
 * confirmation dialog from App.user's birthday and gender plus whatever nickname tvNickname
 * currently shows.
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
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_user_info_nickname.*

class UserInfoNicknameActivity : BaseActivity() {
    lateinit var btnRefresh: ImageButton
    lateinit var btnComp: Button
    lateinit var tvNickname: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_nickname)

        btnRefresh = btn_refresh
        btnComp = btn_comp
        tvNickname = tv_nickname

        btnRefresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshNickName()
            }

        })

        btnComp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Gender code F or M maps to its own label; any other value, including an empty
                // one, falls back to a third label.
                var gender = when (App.user.gender) {
                    "F" -> "여자"
                    "M" -> "남자"
                    else -> "기타"
                }
                // The birthday must have at least three dash-separated parts, such as 1990-01-31,
                // because indices 0 to 2 feed the title format; fewer parts throw an index error.
                val birth = App.user.birthday.split("-")
                DialogUtils.setConfirmDialog(
                    context,
                    String.format(
                        getString(R.string.user_info_alert_title_info_check_format),
                        birth[0], birth[1], birth[2], gender,
                        tvNickname.text.toString()
                    ),
                    getString(R.string.user_info_alert_message_comp_check),
                    getString(R.string.common_yes), {
                        // Closes this activity and those below it in the task before MainActivity
                        // opens, so back navigation cannot return here.
                        finishAffinity()
                        startActivity(MainActivity::class.java)
                    }, getString(R.string.common_no), null
                )
            }

        })

        // Requests a nickname on first display so the text view is filled without a tap.
        refreshNickName()
    }

    private fun refreshNickName() {
        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.UpdateNickname::class.java)
                .addParams(
                    App.user.user_idx, App.user.phone_number, App.user.birthday,
                    App.user.gender
                )
        )

        builder.onSuccess {
            val map = builder.toMap(it)
            // A missing nickname key yields the text "null", because toString on a null value
            // returns that string; it is still shown, stored and saved.
            val nickname = map["nickname"].toString()
            tvNickname.text = nickname
            App.user.nickname = nickname
            App.app.saveData("PREF_USER_INFO", Gson().toJson(App.user))
        }

        builder.onError { code, msg ->
            Log.d("UserNickNameActivity", "onError code: $code, msg: $msg")
            // Only code -8 gets a reaction, anotherDeviceLogin; any other error code is just
            // logged.
            when (code) {
                "-8" -> {
                    anotherDeviceLogin()
                }
            }
        }

        builder.onFailure {
            Log.d("UserNickNameActivity", "onFailure")
        }

        builder.execute()
    }

    // Empty body with no super call, so the back button does nothing on this screen.
    override fun onBackPressed() {
    }
}
