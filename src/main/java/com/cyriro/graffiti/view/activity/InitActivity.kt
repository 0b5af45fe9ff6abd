/*
 * Launch screen that seeds first-run preferences, asks the server for the latest Android version,
 * and then either sends the user to the store or continues to MainActivity. On a successful
 * version call, a newer mandatory version opens the store page; otherwise location permissions are
 * checked, and the system location settings open if no provider is on. onActivityResult handles
 * the return from that settings screen and from the in-app update flow, rechecking the current
 * state instead of trusting the result code.
 */
package com.cyriro.graffiti.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.manager.AlarmManager
import com.cyriro.graffiti.model.Version
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class InitActivity : BaseActivity() {

    companion object {
        /**
         * These request codes let onActivityResult tell the in-app update flow apart from the
         * location-settings screen.
         */
        private const val REQUEST_CODE_UPDATE = 100
        private const val REQUEST_CODE_LOCATION = 101
    }

    private lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init)

        appUpdateManager = AppUpdateManagerFactory.create(this)

        //넓이 설정
        if (App.app.loadData("PREF_LOCATION_RADIUS").isBlank()) {
            App.app.saveData("PREF_LOCATION_RADIUS", "N")
        }

        // On the first launch the new-post alarm starts at minute 0; a minute picked later stays.
        if (App.app.loadData("PREF_USER_PUSH_TIME_VALUE").isBlank()) {
            App.app.saveData("PREF_USER_PUSH_TIME_VALUE", "0")
            // The alarm is scheduled only in this first-run branch; later launches leave it as it
            // is.
            AlarmManager.setAlarm(
                context,
                true,
                AlarmManager.ALARM_TYPE_NEW_POST
            )
        }

        RetrofitBuilder().apply {
            // Requests version data for "AOS"; the callbacks below are registered before
            // executeWithProgress starts the call.
            setCall(create(RetrofitApi.GetVersion::class.java).addParams("AOS"))
            onSuccess {
                val version = parse(it, Version::class.java)

                // Both conditions must hold. With installed code 12 and server version_code "13",
                // importance "Y" shows the store dialog, while "N" falls through to the permission
                // check.
                if (Utils.getVersionCode(context) < version.version_code.toLong() && version.importance == "Y") {
                    DialogUtils.setAlertDialog(context, "", "최신 버전으로 업데이트 해주세요.") {
                        var intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                        startActivitySlide(intent)
                        // Finishing removes the launch screen, so coming back from the store does
                        // not resume this flow.
                        finish()
                    }
                } else {
                    App.app.checkPermission(context, {
                        //Setting 오류처리
                        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // Settings open only when both GPS and network providers are off; with
                        // either one on, the app goes on to MainActivity.
                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(
                                LocationManager.NETWORK_PROVIDER)) {
                            startActivityForResult(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_CODE_LOCATION
                            )
                        } else {
                            startActivity(MainActivity::class.java)
                            finish()
                            // Zero for both animation resources turns off the transition, so the
                            // launch screen is replaced without a visible animation.
                            overridePendingTransition(0, 0)
                        }
                    }, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
            // Errors and failures are only logged, and no navigation follows.
            onError { code, msg ->
                Log.d("InitActivity", "onError code: $code, msg: $msg")
            }
            onFailure {
                Log.d("InitActivity", "onFailure")
            }
        }.executeWithProgress(context)

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only non-OK results are handled; the location branch reads the provider state again
        // itself.
        if (resultCode != Activity.RESULT_OK) {
            when(requestCode){
                REQUEST_CODE_LOCATION -> {
                    var lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER)) {
                        //Setting 오류처리
                        DialogUtils.setAlertDialog(
                            context,
                            "",
                            getString(R.string.permission_error_location)
                        ) {
                            // If location is still off, every activity in the task closes once the
                            // dialog is acknowledged.
                            finishAffinity()
                        }
                    } else {
                        startActivity(MainActivity::class.java)
                        finish()
                        overridePendingTransition(0, 0)
                    }
                }

                // A non-OK return from the update flow starts the check again.
                REQUEST_CODE_UPDATE -> checkForUpdate()
            }
        }
    }

    private fun checkForUpdate(){
        // The listener runs asynchronously when the update info arrives. If an immediate update is
        // available and allowed, the in-app flow restarts under REQUEST_CODE_UPDATE; otherwise the
        // same store dialog as in the version check appears.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                           this, REQUEST_CODE_UPDATE)
            } else {
                DialogUtils.setAlertDialog(context, "", "최신 버전으로 업데이트 해주세요.") {
                    var intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    startActivitySlide(intent)
                    finish()
                }
            }
        }
    }
}
