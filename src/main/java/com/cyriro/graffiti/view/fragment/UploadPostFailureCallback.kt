/*
 * Handles an upload failure, which carries no code or message, by logging it and closing the
 * fragment's loading dialog on the UI thread.
 */
package com.cyriro.graffiti.view.fragment

import android.util.Log
import okhttp3.MultipartBody

internal class UploadPostFailureCallback(
    val fragment: MediaEditFragment,
    val media: MultipartBody.Part?,
    val videoThumb: MultipartBody.Part?
) : () -> Unit {
    override fun invoke() {
        Log.d("MediaEditActivity", "onFailure")
        fragment.runOnUiThread{
            fragment.dismissLoadingDialog();
        }
    }
}
