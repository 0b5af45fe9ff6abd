package com.cyriro.graffiti.view.activity

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.view.widget.CommonPickerDialog
import com.cyriro.graffiti.view.widget.LoginConfirmDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The user's part on the app's screens: the screen an activity opened, a confirmed dialog, the SMS, signing in. */
object SignIn {
    /**
     * Waits for a start request, then takes it (nextStartedActivity consumes it) and runs the
     * activity through setup; each intent serves only one call.
     */
    inline fun <reified T : Activity> next(from: Activity): T {
        Device.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The code of the SMS the phone receives while [send] runs (the stub server prints its SMS on standard output). */
    fun sms(send: () -> Unit): String {
        val out = System.out
        val seen = ByteArrayOutputStream()
        // Autoflush makes each printed line reach `seen` right away, so the wait below can find
        // it.
        System.setOut(PrintStream(seen, true))
        try {
            send()
            Device.idleUntil { seen.toString().contains("인증번호 [") }
        } finally {
            // Restored in finally, so an exception from send or the wait does not leave standard
            // output redirected.
            System.setOut(out)
        }
        // Group 1 is the digits inside the brackets; if no code was printed, `!!` throws here.
        return Regex("인증번호 \\[(\\d+)]").find(seen.toString())!!.groupValues[1]
    }

    /**
     * From the login prompt [from] shows: the code for [phone], born 1995-5-17, female; a new user takes a nickname
     * ([naming] may change it first). Returns the MainActivity reached.
     */
    fun signIn(from: Activity, phone: String, naming: (UserInfoNicknameActivity) -> Unit = {}): MainActivity {
        (ShadowDialog.getLatestDialog() as LoginConfirmDialog).btnLogin.performClick()
        val auth = next<UserInfoAuthCodeActivity>(from)
        auth.etPhoneNumber.setText(phone)
        auth.etAuthNumber.setText(sms { auth.btnAuthComp.performClick() })
        auth.btnNext.performClick()

        val basic = next<UserInfoBasicActivity>(auth)
        basic.vBirthArea.performClick()
        (ShadowDialog.getLatestDialog() as CommonPickerDialog).apply { dpBirth.updateDate(1995, 4, 17); btnOk.performClick() }
        basic.btnGenderFemale.performClick()
        basic.btnComp.performClick()
        confirm()
        Device.idleUntil { shadowOf(basic).peekNextStartedActivity() != null }
        // peek leaves the intent queued for next(). An existing user goes straight on, and only a
        // new user reaches the nickname screen.
        if (shadowOf(basic).peekNextStartedActivity().component?.className != UserInfoNicknameActivity::class.java.name) {
            return next(basic)
        }
        val nickname = next<UserInfoNicknameActivity>(basic)
        // Waits for the suggested nickname before [naming] reads or changes it.
        Device.idleUntil { nickname.tvNickname.text.isNotBlank() }
        naming(nickname)
        nickname.btnComp.performClick()
        confirm()
        return next(nickname)
    }
}
