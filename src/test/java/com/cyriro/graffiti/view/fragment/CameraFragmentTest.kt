/*
 * Drives the camera screen inside the Write activity under Robolectric's camera shadows: it
 * switches lenses, hands the recorder's capture callback a generated JPEG, records a clip, and
 * checks which editor screen follows. The private helpers read CustomCameraRecorder's private
 * fields by reflection, because the tests judge the opened camera and the capture session from
 * those fields. Each read of the opened camera goes through openedLens, which looks at the device
 * only once the session field is set.
 */
package com.cyriro.graffiti.view.fragment

import android.content.DialogInterface
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.view.activity.Write
import com.cyriro.graffiti.view.widget.CustomCameraRecordListener
import com.cyriro.graffiti.view.widget.CustomCameraRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {
    /**
     * getDeclaredField looks only at fields declared on CustomCameraRecorder itself, so a name
     * from a superclass throws NoSuchFieldException. A null recorder gives null instead of
     * throwing.
     */
    private fun field(recorder: CustomCameraRecorder?, name: String): Any? =
        recorder?.let { CustomCameraRecorder::class.java.getDeclaredField(name).apply { isAccessible = true }.get(it) }

    /**
     * Returns the id of the CameraDevice in the recorder's camera field, read only after
     * Write.until sees a non-null session. The ids are the ones CameraManager reports, such as "0"
     * and "1".
     */
    private fun openedLens(camera: CameraFragment): String {
        Write.until { field(camera.gpuCameraRecorder, "session") != null }
        return (field(camera.gpuCameraRecorder, "camera") as CameraDevice).id
    }

    @Test
    fun switchesLensCapturesAPhotoAndRecordsAVideoIntoEditing() {
        val (_, write) = Write.open()
        var camera = Write.shown<CameraFragment>(write)
        assertEquals("0", openedLens(camera))
        camera.btnReverse.performClick()
        Write.until { field(camera.gpuCameraRecorder, "lensFacing")?.toString() == "FRONT" }
        // The wait on lensFacing comes first so the id is not read before the switch takes effect.
        // After it, camera "1" is open and the activity's cameraMode is FRONT.
        assertEquals("1" to "FRONT", openedLens(camera) to write.cameraMode)

        // The sensor's JPEG, handed over where the recorder saves it.
        camera.btnCapture.performClick()
        // The arguments use ffmpeg's syntax: a 640x480 test pattern limited to one frame. The file
        // gets a time-stamped _capture.jpg name under App.uploadFilePath.
        val photo = Write.media(File(App.uploadFilePath + System.currentTimeMillis() + "_capture.jpg"), "testsrc=size=640x480", "-frames:v", "1")
        (field(camera.gpuCameraRecorder, "listener") as CustomCameraRecordListener).onCapture(photo.absolutePath)
        Write.pass(600)
        val photoEdit = Write.shown<MediaEditFragment>(write)
        assertEquals("PHOTO" to photo.absolutePath, photoEdit.postType to photoEdit.mediaPath)

        // Cancelling the edit returns to the camera; the record tab takes a video.
        write.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Write.pass(600)
        write.tvTypeRecord.performClick()
        camera = Write.shown(write)
        openedLens(camera)
        camera.btnRecord.performClick()
        camera.btnRecord.performClick() // a second tap under 0.6 s does not stop it
        assertTrue(camera.gpuCameraRecorder!!.isStarted())
        Write.until { field(camera.gpuCameraRecorder, "mediaRecorder") != null }
        val start = System.currentTimeMillis()
        // Waits more than 700 ms of wall-clock time, past the 0.6 s during which a tap does not
        // stop recording. Without it, the stopping tap after the clip would be ignored.
        Write.until { System.currentTimeMillis() - start > 700 }
        Write.media(File(camera.saveFilePath), "testsrc=duration=1:size=160x120:rate=10")
        camera.btnRecord.performClick()
        Write.pass(600)
        val videoEdit = Write.shown<MediaEditFragment>(write)
        assertEquals("VIDEO" to camera.saveFilePath, videoEdit.postType to videoEdit.mediaPath)
        assertTrue(videoEdit.vvPostReverseVideo != null)
    }

    @Test
    fun oneCameraServesBothLensesAPauseRebuildsThePreviewAndLeavingRightAfterACaptureOpensNothing() {
        val (_, write) = Write.open()
        val camera = Write.shown<CameraFragment>(write)
        openedLens(camera)
        // A phone with one camera: the reverse tap opens that one again.
        shadowOf(write.getSystemService(CameraManager::class.java)).removeCamera("1")
        camera.btnReverse.performClick()
        Write.until { field(camera.gpuCameraRecorder, "lensFacing")?.toString() == "FRONT" }
        assertEquals("0", openedLens(camera))

        // A screen over it pauses and resumes it without a stop: one preview, with a recorder that opens.
        listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED).forEach {
            // Lowering the fragment to STARTED and raising it back to RESUMED gives onPause and
            // then onResume, with no onStop.
            write.supportFragmentManager.beginTransaction().setMaxLifecycle(camera, it).commitNow()
        }
        assertEquals(1, camera.llCamera.childCount)
        assertEquals("0", openedLens(camera))

        // The user leaves just after a capture: no edit screen follows.
        camera.btnCapture.performClick()
        val photo = Write.media(File(App.uploadFilePath + System.currentTimeMillis() + "_capture.jpg"), "testsrc=size=64x48", "-frames:v", "1")
        (field(camera.gpuCameraRecorder, "listener") as CustomCameraRecordListener).onCapture(photo.absolutePath)
        // Leaving and the controller's teardown both come before Write.pass gives time to what
        // onCapture set off. The test checks only that teardown ends with the activity destroyed
        // and that nothing throws.
        write.onBackPressed()
        Write.controller.pause().stop().destroy()
        Write.pass(600)
        assertTrue(write.isDestroyed)
    }
}
