/*
 * Handles a successful login response passed in as untyped data. The data is parsed into a Login,
 * and its user info becomes the app-wide user and is saved as JSON in preferences. When the stored
 * sign-up flag equals "Y", a notification-settings confirm dialog and a welcome dialog are opened
 * on the activity. Last, the activity's notification badge visibility follows the response's
 * new_notification value.
 */
package com.cyriro.graffiti.view.activity

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.Login
import com.cyriro.graffiti.model.User
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.WelcomeDialog
import com.google.gson.Gson

internal class UserLoginSuccessHandler(private val builder: RetrofitBuilder,
                                       private val activity: MainActivity) :
    (Any) -> Unit {
    override fun invoke(data: Any) {
        val response = builder.parse(data, Login::class.java)
        App.user = response.user_info
        // This runs after App.user is assigned, so the saved JSON holds this response's user.
        App.app.saveData("PREF_USER_INFO", Gson().toJson(App.user, User::class.java))
        run {
            if (App.app.loadData("PREF_SIGN_UP") == "Y") {
                DialogUtils.setConfirmDialog(
                    activity.context,
                    R.string.notification_settings_alert_title,
                    R.string.notification_settings_alert_message,
                    R.string.notification_settings_alert_button_positive,
                    SignUpConfirmAction,
                    R.string.notification_settings_alert_button_negative,
                    null
                )
                WelcomeDialog(activity.context).show()
            }
        }
        activity.ivNotificationBadge.visibility = Utils.getVisibilityFromBoolean(
            App.app.ynToBoolean(response.new_notification),
            true
        )
    }
}
