/*
 * Shows the settings screen and keeps three push switches, a new-post alarm time and a
 * location-radius switch in step with App.user, stored preferences and the system notification
 * permission. Each push switch change is held back until checkNotificationEnabled and
 * checkAuthentication both pass, and only then applied and recorded. Leaving through back or the
 * toolbar sends the current push values to the server before the activity finishes. Coming back
 * from the system notification settings re-reads the permission and reloads the switches or warns
 * the user.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.databinding.DataBindingUtil
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.databinding.ActivitySettingMainBinding
import com.cyriro.graffiti.event.UserLogoutEvent
import com.cyriro.graffiti.manager.AlarmManager
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.CommonPickerDialog
import org.greenrobot.eventbus.Subscribe

class SettingMainActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingMainBinding
    /**
     * Cached result of areNotificationsEnabled, refreshed from the system at each check rather
     * than trusted between calls.
     */
    private var pushEnabled: Boolean = false
    /**
     * Passed to startActivityForResult for the notification settings screen and matched again in
     * onActivityResult.
     */
    private val REQUEST_CODE_NOTIFICATION = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_main)
        binding.activity = this
        // Registration here is paired with unregister in onDestroy.
        EventManager.register(this)

        pushEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

        //푸시 설정
        if (App.user.user_idx != "-1") {
            // Runs before any switch listener is attached below, so loading the saved values does
            // not trigger the permission and authentication flow; with user_idx "-1" the switches
            // keep their layout defaults.
            initPushSettings()
        }

        //앱 버전
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        binding.tvAppVersion.text = String.format(getString(R.string.settings_app_version), pInfo.versionName)

        // toolbar title
        binding.layoutToolbar.tvToolbarTitle.text = getString(R.string.main_toolbar_title_settings)
        binding.layoutToolbar.ibBack.setOnClickListener { onBackPressed() }

        //푸시알림 - 좋아요
        binding.tvPushReaction.setOnClickListener {
            // Tapping the label only flips the switch, so the change goes through the same gated
            // listener as a direct tap.
            binding.swPushReaction.isChecked = !binding.swPushReaction.isChecked
        }
        // The new state is undone at once and set again only inside the nested callbacks. If
        // notifications are off or authentication does not pass, the switch stays where it was and
        // App.user is left unchanged.
        binding.swPushReaction.setOnCheckedChangeListener { buttonView, isChecked ->
            // SwitchCompat onCheckedChanged 강제 변경처리
            buttonView.isChecked = !isChecked

            checkNotificationEnabled({
                checkAuthentication {
                    // SwitchCompat onChecked 실처리
                    buttonView.isChecked = isChecked

                    App.user.push_reaction = App.app.booleanToYN(isChecked)
                }
            }, null)
        }

        //푸시알림 - 댓글
        binding.tvPushComment.setOnClickListener {
            binding.swPushComment.isChecked = !binding.swPushComment.isChecked
        }
        binding.swPushComment.setOnCheckedChangeListener { _, isChecked ->
            // SwitchCompat onCheckedChanged 강제 변경처리
            binding.swPushComment.isChecked = !isChecked

            // Same gating as the reaction switch, recorded into App.user.push_comment.
            checkNotificationEnabled({
                checkAuthentication {
                    // SwitchCompat onChecked 실처리
                    binding.swPushComment.isChecked = isChecked

                    App.user.push_comment = App.app.booleanToYN(isChecked)
                }
            }, null)
        }

        //푸시알림 - 새로운 글
        binding.tvPushNewPost.setOnClickListener {
            binding.swPushNewPost.isChecked = !binding.swPushNewPost.isChecked
        }
        binding.swPushNewPost.setOnCheckedChangeListener { _, isChecked ->
            // SwitchCompat onCheckedChanged 강제 변경처리
            binding.swPushNewPost.isChecked = !isChecked

            // Beyond the flag, this switch also shows or hides the time picker area, stores the
            // enabled state and schedules or cancels the new-post alarm.
            checkNotificationEnabled({
                checkAuthentication {
                    // SwitchCompat onChecked 실처리
                    binding.swPushNewPost.isChecked = isChecked
                    // 시간설정영역 visibility 변경처리
                    binding.groupPushNewPostTime.visibility = Utils.getVisibilityFromBoolean(isChecked)

                    App.user.push_new_post = App.app.booleanToYN(isChecked)
                    App.app.saveData("PREF_USER_PUSH_TIME_ENABLED", App.app.booleanToYN(isChecked))

                    // Seeds the time with "0" when nothing is stored, so the stored time is not
                    // blank after the first toggle.
                    val notificationTime = App.app.loadData("PREF_USER_PUSH_TIME_VALUE")
                    if (notificationTime.isBlank())
                        App.app.saveData("PREF_USER_PUSH_TIME_VALUE", "0")

                    AlarmManager.setAlarm(context, isChecked, AlarmManager.ALARM_TYPE_NEW_POST)
                }
            }, null)
        }
        //푸시알림 - 새로운 글 알림시간선택
        binding.vPushNewPostArea.setOnClickListener {
            // Picking a value rewrites the label as "<value>분", updates App.user.push_time and the
            // stored time, and always schedules the alarm as enabled.
            val pickerDialog = CommonPickerDialog(context, CommonPickerDialog.PICKER_TYPE_NUMBER, { value ->
                binding.tvNewPostTime.text = value + "분"
                App.user.push_time = value
                App.app.saveData("PREF_USER_PUSH_TIME_VALUE", value)

                AlarmManager.setAlarm(context, true, AlarmManager.ALARM_TYPE_NEW_POST)
            })
            pickerDialog.show()
            // The picker starts at the number before "분" in the label, e.g. "15분" gives 15. This
            // relies on the label always being written as a number followed by 분, as
            // initPushSettings and the picker callback do.
            pickerDialog.setMinute(binding.tvNewPostTime.text.split("분")[0].toInt())
        }


        //반경 내 피드보기
        binding.swLocationRadius.isChecked = App.app.loadData("PREF_LOCATION_RADIUS") == "Y"
        binding.vLocationRadiusArea.setOnClickListener {
            binding.swLocationRadius.isChecked = !binding.swLocationRadius.isChecked
        }
        binding.swLocationRadius.setOnCheckedChangeListener { _, isChecked ->
            App.app.saveData("PREF_LOCATION_RADIUS", App.app.booleanToYN(isChecked))
        }
        //Account
        binding.tvAccount.setOnClickListener {
            // Only the account screen requires authentication; terms and help open directly.
            checkAuthentication { startActivitySlide(SettingAccountActivity::class.java) }
        }
        //Terms
        binding.tvTerms.setOnClickListener {
            startActivitySlide(SettingTermsActivity::class.java)
        }
        //Help
        binding.tvHelp.setOnClickListener {
            startActivitySlide(SettingHelpActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    override fun onBackPressed() {
        // Sends the device UUID, user index and the four push values in App.user, so switch
        // changes made on this screen reach the server only here.
        RetrofitBuilder().apply {
            setCall(create(RetrofitApi.UpdateUser::class.java)
                .addParams(Utils.getDeviceUUID(context), App.user.user_idx, "", "",
                    App.user.push_reaction, App.user.push_comment, App.user.push_new_post, App.user.push_time))
            onError { code, msg ->
                Log.d("SettingMainActivity", "onError code: $code, msg: $msg")
                // Code "-8" leads to anotherDeviceLogin; every other error is only logged.
                when (code) {
                    "-8" -> anotherDeviceLogin()
                    else -> {
                    }
                }
            }
            execute()
        }

        // Called right after execute() on every back press, whatever the request's outcome.
        finishActivitySlide()
    }

    private fun initPushSettings() {
        // When called from onActivityResult the listeners are already attached, so any switch
        // whose value changes here goes through the gated listener again.
        pushEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        binding.swPushReaction.isChecked = App.app.ynToBoolean(App.user.push_reaction)
        binding.swPushComment.isChecked = App.app.ynToBoolean(App.user.push_comment)
        binding.swPushNewPost.isChecked = App.app.ynToBoolean(App.user.push_new_post)
        binding.groupPushNewPostTime.visibility = Utils.getVisibilityFromBoolean(binding.swPushNewPost.isChecked)
        binding.tvNewPostTime.text = App.user.push_time + "분"
    }

    // 푸시 허용된 상태에서만 실행
    fun checkNotificationEnabled(enabledListener: () -> Unit, disabledListener: (() -> Unit)? = null) {
        pushEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        when (pushEnabled) {
            true -> enabledListener()
            false -> {
                if (disabledListener == null) {
                    DialogUtils.setConfirmDialog(context, R.string.notification_settings_alert_title,
                        R.string.notification_settings_alert_message,
                        R.string.notification_settings_alert_button_positive,
                        {
                            val intent = Intent()
                            // Both branches use the same action; only the extras naming the
                            // package differ by API level.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // (API 26) 설정 페이지로 바로 연결
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            } else {
                                // (API < 26) 기존 방식
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                intent.putExtra("app_package", context.packageName)
                                intent.putExtra("app_uid", context.applicationInfo.uid)
                            }
                            // The outcome is handled in onActivityResult under
                            // REQUEST_CODE_NOTIFICATION.
                            startActivityForResult(intent, REQUEST_CODE_NOTIFICATION)
                        }, R.string.notification_settings_alert_button_negative, null)
                } else {
                    disabledListener()
                }
            }
        }
    }

    // 스위치의 체크 상태를 반전한다
    fun toggleSwitch(switch: SwitchCompat) {
        // Setting isChecked fires the switch's change listener just as a tap would.
        switch.isChecked = !switch.isChecked
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Intent 정상종료 여부값(RESULT_OK는 Activity에 정의된 값)
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CODE_NOTIFICATION) {
                checkNotificationEnabled({
                    initPushSettings()
                }, {
                    // 다시 비허용 된경우 알림처리
                    DialogUtils.setAlertDialog(context, "", getString(R.string.notification_settings_disabled_alert_message), null)
                })
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    fun onUserLogoutEvent(event: UserLogoutEvent) {
    }
}
