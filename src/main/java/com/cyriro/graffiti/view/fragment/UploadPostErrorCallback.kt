/*
 * Handles an upload error given as a code and message: code "-8" hands control to the hosting
 * activity's other-device-login handling, and any other code only closes the fragment's loading
 * dialog on the UI thread.
 */
package com.cyriro.graffiti.view.fragment

import android.util.Log
import com.cyriro.graffiti.view.activity.BaseActivity
import okhttp3.MultipartBody

internal class UploadPostErrorCallback(
    val fragment: MediaEditFragment,
    val media: MultipartBody.Part?,
    val videoThumb: MultipartBody.Part?
) : (String, String) -> Unit {
    override fun invoke(code: String, msg: String) {
        Log.d("MediaEditActivity", "onError code: $code, msg: $msg")
        // "-8" is handled as a login from another device
        if (code == "-8") {
            (fragment.fragmentContext as BaseActivity).anotherDeviceLogin();
        }
        else {
            fragment.runOnUiThread{
                fragment.dismissLoadingDialog();
            }
        }
    }
}
