/*
 * Drives a camera2 device that shows a live preview in a TextureView, takes JPEG photos, records
 * MP4 video, and applies tap focus, pinch zoom and exposure compensation. startBgThread must run
 * first, because every request and callback uses bgHandler; activity and textureView must also be
 * set. The surface texture listener calls openCamera, which picks a camera, sizes and outputs,
 * then opens the device; the state callback stores the device and calls startCapture, which builds
 * a session with the reader and preview surfaces and starts a repeating preview. capture sends one
 * still request into the ImageReader, whose listener saves the JPEG; startRecording swaps in a
 * session that feeds the MediaRecorder instead. previewBuilder, zoom, aeValue and focusArea carry
 * the user's settings across these sessions, and cameraLock pairs each open with its state
 * callback or with closeCamera.
 */
package com.cyriro.graffiti.module

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.CamcorderProfile
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyriro.graffiti.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.Semaphore

class CustomCamera {

    private val TAG = "CustomCamera"

    /**
     * initRecorder picks an orientation table only for these two sensor angles; any other angle
     * sets no orientation hint.
     */
    private val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
    private val SENSOR_ORIENTATION_INVERSE_DEGREES = 270
    /**
     * Maps display rotation to the output angle for a sensor mounted at 90 degrees, e.g.
     * ROTATION_0 gives 90. capture also adds it into the JPEG orientation.
     */
    private val DEFAULT_ORIENTATIONS = SparseIntArray().apply {
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }
    /**
     * Same mapping for a sensor mounted at 270 degrees, e.g. ROTATION_0 gives 270.
     */
    private val INVERSE_ORIENTATIONS = SparseIntArray().apply {
        append(Surface.ROTATION_0, 270)
        append(Surface.ROTATION_90, 180)
        append(Surface.ROTATION_180, 90)
        append(Surface.ROTATION_270, 0)
    }

    /**
     * Single permit: openCamera and closeCamera acquire it, and the device state callbacks or
     * closeCamera's finally release it, so a close cannot overlap an open still in progress.
     */
    private val cameraLock: Semaphore = Semaphore(1)

    lateinit var bgThread: HandlerThread // Exclusive thread for camera2
    /**
     * Created by startBgThread; capture requests, device and session callbacks and the image
     * listener all run on its thread.
     */
    lateinit var bgHandler: Handler

    lateinit var activity: Activity
    var textureView: TextureView? = null
    /**
     * Its click handler is fired after each accepted tap focus.
     */
    lateinit var exposureListener: ConstraintLayout

    lateinit var manager: CameraManager
    lateinit var cameraId: String
    /**
     * Set in openCamera, or reloaded by the touch listener the first time it sets up the manager.
     */
    lateinit var charateristics: CameraCharacteristics
    lateinit var cameraDevice: CameraDevice

    /**
     * Used both for the texture buffer and for the ImageReader, so photos come out at preview
     * resolution.
     */
    lateinit var previewSize: Size
    lateinit var videoSize: Size

    lateinit var imageReader: ImageReader
    lateinit var mediaRecorder: MediaRecorder

    /**
     * Rebuilt by startCapture and startRecording for each new session; touch, focus and exposure
     * code edit it in place and resend it.
     */
    lateinit var previewBuilder: CaptureRequest.Builder
    /**
     * Crop region in sensor active-array coordinates; openCamera sets it to the full array, pinch
     * narrows it, and capture and updatePreview reapply it.
     */
    lateinit var zoom: Rect

    var captureSession: CameraCaptureSession? = null

    /**
     * Guards the one-time CameraManager lookup shared by openCamera and the touch listener.
     */
    var isInitManager = false
    /**
     * False while a focus indicator is animating, so another tap cannot start focus until the
     * indicator hides.
     */
    var focused = true

    /**
     * Photo and video paths are formed as savePath + timestamp + name with no separator added;
     * tempPath holds the most recent file.
     */
    var savePath = ""
    var tempPath = ""
    val photoName = "_photo.jpg"
    val videoName = "_video.mp4"

    /**
     * Selects the second camera id in openCamera and makes the image listener mirror photos.
     */
    var frontCamera = false
    var sensorOrientation = 90
    /**
     * 1 means no zoom; pinch moves it in 0.05 steps between 1 and the sensor's max digital zoom.
     */
    var zoomLevel = 1f
    /**
     * Exposure compensation in device steps, set by setExposure and copied into capture and
     * recording requests.
     */
    var aeValue = 0
    /**
     * Distance between the first two pointers at the previous pinch event, compared with the next
     * one to choose zoom in or out.
     */
    var fingerSpacing = 0f
    /**
     * Position of the last single-finger down, used to tell a tap from a drag.
     */
    var tempX = 0f
    var tempY = 0f
    /**
     * Null until the first tap; afterwards the 400x400 sensor region used for AF and AE.
     */
    var focusArea: Array<MeteringRectangle>? = null
    /**
     * Extra vertical offset added when placing the focus indicator.
     */
    var addY = 0f

