/*
 * Handles the post button on the media edit screen. It ignores repeat taps, hides the keyboard and
 * stores the typed text. For photo and video posts it also copies the source media into the save
 * folder and asks the media scanner to index it. Two background threads then run side by side. One
 * builds the photo snapshot or video thumbnail and sets thumbnailsFlag. The other closes the
 * screen or shows a loading dialog, announces the upload start, waits for the flags and address,
 * snapshots the card and then encodes or uploads.
 */
package com.cyriro.graffiti.view.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.cyriro.graffiti.App
import com.cyriro.graffiti.event.PostUploadStartEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.utils.SnapShotUtils
import com.cyriro.graffiti.view.activity.BaseActivity
import java.io.File
import java.io.FileOutputStream

class PostClickListener(private val owner: MediaEditFragment) : View.OnClickListener {

    override fun onClick(view: View?) {

        // doubleTouch is set here and never cleared in this listener, so later taps do nothing.
        if (owner.doubleTouch) return
        owner.doubleTouch = true

        // 키보드 내리기
        val imm = owner.fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(owner.etContents.windowToken, 0)

        owner.postContents = owner.etContents.text.toString()

        if (owner.etContents.hasFocus()) {
            owner.etContents.clearFocus()
        }

        if (owner.postType != "TEXT") {
            val originalMedia = File(owner.mediaPath)
            // The name is graffiti_ plus the current time in milliseconds; any type other than
            // PHOTO gets .mp4.
            val saveMedia: File = when (owner.postType) {
                "PHOTO" -> File(App.mediaSavePath, "graffiti_" + System.currentTimeMillis().toString() + ".jpg")
                else -> File(App.mediaSavePath, "graffiti_" + System.currentTimeMillis().toString() + ".mp4")
            }
            saveMedia.createNewFile()
            // overwrite is true, so the empty file created just above is replaced by the copy.
            originalMedia.copyTo(saveMedia, true)
            owner.fragmentContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(saveMedia)))
        }


        Thread {
            when (owner.postType) {
                "PHOTO" -> {
                    // For photos, mediaPath now points to the snapshot file, so later steps use it
                    // instead of the original.
                    owner.mediaPath = SnapShotUtils.snapShotBackground(owner.ivPhoto, owner.cvDraw).absolutePath
                }
                "VIDEO" -> {
                    var videoThumbnail = ThumbnailUtils.createVideoThumbnail(owner.mediaPath,
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                    // The frame is scaled and cropped to the card size; if no bitmap results, the
                    // safe call skips compress.
                    videoThumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, owner.cardWidth, owner.cardHeight)

                    owner.videoThumbnailFile = File(App.uploadFilePath, "video_thumbnail.png")
                    owner.videoThumbnailFile?.createNewFile()

                    val output = FileOutputStream(owner.videoThumbnailFile)
                    videoThumbnail?.compress(Bitmap.CompressFormat.PNG, 100, output)

                    output.flush()
                    output.close()
                    // View updates go to the UI thread because this block runs on a worker thread.
                    owner.runOnUiThread {
                        owner.ivPhoto.setImageBitmap(BitmapFactory.decodeFile(owner.videoThumbnailFile?.absolutePath))
                        owner.ivPhoto.zoomTo(owner.imageZoomLev, false)
                    }
                }
            }
            // Set for every type, including TEXT, which has no branch above, so the waiting thread
            // can go on.
            owner.thumbnailsFlag = true
        }.start()


        Thread {
            // TEXT 가 아닌 경우 바로 포스트 이전 화면으로 이동
            if (owner.postType != "TEXT") owner.runOnUiThread {
                (owner.fragmentContext as BaseActivity).finish()
            }

            // 포스트 게시 중 dialog
            else owner.runOnUiThread { owner.showLoadingDialog() }


            EventManager.post(PostUploadStartEvent())

            when (owner.postType) {
                "VIDEO" -> owner.resizeVideo(owner.mediaPath)
            }

            // Spins without sleeping; a blank or whitespace-only address keeps it waiting even
            // when both flags are set.
            while (!owner.uploadFlag || owner.address.isBlank() || !owner.thumbnailsFlag) {
                // 업로드 준비, 주소, 썸네일이 모두 준비될 때까지 대기
            }

            // Text posts snapshot the colour background area; other types snapshot the photo view.
            // Both snapshots include the drawing view and the text field.
            owner.mediaThumbnail = when (owner.postType) {
                "TEXT" -> SnapShotUtils.snapshotGeneration(owner.vBackgroundArea, owner.cvDraw, owner.etContents)
                else -> SnapShotUtils.snapshotGeneration(owner.ivPhoto, owner.cvDraw, owner.etContents)
            }

            // Only a video with a selected filter goes to filter encoding; every other case
            // uploads directly.
            if (owner.filterSelected && owner.postType == "VIDEO") {
                owner.videoFilterEncoding()
            } else {
                owner.uploadPost()
            }
        }.start()
    }
}
