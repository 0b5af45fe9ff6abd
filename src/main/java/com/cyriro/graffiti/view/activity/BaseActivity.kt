/*
 * Shared base for the app's activities. It keeps the activity as context once created, sends
 * class-based navigation through App.app.getActivityClass, pairs slide navigation with enter and
 * exit animations, gates actions behind a login check, and tracks loading dialogs. onCreate must
 * run before any helper that reads context, and onDestroy closes every loading dialog still open.
 */
package com.cyriro.graffiti.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.view.widget.LoginConfirmDialog

import java.util.ArrayList

/**
 * 모든 액티비티의 기본이 되는 액티비티 클래스
 */

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; because it is lateinit, any helper that reads it earlier throws.
     */
    lateinit var context: Context

    private var layoutResID: Int = 0
    /**
     * Each showLoadingDialog call appends one dialog here, so overlapping loads stack dialogs
     * until a single dismissLoadingDialog closes them all.
     */
    private val loadingDialogList = ArrayList<AlertDialog>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
    }

    fun startActivity(cls: Class<*>){
        // The started activity is whatever class App.app.getActivityClass returns for cls, not
        // necessarily cls itself.
        val localActivity = App.app.getActivityClass(cls)
        startActivity(Intent(context, localActivity))
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    fun startActivityLikeDialog(cls: Class<*>){
        val localActivity = App.app.getActivityClass(cls)
        startActivity(Intent(context, localActivity))
    }

    fun startActivityLikeDialog(intent: Intent) {
        startActivity(intent)
    }

    fun startActivitySlide(cls: Class<*>) {
        val localActivity = App.app.getActivityClass(cls)
        startActivity(Intent(context, localActivity))
        // The animation override has to come directly after startActivity to apply to this
        // transition; finishActivitySlide uses the mirrored pair.
        overridePendingTransition(R.anim.activity_settings_enter, R.anim.activity_back_enter)
    }

    fun startActivitySlide(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.activity_settings_enter, R.anim.activity_back_enter)
    }

    fun finishActivitySlide() {
        finish()
        overridePendingTransition(R.anim.activity_back_exit, R.anim.activity_settings_exit)
    }

    fun setStatusbarColor(@ColorRes colorRes: Int) {
        window.statusBarColor = getColor(colorRes)
    }

    fun showAuthenticationDialog( //로그인 확인 다이얼로그 세팅 (+로그인창 이동)
        positiveBody: () -> Unit,
        negativeBody: (() -> Unit)? = null
    ) {
        // A null negativeBody becomes a no-op, so the negative action then does nothing extra.
        LoginConfirmDialog(context, { positiveBody() }, { negativeBody?.invoke() }).show()
    }

    fun checkAuthentication(body: (() -> Unit)?) { //로그인했는지 uid있는지 확인
        // When authenticated, body runs at once (nothing if null); otherwise body is not run, and
        // the dialog's positive action only opens UserInfoAuthCodeActivity.
        if (App.app.isAuthenticatedUser()) {
            body?.invoke()
        } else {
            //로그인 확인
            showAuthenticationDialog(
                { startActivitySlide(UserInfoAuthCodeActivity::class.java) })
        }
    }

    fun anotherDeviceLogin(){
        DialogUtils.setAlertDialog(context, "", getString(R.string.common_another_device_login)) {
            //로컬 데이터 지우기
            App.app.userDataReset()
            finishAffinity() //모두 다 닫기!
            startActivity(MainActivity::class.java)
        }
    }

    fun showLoadingDialog() {
        // The dialog cannot be cancelled and has a transparent background with no dimming, so only
        // the progress layout shows; it is shown before it is stored.
        loadingDialogList.add(
                AlertDialog.Builder(context)
                        .setView(View.inflate(context, R.layout.dialog_progress, null))
                        .setCancelable(false)
                        .create().apply {
                            window?.setBackgroundDrawableResource(android.R.color.transparent)
                            window?.setDimAmount(0f)
                        }.also {
                            it.show()
                        })
    }

    fun dismissLoadingDialog() {
        loadingDialogList.forEach { it?.dismiss() }
        loadingDialogList.clear()
    }
}
