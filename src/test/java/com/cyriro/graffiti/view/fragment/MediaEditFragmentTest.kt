/*
 * Runs the media editor end to end under Robolectric. In one test a photo picked through
 * AlbumActivity is filtered, drawn on, captioned and uploaded; in the other a video handed
 * straight to the editor is filtered and uploaded. Media files come from ffmpeg test sources and
 * are registered where the app reads them: MediaStore for the album, ShadowMediaMetadataRetriever
 * for the video's size, rotation and frame. Each upload is judged from the feed: the test waits
 * until the top post's idx differs from the one recorded before the tap, then downloads the stored
 * file and checks its format.
 */
package com.cyriro.graffiti.view.fragment

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.view.activity.AlbumActivity
import com.cyriro.graffiti.view.activity.Write
import com.cyriro.graffiti.view.adapter.MediaFilterAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MediaEditFragmentTest {
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun photoFromTheAlbumIsDrawnOnCaptionedAndUploadedToTheFeed() {
        val photo = Write.media(File(RuntimeEnvironment.getApplication().filesDir, "DCIM/Camera/park.jpg"), "testsrc=size=640x480", "-frames:v", "1")
        Device.mediaStore()
        // The row names the file by its _data path and puts it in a Camera bucket, so the album's
        // first cell is expected to be this photo.
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", photo.path); put("_display_name", photo.name); put("mime_type", "image/jpeg")
            put("bucket_id", "7001"); put("bucket_display_name", "Camera"); put("date_added", 1700000000)
        })
        val (main, write) = Write.open()
        Write.shown<CameraFragment>(write).btnAlbum.performClick()
        // Write starts the album for a result. The test builds AlbumActivity from that same
        // intent, taps its first cell, and hands the album's result code and intent back to Write.
        val request = shadowOf(write).nextStartedActivityForResult
        val album = Robolectric.buildActivity(AlbumActivity::class.java, request.intent).setup().get()
        val grid = (album.curFragment as AlbumDetailFragment).rvAlbum
        Write.until { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(write).receiveResult(request.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        Write.pass(600)
        val edit = Write.shown<MediaEditFragment>(write)
        assertEquals("PHOTO" to photo.path, edit.postType to edit.mediaPath)

        // The server's filters, each with its thumbnail.
        edit.btnFilter.performClick()
        // All six holders must exist before the count is checked. The first thumbnail then gets
        // its own wait, since it can arrive later than its row.
        Write.until { (0 until 6).all { edit.rvFilter.findViewHolderForAdapterPosition(it) != null } }
        assertEquals(6, edit.rvFilter.adapter!!.itemCount)
        Write.until { edit.rvFilter.getChildAt(0).findViewById<ImageView>(com.cyriro.graffiti.R.id.iv_filter_thumb).drawable != null }

        // A filter tapped is marked, and the photo (drawn through it) still shows.
        val loaded = edit.ivPhoto.drawable
        edit.rvFilter.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The photo's drawable must be replaced after the tap. The registered GPUImage shadow
        // returns its input bitmap, so the new bitmap keeps the 640 px width, and stateArr holds
        // true only at the tapped position 2.
        Write.until { edit.ivPhoto.drawable !== loaded }
        assertEquals(2, (edit.rvFilter.adapter as MediaFilterAdapter).stateArr.indexOf(true))
        assertEquals(640, (edit.ivPhoto.drawable as BitmapDrawable).bitmap.width)

        // Pen in the second colour, a stroke, a wider pen, the eraser.
        edit.btnDraw.performClick()
        edit.clColorContainer.getChildAt(1).performClick()
        val pen = edit.cvDraw.drawColor
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 250f).forEach { (a, x) -> touch(edit.cvDraw, a, x, x) }
        // A tap at x=10 on vPenWidthArea. Afterwards drawSize must equal sbPenWidth's progress
        // plus 3; for example, progress 5 gives a pen of 8f.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(edit.vPenWidthArea, it, 10f, 0f) }
        assertEquals(edit.sbPenWidth.progress + 3f, edit.cvDraw.drawSize)
        // After the last swatch is picked, drawColor still holds the pen colour chosen earlier.
        edit.clColorContainer.getChildAt(edit.clColorContainer.childCount - 1).performClick()
        assertEquals(pen, edit.cvDraw.drawColor)

        // A caption over the photo.
        edit.btnText.performClick()
        edit.etContents.setText("잔디밭")
        Write.pass(100)
        write.onBackPressed()
        assertEquals(View.VISIBLE, edit.tvUpload.visibility)

        val before = main.feedAdapter!!.mList[0].post_idx
        edit.tvUpload.performClick()
        Write.until { main.feedAdapter!!.mList[0].post_idx != before }
        val top = main.feedAdapter!!.mList[0]
        assertEquals("잔디밭", top.text)
        val served = URL(App.dataImagePath + top.media_filename).readBytes()
        // The downloaded file must begin with the two-byte start-of-image marker of the JPEG
        // format.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), served.copyOf(2))
    }

    @Test
    fun filteredVideoGoesUpResizedWithItsThumbnailAndPreview() {
        // A 2 s clip shot upright, stored 160x120 turned by 90 degrees, and what the device's retriever reads from it.
        val clip = Write.media(File(RuntimeEnvironment.getApplication().filesDir, "DCIM/Camera/walk.mp4"), "testsrc=duration=2:size=160x120:rate=10")
        // The duration is in milliseconds, so "2000" matches the 2 s clip.
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "2000", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "160",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "120", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90")
            .forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(clip.path, k, v) }
        // The retriever's frame times are in microseconds, so this frame sits one second into the
        // clip.
        ShadowMediaMetadataRetriever.addFrame(clip.path, 1_000_000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888))
        val (main, write) = Write.open()
        Write.shown<CameraFragment>(write).startEditActivity("VIDEO", clip.path)
        Write.pass(600)
        val edit = Write.shown<MediaEditFragment>(write)
        // Shown upright: as wide as the card, and 160/120 of that high.
        val shown = edit.vvPostReverseVideo!!.layoutParams
        // The 90-degree rotation turns the stored 160x120 into 120x160. For example, a cardWidth
        // of 900 gives 900*160/120 = 1200, with the multiplication done before the integer
        // division.
        assertEquals(edit.cardWidth to edit.cardWidth * 160 / 120, shown.width to shown.height)

        edit.btnFilter.performClick()
        Write.until { edit.rvFilter.findViewHolderForAdapterPosition(1) != null }
        edit.rvFilter.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, (edit.rvFilter.adapter as MediaFilterAdapter).stateArr.indexOf(true))
        assertNotNull(edit.curVideoFilter)

        val before = main.feedAdapter!!.mList[0].post_idx
        edit.tvUpload.performClick()
        Write.until { main.feedAdapter!!.mList[0].post_idx != before }
        val top = main.feedAdapter!!.mList[0]
        val served = File(clip.parentFile, "served.mp4").apply { writeBytes(URL(App.dataVideoPath + top.media_filename).readBytes()) }
        // ffprobe prints each stream's width with no header. The stored video must be 720 wide,
        // although the clip was 160 wide.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width", "-of", "csv=p=0", served.path).start()
        assertEquals("720", probe.inputStream.bufferedReader().readText().trim())
        val preview = URL(App.dataVideoPreviewPath + top.video_preview_filename).readBytes()
        // Bytes 1 to 3 of a PNG file spell PNG, so the preview is checked by its signature.
        assertEquals("PNG", String(preview, 1, 3))
    }
}
