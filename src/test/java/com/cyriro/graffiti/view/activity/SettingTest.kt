/*
 * Robolectric checks of the settings screens, reached from main's settings button. SignIn.next
 * builds each new screen from the intent the previous one started, so the helpers return the
 * screen just opened. The checks cover four areas: push switches and the new-post time, which must
 * survive a relaunch together with the alarm scheduled in AlarmManager; logout and account
 * deletion; the terms pages, loaded from bundled HTML assets; and the help screen's dialog and
 * mail intent. Logout and deletion must each leave "-1" as the user in memory and in storage, and
 * no matching alarm.
 */
package com.cyriro.graffiti.view.activity

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.User
import com.cyriro.graffiti.view.activity.SignIn.confirm
import com.cyriro.graffiti.view.activity.SignIn.next
import com.cyriro.graffiti.view.activity.SignIn.signIn
import com.cyriro.graffiti.view.widget.CommonPickerDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * Parses the JSON saved under PREF_USER_INFO, so it shows what persists across launches rather
     * than App.user in memory.
     */
    private fun stored() = Gson().fromJson(App.app.loadData(App.PREF_USER_INFO), User::class.java)

    /**
     * Keeps only scheduled alarms whose intent carries alarmType 4; an alarm without that extra
     * reads as 0 and is left out.
     */
    private fun newPostAlarms() = shadowOf(App.app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.getIntExtra("alarmType", 0) == 4 }

    private fun settings(home: MainActivity): SettingMainActivity {
        home.ibSettings.performClick()
        return next(home)
    }

    private fun account(home: MainActivity): SettingAccountActivity {
        val settings = settings(home)
        settings.findViewById<View>(R.id.tv_account).performClick()
        return next(settings)
    }

    private fun assertSignedOut(toast: Int) {
        assertEquals(App.app.getString(toast), ShadowToast.getTextOfLatestToast())
        // The same user index must be "-1" in memory, in the stored user JSON and under
        // PREF_USER_IDX.
        assertEquals(listOf("-1", "-1", "-1"), listOf(App.user.user_idx, stored().user_idx, App.app.loadData(App.PREF_USER_IDX)))
        assertTrue(newPostAlarms().isEmpty())
    }

    @Test
    fun settingsSavePushesSetTheAlarmAndWidenTheFeed() {
        val home = signIn(Device.launch(), "01077770004")
        val settings = settings(home)
        val reaction = settings.findViewById<SwitchCompat>(R.id.sw_push_reaction)
        assertTrue(reaction.isChecked)
        // Tapping the label, not the switch, toggles it, and App.user follows at once.
        settings.findViewById<View>(R.id.tv_push_reaction).performClick()
        assertFalse(reaction.isChecked)
        assertEquals("N", App.user.push_reaction)

        settings.findViewById<View>(R.id.v_push_new_post_area).performClick()
        (ShadowDialog.getLatestDialog() as CommonPickerDialog).apply { npPushTime.value = 30; btnOk.performClick() }
        assertEquals("30분", settings.findViewById<TextView>(R.id.tv_new_post_time).text.toString())
        val alarm = newPostAlarms().single()
        assertEquals(30, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.get(Calendar.MINUTE))

        // Nothing is asserted here; this tap's effect is checked only after the relaunch.
        settings.findViewById<View>(R.id.v_location_radius_area).performClick()
        // Back finishes the settings screen; the relaunch below then shows what was kept.
        settings.findViewById<View>(R.id.ib_back).performClick()
        assertTrue(settings.isFinishing)

        // The next start: the user the server returns keeps the settings, and the feed reaches Busan.
        home.finish()
        val main = Device.launch()
        val user = stored()
        // In order: reaction off, comment and new-post pushes still on, and the time kept as the
        // string "30".
        assertEquals(listOf("N", "Y", "Y", "30"), listOf(user.push_reaction, user.push_comment, user.push_new_post, user.push_time))
        // After the relaunch there is still exactly one matching alarm, at minute 30.
        assertEquals(30, Calendar.getInstance().apply { timeInMillis = newPostAlarms().single().triggerAtTime }.get(Calendar.MINUTE))
        assertTrue(main.feedAdapter!!.mList.any { it.text == "해운대 바다 보러 왔어요" })
    }

    @Test
    fun accountLogsOutThenIsDeleted() {
        val home = signIn(Device.launch(), "01077770005")
        val nickname = App.user.nickname
        val account = account(home)
        // The account screen shows the signed-in phone number with dashes.
        assertEquals("010-7777-0005", account.tvNumberValue.text.toString())
        account.tvLogout.performClick()
        assertEquals(account.getString(R.string.settings_alert_message_logout),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming starts MainActivity from the account screen, and the signed-out state is
        // checked there.
        confirm()
        val guest = next<MainActivity>(account)
        assertSignedOut(R.string.settings_toast_message_logout)

        // Signed in again, the account is still there; then it is deleted.
        val settings = settings(guest)
        // Signed out, tapping the account row brings up the login prompt that signIn() expects.
        settings.findViewById<View>(R.id.tv_account).performClick()
        val again = signIn(settings, "01077770005")
        // The same phone number leads back to the existing account, as the unchanged nickname
        // shows.
        assertEquals(nickname, App.user.nickname)
        val account2 = account(again)
        account2.tvSecession.performClick()
        assertEquals(account2.getString(R.string.settings_alert_message_secession),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()
        next<MainActivity>(account2)
        assertSignedOut(R.string.settings_toast_message_secession)
    }

    @Test
    fun termsPagesAndHelpOpen() {
        val settings = settings(Device.launch())
        assertEquals("현재 버전 1.0.0", settings.findViewById<TextView>(R.id.tv_app_version).text.toString())
        settings.findViewById<View>(R.id.tv_terms).performClick()
        val terms = next<SettingTermsActivity>(settings)
        // Each pair links a row on the terms screen to the asset page its detail screen must load.
        for ((id, page) in listOf(R.id.tv_use_service to "use_of_service.html", R.id.tv_use_location to "use_of_location.html",
                R.id.tv_use_personal_info to "use_of_personal_info.html", R.id.tv_open_source_license to "open_source_licenses.html")) {
            terms.findViewById<View>(id).performClick()
            val details = next<SettingTermsDetailsActivity>(terms)
            // The detail screen's visible texts are exactly two, in order: the tapped row's label
            // and the screen's subTitle.
            assertEquals(listOf(terms.findViewById<TextView>(id).text.toString(), details.subTitle),
                Device.texts(details.window.decorView))
            assertEquals("file:///android_asset/$page", shadowOf(details.findViewById<WebView>(R.id.wv_terms)).lastLoadedUrl)
            // The asset must exist and be non-empty, not merely be named in the URL.
            assertTrue(details.assets.open(page).readBytes().isNotEmpty())
        }

        settings.findViewById<View>(R.id.tv_help).performClick()
        val help = next<SettingHelpActivity>(settings)
        // The help screen shows the support address.
        assertTrue(Device.texts(help.window.decorView).contains("support@example.com"))
        help.findViewById<View>(R.id.btn_version_code).performClick()
        assertEquals("code: 1", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        help.findViewById<View>(R.id.tv_email_address).performClick()
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the mail
        // intent's data is read from inside it.
        val mail = shadowOf(help).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:support@example.com", mail.dataString)
    }
}