    var isRecording = false

    /**
     * True once a repeating preview request runs; capture and closeSession clear it.
     */
    var isPreviewing = false

    /**
     * Compares two {@code Size}s based on their areas.
     */
    class CompareSizesByArea : Comparator<Size> {

        /**
         * Returns -1, 0 or 1 by area, so Collections.min picks the smallest size.
         */
        override fun compare(lhs: Size, rhs: Size) =
            // We cast here to ensure the multiplications won't overflow
            java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)

    }

    /**
     * Executed every time a captured image is available from the image reader
     */
    private val onImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        // Runs on bgHandler once per captured still: copies the JPEG bytes out of plane 0, closes
        // the image, and for the front camera decodes, mirrors and re-encodes before saving.
        override fun onImageAvailable(reader: ImageReader) {
            val image = reader.acquireNextImage()
            val buffer: ByteBuffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.capacity())

            buffer.get(bytes)
            // Closing before the slow decode frees the reader slot; the reader holds at most 5
            // images.
            image.close()

            if (frontCamera) {
                var bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                val matrix = Matrix()
                // Mirror first, then rotation: a 4000x3000 bitmap is flipped horizontally and
                // becomes 3000x4000, while a portrait bitmap is only flipped.
                matrix.setScale(-1f, 1f)

                if (bmp.width > bmp.height) {
                    matrix.postRotate(90f)
                }

                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
                val stream = ByteArrayOutputStream()
                // Quality 100 re-encodes with the least loss, but still a second JPEG pass.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)

                savePhoto(stream.toByteArray())
            } else {
                // Back camera bytes are saved untouched; their orientation comes from
                // JPEG_ORIENTATION in capture.
                savePhoto(bytes)
            }
        }
    }

    /**
     * Callback that detects opening, closing and failure from the camera
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        // The lock is released in every state callback, which pairs it with the acquire in
        // openCamera. onOpened goes straight on to building the preview session.
        override fun onOpened(camera: CameraDevice) {
            // Releases the permit before building the session so closeCamera is not blocked on
            // this open.
            cameraLock.release()
            this@CustomCamera.cameraDevice = camera
            startCapture()
        }

        override fun onDisconnected(camera: CameraDevice) {
            cameraLock.release()
            // The device is closed, but no preview is started and no session is built.
            camera.close()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            cameraLock.release()
            camera.close()
        }

    }

    /**
     * As preview is based on TextureView, using getSurfaceTexture to show preview
     */
    val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // openCamera reads textureView's width and height here to choose the preview size.
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

        }

    }

    /**
     * Tap to focus and pinch to zoom on the preview
     */
    val onTouchListener = object : View.OnTouchListener {
        // Always consumes the event. A single-finger down cancels any autofocus, a single-finger
        // up near that point counts as a tap that focuses, and any event with two or more pointers
        // adjusts the zoom crop and resends the preview.
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            // Touches can arrive before the camera has opened; with no preview request yet there is
            // nothing to focus or zoom.
            if (!::previewBuilder.isInitialized) return true
            // cameraId is already set here, because previewBuilder only exists after openCamera
            // has run.
            if (!isInitManager) {
                isInitManager = true
                manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                charateristics = manager.getCameraCharacteristics(cameraId)
            }

            val rect = charateristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]
            val maxZoom = charateristics[CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM]

            val action = event?.action

            if (action == MotionEvent.ACTION_DOWN) {
                if (event.pointerCount == 1) {
                    tempX = event.x
                    tempY = event.y

                    // One capture carries the cancel, and the builder goes back to IDLE so later
                    // repeating requests do not keep cancelling.
                    previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] =
                            CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
                    captureSession?.capture(previewBuilder.build(), null, bgHandler)
                    previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_IDLE
                }
            }

            if (action == MotionEvent.ACTION_UP) {
                if (event.pointerCount == 1) {
                    // Tap test, strict 40 px each way: down at (500,800) and up at (530,790)
                    // focuses; up at (545,800) does not.
                    if (tempX - 40 < event.x && tempX + 40 > event.x && tempY + 40 > event.y && tempY - 40 < event.y) {
                        if (focused) {
                            setFocus(event.x, event.y)
                            exposureListener.callOnClick()
                        }
                    }
                }
            }

            if (event!!.pointerCount > 1) {
                val newFingerSpacing = getFingerSpacing(event)
                // Zero spacing means both pointers are at the same point; zoom is left unchanged
                // but the spacing is still stored.
                if (newFingerSpacing != 0f) {
                    if (newFingerSpacing > fingerSpacing) {
                        // Clamped step: with maxZoom 4 and zoomLevel 3.98, diff 0.02 lands exactly
                        // on 4.
                        val diff = maxZoom - zoomLevel
                        zoomLevel += if (diff > 0.05f) 0.05f else diff
                    } else if (newFingerSpacing < fingerSpacing) {
                        val diff = zoomLevel - 1
                        // Pinching in at 1.03 subtracts only 0.03, so zoomLevel never drops below
                        // 1.
                        zoomLevel -= if (zoomLevel - 0.05f < 1f) diff else 0.05f
                    }

                    // Centered crop: a 4000x3000 array at zoom 2 gives ratio 0.5, crops 2000x1500,
                    // and yields Rect(1000,750,3000,2250).
                    val ratio = (1 / zoomLevel)
                    val croppedWidth = rect.width() - Math.round(rect.width() * ratio)
                    val croppedHeight = rect.height() - Math.round(rect.height() * ratio)
                    zoom = Rect(croppedWidth / 2, croppedHeight / 2,
                            rect.width() - croppedWidth / 2, rect.height() - croppedHeight / 2)

                    previewBuilder[CaptureRequest.SCALER_CROP_REGION] = zoom
                }
                fingerSpacing = newFingerSpacing

                try {
                    // The new crop only takes effect once the repeating request is replaced.
                    captureSession?.setRepeatingRequest(previewBuilder.build(), null, bgHandler)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return true
        }
    }

    fun capture() {
        try {
            val rotation = activity.windowManager.defaultDisplay.rotation
            // Sensor 90 at ROTATION_0 gives (90+90+270)%360 = 90; sensor 270 at ROTATION_0 gives
            // 630%360 = 270.
            val jpegOrientation = (DEFAULT_ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360

            // The still request targets only the reader, and copies the current crop and exposure
            // so the photo matches the preview.
            val captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(imageReader.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation)
                set(CaptureRequest.SCALER_CROP_REGION, zoom)
                set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeValue)
            }

            // The preview stops here and stays stopped until a later setRepeatingRequest, such as
            // startCapture's.
            captureSession?.stopRepeating()
            captureSession?.capture(captureBuilder.build(), null, bgHandler)
            isPreviewing = false
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Maps a tap in view pixels to the sensor array with axes swapped: a 1080x1920 view on a
     * 4000x3000 array, tapped at (540,960), gives xx 2000 and yy 1500, so the region is
     * (1800,1300,400,400).
     */
    private fun setFocus(x: Float, y: Float) {
        val rect = charateristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]
        val yy = rect.height() - (x / textureView!!.width * rect.height()).toInt()
        val xx = (y / textureView!!.height * rect.width()).toInt()

        focused = false

        // Left and top are clamped at 0 but the size stays 400x400.
        focusArea = arrayOf(MeteringRectangle(Math.max(xx - 200, 0), Math.max(yy - 200, 0), 400, 400, MeteringRectangle.METERING_WEIGHT_MAX - 1))

        previewBuilder[CaptureRequest.CONTROL_AF_REGIONS] = focusArea
        previewBuilder[CaptureRequest.CONTROL_AE_REGIONS] = focusArea
        // AUTO mode with a START trigger runs a single focus sweep over focusArea instead of
        // continuous focus.
        previewBuilder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_AUTO
        previewBuilder[CaptureRequest.CONTROL_AE_MODE] = CaptureRequest.CONTROL_AE_MODE_ON
        previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_START

        try {
            // The trigger goes in one request; the repeating preview carries it as idle.
            captureSession?.capture(previewBuilder.build(), null, bgHandler)
            previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_IDLE
            captureSession?.setRepeatingRequest(previewBuilder.build(), null, bgHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val img = ImageView(activity)
        img.setColorFilter(Color.parseColor("#F6F6F6"), PorterDuff.Mode.SRC_IN)
        // Positions the 200x200 indicator at x-100 horizontally and below the tap by 100 plus
        // addY.
        img.x = x - 100
        img.y = y + addY + 100
        img.alpha = 0.5f
        img.layoutParams = ConstraintLayout.LayoutParams(200, 200)
        img.setImageResource(R.drawable.ic_focus_circle)

        activity.addContentView(img, img.layoutParams)

        img.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250)
                .withStartAction {
                    img.visibility = View.VISIBLE
                }
                .withEndAction {
                    // Handler() posts to the looper of the thread running setFocus, the touch
                    // thread here; focus is allowed again 250 ms after the shrink animation ends.
                    Handler().postDelayed({
                        img.visibility = View.GONE
                        focused = true
                    }, 250)
                }.start()
    }

    /**
     * Scales the compensation range toward its lower end when dark, otherwise its upper end: range
     * [-12,12] with ratio 0.55 and dark gives -6.6, truncated to -6.
     */
    fun setExposure(ratio: Float, dark: Boolean) {
        val range = charateristics[CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE]
        val maxAe = (if (dark) range.lower else range.upper).toFloat()

        aeValue = (maxAe * ratio).toInt()

        previewBuilder[CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION] = aeValue

        try {
            captureSession?.setRepeatingRequest(previewBuilder.build(), null, bgHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Start background thread for camera2 capture
     */
    fun startBgThread() {
        // The looper is read only after start, once the thread has created it.
        bgThread = HandlerThread("CameraBackground")
        bgThread.start()
        bgHandler = Handler(bgThread.looper)
    }

    /**
     * Stop background thread for camera2 capture
     */
    fun stopBgThread() {
        // quitSafely lets already queued camera messages run, and join waits for the thread to
        // end.
        bgThread.quitSafely()
        try {
            bgThread.join()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Open physical camera
     * */
    fun openCamera() {
        if (!isInitManager) {
            isInitManager = true
            manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        }

        try {
            // Index 0 by default, index 1 when frontCamera; with fewer ids the exception lands in
            // the outer catch and finishes the activity.
            cameraId = manager.cameraIdList[0]
            if (frontCamera) cameraId = manager.cameraIdList[1]
            charateristics = manager.getCameraCharacteristics(cameraId)
            val map = charateristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]

            zoom = charateristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]
            sensorOrientation = charateristics[CameraCharacteristics.SENSOR_ORIENTATION]

            // The video size is chosen first, and its aspect ratio then constrains the preview
            // size.
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder::class.java))
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture::class.java), textureView!!.width, textureView!!.height, videoSize)

            // A fresh recorder and reader are made for each open; closeCamera releases both.
            mediaRecorder = MediaRecorder()
            imageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.JPEG, 5).apply {
                setOnImageAvailableListener(onImageAvailableListener, bgHandler)
            }

            // Held until a state callback runs, so closeCamera waits for an open in progress. The
            // callbacks come on the camera thread, not on the main thread that may be waiting.
            cameraLock.acquire()
            // If openCamera throws, no callback will come, so the permit is returned here before
            // rethrowing.
            try { manager.openCamera(cameraId, stateCallback, bgHandler) } catch (e: Exception) { cameraLock.release(); throw e }
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
            // Any setup failure ends the hosting activity.
            activity.finish()
        }
    }

    /**
     * Close physical camera
     * */
    fun closeCamera() {
        try {
            // Waits for any pending open's callback, then tears down in order: session, device,
            // recorder, reader.
            cameraLock.acquire()
            closeSession()
            cameraDevice.close()
            mediaRecorder.release()
            imageReader.close()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        } finally {
            cameraLock.release()
        }
    }

    private fun closeSession() {
        captureSession?.close()
        isPreviewing = false
    }

    /**
     * Set capture session for image input
     * */
    fun startCapture() {
        // Closes the old session and builds one with both the reader and preview surfaces; the
        // repeating request targets only the preview, while the reader surface waits for capture.
        try {
            closeSession()

            val texture: SurfaceTexture = textureView!!.surfaceTexture.apply {
                setDefaultBufferSize(previewSize.width, previewSize.height)
            }

            // Set output surface for imageReader
            val readerSurface: Surface = imageReader.surface
            val previewSurface = Surface(texture)

            val surfaces: ArrayList<Surface> = arrayListOf(readerSurface, previewSurface)

            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                addTarget(previewSurface)
            }

            cameraDevice.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // Runs on bgHandler; preview frames start flowing only after this.
                    captureSession = session
                    captureSession?.setRepeatingRequest(previewBuilder.build(), null, bgHandler)
                    isPreviewing = true
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {

                }
            }, bgHandler)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Copies the saved crop, exposure and focus region into a freshly built request, fires one AF
     * start, then repeats with the trigger IDLE.
     */
    internal fun updatePreview() {
        try {
            previewBuilder[CaptureRequest.SCALER_CROP_REGION] = zoom
            previewBuilder[CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION] = aeValue
            previewBuilder[CaptureRequest.CONTROL_AF_REGIONS] = focusArea
            previewBuilder[CaptureRequest.CONTROL_AE_REGIONS] = focusArea
            previewBuilder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_AUTO
            previewBuilder[CaptureRequest.CONTROL_AE_MODE] = CaptureRequest.CONTROL_AE_MODE_ON
            previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_START

            captureSession?.capture(previewBuilder.build(), null, bgHandler)
            previewBuilder[CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_IDLE
            captureSession?.setRepeatingRequest(previewBuilder.build(), null, bgHandler)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Set recorder
     */
    private fun initRecorder() {
        // The 480P profile supplies only the frame rate, bitrates and sample rate; the frame size
        // comes from videoSize.
        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
        val rotation = activity.windowManager.defaultDisplay.rotation

        // Each recording gets a new timestamped file, and tempPath points at it.
        tempPath = savePath + System.currentTimeMillis() + videoName

        File(tempPath).apply {
            // mkdir creates only the last missing directory level.
            parentFile.mkdir()
            createNewFile()
        }

        when (sensorOrientation) {
            SENSOR_ORIENTATION_DEFAULT_DEGREES -> mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation))
            SENSOR_ORIENTATION_INVERSE_DEGREES -> mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation))
        }

        mediaRecorder.apply {
            setOutputFile(tempPath)
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoFrameRate(profile.videoFrameRate)
            setVideoSize(videoSize.width, videoSize.height)
            setVideoEncodingBitRate(profile.videoBitRate)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(profile.audioBitRate)
            setAudioSamplingRate(profile.audioSampleRate)
        }

        // prepare must succeed before mediaRecorder.surface can be used in startRecording.
        mediaRecorder.prepare()
    }

    /**
     * Replaces the preview session with one that feeds preview and encoder; the reader is not part
     * of it, so capture is unavailable while recording. After configuration, updatePreview
     * reapplies the user settings and the recorder starts on the UI thread.
     */
    fun startRecording() {
        try {
            closeSession()
            initRecorder()

            val texture: SurfaceTexture = textureView!!.surfaceTexture.apply {
                setDefaultBufferSize(previewSize.width, previewSize.height)
            }

            // Set output surfaces for preview and recorder
            val previewSurface = Surface(texture)

            val encoderSurface = mediaRecorder.surface
            val surfaces = arrayListOf(previewSurface, encoderSurface)

            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(previewSurface)
                addTarget(encoderSurface)
            }

            cameraDevice.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    updatePreview()
                    activity.runOnUiThread(
                            object : Runnable {
                                override fun run() {
                                    isRecording = true
                                    mediaRecorder.start()
                                }
                            }
                    )
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {

                }
            }, bgHandler)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun stopRecording() {
        // Cleared before stop, so the flag is false even when stop throws.
        isRecording = false
        // reset returns the recorder to its initial state, so initRecorder can configure it again
        // for the next clip. stop throws when no frame was recorded yet.
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            Log.d(TAG, e.toString())
        }
        mediaRecorder.reset()
    }

    /**
     * Called on bgHandler from the image listener; errors are only printed, and use closes the
     * stream even if the write fails.
     */
    private fun savePhoto(byteArray: ByteArray) {
        try {
            tempPath = savePath + System.currentTimeMillis() + photoName
            val f = File(tempPath)

            f.let {
                it.parentFile.mkdir()
                it.createNewFile()
            }

            FileOutputStream(f).use { it.write(byteArray) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the first 4:3 size no wider than 1080 in array order: 1440x1080 is too wide, 960x720
     * passes. If none fit, the last entry is used.
     */
    private fun chooseVideoSize(choices: Array<Size>): Size {
        choices.forEach {
            if (it.width == it.height * 4 / 3 && it.width <= 1080) return it
        }

        return choices[choices.size - 1]
    }

    /**
     * Keeps sizes with the same aspect ratio as aspectRatio that are at least width by height,
     * then takes the smallest; with ratio 960x720 and a 640x480 view, 800x600 wins over 1280x960.
     * If none fit, the first choice is used.
     */
    private fun chooseOptimalSize(choices: Array<Size>, width: Int, height: Int, aspectRatio: Size): Size {
        val bigEnough = ArrayList<Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height

        choices.forEach {
            if (it.height == it.width * h / w && it.width >= width && it.height >= height) {
                bigEnough.add(it)
            }
        }

        return if (bigEnough.size > 0) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    private fun getFingerSpacing(event: MotionEvent): Float {
        // Euclidean distance between pointers 0 and 1; extra pointers are ignored.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt(x.toDouble() * x + y * y).toFloat()
    }

}
