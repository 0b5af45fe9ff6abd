/*
 * Drives a Camera2 device and draws its preview with GLES 2. Camera frames land in a
 * SurfaceTexture bound to a fixed texture name, and each new frame asks for a render. The renderer
 * draws the frame as a full-view quad, cropped from the centre to fill the view. Opening, session
 * setup, recording, capture, zoom and focus all run as posts to one HandlerThread, so the camera
 * fields are touched only there. started, released and previewSize are volatile because the UI and
 * GL threads read them. Switching between preview and recording replaces the capture session, and
 * release must be the last call.
 */
package com.cyriro.graffiti.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.ImageReader
import android.media.MediaRecorder
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface

import com.cyriro.graffiti.App
import com.daasuu.gpuv.camerarecorder.LensFacing
import com.daasuu.gpuv.egl.filter.GlFilter

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Camera2 recorder behind CameraFragment. The preview is drawn into the GLSurfaceView, start/stop
 * record a video with MediaRecorder, and capture saves a JPEG and reports its path through
 * onCapture. All camera work runs on one camera thread; failures go to the listener's onError.
 */
class CustomCameraRecorder(
    context: Context,
    private val glSurfaceView: GLSurfaceView,
    private val listener: CustomCameraRecordListener?,
    private val cameraWidth: Int,
    private val cameraHeight: Int,
    private val videoWidth: Int,
    private val videoHeight: Int,
    private val lensFacing: LensFacing
) {

    companion object {
        // The camera stream is bound to this texture name in the GL context. GLES 2 creates a
        // texture object for a name on its first bind, so the SurfaceTexture can be made before
        // the GL thread runs.
        private const val CAMERA_TEXTURE = 1

        /**
         * Maps aPosition's -1..1 to texture 0..1, shrunk about the centre by uCrop, then applies
         * the SurfaceTexture transform. For example, crop (1, 0.75) turns y from -1..1 into
         * 0.125..0.875.
         */
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            uniform mat4 uTexMatrix;
            uniform vec2 uCrop;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition, 0.0, 1.0);
                vTexCoord = (uTexMatrix * vec4(0.5 + aPosition * 0.5 * uCrop, 0.0, 1.0)).xy;
            }"""

        /**
         * Camera frames arrive as an external OES texture, which needs samplerExternalOES and this
         * extension.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES sTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }"""
    }

    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * The thread starts at construction and is quit by release.
     */
    private val thread = HandlerThread("CustomCameraRecorder").apply { start() }
    private val handler = Handler(thread.looper)

    private val surfaceTexture = SurfaceTexture(CAMERA_TEXTURE)
    private val previewSurface = Surface(surfaceTexture)

    private lateinit var characteristics: CameraCharacteristics
    private lateinit var imageReader: ImageReader
    private lateinit var recordSize: Size
    /**
     * Null until openCamera picks a size; until then onDrawFrame draws nothing and visibleFraction
     * returns the full frame.
     */
    @Volatile private var previewSize: Size? = null

    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var requestBuilder: CaptureRequest.Builder? = null
    private var mediaRecorder: MediaRecorder? = null
    private var cropRegion: Rect? = null
    private var filter: GlFilter? = null

    @Volatile private var started = false
    @Volatile private var released = false

    private val renderer = object : GLSurfaceView.Renderer {
        private var program = 0
        // Starting at 1 keeps visibleFraction from dividing by zero before onSurfaceChanged runs.
        private var viewWidth = 1
        private var viewHeight = 1
        private val texMatrix = FloatArray(16)
        // Four vertices of two floats at 4 bytes each make 32 bytes. The strip order (bottom-left,
        // bottom-right, top-left, top-right) covers the view with two triangles.
        private val quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)).apply { position(0) }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
            GLES20.glLinkProgram(program)
            // Runs on the GL thread, which owns the context. External textures allow only
            // clamp-to-edge wrapping.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, CAMERA_TEXTURE)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            viewWidth = width
            viewHeight = height
        }

        override fun onDrawFrame(gl: GL10?) {
            // Skips drawing before the preview size is known and after release.
            if (previewSize == null || released) return
            // Latches the newest camera frame into the texture; this must happen on the thread
            // that owns the GL context.
            surfaceTexture.updateTexImage()
            surfaceTexture.getTransformMatrix(texMatrix)
            // The crop is recomputed for every frame from the current view size.
            val crop = visibleFraction(viewWidth, viewHeight)

            GLES20.glUseProgram(program)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uCrop"), crop[0], crop[1])
            val position = GLES20.glGetAttribLocation(program, "aPosition")
            GLES20.glEnableVertexAttribArray(position)
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    init {
        // The client version must be set before setRenderer, and renderMode can only be set after
        // it.
        glSurfaceView.setEGLContextClientVersion(2)
        glSurfaceView.setRenderer(renderer)
        glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        // With RENDERMODE_WHEN_DIRTY, drawing happens only when the camera delivers a frame.
        surfaceTexture.setOnFrameAvailableListener { glSurfaceView.requestRender() }
        // Posted first to the camera thread, so every later camera task finds characteristics,
        // recordSize and imageReader set, unless opening failed.
        onCameraThread { openCamera() }
    }

    fun isStarted(): Boolean = started

    /**
     * Records to filePath. isStarted() is true from this call on, while the session with the
     * encoder surface is set up on the camera thread.
     */
    fun start(filePath: String) {
        // started is set at once on the caller's thread so a second start is ignored, and it is
        // reset if setup throws.
        if (started || released) return
        started = true
        onCameraThread {
            try {
                val recorder = MediaRecorder().apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setVideoSource(MediaRecorder.VideoSource.SURFACE)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setOutputFile(filePath)
                    // Records at 10 Mbit/s and 30 fps, using the size openCamera chose.
                    setVideoEncodingBitRate(10_000_000)
                    setVideoFrameRate(30)
                    setVideoSize(recordSize.width, recordSize.height)
                    setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    // Uses the sensor orientation as the rotation hint, or 90 when the camera
                    // reports none.
                    setOrientationHint(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90)
                    prepare()
                }
                mediaRecorder = recorder
                startSession(recorder)
            } catch (e: Exception) {
                started = false
                // The rethrow reaches onCameraThread's catch, which reports it through onError;
                // mediaRecorder stays unset.
                throw e
            }
        }
    }

    /**
     * Finishes the file, then the preview session comes back (unless the recorder is released).
     */
    fun stop() {
        if (!started) return
        started = false
        onCameraThread {
            // Null when start's setup failed, leaving no file to finish.
            val recorder = mediaRecorder ?: return@onCameraThread
            mediaRecorder = null
            try {
                // Repeating stops first, so no more frames go to the encoder surface before
                // recorder.stop.
                session?.stopRepeating()
                recorder.stop()
                listener?.onRecordComplete()
                listener?.onVideoFileReady()
            } catch (e: Exception) {
                listener?.onError(e)
            } finally {
                // The recorder is released whether or not stop succeeded.
                recorder.release()
            }
            // Rebuilds the preview session with the JPEG reader output.
            startSession(null)
        }
    }

    fun capture() {
        onCameraThread {
            val device = camera ?: return@onCameraThread
            // Targets only the JPEG reader, which is an output of the preview session alone.
            // During recording the camera rejects this request, and onCameraThread reports the
            // error.
            val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(imageReader.surface)
            cropRegion?.let { builder.set(CaptureRequest.SCALER_CROP_REGION, it) }
            builder.set(CaptureRequest.JPEG_ORIENTATION, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION))
            session?.capture(builder.build(), null, handler)
        }
    }

    /**
     * rect is the part of the active sensor array to show; zoom is the factor it stands for.
     */
    fun setZoom(rect: Rect, zoom: Float) {
        onCameraThread {
            // The crop is kept even without a session, so startSession and capture apply it later.
            cropRegion = rect
            val builder = requestBuilder ?: return@onCameraThread
            builder.set(CaptureRequest.SCALER_CROP_REGION, rect)
            session?.setRepeatingRequest(builder.build(), null, handler)
        }
    }

    /**
     * Focuses on a square of focusAreaSize view pixels around (x, y) of a viewWidth x viewHeight
     * preview.
     */
    fun changeManualFocusPoint(x: Float, y: Float, viewWidth: Int, viewHeight: Int, focusAreaSize: Int) {
        onCameraThread {
            val builder = requestBuilder ?: return@onCameraThread
            // Works in sensor coordinates: the zoom crop if one is set, otherwise the whole active
            // array.
            val area = cropRegion ?: characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return@onCameraThread
            // The view shows the centre of the upright frame. Upright, the sensor's x runs down the
            // view and its y runs from right to left; the front lens is also mirrored.
            val crop = visibleFraction(viewWidth, viewHeight)
            // Worked case: a back lens, a 1080x1920 view and a 1280x720 preview give a crop of (1,
            // 1). A tap at (540, 480) then gives uprightX 0.5 and uprightY 0.25.
            val uprightX = 0.5f + (x / viewWidth - 0.5f) * crop[0]
            val uprightY = 0.5f + (y / viewHeight - 0.5f) * crop[1]
            // Continuing with a 4000x3000 area at the origin, sensorX is 4000 × 0.25 = 1000 and
            // sensorY is 3000 × (1 − 0.5) = 1500.
            val sensorX = area.left + area.width() * (if (lensFacing == LensFacing.FRONT) 1 - uprightY else uprightY)
            val sensorY = area.top + area.height() * (1 - uprightX)
            // The view's width spans crop[0] of the upright width, which is the sensor's height.
            // So 200 view pixels scale to 200 × 3000 / 1080 ≈ 555 sensor pixels.
            val size = focusAreaSize * crop[0] * area.height() / viewWidth
            // Centres the square on the point, with the left and top edges clamped at 0.
            val region = MeteringRectangle(
                Math.max((sensorX - size / 2).toInt(), 0), Math.max((sensorY - size / 2).toInt(), 0),
                size.toInt(), size.toInt(), MeteringRectangle.METERING_WEIGHT_MAX - 1
            )

            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(region))
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            // START goes out in one single capture. The repeating request then goes back with
            // IDLE, so focus is not retriggered on every frame, while AF_MODE_AUTO and the region
            // stay in place.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
            session?.capture(builder.build(), null, handler)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
            session?.setRepeatingRequest(builder.build(), null, handler)
        }
    }

    fun setFilter(filter: GlFilter) {
        this.filter = filter
    }

    /**
     * Closes the camera and ends the camera thread; onCameraThreadFinish follows.
     */
    fun release() {
        released = true
        started = false
        handler.post {
            mediaRecorder?.release()
            mediaRecorder = null
            session?.close()
            camera?.close()
            // imageReader is unset when openCamera never ran or threw before creating it.
            if (::imageReader.isInitialized) imageReader.close()
            previewSurface.release()
            surfaceTexture.release()
            listener?.onCameraThreadFinish()
        }
        // quitSafely lets the cleanup posted above run first; tasks posted after that are never
        // run.
        thread.quitSafely()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // Takes the first camera facing the wanted way, or the first listed camera if none does.
        val facing = if (lensFacing == LensFacing.FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        } ?: manager.cameraIdList[0]
        characteristics = manager.getCameraCharacteristics(cameraId)
        listener?.onGetFlashSupport(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true)

        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val preview = chooseSize(map?.getOutputSizes(SurfaceTexture::class.java), cameraWidth, cameraHeight)
        // Sets the size of the frames the camera writes into the preview texture.
        surfaceTexture.setDefaultBufferSize(preview.width, preview.height)
        previewSize = preview
        // The sensor is landscape, so the portrait video size is asked for turned.
        recordSize = chooseSize(map?.getOutputSizes(MediaRecorder::class.java), videoHeight, videoWidth)
        val jpegSize = chooseSize(map?.getOutputSizes(ImageFormat.JPEG), cameraWidth, cameraHeight)
        // maxImages is 1, so each image must be closed before the next can arrive; savePhoto
        // closes it through use.
        imageReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 1)
        // Saving is posted as a separate camera-thread task, so a failure reaches onError.
        imageReader.setOnImageAvailableListener({ reader -> onCameraThread { savePhoto(reader) } }, handler)

        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                // If release came first, the device is closed at once and never used.
                if (released) return device.close()
                camera = device
                // Posting wraps session setup in onCameraThread's error reporting.
                onCameraThread { startSession(null) }
            }

            override fun onDisconnected(device: CameraDevice) {
                device.close()
                camera = null
            }

            override fun onError(device: CameraDevice, error: Int) {
                device.close()
                camera = null
                listener?.onError(CameraAccessException(CameraAccessException.CAMERA_ERROR, "camera error $error"))
            }
        }, handler)
    }

    /**
     * The preview session also feeds the JPEG reader; the recording session feeds the encoder.
     */
    private fun startSession(recorder: MediaRecorder?) {
        // Does nothing until the camera is open or after release.
        val device = camera ?: return
        if (released) return
        // The old session is closed before the new one is built.
        session?.close()
        session = null

        // The second output is the encoder surface while recording, otherwise the JPEG reader.
        val output = recorder?.surface ?: imageReader.surface
        val builder = device.createCaptureRequest(if (recorder != null) CameraDevice.TEMPLATE_RECORD else CameraDevice.TEMPLATE_PREVIEW)
        builder.addTarget(previewSurface)
        // The preview request does not target the reader, so still images come only from capture.
        if (recorder != null) builder.addTarget(output)
        cropRegion?.let { builder.set(CaptureRequest.SCALER_CROP_REGION, it) }
        requestBuilder = builder

        device.createCaptureSession(listOf(previewSurface, output), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) {
                // A session that was outrun by stop or release is dropped.
                if (released || (recorder != null && recorder !== mediaRecorder)) return configured.close()
                session = configured
                // The repeating request is set first, so frames are already flowing when the
                // recorder starts.
                onCameraThread {
                    configured.setRepeatingRequest(builder.build(), null, handler)
                    if (recorder != null) {
                        recorder.start()
                        listener?.onRecordStart()
                    }
                }
            }

            override fun onConfigureFailed(failed: CameraCaptureSession) {
                // Resets started so a failed recording session can be retried with start.
                if (recorder != null) started = false
                listener?.onError(IllegalStateException("camera session could not be configured"))
            }
        }, handler)
    }

    private fun savePhoto(reader: ImageReader) {
        // The name is the current time in milliseconds, appended directly to uploadFilePath.
        val file = File(App.uploadFilePath + System.currentTimeMillis() + "_capture.jpg")
        reader.acquireNextImage().use { image ->
            val buffer = image.planes[0].buffer
            // A JPEG image holds all its bytes in plane 0.
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            file.writeBytes(bytes)
        }
        // Called on the camera thread.
        listener?.onCapture(file.absolutePath)
    }

    /**
     * Of the sizes the camera lists, the one of the wanted shape closest in area; the wanted size
     * itself when the camera lists none.
     */
    private fun chooseSize(choices: Array<Size>?, width: Int, height: Int): Size {
        val sizes = choices.orEmpty().toList()
        // Cross-multiplies in Long to test for the same shape. For a wanted 1280x720, 1920x1080
        // matches (1920·720 = 1080·1280) and 640x480 does not. If none match, every size competes.
        val sameShape = sizes.filter { it.width.toLong() * height == it.height.toLong() * width }.ifEmpty { sizes }
        // Ties in area go to the first size listed.
        return sameShape.minByOrNull { Math.abs(it.width.toLong() * it.height - width.toLong() * height) } ?: Size(width, height)
    }

    /**
     * The part of the upright camera frame a view of this size shows on each axis, cropped to fill
     * it from the centre.
     */
    private fun visibleFraction(viewWidth: Int, viewHeight: Int): FloatArray {
        val size = previewSize ?: return floatArrayOf(1f, 1f)
        // Width and height swap because the sensor is landscape: 1280x720 gives an upright aspect
        // of 0.5625.
        val frameAspect = size.height.toFloat() / size.width
        val viewAspect = viewWidth.toFloat() / viewHeight
        // A 1080x1080 view (aspect 1 > 0.5625) keeps the full width and 0.5625 of the height; a
        // narrower view keeps full height and trims the width.
        return if (viewAspect > frameAspect) floatArrayOf(1f, frameAspect / viewAspect) else floatArrayOf(viewAspect / frameAspect, 1f)
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    private fun onCameraThread(body: () -> Unit) {
        // An exception from any task goes to onError instead of ending the camera thread.
        handler.post {
            try {
                body()
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
    }
}
