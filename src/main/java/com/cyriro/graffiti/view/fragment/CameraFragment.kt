/*
 * Runs a camera screen for photo or video posts: a GLSurfaceView preview driven by
 * CustomCameraRecorder, with tap-to-focus, pinch zoom, an exposure slider, photo capture and timed
 * video recording, whose result file is handed to MediaEditFragment. initCamera builds the preview
 * and recorder on every resume, and releaseCamera tears them down on every pause and on a lens
 * switch; after a switch the preview is rebuilt only once the recorder reports its camera thread
 * finished. postType picks which controls show and can change through an EventBus event. State
 * changes go out as MediaEditStateEvent, CameraModeChanged and GetCardSizeEvent posts.
 */
package com.cyriro.graffiti.view.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.CameraModeChanged
import com.cyriro.graffiti.event.GetCardSizeEvent
import com.cyriro.graffiti.event.MediaActivityResultEvent
import com.cyriro.graffiti.event.MediaEditStateEvent
import com.cyriro.graffiti.event.MediaTypeChangeEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.AlbumActivity
import com.cyriro.graffiti.view.activity.PostWriteActivity
import com.cyriro.graffiti.view.widget.CustomCameraRecordListener
import com.cyriro.graffiti.view.widget.CustomCameraRecorder
import com.cyriro.graffiti.view.widget.CustomCameraRecorderBuilder
import com.daasuu.gpuv.camerarecorder.LensFacing
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter

import hiennguyen.me.circleseekbar.CircleSeekBar

import java.nio.IntBuffer

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

import org.greenrobot.eventbus.Subscribe

class CameraFragment : BaseFragment() {

    lateinit var llBtnCancel: LinearLayout
    lateinit var btnAlbum: ImageButton
    lateinit var tvAlbum: TextView
    lateinit var btnCapture: ImageButton
    lateinit var btnRecord: ImageButton
    lateinit var btnReverse: ImageButton
    lateinit var tvReverse: TextView
    lateinit var ivTextBg: ImageView
    lateinit var tvRecordComment: TextView
    lateinit var cvRound: CardView
    lateinit var llCaptureCover: LinearLayout
    lateinit var llCamera: LinearLayout
    lateinit var clExposure: ConstraintLayout
    lateinit var ivExposureLeft: ImageView
    lateinit var ivExposureRight: ImageView
    lateinit var ivExposure: ImageView
    lateinit var circularSeekBar: CircleSeekBar

    var gpuCameraRecorder: CustomCameraRecorder? = null

    /**
     * Height of the preview card in pixels, derived from the screen width in onViewCreated and
     * reused for the GL view, its layout params and pixel reads.
     */
    var cardHeight: Int = 0

    var deviceWidth: Int = 0
    var postType = ""
    lateinit var lensFacing: LensFacing
    /**
     * Set by the lens switch button so that onCameraThreadFinish rebuilds the preview; cleared
     * after that one rebuild, so an ordinary release does not restart the camera.
     */
    var toggleClick = false
    /**
     * Background timer for the current video take; it is interrupted and dropped whenever the take
     * stops or is cancelled.
     */
    var recordThread: Thread? = null
    /**
     * Wall-clock start of the current take, read by the timer thread and by stopRecording to
     * measure its length.
     */
    var startTime: Long = 0
    lateinit var glCamera: GLSurfaceView

    /**
     * Holds the delayed hide of the exposure slider; removeMessages(0) drops that pending
     * runnable, because runnables posted with postDelayed carry message code 0.
     */
    var visibleHandler = Handler()
    /**
     * One filter instance is kept and re-applied to the recorder on each slider move, so the
     * brightness survives between moves.
     */
    var brightnessFilter: GlBrightnessFilter = GlBrightnessFilter()
    /**
     * Built in initCamera and re-attached by setFocus once the focus animation ends, which is why
     * it is held in a field.
     */
    lateinit var cameraTouchListener: View.OnTouchListener

    companion object {
        const val REQUEST_CODE_MEDIA_SELECT = 100
    }

