/*
 * Account settings screen that shows the signed-in user's phone number, nickname, birthday and
 * gender from App.user, and lets the user edit basic info, log out or delete the account. onCreate
 * binds the views, registers with EventManager so onUserInfoEditEvent can refresh the display, and
 * wires each action row to a confirm dialog. Logout and secession use the same RetrofitBuilder
 * flow: on success they post UserLogoutEvent, reset user data and restart at MainActivity, and on
 * error code "-8" they call anotherDeviceLogin. The registration in onCreate is undone in
 * onDestroy.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.UserInfoEditEvent
import com.cyriro.graffiti.event.UserLogoutEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils

import org.greenrobot.eventbus.Subscribe

class SettingAccountActivity : BaseActivity() {

    lateinit var ibBack: ImageButton
    lateinit var ibEditInfo: ImageView
    lateinit var tvNumberValue: TextView
    lateinit var tvNicknameValue: TextView
    lateinit var tvBirthdayGender: TextView
    lateinit var tvBirthdayGenderValue: TextView
    lateinit var tvLogout: TextView
    lateinit var tvSecession: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting_account)

        // init
        ibBack = findViewById(R.id.ib_back)
        ibEditInfo = findViewById(R.id.ib_edit_info)
        tvNumberValue = findViewById(R.id.tv_number_value)
        tvNicknameValue = findViewById(R.id.tv_nickname_value)
        tvBirthdayGender = findViewById(R.id.tv_birthday_gender)
        tvBirthdayGenderValue = findViewById(R.id.tv_birthday_gender_value)
        tvLogout = findViewById(R.id.tv_logout)
        tvSecession = findViewById(R.id.tv_secession)

        // Registration must happen before any UserInfoEditEvent can arrive; it stays active until
        // the matching unregister in onDestroy.
        EventManager.register(this)

        // user info
        initUserInfo()


        ibBack.setOnClickListener {
            onBackPressed()
        }

        // The tap does something only when update_info is exactly "Y"; any other value ignores the
        // click. Confirming opens UserInfoBasicActivity in "EDIT" mode with an empty phone number.
        tvBirthdayGender.setOnClickListener {
            // Check that you can edit your info
            if (App.user.update_info == "Y") {
                DialogUtils.setConfirmDialog(
                    context,
                    "",
                    getString(R.string.settings_alert_message_info_edit),
                    getString(R.string.common_ok),
                    {
                        startActivitySlide(Intent(context, UserInfoBasicActivity::class.java).apply {
                            putExtra("pageType", "EDIT")
                            putExtra("phoneNumber", "")
                        })
                    },
                    getString(R.string.common_cancel),
                    null
                )
            }
        }

        tvLogout.setOnClickListener {
            DialogUtils.setConfirmDialog(
                context,
                "",
                getString(R.string.settings_alert_message_logout),
                getString(R.string.common_ok),
                {
                    userLogout()
                },
                getString(R.string.common_cancel),
                null
            )
        }

        tvSecession.setOnClickListener {
            DialogUtils.setConfirmDialog(
                context,
                "",
                getString(R.string.settings_alert_message_secession),
                getString(R.string.common_ok),
                {
                    userSecession()
                },
                getString(R.string.common_cancel),
                null
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventManager.unregister(this)
    }

    override fun onBackPressed() {
        finishActivitySlide()
    }

    private fun exit() {
        // finishAffinity closes this activity and the others below it in the task with the same
        // affinity, so Back cannot return to the account screens. MainActivity then starts as the
        // new entry point.
        finishAffinity()
        startActivity(MainActivity::class.java)
    }


    private fun initUserInfo() {
        // "M" maps to male and "F" to female. Every other value, including an empty one, falls
        // back to "other".
        val gender = when (App.user.gender) {
            "M" -> "남자"
            "F" -> "여자"
            else -> "기타"
        }

        // The birthday must have the form "YYYY-MM-DD". For example, "1995-03-07" splits into
        // ["1995", "03", "07"]. The month and day pass through toInt, so they render as 3 and 7,
        // while the year stays a string. Fewer than three parts, or a non-numeric month or day,
        // throws here.
        val birthdayList = App.user.birthday.split("-")

        tvNumberValue.text = PhoneNumberUtils.formatNumber(App.user.phone_number, "KR")
        tvNicknameValue.text = App.user.nickname

        tvBirthdayGenderValue.text = String.format(
            getString(R.string.settings_info_format),
            birthdayList[0],
            birthdayList[1].toInt(),
            birthdayList[2].toInt(),
            gender
        )

        // The edit icon is shown or hidden from the same update_info flag that gates the
        // birthday/gender tap.
        ibEditInfo.visibility = Utils.getVisibilityFromBoolean(App.app.ynToBoolean(App.user.update_info), true)
    }

    internal fun userLogout() {
        RetrofitBuilder().apply {
            // The logout request identifies the session by device UUID and user_idx.
            setCall(create(RetrofitApi.Logout::class.java).addParams(Utils.getDeviceUUID(context), App.user.user_idx))
            onSuccess {
                Utils.toastMsg(context, R.string.settings_toast_message_logout)

                // The event is posted first, then local user data is cleared. exit() runs last
                // because it ends this activity.
                EventManager.post(UserLogoutEvent())

                // user Data Reset
                App.app.userDataReset()

                exit()
            }

            onError { code, msg ->
                Log.d("SettingAccountActivity", "onError code: $code, msg: $msg")
                // Only "-8" gets handling. Any other error code is just logged, and the user stays
                // on this screen.
                when (code) {
                    // logged in on another device
                    "-8" -> {
                        anotherDeviceLogin()
                    }
                }
            }

            onFailure {
                Log.d("SettingAccountActivity", "onFailure")
            }
        }.executeWithProgress(context)
    }

    internal fun userSecession() {
        RetrofitBuilder().apply {
            // This mirrors userLogout step for step. Only the DeleteUser call and the toast text
            // differ.
            setCall(create(RetrofitApi.DeleteUser::class.java).addParams(Utils.getDeviceUUID(context), App.user.user_idx))
            onSuccess {
                Utils.toastMsg(context, R.string.settings_toast_message_secession)

                EventManager.post(UserLogoutEvent())

                // user Data Reset
                App.app.userDataReset()

                exit()
            }

            onError { code, msg ->
                Log.d("SettingAccountActivity", "onError code: $code, msg: $msg")
                when (code) {
                    // logged in on another device
                    "-8" -> {
                        anotherDeviceLogin()
                    }
                }
            }

            onFailure {
                Log.d("SettingAccountActivity", "onFailure")
            }
        }.executeWithProgress(context)
    }

    @Subscribe
    fun onUserInfoEditEvent(event: UserInfoEditEvent) {
        // After a successful edit, the row's listener is removed, so it can no longer open the
        // edit dialog. The texts are then re-rendered from the updated App.user.
        tvBirthdayGender.setOnClickListener(null)

        initUserInfo()
    }
}
