/*
 * Click handler that opens PostWriteActivity only after three nested gates pass:
 * checkAuthentication, then App.app.checkPermission for camera, audio recording and external
 * storage, and finally checkUserState. Each later gate runs only as the callback of the earlier
 * one.
 */
package com.cyriro.graffiti.view.activity

import android.Manifest
import android.content.Intent
import android.view.View
import com.cyriro.graffiti.App

/**
 * 글쓰기 버튼이 눌렸을 때 수행되는 이벤트를 재정의
 * 인증을 확인하고, 권한을 확인하며, 유저의 상태까지 확인한 후 글쓰기 페이지로 이동
 * @param activity 글쓰기 페이지로 이동시킬 대상이 되는 {@link MainActivity}
 */
internal class WriteButtonClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.checkAuthentication {
            App.app.checkPermission(
                    activity.context,
                    {
                        activity.checkUserState {
                            // The editor is not opened while the uploading bar is visible.
                            if (activity.llPostUploading.visibility != View.VISIBLE) {
                                with(
                                        Intent(
                                                activity,
                                                PostWriteActivity::class.java
                                        )
                                ) {
                                    // Coordinates are passed as strings, so the receiving screen
                                    // has to read them as String extras and parse them.
                                    putExtra(
                                            "latitude",
                                            activity.latitude.toString()
                                    )
                                    putExtra(
                                            "longitude",
                                            activity.longitude.toString()
                                    )

                                    activity.startActivity(this)
                                }
                            }
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
}