    /**
     * Path of the last captured photo or recorded video, passed to the edit screen.
     */
    var saveFilePath = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The post type comes from the fragment arguments; without an argument it stays empty, so
        // neither preview layout is chosen in onViewCreated.
        arguments?.run {
            getString("postType")?.run {
                postType = this
            }
        }

        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        llBtnCancel = requireView().findViewById(R.id.ll_btn_cancel)
        btnAlbum = requireView().findViewById(R.id.btn_album)
        tvAlbum = requireView().findViewById(R.id.tv_album)
        btnCapture = requireView().findViewById(R.id.btn_capture)
        btnRecord = requireView().findViewById(R.id.btn_record)
        btnReverse = requireView().findViewById(R.id.btn_reverse)
        tvReverse = requireView().findViewById(R.id.tv_reverse)
        ivTextBg = requireView().findViewById(R.id.iv_text_bg)
        tvRecordComment = requireView().findViewById(R.id.tv_record_comment)
        cvRound = requireView().findViewById(R.id.cv_round)
        llCaptureCover = requireView().findViewById(R.id.ll_capture_cover)
        llCamera = requireView().findViewById(R.id.ll_camera)
        clExposure = requireView().findViewById(R.id.cl_exposure)
        ivExposureLeft = requireView().findViewById(R.id.iv_exposure_left)
        ivExposureRight = requireView().findViewById(R.id.iv_exposure_right)
        ivExposure = requireView().findViewById(R.id.iv_exposure)
        circularSeekBar = requireView().findViewById(R.id.circular)

        EventManager.register(this)

        deviceWidth = Utils.getDeviceSize(context!!, Utils.SizeOption.WIDTH)
        // Integer division runs first, so for a width of 1080 px this gives 1080 / 26 = 41, then
        // 41 * 35 = 1435 px, slightly below an exact 35:26 ratio.
        cardHeight = deviceWidth / 26 * 35
        llCamera.layoutParams.height = cardHeight

        when (postType.uppercase()) {
            "PHOTO" -> setCapturePreview()
            "VIDEO" -> setRecordPreview()
        }

        // Any cameraMode argument other than FRONT, including a missing one, starts on the back
        // camera.
        lensFacing = when (arguments?.getString("cameraMode")) {
            "FRONT" -> LensFacing.FRONT
            else -> LensFacing.BACK
        }

        // Flips the lens, tells listeners the new mode, and releases the camera; the rebuild with
        // the new lens happens later in onCameraThreadFinish because toggleClick is set here.
        btnReverse.setOnClickListener {
            toggleClick = true

            if (lensFacing == LensFacing.BACK) {
                lensFacing = LensFacing.FRONT
                EventManager.post(CameraModeChanged("FRONT"))
            } else {
                lensFacing = LensFacing.BACK
                EventManager.post(CameraModeChanged("BACK"))
            }

            releaseCamera()
        }

        // While a video take is running, cancel stops it and restores the idle video controls
        // instead of leaving the screen; otherwise it goes back.
        llBtnCancel.setOnClickListener {
            if (postType == "VIDEO") {
                if (gpuCameraRecorder != null && gpuCameraRecorder!!.isStarted()) {
                    gpuCameraRecorder?.stop()
                    recordThread?.interrupt()
                    recordThread = null
                    setRecordPreview()

                    EventManager.post(MediaEditStateEvent(false))
                } else activity?.onBackPressed()
            } else {
                activity?.onBackPressed()
            }
        }

        // The cover view is shown before capture; the photo path arrives later through the
        // onCapture callback, which opens the editor.
        btnCapture.setOnClickListener {
            llCaptureCover.visibility = View.VISIBLE
            gpuCameraRecorder?.capture()
        }

        // The same button starts and stops a take; either way the edit state is posted as active.
        btnRecord.setOnClickListener {
            if (gpuCameraRecorder != null && gpuCameraRecorder!!.isStarted()) {
                stopRecording()
            } else {
                startRecording()
            }
            EventManager.post(MediaEditStateEvent(true))
        }

        btnAlbum.setOnClickListener {
            startActivityForResult(
                Intent(
                    context, AlbumActivity::class.java
                ).putExtra("postType", postType),
                REQUEST_CODE_MEDIA_SELECT
            )
        }

