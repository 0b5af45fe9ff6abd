/*
 * Robolectric checks of signing up by phone and of editing user info. A new number goes through
 * SignIn.signIn; the welcome dialog, the stored fields and a relaunch must then show the user
 * signed in. The auth screen, built on its own, must refuse a short number and a wrong code, and
 * the basic-info screen must not complete with gender alone. A signed-in user then refreshes the
 * offered nickname and edits birthday and gender from the account screen, and the edit must
 * survive a relaunch.
 */
package com.cyriro.graffiti.view.activity

import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.User
import com.cyriro.graffiti.view.activity.SignIn.confirm
import com.cyriro.graffiti.view.activity.SignIn.next
import com.cyriro.graffiti.view.activity.SignIn.signIn
import com.cyriro.graffiti.view.activity.SignIn.sms
import com.cyriro.graffiti.view.widget.CommonPickerDialog
import com.cyriro.graffiti.view.widget.WelcomeDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserInfoTest {
    /**
     * Reads the persisted user JSON rather than App.user in memory.
     */
    private fun stored() = Gson().fromJson(App.app.loadData(App.PREF_USER_INFO), User::class.java)

    @Test
    fun newUserSignsInByPhoneAndStaysSignedIn() {
        val home = signIn(Device.launch(), "01077778888")
        // The welcome dialog comes up after the main screen is reached, so it is waited for.
        Device.idleUntil { ShadowDialog.getLatestDialog() is WelcomeDialog }
        val user = stored()
        assertEquals("${user.nickname}님, 환영해요!", (ShadowDialog.getLatestDialog() as WelcomeDialog).tvNickname.text.toString())
        // The stored birthday has the picker's 0-based month written 1-based, and gender is stored
        // as "F".
        assertEquals(listOf("01077778888", "1995-5-17", "F"), listOf(user.phone_number, user.birthday, user.gender))

        // The next start signs the stored user in.
        home.finish()
        // Resets the user in memory to the signed-out index "-1", so the relaunch can only get the
        // user back from storage.
        App.user = User("-1", "", "N", "N", "N", "N", "0", "", "", "")
        Device.launch()
        assertEquals(user.user_idx, App.user.user_idx)
        assertTrue(App.app.isAuthenticatedUser())
    }

    @Test
    fun authCodeNeedsAFullNumberAndTheSentCode() {
        Device.serve()
        App.user = User("-1", "", "N", "N", "N", "N", "0", "", "", "")
        // Built from a bare intent, without main or the login prompt.
        val auth = Robolectric.buildActivity(UserInfoAuthCodeActivity::class.java).setup().get()
        auth.etPhoneNumber.setText("0107777")
        // Seven digits are too few to request a code.
        assertFalse(auth.btnAuthComp.isEnabled)
        auth.etPhoneNumber.append("9999")
        // With 11 digits the field formats the number with dashes.
        assertEquals("010-7777-9999", auth.etPhoneNumber.text.toString())
        val code = sms { auth.btnAuthComp.performClick() }
        // Next stays disabled until a code is typed, since the code field is still empty.
        assertFalse(auth.btnNext.isEnabled)
        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        auth.etAuthNumber.setText(if (code == "000000") "111111" else "000000")
        auth.btnNext.performClick()
        Device.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(auth.getString(R.string.auth_number_alert_message_error), ShadowToast.getTextOfLatestToast())
        // The wrong code starts no next screen.
        assertNull(shadowOf(auth).peekNextStartedActivity())

        // Birthday and gender are both needed before the basic info can be completed.
        auth.etAuthNumber.setText(code)
        auth.btnNext.performClick()
        val basic = next<UserInfoBasicActivity>(auth)
        basic.btnGenderEtc.performClick()
        // With a gender picked but no birthday, completion stays disabled.
        assertFalse(basic.btnComp.isEnabled)
    }

    @Test
    fun myInfoEditsBirthdayGenderAndNickname() {
        var named = ""
        val home = signIn(Device.launch(), "01077770003") { screen ->
            val first = screen.tvNickname.text.toString()
            // One wait may end before the nickname changes, so the refresh repeats until it
            // differs from the first one offered.
            do {
                screen.btnRefresh.performClick()
                Device.idleUntil { screen.tvNickname.text.toString() != first }
            } while (screen.tvNickname.text.toString() == first)
            named = screen.tvNickname.text.toString()
            assertNotEquals(first, named)
        }
        assertEquals(named, stored().nickname)

        home.ibSettings.performClick()
        val settings = next<SettingMainActivity>(home)
        settings.findViewById<android.view.View>(R.id.tv_account).performClick()
        val account = next<SettingAccountActivity>(settings)
        assertEquals(named, account.tvNicknameValue.text.toString())
        account.tvBirthdayGender.performClick()
        // The birthday and gender row asks for confirmation before opening the edit screen.
        confirm()
        val edit = next<UserInfoBasicActivity>(account)
        edit.vBirthArea.performClick()
        (ShadowDialog.getLatestDialog() as CommonPickerDialog).apply { dpBirth.updateDate(1990, 0, 2); btnOk.performClick() }
        edit.btnGenderMale.performClick()
        edit.btnComp.performClick()
        confirm()
        Device.idleUntil { edit.isFinishing }
        assertEquals(edit.getString(R.string.user_info_alert_message_comp_success), ShadowToast.getTextOfLatestToast())
        assertEquals("1990년 1월 2일 / 남자", account.tvBirthdayGenderValue.text.toString())
        // Besides the new values, update_info reads "N" after the edit.
        assertEquals(listOf("1990-1-2", "M", "N"), listOf(App.user.birthday, App.user.gender, App.user.update_info))

        // The next start keeps the edit.
        home.finish()
        Device.launch()
        // The relaunch reads the edit back from storage.
        assertEquals(listOf("1990-1-2", "M", "N"), stored().run { listOf(birthday, gender, update_info) })
    }
}
