/*
 * Follows a video from the gallery to the editor. A clip written to disk is registered in
 * MediaStore under its album, and the camera screen opens AlbumActivity, whose album list and grid
 * show it. The trim screen's start handle is dragged to 1 s, and the path of the trimmed file
 * comes back to the writing screen's MediaEditFragment. ShadowMediaMetadataRetriever is given the
 * clip's duration, size and frames, and later the cut's size after ffprobe measures the real
 * output. The test therefore needs an ffprobe binary on the path.
 */
package com.cyriro.graffiti.view.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.MotionEvent
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.view.fragment.AlbumDetailFragment
import com.cyriro.graffiti.view.fragment.CameraFragment
import com.cyriro.graffiti.view.fragment.MediaEditFragment
import com.cyriro.graffiti.view.fragment.VideoTrimFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumActivityTest {
    @Test
    fun videoFromTheAlbumIsTrimmedToTheChosenRangeIntoEditing() {
        // A 3 s clip in the gallery's "Camera" album, with what the device's retriever reports for it.
        val clip = Write.media(File(RuntimeEnvironment.getApplication().filesDir, "DCIM/Camera/clip.mp4"),
            "testsrc=duration=3:size=160x120:rate=10")
        Device.mediaStore()
        // bucket_id and bucket_display_name put the clip in the Camera album; a duration of 3000
        // ms is what the grid shows as 0:03.
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", clip.path); put("_display_name", clip.name); put("mime_type", "video/mp4")
            put("bucket_id", "7001"); put("bucket_display_name", "Camera"); put("date_added", 1700000000); put("duration", 3000)
        })
        // These retriever values must agree with the MediaStore row: 3000 ms and 160x120.
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "3000", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "160",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "120").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(clip.path, k, v) }
        (0..2).forEach { ShadowMediaMetadataRetriever.addFrame(clip.path, it * 1_000_000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)) }

        val (_, write) = Write.open()
        write.tvTypeRecord.performClick()
        Write.shown<CameraFragment>(write).btnAlbum.performClick()
        // The album screen's request is taken from the writing activity and used to build
        // AlbumActivity; its result is delivered back by hand below.
        val request = shadowOf(write).nextStartedActivityForResult
        val album = Robolectric.buildActivity(AlbumActivity::class.java, request.intent).setup().get()
        album.tvAlbumTitle.performClick()
        Write.until { album.rvAlbumTitle.findViewHolderForAdapterPosition(1) != null }
        // The title list holds an all-media entry and the Camera album, each with a count of 1.
        assertEquals(listOf("전체", "1", "Camera", "1"), Device.texts(album.rvAlbumTitle))
        album.tvAlbumTitle.performClick()
        val grid = (album.curFragment as AlbumDetailFragment).rvAlbum
        Write.until { grid.adapter?.itemCount == 1 && grid.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("0:03"), Device.texts(grid))
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Write.pass(100)

        // The user drags the start handle to the 1 s mark; the end stays at the clip's end.
        val trim = album.curFragment as VideoTrimFragment
        // second is a tenth of the width inside the padding; e.g. a 320 px screen with 16 px
        // padding gives (320 - 32) / 10 = 28, so x = 16 + 28 + half the handle's width. The
        // assertion below expects that position to read as 0:01.
        val padding = trim.resources.getDimensionPixelSize(R.dimen.padding_large)
        val second = (trim.resources.displayMetrics.widthPixels - padding * 2) / 10
        val x = padding + second + trim.ivFrameStart.measuredWidth / 2f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach {
            // All three events use the same x, so the press, the move and the release all land at
            // that position.
            trim.ivFrameStart.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 10f, 0))
        }
        assertEquals("0:01" to "0:03", trim.tvVideoStartTime.text.toString() to trim.tvVideoEndTime.text.toString())
        // Completing starts the cut, and the test waits until the activity is finishing with its
        // result set.
        album.tvCompleted.performClick()
        Write.until { album.isFinishing }

        // The cut: 26:35 of the frame, from 1 s to 3 s, as the device's retriever reads it.
        val cut = shadowOf(album).resultIntent.getStringExtra("path")!!
        // With csv=p=0, ffprobe prints the stream's width, height and duration separated by
        // commas.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height,duration", "-of", "csv=p=0", cut)
            .start().inputStream.bufferedReader().readText().trim().split(",")
        // A duration of 2 s confirms the cut runs from the 1 s mark to the clip's 3 s end.
        assertEquals(listOf("78", "120", "2.000000"), probe)
        // The shadow retriever has no entry for the new file, so its measured size and a zero
        // rotation are registered before the editor reads it.
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to probe[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to probe[1],
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(cut, k, v) }

        // The result is delivered by hand, together with the original request intent, as the
        // system would deliver it to the waiting activity.
        shadowOf(write).receiveResult(request.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        Write.pass(600)
        val edit = Write.shown<MediaEditFragment>(write)
        // The editor must treat the result as a video and keep the cut's path unchanged.
        assertEquals("VIDEO" to cut, edit.postType to edit.mediaPath)
    }
}