        // A click shows the slider and schedules it to hide after two seconds of no touches.
        clExposure.setOnClickListener {
            exposureVisible()
            exposureHide()
        }
        // Pressing cancels the pending hide, dragging moves the thumb only while the slider is
        // visible, and lifting schedules the hide again; returning true consumes the gesture.
        clExposure.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    visibleHandler.removeMessages(0)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (clExposure.visibility == View.VISIBLE) {
                        moveExposure(event.x)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    exposureHide()
                }
            }
            return@setOnTouchListener true
        }
    }

    /**
     * Returns true when the press was used to stop a running video take, so the caller does not
     * leave the screen; in every other case it returns false.
     */
    override fun onBackPressed(): Boolean {
        if (postType == "VIDEO") {
            if (gpuCameraRecorder != null && gpuCameraRecorder!!.isStarted()) {
                gpuCameraRecorder?.stop()
                recordThread?.interrupt()
                recordThread = null
                setRecordPreview()

                EventManager.post(MediaEditStateEvent(false))
                return true
            }
        }
        return false
    }

    /**
     * Unregisters from the event bus that onViewCreated registered with, so no event reaches a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    override fun onResume() {
        super.onResume()

        initCamera()
    }

    override fun onPause() {
        super.onPause()

        // Paired with initCamera in onResume, which runs again after a pause without a stop.
        releaseCamera()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Builds a fresh GLSurfaceView inside llCamera, wires focus and zoom touches to it, posts the
     * card size, and creates the recorder only if none exists. It must be matched by
     * releaseCamera, which removes the view and drops the recorder; calling it twice without a
     * release would add a second preview view.
     */
    private fun initCamera() {
        val manager = context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // The camera is picked by the way it faces, as the recorder opens it; a device without a
        // camera facing that way gets its first one.
        val facing = if (lensFacing == LensFacing.FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        } ?: manager.cameraIdList[0]

        // The sensor's active array size and maximum digital zoom are read from this camera, and
        // the pinch zoom below scales within them.
        val characteristics = manager.getCameraCharacteristics(cameraId)

        glCamera = GLSurfaceView(context!!)
        glCamera.layoutParams = LinearLayout.LayoutParams(deviceWidth, cardHeight)
        clExposure.setOnClickListener {
            exposureVisible()
            exposureHide()
        }
        clExposure.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    visibleHandler.removeMessages(0)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (clExposure.visibility == View.VISIBLE) moveExposure(event.x)
                }
                MotionEvent.ACTION_UP -> {
                    exposureHide()
                }
            }
            return@setOnTouchListener true
        }

        // These locals are captured by the touch listener and keep the gesture state between touch
        // events for as long as this preview lives.
        var tapX = 0f
        var tapY = 0f

        var fingerSpacing = 0f
        var currentFingerSpacing = 0f

        // Starts at 0 and is clamped to at least 1 on the first pinch, so the first step always
        // yields 1x.
        var zoom = 0f

        val rect: Rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        val maxZoom =
            characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)

        // Single tap focuses; pinch with two fingers zooms by cropping the sensor area
        cameraTouchListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A tap counts only when the finger lifts within 40 px of where it went down on
                // both axes; for a press at (200, 300), a lift at (230, 320) focuses, while a lift
                // at (250, 300) does not.
                if (event!!.pointerCount == 1) {

                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            tapX = event.x
                            tapY = event.y
                        }
                        MotionEvent.ACTION_UP -> {
                            if (tapX - 40 < event.x && tapX + 40 > event.x
                                && tapY - 40 < event.y && tapY + 40 > event.y
                            ) {
                                setFocus(event.x, event.y)
                                clExposure.callOnClick()
                            }
                        }
                    }
                }
                // Each move with two or more fingers nudges zoom by 0.05 toward spreading or
                // pinching, clamped to 1..maxZoom. With zoom 2 on a 4000×3000 array, the ratio is
                // 0.5, the crop is 2000×1500, and the region becomes (1000, 750, 3000, 2250), the
                // centered half-size area.
                if (event.pointerCount > 1) {
                    currentFingerSpacing = getFingerSpacing(event)
                    if (currentFingerSpacing != 0f) {
                        val delta = 0.05f
                        if (currentFingerSpacing > fingerSpacing) {
                            val scaleFactor = if ((maxZoom - zoom) <= delta) maxZoom - zoom else delta
                            zoom += scaleFactor
                        } else if (currentFingerSpacing < fingerSpacing) {
                            val scaleFactor = if ((zoom - delta) < 1f) zoom - 1f else delta
                            zoom -= scaleFactor
                        }
                        if (zoom < 1) {
                            zoom = 1f
                        } else if (zoom > maxZoom) {
                            zoom = maxZoom
                        }
                        val ratio = 1f / zoom
                        val croppedWidth = rect.width() - Math.round((rect.width() * ratio))
                        val croppedHeight = rect.height() - Math.round((rect.height() * ratio))
                        val finalRect = Rect(
                            croppedWidth / 2,
                            croppedHeight / 2,
                            rect.width() - croppedWidth / 2,
                            rect.height() - croppedHeight / 2
                        )
                        gpuCameraRecorder?.setZoom(finalRect, zoom)
                    }
                    // The spacing is stored even when it was 0, so the next move compares against
                    // this event.
                    fingerSpacing = currentFingerSpacing
                }
                return true
            }
        }
        glCamera.setOnTouchListener(cameraTouchListener)

        llCamera.addView(glCamera)

        // Read right after addView, before any layout pass, so y is still 0 here and the posted
        // size equals cardHeight.
        val cardSize: Int = glCamera.y.toInt() + glCamera.layoutParams.height
        EventManager.post(GetCardSizeEvent(cardSize))

        if (gpuCameraRecorder == null) {
            // Camera frames are requested at width × width·16/9, e.g. 1920×1080 for a 1080 px
            // screen, and video is written at width × width·4/3, e.g. 1080×1440, both computed
            // with integer division first.
            gpuCameraRecorder = CustomCameraRecorderBuilder(activity, glCamera)
                .cameraRecordListener(object : CustomCameraRecordListener {
                    override fun onGetFlashSupport(flashSupport: Boolean) {
                        Log.d(
                            "CameraFragment",
                            "CustomCameraRecorder onGetFlashSupport()"
                        )
                    }

                    override fun onRecordStart() {
                        Log.d(
                            "CameraFragment",
                            "CustomCameraRecorder onRecordStart()"
                        )
                    }

                    override fun onRecordComplete() {
                        Log.d(
                            "CameraFragment",
                            "CustomCameraRecorder onRecordComplete()"
                        )
                    }

                    override fun onError(exception: Exception) {
                        Log.d(
                            "CameraFragment",
                            "CustomCameraRecorder onError() exception: ${exception.message}"
                        )
                    }

                    // Only after a lens switch does the finished camera thread trigger a rebuild,
                    // run on the UI thread because initCamera touches views.
                    override fun onCameraThreadFinish() {
                        if (toggleClick) {
                            this@CameraFragment.runOnUiThread {
                                initCamera()
                            }
                            toggleClick = false
                        }
                    }

                    override fun onVideoFileReady() {
                    }

                    // Called with the saved photo path; it marks the editor state active and opens
                    // the editor on the UI thread.
                    override fun onCapture(savePath: String) {
                        saveFilePath = savePath
                        captureFlag = false
                        Log.d(
                            "CameraFragment",
                            "CustomCameraRecorder onCapture() path: $savePath\ncaptureFlag: $captureFlag"
                        )

                        EventManager.post(MediaEditStateEvent(true))
                        this@CameraFragment.runOnUiThread {
                            startEditActivity("PHOTO", saveFilePath)
                        }
                    }
                }).cameraSize(
                    deviceWidth / 9 * 16,
                    deviceWidth
                ).videoSize(
                    deviceWidth,
                    deviceWidth / 3 * 4
                ).lensFacing(lensFacing).build()
        }
    }

    /**
     * Euclidean distance between the first two pointers; points 3 px apart horizontally and 4 px
     * vertically give 5.
     */
    private fun getFingerSpacing(event: MotionEvent): Float {
        val x: Float = event.getX(0) - event.getX(1)
        val y: Float = event.getY(0) - event.getY(1)
        return Math.sqrt(x.toDouble() * x + y * y).toFloat()
    }

    /**
     * Pauses the GL view, stops and releases the recorder, nulls it so initCamera builds a new
     * one, and removes the view from the layout. It needs glCamera to be set, so it must not run
     * before initCamera has run once.
     */
    private fun releaseCamera() {
        glCamera.onPause()

        gpuCameraRecorder?.stop()
        gpuCameraRecorder?.release()
        gpuCameraRecorder = null

        llCamera.removeView(glCamera)
    }

    /**
     * Sends the tap position and the 75 dp focus pad to the recorder, then draws a
     * half-transparent focus ring centered on the tap, shifted by the preview's y to match
     * cvRound's coordinates.
     */
    private fun setFocus(positionX: Float, positionY: Float) {
        val focusPadSize = Utils.dpToPx(context!!, 75f)
        gpuCameraRecorder?.changeManualFocusPoint(
            positionX,
            positionY,
            glCamera.width,
            glCamera.height,
            focusPadSize
        )

        val ivArea = ImageView(activity)
        ivArea.setColorFilter(Color.parseColor("#F6F6F6"), PorterDuff.Mode.SRC_IN)
        ivArea.x = positionX - (focusPadSize / 2)
        ivArea.y = positionY + glCamera.y - (focusPadSize / 2)
        ivArea.alpha = 0.5f
        val mParams = ConstraintLayout.LayoutParams(focusPadSize, focusPadSize)
        ivArea.layoutParams = mParams
        ivArea.setImageResource(R.drawable.ic_focus_circle)
        cvRound.addView(ivArea, ivArea.layoutParams)
        // Touches on the preview are detached while the ring shrinks and re-attached 250 ms after
        // it ends, so taps cannot stack new focus requests during the animation.
        ivArea.animate().scaleX(0.8f).scaleY(0.8f).setDuration(250L).withStartAction {
            glCamera.setOnTouchListener(null)
        }.withEndAction {
            Handler().postDelayed({
                ivArea.visibility = View.GONE
                glCamera.setOnTouchListener(cameraTouchListener)
            }, 250L)
        }.start()
    }

    /**
     * Reads the preview's pixels on the GL thread, where the EGL context is current, and delivers
     * the bitmap to the callback on the UI thread.
     */
    private fun imageCapture(bitmapReadyCallback: BitmapReadyCallbacks) {
        glCamera.queueEvent {
            val egl = EGLContext.getEGL() as EGL10
            val gl: GL10 = egl.eglGetCurrentContext().gl as GL10
            val bitmap = createBitmapFromGLSurface(
                glCamera.x,
                glCamera.y,
                deviceWidth,
                cardHeight,
                gl
            )
            runOnUiThread {
                bitmapReadyCallback.onBitmapReady(bitmap)
            }
        }
    }

    internal interface BitmapReadyCallbacks {
        fun onBitmapReady(bitmap: Bitmap)
    }

    /**
     * Copies a w×h block of the current framebuffer into a Bitmap; if reading fails, the exception
     * is logged and an all-zero, fully transparent bitmap of the same size is returned.
     */
    internal fun createBitmapFromGLSurface(x: Float, y: Float, w: Int, h: Int, gl: GL10): Bitmap {
        val bitmapBuffer = IntArray(w * h)
        val bitmapSource = IntArray(w * h)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {
            gl.glReadPixels(
                x.toInt(),
                y.toInt(),
                w,
                h,
                GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE,
                intBuffer
            )
            var sourceOffset: Int
            var targetOffset: Int
            // GL rows are read bottom-up; flip them and swap red/blue for ARGB
            for (i in 0 until h) {
                sourceOffset = i * w
                targetOffset = (h - i - 1) * w
                for (j in 0 until w) {
                    val texturePixel = bitmapBuffer[sourceOffset + j]
                    val blue = (texturePixel shr 16) and 0xff
                    val red = (texturePixel shl 16) and 0x00ff0000
                    val pixel = (texturePixel and 0xff00ff00.toInt()) or red or blue
                    bitmapSource[targetOffset + j] = pixel
                }
            }
        } catch (e: Exception) {
            Log.d("CameraFragment", "createBitmapFromGLSurface: " + e.message)
        }
        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * Switches the controls to recording mode, starts writing a timestamped mp4 under
     * App.uploadFilePath, and starts a thread that ends the take after about 7.1 s.
     */
    private fun startRecording() {
        btnRecord.setImageResource(R.drawable.ic_video_stop)
        btnReverse.visibility = View.GONE
        btnAlbum.visibility = View.GONE
        tvAlbum.visibility = View.GONE
        tvReverse.visibility = View.GONE
        tvRecordComment.visibility = View.VISIBLE

        saveFilePath = App.uploadFilePath + System.currentTimeMillis() + "_record.mp4"
        gpuCameraRecorder?.start(saveFilePath)
        startTime = System.currentTimeMillis()

        var tempTime = startTime
        recordThread = Thread(Runnable {
            try {
                // The loop polls the clock and, at most every 50 ms, sets the progress to elapsed
                // time / 10, so 7100 ms shows as 710; it leaves early on interrupt or once the
                // recorder reports it has stopped.
                while (System.currentTimeMillis() - startTime <= 7100) {
                    if (Thread.currentThread().isInterrupted) break
                    if (gpuCameraRecorder != null && !gpuCameraRecorder!!.isStarted()) break

                    if (System.currentTimeMillis() - tempTime > 50) {
                        tempTime = System.currentTimeMillis()
                        activity?.runOnUiThread {
                            circularSeekBar.setProgressDisplayAndInvalidate(
                                ((System.currentTimeMillis() - startTime) / 10).toInt()
                            )
                        }
                    }
                }
                // When the time limit ends the loop with the take still running, stopRecording is
                // called on the UI thread; if the activity is gone, the runnable just returns.
                if (gpuCameraRecorder != null && gpuCameraRecorder!!.isStarted()) {
                    activity?.runOnUiThread {
                        this.stopRecording()
                    } ?: return@Runnable
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        recordThread?.start()
    }

    /**
     * Centers the thumb on x, keeps it inside the container, resizes the left track up to 10 dp
     * before the thumb, and maps that track width to a brightness in -0.3..0.3. With a 1000 px
     * container, a 100 px thumb and 10 dp = 30 px, half is 435, so a thumb at 0 gives -0.3 and one
     * at 900 gives (870 - 435) / 435 * 0.3 = 0.3.
     */
    private fun moveExposure(x: Float) {
        val leftParams: ConstraintLayout.LayoutParams =
            ivExposureLeft.layoutParams as ConstraintLayout.LayoutParams

        ivExposure.x = x - ivExposure.width / 2

        if (ivExposure.x < 0) ivExposure.x = 0f
        else if ((ivExposure.x + ivExposure.width) > clExposure.width) {
            ivExposure.x = (clExposure.width - ivExposure.width).toFloat()
        }

        val exposureCenter: Float = ivExposure.x + ivExposure.width / 2

        ivExposureRight.x = ivExposure.x + ivExposure.width + Utils.dpToPx(context!!, 10f)

        leftParams.width = ((ivExposure.x - Utils.dpToPx(context!!, 10f)).toInt())

        // A thumb within 10 dp of the left edge would give a zero or negative width, so the left
        // track is collapsed to 0.
        if (ivExposure.x <= Utils.dpToPx(context!!, 10f)) {
            leftParams.width = 0
        }
        ivExposureLeft.layoutParams = leftParams

        // The two leftParams.width terms cancel, so half is (container − thumb − 10 dp) / 2.
        val half: Float =
            (clExposure.width - ivExposure.width - leftParams.width - Utils.dpToPx(
                context!!,
                10f
            ) + leftParams.width) / 2f
        val brightness: Float = (leftParams.width - half) / half * 0.3f
        brightnessFilter.setBrightness(brightness)

        gpuCameraRecorder?.setFilter(brightnessFilter)

        val rotateDirection =
            exposureCenter.compareTo(clExposure.width / 2)
    }

    /**
     * Re-applies the current thumb position, so the filter matches the slider, before fading the
     * slider in over 400 ms.
     */
    private fun exposureVisible() {
        moveExposure(ivExposure.x + ivExposure.width / 2)

        clExposure.animate().alpha(1f).setDuration(400).setStartDelay(0).withStartAction {
            clExposure.visibility = View.VISIBLE
        }.start()
    }

    /**
     * Any earlier pending hide is cancelled first, so the slider fades out 2 s after the last call
     * and not after the first one.
     */
    private fun exposureHide() {
        visibleHandler.removeMessages(0)
        visibleHandler.postDelayed({
            activity?.runOnUiThread {
                clExposure.animate().alpha(0f).setDuration(400).setStartDelay(0)
                    .withEndAction {
                        clExposure.visibility = View.INVISIBLE
                    }.start()
            } ?: return@postDelayed
        }, 2000)
    }

    /**
     * Set to false once a photo has been saved in onCapture.
     */
    var captureFlag = true

    /**
     * Time is counted in 10 ms units, so a take shorter than about 600 ms is not stopped here and
     * keeps recording. A long enough take releases the camera, ends the timer and opens the editor
     * with the video path.
     */
    private fun stopRecording() {
        val time = (System.currentTimeMillis() - startTime) / 10
        if (time > 60) {
            releaseCamera()
            recordThread?.interrupt()
            recordThread = null
            startEditActivity("VIDEO", saveFilePath)
        }
    }

    /**
     * Restores the idle video layout: record button with its start icon, album and lens controls
     * visible, recording hint hidden and progress reset to 0.
     */
    private fun setRecordPreview() {
        tvAlbum.visibility = View.VISIBLE
        tvReverse.visibility = View.VISIBLE
        btnAlbum.visibility = View.VISIBLE
        btnRecord.visibility = View.VISIBLE
        btnRecord.setImageResource(R.drawable.ic_video)
        tvRecordComment.visibility = View.GONE
        btnReverse.visibility = View.VISIBLE
        ivTextBg.visibility = View.GONE
        cvRound.visibility = View.VISIBLE

        circularSeekBar.setProgressDisplayAndInvalidate(0)
    }

    /**
     * Photo layout hides the record button; capture is still reached through btnCapture.
     */
    private fun setCapturePreview() {
        tvAlbum.visibility = View.VISIBLE
        tvReverse.visibility = View.VISIBLE
        btnAlbum.visibility = View.VISIBLE
        btnReverse.visibility = View.VISIBLE
        btnRecord.visibility = View.GONE
        ivTextBg.visibility = View.GONE

        cvRound.visibility = View.VISIBLE
    }

    /**
     * Any pending slider hide is dropped before the screen is swapped, so it cannot run on the old
     * fragment's views.
     */
    fun startEditActivity(type: String, path: String) {

        visibleHandler.removeMessages(0)
        // The edit fragment is swapped in 500 ms later, on the looper of the thread that made this
        // call, if the user is still on the PostWriteActivity by then.
        Handler().postDelayed({
            (activity as? PostWriteActivity)?.replaceFragment(MediaEditFragment().apply {
                arguments = Bundle().apply {
                    putString("postType", type)
                    putString("mediaPath", path)
                }
            }, type)
        }, 500)
    }

    /**
     * Results whose result code equals REQUEST_CODE_MEDIA_SELECT and that carry data open the
     * editor with the post type and path returned in the extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == REQUEST_CODE_MEDIA_SELECT && data != null) {
            val postType = data.getStringExtra("postType")
            val filePath = data.getStringExtra("path")
            startEditActivity(postType, filePath)
        }
    }

    @Subscribe
    fun onMediaActivityResultEvent(event: MediaActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe
    fun onMediaTypeChangeEvent(event: MediaTypeChangeEvent) {
        postType = event.type

        when (event.type) {
            "PHOTO" -> setCapturePreview()
            "VIDEO" -> setRecordPreview()
        }
    }
}
