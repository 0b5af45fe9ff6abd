/*
 * Runs a rear-camera screen that previews through a TextureView, takes photos or records clips of
 * at most about 7.1 seconds, and passes the resulting file to an edit screen. The lazily built
 * CustomCamera is opened in onViewCreated and onResume and closed in onPause. The postType string
 * ("VIDEO" or "PHOTO") picks which controls show, and MediaTypeChangeEvent can switch it later.
 * Capture, recording and album picks all end in startEditActivity, which has the host
 * PostWriteActivity swap in a MediaEditFragment. An exposure bar maps a dragged thumb position to
 * a value sent to the camera, and fades out two seconds after the last touch.
 */
package com.cyriro.graffiti.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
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
import com.cyriro.graffiti.event.GetCardSizeEvent
import com.cyriro.graffiti.event.MediaActivityResultEvent
import com.cyriro.graffiti.event.MediaEditStateEvent
import com.cyriro.graffiti.event.MediaTypeChangeEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.module.CustomCamera
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.AlbumActivity
import com.cyriro.graffiti.view.activity.BaseActivity
import com.cyriro.graffiti.view.activity.PostWriteActivity

import hiennguyen.me.circleseekbar.CircleSeekBar

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe

class CameraFragment_Back : BaseFragment() {

    /**
     * Worker thread started by startRecording to drive the progress ring and the time limit. Both
     * cancel paths and stopRecording interrupt it and clear it to null.
     */
    var recordThread: Thread? = null
    /**
     * Wall-clock time in milliseconds when recording began. The progress loop and the
     * minimum-length check in stopRecording both measure from it.
     */
    var startTime: Long = 0
    /**
     * Built on first access, and it needs the fragment's view because it looks up the texture view
     * with requireView(). It must therefore not be touched before onViewCreated, which is where it
     * is first used.
     */
    private val customCamera: CustomCamera by lazy {
        CustomCamera().apply{
            activity = fragmentContext as BaseActivity
            textureView = requireView().findViewById(R.id.ttv_camera)
        }
    }
    var deviceWidth: Float = 0f
    var deviceHeight: Float = 0f
    var postType: String = ""
    /**
     * Path of the empty file that stopRecording creates for front-camera clips. It is passed on as
     * reversePath.
     */
    var transFilePath = ""
    /**
     * Created when the fragment is constructed, on the thread doing the constructing. exposureHide
     * posts its delayed fade here. removeMessages(0) cancels that fade, because runnables posted
     * to a Handler carry what = 0.
     */
    var visibleHandler: Handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If there are no arguments or no "postType" entry, postType stays "", and neither control
        // set below is applied.
        arguments?.apply {
            getString("postType")?.let { postType = it }
        }
        return inflater.inflate(R.layout.fragment_camera_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventManager.register(this)
        deviceWidth = Utils.getDeviceSize(fragmentContext, Utils.SizeOption.WIDTH).toFloat()
        deviceHeight = Utils.getDeviceSize(fragmentContext, Utils.SizeOption.HEIGHT).toFloat()
        // Gives the preview a 26:35 width-to-height shape. The division is on integers and
        // truncates before the multiply. For example, a width of 1080 gives 1080/26 = 41, and
        // 41*35 = 1435 px.
        requireView().findViewById<TextureView>(R.id.ttv_camera).layoutParams.height = Utils.getDeviceSize(fragmentContext, Utils.SizeOption.WIDTH) / 26 * 35
        requireView().findViewById<TextureView>(R.id.ttv_camera).isOpaque = false
        // savePath and the lens choice are set, and the background thread is started, before
        // openCamera is called.
        customCamera.apply {
            savePath = App.uploadFilePath
            frontCamera = false
            startBgThread()
            openCamera()
        }

        // The value is matched after upper-casing it. Any other value leaves the controls as the
        // layout defines them.
        when (postType.uppercase()) {
            "VIDEO" -> setRecordPreview()
            "PHOTO" -> setCapturePreview()
        }
        val cl_exposure = requireView().findViewById<ConstraintLayout>(R.id.cl_exposure)
        customCamera.exposureListener = cl_exposure
        // Reports the preview's bottom edge, which is its y position plus the height set above, to
        // whoever listens for GetCardSizeEvent.
        EventManager.post(GetCardSizeEvent(requireView().findViewById<TextureView>(R.id.ttv_camera).y.toInt() + requireView().findViewById<TextureView>(R.id.ttv_camera).layoutParams.height))

        // Switches lenses by closing the camera, flipping frontCamera, and reopening it.
        requireView().findViewById<ImageButton>(R.id.btn_reverse).setOnClickListener {
            customCamera.apply {
                closeCamera()
                frontCamera = !frontCamera
                openCamera()
            }
        }


        // While a video is recording, cancel discards the take: it stops the camera, ends the
        // progress thread, restores the idle video controls and posts MediaEditStateEvent(false),
        // all without opening the editor. Otherwise cancel acts as back.
        requireView().findViewById<LinearLayout>(R.id.ll_btn_cancel).setOnClickListener {
            if (postType == "VIDEO" && customCamera.isRecording) {
                customCamera.stopRecording()
                recordThread?.interrupt()
                recordThread = null
                setRecordPreview()
                EventManager.post(MediaEditStateEvent(false))
            } else {
                activity?.onBackPressed()
            }
        }

        // Editing starts only once the file at tempPath exists; the UI thread looks for it every
        // 10 ms instead of blocking until then, and stops looking when the view is gone.
        requireView().findViewById<ImageButton>(R.id.btn_capture).setOnClickListener {
            customCamera.capture()
            val waitHandler = Handler()
            waitHandler.post(object : Runnable {
                override fun run() {
                    // Wait until the captured image file has been written
                    if (this@CameraFragment_Back.view == null) return
                    if (!File(customCamera.tempPath).exists()) {
                        waitHandler.postDelayed(this, 10)
                        return
                    }
                    EventManager.post(MediaEditStateEvent(true))
                    requireView().findViewById<LinearLayout>(R.id.ll_capture_cover).visibility = View.VISIBLE
                    // The capture cover shows for about 10 ms, then hides. The edit screen opens 50 ms
                    // later. The timer's thread ends with its one task.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            // If the fragment has lost its activity, activity is null and the
                            // cover stays as it is.
                            this@CameraFragment_Back.activity?.runOnUiThread {
                                requireView().findViewById<LinearLayout>(R.id.ll_capture_cover).visibility = View.GONE
                                Handler().postDelayed({
                                    startEditActivity("PHOTO", customCamera.tempPath, "")
                                }, 50)
                            }
                        }
                    }, 10)
                }
            })
        }

        // Toggles recording. MediaEditStateEvent(true) is posted on both presses, including a stop
        // press that stopRecording ignores because the clip is too short.
        requireView().findViewById<ImageButton>(R.id.btn_record).setOnClickListener {
            if (customCamera.isRecording) {
                stopRecording()
            } else {
                startRecording()
            }
            EventManager.post(MediaEditStateEvent(true))
        }

        requireView().findViewById<ImageButton>(R.id.btn_album).setOnClickListener {

            // The album returns its choice through onActivityResult, checked against the same
            // request code.
            startActivityForResult(
                    Intent(fragmentContext, AlbumActivity::class.java)
                            .putExtra("postType", postType)
                    , REQUEST_CODE_MEDIA_SELECT)

        }

        // Shows the exposure bar and schedules it to hide again two seconds later.
        requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).setOnClickListener {
            exposureVisible()
            exposureHide()
        }

        // A press cancels the pending hide, release schedules a new one, and dragging moves the
        // thumb only while the bar is visible. Returning true consumes every event.
        requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    visibleHandler.removeMessages(0)
                }
                MotionEvent.ACTION_UP -> {
                    exposureHide()
                }
                MotionEvent.ACTION_MOVE -> {
                    if (requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).visibility == View.VISIBLE) {
                        moveExposure(event.x)
                    }
                }
            }
            true
        }
    }

    /**
     * Lets a back press cancel a recording in progress, the same way the cancel button does, and
     * returns true to consume the press. In every other case it returns false, so normal back
     * handling runs.
     */
    override fun onBackPressed(): Boolean {
        if (postType == "VIDEO" && customCamera.isRecording) {
            customCamera.stopRecording()
            recordThread?.interrupt()
            recordThread = null
            setRecordPreview()
            EventManager.post(MediaEditStateEvent(false))
            return true
        }
        return false
    }

    /**
     * Balances the EventManager.register call in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    /**
     * If the surface already exists, the camera reopens at once. If not, the texture view gets
     * CustomCamera's surface and touch listeners, and the camera work is left to them.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<TextureView>(R.id.ttv_camera).isAvailable) {
            customCamera.apply {
                startBgThread()
                openCamera()
            }
        } else {
            requireView().findViewById<TextureView>(R.id.ttv_camera).surfaceTextureListener = customCamera.surfaceTextureListener
            requireView().findViewById<TextureView>(R.id.ttv_camera).setOnTouchListener(customCamera.onTouchListener)
        }

    }

    /**
     * Closes the camera before stopping its background thread, the reverse of the order used to
     * open it.
     */
    override fun onPause() {
        super.onPause()
        customCamera.apply {
            closeCamera()
            stopBgThread()
        }
    }

    /**
     * Hides lens switching and album access while recording, then starts the camera recording and
     * records the start time.
     */
    private fun startRecording() {
        requireView().findViewById<ImageButton>(R.id.btn_record).setImageResource(R.drawable.ic_video_stop)
        requireView().findViewById<ImageButton>(R.id.btn_reverse).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageButton>(R.id.btn_album).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_album).apply {
            visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_reverse).apply {
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_record_comment).apply {
            visibility = View.VISIBLE
        }
        customCamera.startRecording()
        startTime = System.currentTimeMillis()
        var tempTime = startTime
        // The progress loop below reads this flag, so it is set before the thread starts.
        customCamera.isRecording = true
        // Updates the progress every 50 ms and stops recording automatically after about 7.1 seconds
        recordThread = Thread {
            try {
                while ((System.currentTimeMillis() - startTime) <= 7100 && customCamera.isRecording) {
                    if (System.currentTimeMillis() - tempTime > 50) {
                        tempTime = System.currentTimeMillis()
                        activity?.runOnUiThread {
                            requireView().findViewById<CircleSeekBar>(R.id.circular).apply {
                                setProgressDisplayAndInvalidate(((System.currentTimeMillis() - startTime) / 10).toInt())
                            }
                        }
                    }
                }
                if (customCamera.isRecording) {
                    activity?.runOnUiThread {
                        stopRecording()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        recordThread?.start()
    }

    /**
     * Clamps the thumb to the bar, then measures how far its centre is from the bar's middle as a
     * fraction of half the bar. For example, with a 400 px bar, a centre at 100 gives 1 - 100/200
     * = 0.5, and a centre at 300 gives (300 - 200)/200 = 0.5. The two cases differ only in the
     * direction flag.
     */
    private fun moveExposure(x: Float) {
        val paramLeftIv = requireView().findViewById<ImageView>(R.id.iv_exposure_left).layoutParams as ConstraintLayout.LayoutParams
        val paramRightIv = requireView().findViewById<ImageView>(R.id.iv_exposure_right).layoutParams as ConstraintLayout.LayoutParams
        requireView().findViewById<ImageView>(R.id.iv_exposure).x = x
        if (requireView().findViewById<ImageView>(R.id.iv_exposure).x < 0) {
            requireView().findViewById<ImageView>(R.id.iv_exposure).x = 0f
        } else if (requireView().findViewById<ImageView>(R.id.iv_exposure).x + requireView().findViewById<ImageView>(R.id.iv_exposure).width > requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width) {
            requireView().findViewById<ImageView>(R.id.iv_exposure).x = (requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width - requireView().findViewById<ImageView>(R.id.iv_exposure).width).toFloat()
        }
        // Half the thumb width is an integer division.
        var x_position = requireView().findViewById<ImageView>(R.id.iv_exposure).x + requireView().findViewById<ImageView>(R.id.iv_exposure).width / 2
        var value: Float = 1f
        when {
            x_position < requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2 -> {
                value = 1 - (x_position / (requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2))
            }
            x_position >= requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2 -> {
                value = (x_position - requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2) / (requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2)
            }
        }

        // Moves the right track to start 10 dp past the thumb's right edge, and sizes the left
        // track to end 10 dp before the thumb. The left width is forced to 0 when the thumb is
        // within 10 dp of the left edge, because it would otherwise be zero or negative.
        requireView().findViewById<ImageView>(R.id.iv_exposure_right).x = requireView().findViewById<ImageView>(R.id.iv_exposure).x + requireView().findViewById<ImageView>(R.id.iv_exposure).width + Utils.dpToPx(fragmentContext, 10f)
        paramLeftIv.width = (requireView().findViewById<ImageView>(R.id.iv_exposure).x - Utils.dpToPx(fragmentContext, 10f)).toInt()
        if (requireView().findViewById<ImageView>(R.id.iv_exposure).x <= Utils.dpToPx(fragmentContext, 10f)) {
            paramLeftIv.width = 0
        }
        requireView().findViewById<ImageView>(R.id.iv_exposure_left).layoutParams = paramLeftIv
        requireView().findViewById<ImageView>(R.id.iv_exposure_right).layoutParams = paramRightIv
        // The flag is true when the thumb's centre is left of the bar's middle, so the same
        // magnitude can point either way.
        customCamera.setExposure(value, x_position < (requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).width / 2).toFloat())
    }

    /**
     * Sends the current thumb position to the camera again, then fades the bar in over 400 ms. The
     * bar is made visible as the fade starts.
     */
    private fun exposureVisible() {
        moveExposure(requireView().findViewById<ImageView>(R.id.iv_exposure).x)
        requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).apply {
            animate().alpha(1f).setDuration(400).setStartDelay(0).withStartAction {
                requireView().findViewById<ConstraintLayout>(R.id.cl_exposure)?.apply {
                    visibility = View.VISIBLE
                }
            }.start()
        }
    }

    /**
     * Any earlier pending hide is removed first, so only the latest call counts. Two seconds later
     * the bar fades out over 400 ms and becomes INVISIBLE once the fade ends.
     */
    private fun exposureHide() {
        visibleHandler.removeMessages(0)
        visibleHandler.postDelayed({
            activity?.runOnUiThread {
                requireView().findViewById<ConstraintLayout>(R.id.cl_exposure).apply {
                    animate().alpha(0f).setDuration(400).setStartDelay(0).withEndAction {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_exposure)?.apply {
                            visibility = View.INVISIBLE
                        }
                    }.start()
                }
            }
        }, 2000)
    }

    /**
     * Acts only when elapsed/10 exceeds 60, which means 610 ms or more, since integer division
     * turns 609 ms into 60. A shorter press leaves the recording running. Front-camera clips also
     * get a new empty file at savePath plus a timestamp, passed as reversePath. Rear-camera clips
     * pass "".
     */
    private fun stopRecording() {
        if ((System.currentTimeMillis() - startTime) / 10 > 60) {
            recordThread?.interrupt()
            recordThread = null
            customCamera.stopRecording()
            if (customCamera.frontCamera) {
                transFilePath = "${customCamera.savePath}${System.currentTimeMillis()}_video.mp4".apply {
                    File(this).createNewFile()
                }
                startEditActivity("VIDEO", customCamera.tempPath, transFilePath)
            } else {
                startEditActivity("VIDEO", customCamera.tempPath, "")
            }
        }
    }

    /**
     * Starts the preview if it is not already running. Then it shows the idle video controls with
     * the record icon and resets the progress ring to 0.
     */
    private fun setRecordPreview() {
        if (!customCamera.isPreviewing)
            customCamera.startCapture()
        requireView().findViewById<TextView>(R.id.tv_album).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_reverse).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageButton>(R.id.btn_album).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageButton>(R.id.btn_record).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageButton>(R.id.btn_record).setImageResource(R.drawable.ic_video)
        requireView().findViewById<TextView>(R.id.tv_record_comment).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageButton>(R.id.btn_reverse).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.iv_text_bg).apply {
            visibility = View.GONE
        }

        requireView().findViewById<CardView>(R.id.cv_round).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<CircleSeekBar>(R.id.circular).setProgressDisplayAndInvalidate(0)
    }

    /**
     * Same as the video preview, except the record button is hidden. tv_record_comment and the
     * progress ring are left as they are.
     */
    private fun setCapturePreview() {
        if (!customCamera.isPreviewing)
            customCamera.startCapture()
        requireView().findViewById<TextView>(R.id.tv_album).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_reverse).apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<ImageButton>(R.id.btn_album).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageButton>(R.id.btn_reverse).apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<ImageButton>(R.id.btn_record).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.iv_text_bg).apply {
            visibility = View.GONE
        }
        requireView().findViewById<CardView>(R.id.cv_round).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Cancels any pending exposure fade before the fragment is replaced. The cast requires the
     * host to be a PostWriteActivity, and the type string is passed both as the edit fragment's
     * argument and to replaceFragment.
     */
    fun startEditActivity(type: String, path: String, reversePath: String) {
        visibleHandler.removeMessages(0)
        (activity as PostWriteActivity).replaceFragment(
                MediaEditFragment().apply {
                    arguments = Bundle().apply {
                        putString("postType", type)
                        putString("mediaPath", path)
                        putString("reversePath", reversePath)
                    }
                }, type)
    }

    /**
     * Proceeds only when resultCode equals REQUEST_CODE_MEDIA_SELECT and data is present. All
     * three extras are required, and !! throws if any is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == REQUEST_CODE_MEDIA_SELECT && data != null) {
            val postType = data.getStringExtra("postType")!!
            val path = data.getStringExtra("path")!!
            val reversePath = data.getStringExtra("reversePath")!!

            startEditActivity(postType, path, reversePath)
        }
    }

    /**
     * Relays results delivered over the event bus into onActivityResult, so they take the same
     * path as a direct result.
     */
    @Subscribe
    fun onMediaActivityResultEvent(event: MediaActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    /**
     * Stores the new type and swaps the control set. Values other than "VIDEO" or "PHOTO" are
     * stored without changing the controls.
     */
    @Subscribe
    fun onMediaTypeChangeEvent(event: MediaTypeChangeEvent) {
        postType = event.type
        when (event.type) {
            "VIDEO" -> setRecordPreview()
            "PHOTO" -> setCapturePreview()
        }
    }

    companion object {
        /**
         * The same code tags the album launch and is checked in onActivityResult.
         */
        const val REQUEST_CODE_MEDIA_SELECT = 100
    }
}
