/*
 * Lets the user choose a segment of a local video, previews it, and crops and trims it with FFmpeg
 * when a VideoTrimStartEvent arrives. onViewCreated binds the views, registers for events and
 * opens the shared retriever and the player, then setFrameThumbnail sizes the timeline, places the
 * end handle and loads thumbnails on background threads. Dragging a handle goes through
 * frameTouchListener, then checkDistance, which limits the span, then setVideoTime, which turns
 * handle pixels plus the strip's scroll offset into trimStartTime and trimEndTime in milliseconds.
 * videoTrim reads those two values. The timeline scale is MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME
 * pixels per second, and isPlaying is shared with a playback-watching thread.
 */
package com.cyriro.graffiti.view.fragment

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.akvideoview.widget.AKVideoView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.VideoTrimCompletedEvent
import com.cyriro.graffiti.event.VideoTrimStartEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.adapter.VideoTrimFrameAdapter

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

import org.greenrobot.eventbus.Subscribe

class VideoTrimFragment: BaseFragment() {

    /**
     * These tags tell checkDistance which handle may be moved, and tell setVideoTime which edge to
     * seek the preview to.
     */
    private val DISTANCE_TYPE_START = "START"
    private val DISTANCE_TYPE_END = "END"

    /**
     * The selection may span at most this many seconds, while the full timeline width stands for
     * MAX_DISPLAY_TIME seconds.
     */
    private val MAX_VIDEO_TRIM_TIME = 7 // 초

    private val MAX_DISPLAY_TIME = 10 // 초
    private val PADDING_SIZE: Int by lazy { Utils.getDimenSize(requireContext(), R.dimen.padding_large) }
    /**
     * The timeline is the screen width minus the padding on both sides; for example, 1080 minus 2
     * × 48 gives 984 px.
     */
    private val MAX_TIMELINE_SIZE: Int by lazy { Utils.getDeviceSize(requireContext(), Utils.SizeOption.WIDTH) - PADDING_SIZE * 2 }
    private val CURRENT_TIMELINE_SIZE: Int by lazy {
        // lazy caches the first result, so the first read must come after setFrameThumbnail sets
        // videoPlayTime. With 984 px and a 5 s video, integer division gives 984 / 10 = 98, and 98
        // × 5 = 490 px.
        if (videoPlayTime < MAX_DISPLAY_TIME) MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME * videoPlayTime
        else MAX_TIMELINE_SIZE
    }
    private val cardWidth: Int by lazy { Utils.getDeviceSize(requireContext(), Utils.SizeOption.WIDTH) }
    /**
     * Integer division runs before the multiply, so 1080 gives 1080 / 26 = 41 and 41 × 35 = 1435,
     * a 26:35 width-to-height shape.
     */
    private val cardHeight: Int by lazy { Utils.getDeviceSize(requireContext(), Utils.SizeOption.WIDTH) / 26 * 35 }

    /**
     * This single instance serves the thumbnail threads and videoTrim; its data source is set in
     * onViewCreated.
     */
    internal val retriever = MediaMetadataRetriever()

    lateinit var ffmpeg: FFmpeg
    lateinit var vvAkVideo: AKVideoView
    lateinit var rvVideoThumb: RecyclerView
    lateinit var ivPlay: ImageView
    lateinit var ivFrameStart: ImageView
    lateinit var ivFrameEnd: ImageView
    lateinit var tvVideoStartTime: TextView
    lateinit var tvVideoEndTime: TextView
    lateinit var vTrimBorder: View
    lateinit var vMaskStart: View
    lateinit var vMaskEnd: View
    lateinit var groupFrameControl: Group

    var savePath = ""
    var videoPath = ""
    var videoName = ""
    internal var videoPlayTime: Int = 0

    /**
     * Written on the UI thread and polled in a loop by the thread started from the play button.
     */
    @Volatile var isPlaying = false
    /**
     * Both trim times are in milliseconds; timelineOffset is the strip's horizontal scroll in
     * pixels.
     */
    var trimStartTime: Long = 0
    var trimEndTime: Long = 0
    var timelineOffset: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // videoPath stays empty if the "path" argument is missing.
        arguments?.getString("path")?.let { videoPath = it }
        return inflater.inflate(R.layout.fragment_video_trim, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vvAkVideo = requireView().findViewById(R.id.vv_ak_video)
        rvVideoThumb = requireView().findViewById(R.id.rv_video_thumb)
        ivPlay = requireView().findViewById(R.id.iv_play)
        ivFrameStart = requireView().findViewById(R.id.iv_frame_start)
        ivFrameEnd = requireView().findViewById(R.id.iv_frame_end)
        tvVideoStartTime = requireView().findViewById(R.id.tv_video_start_time)
        tvVideoEndTime = requireView().findViewById(R.id.tv_video_end_time)
        vTrimBorder = requireView().findViewById(R.id.v_trim_border)
        vMaskStart = requireView().findViewById(R.id.v_mask_start)
        vMaskEnd = requireView().findViewById(R.id.v_mask_end)
        groupFrameControl = requireView().findViewById(R.id.group_frame_control)

        EventManager.register(this)
        savePath = App.uploadFilePath
        // The name is fixed once per view creation, so the FFmpeg output path and the completion
        // event's path match.
        videoName = "${System.currentTimeMillis()}.mp4"
        ffmpeg = FFmpeg.getInstance(context)
        retriever.setDataSource(videoPath)

        vvAkVideo.setVideoURI(Uri.parse(videoPath))
        vvAkVideo.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
        vvAkVideo.createPlayer()
        // When the video reaches its natural end, playback rewinds to the selected start and
        // pauses.
        vvAkVideo.setOnCompletionListener {
            ivPlay.setImageResource(R.drawable.btn_video_trim_play)
            vvAkVideo.seekTo(trimStartTime)
            vvAkVideo.pause()
        }
        vvAkVideo.start()

        // The click toggles playback. Starting resumes the player and spawns a thread that spins
        // until the position reaches trimEndTime, then resets the UI on the main thread. Stopping
        // clears isPlaying, which ends that loop.
        ivPlay.setOnClickListener {
            object : Runnable {
                override fun run() {
                    // The loop also ends when a handle touch-down or a second click clears
                    // isPlaying.
                    while (isPlaying) {
                        if (vvAkVideo.player.currentPosition >= trimEndTime.toInt()) {
                            isPlaying = false
                            activity?.runOnUiThread {
                                ivPlay.setImageResource(R.drawable.btn_video_trim_play)
                                vvAkVideo.seekTo(trimStartTime)
                                vvAkVideo.pause()
                            }
                            Thread.currentThread().interrupt()
                            return
                        }
                    }
                    Thread.currentThread().interrupt()
                }
            }.let {
                if (isPlaying) {
                    isPlaying = false
                    ivPlay.setImageResource(R.drawable.btn_video_trim_play)
                    vvAkVideo.seekTo(trimStartTime)
                    vvAkVideo.pause()
                } else {
                    isPlaying = true
                    ivPlay.setImageResource(R.drawable.btn_video_trim_stop)
                    vvAkVideo.resume()
                    Thread(it).start()
                }
            }
        }

        ivFrameStart.setOnTouchListener(frameTouchListener)
        ivFrameEnd.setOnTouchListener(frameTouchListener)

        setFrameThumbnail()
    }

    private val frameTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops ancestors such as the scrolling strip from taking over the gesture
                    // while a handle is dragged.
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    isPlaying = false
                    ivPlay.setImageResource(R.drawable.btn_video_trim_play)
                    vvAkVideo.seekTo(trimStartTime)
                    vvAkVideo.pause()
                }
                MotionEvent.ACTION_MOVE -> {
                    if (view == ivFrameStart) {
                        // Centres the start handle under the finger, but never lets it go left of
                        // the timeline's padded edge.
                        val spaceByDrag = if (motionEvent.rawX - ivFrameStart.measuredWidth / 2 < PADDING_SIZE) {
                            PADDING_SIZE.toFloat()
                        } else {
                            motionEvent.rawX - ivFrameStart.measuredWidth / 2
                        }
                        ivFrameStart.x = spaceByDrag
                        checkDistance(DISTANCE_TYPE_START)
                    } else if (view == ivFrameEnd) {
                        // Clamps the end handle so its right edge cannot pass PADDING_SIZE +
                        // CURRENT_TIMELINE_SIZE; the start handle's width is used here.
                        val spaceByDrag = if (motionEvent.rawX - ivFrameStart.measuredWidth / 2 > PADDING_SIZE + CURRENT_TIMELINE_SIZE - ivFrameStart.measuredWidth) {
                            PADDING_SIZE + CURRENT_TIMELINE_SIZE - ivFrameStart.measuredWidth.toFloat()
                        } else {
                            motionEvent.rawX - ivFrameStart.measuredWidth / 2
                        }
                        ivFrameEnd.x = spaceByDrag
                        vMaskEnd.x = ivFrameEnd.x
                        checkDistance(DISTANCE_TYPE_END)
                    }
                    // The masks shade the timeline outside the selection. Their widths are
                    // recomputed after checkDistance, because it may have moved a handle.
                    vMaskStart.layoutParams.width = (ivFrameStart.x + ivFrameStart.measuredWidth - PADDING_SIZE).toInt()
                    vMaskEnd.layoutParams.width = (PADDING_SIZE + CURRENT_TIMELINE_SIZE - ivFrameEnd.x).toInt()

                    val trimSize = ivFrameEnd.x - ivFrameStart.x
                    vTrimBorder.layoutParams.width = trimSize.toInt()
                    vTrimBorder.x = ivFrameStart.x + ivFrameStart.measuredWidth / 2

                    // Changing layoutParams.width only takes effect after a new layout pass.
                    vMaskStart.parent.requestLayout()
                }
                MotionEvent.ACTION_UP -> {
                    if (view == ivFrameEnd) {
                        // Dragging the end handle seeks the preview to trimEndTime, so on release
                        // the player goes back to the start of the selection.
                        vvAkVideo.seekTo(trimStartTime)
                    }
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return true
        }
    }

    override fun onResume() {
        super.onResume()
        vvAkVideo.resume()
    }

    override fun onPause() {
        super.onPause()
        vvAkVideo.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vvAkVideo.stop()
        vvAkVideo.releasePlayer()
        // Paired with the registration in onViewCreated, which runs again if the view is rebuilt.
        EventManager.unregister(this)
    }

    private fun getCurrentSlideTime(position: Float): String {
        // Pixels are converted to whole seconds before multiplying, so at 98 px/s, 300 px gives
        // 3.06, which becomes 3 and then 3000 ms, shown as "0:03".
        val detailMS = (position / (MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME)).toLong() * 1000
        return timeToString(detailMS)
    }

    private fun setFrameThumbnail() {
        // getVideoPlayTime is in ms, as trimEndTime is. Whole seconds are kept for videoPlayTime and
        // the remainder is dropped, so 12500ms gives 12. videoPlayTime is the thumbnail count, one
        // per second.
        trimEndTime = getVideoPlayTime()
        videoPlayTime = (trimEndTime / 1000).toInt()

        // The strip's height is a third of a quarter of the screen height.
        val listSize = Utils.getDeviceSize(requireContext(), Utils.SizeOption.HEIGHT) * 0.25f
        val adapter = VideoTrimFrameAdapter(videoPlayTime)
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Measuring with unspecified specs gives the handles a measuredWidth before layout, which
        // the positioning below relies on.
        ivFrameStart.measure(0, 0)
        ivFrameEnd.measure(0, 0)

        rvVideoThumb.layoutManager = manager
        rvVideoThumb.layoutParams.height = (listSize / 3).toInt()
        rvVideoThumb.adapter = adapter
        // Scrolling shifts which part of the video sits under the handles, so the offset is stored
        // and both times are recomputed.
        rvVideoThumb.setOnScrollChangeListener { _, _, _, _, _ ->
            timelineOffset = rvVideoThumb.computeHorizontalScrollOffset()
            setVideoTime(DISTANCE_TYPE_START)
        }

        rvVideoThumb.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, thumbnails are loaded for the visible items plus two
                    // on each side, clamped to 0..videoPlayTime-1. Only positions without a frame
                    // are fetched.
                    var startPosition = manager.findFirstVisibleItemPosition() - 2
                    var endPosition = manager.findLastVisibleItemPosition() + 2
                    if (startPosition < 0) startPosition = 0
                    if (endPosition > videoPlayTime - 1) endPosition = videoPlayTime - 1
                    Thread(object : Runnable {
                        override fun run() {
                            for (position in startPosition..endPosition) {
                                if (adapter.getFrame(position) == null) {
                                    // getFrameAtTime takes microseconds. For 12500 ms and 12
                                    // thumbnails, 12500 / 12 = 1041, and 1041 × 1000 × 3 =
                                    // 3,123,000 µs for position 3.
                                    val frame = retriever.getFrameAtTime(
                                        getVideoPlayTime() / videoPlayTime * 1000 * position,
                                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                                    )
                                    val bitmap = Bitmap.createScaledBitmap(frame, 100, 100, true)
                                    // Adapter changes are posted to the main thread, since this
                                    // loop runs on a worker thread.
                                    runOnUiThread { adapter.addFrame(bitmap, position) }
                                }
                            }
                        }
                    }).start()
                }
            }
        })

        groupFrameControl.visibility = View.VISIBLE

        // This is the pixel width of the maximum trim span, for example 98 × 7 = 686 px.
        val maxTime = MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME * MAX_VIDEO_TRIM_TIME
        // For videos longer than 7 s, the end handle starts at the 7 s mark and trimEndTime is
        // capped at 7000 ms. Otherwise it sits at the timeline's end and trimEndTime keeps the
        // full duration.
        if (videoPlayTime > MAX_VIDEO_TRIM_TIME) {
            ivFrameEnd.x = PADDING_SIZE + maxTime.toFloat() - ivFrameEnd.measuredWidth
            trimEndTime = MAX_VIDEO_TRIM_TIME * 1000L
        } else {
            ivFrameEnd.x = PADDING_SIZE + CURRENT_TIMELINE_SIZE.toFloat() - ivFrameEnd.measuredWidth
        }
        vTrimBorder.layoutParams.width = (ivFrameEnd.x - PADDING_SIZE - ivFrameEnd.measuredWidth / 2).toInt()
        vMaskEnd.layoutParams.width = CURRENT_TIMELINE_SIZE - (ivFrameEnd.x - PADDING_SIZE).toInt()
        vMaskEnd.x = ivFrameEnd.x - PADDING_SIZE
        vMaskEnd.parent.requestLayout()
        tvVideoEndTime.text = getCurrentSlideTime(ivFrameEnd.x - PADDING_SIZE)

        Thread(object : Runnable {
            override fun run() {
                // The initial load covers at most the first MAX_DISPLAY_TIME items. A video under
                // one second gives videoPlayTime 0 and endPosition -1, so the loop runs zero
                // times.
                val endPosition = if (videoPlayTime > MAX_DISPLAY_TIME - 1) MAX_DISPLAY_TIME - 1 else videoPlayTime - 1
                for (position in 0..endPosition) {
                    val frame = retriever.getFrameAtTime(
                        getVideoPlayTime() / videoPlayTime * 1000 * position,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    )
                    val bitmap = Bitmap.createScaledBitmap(frame, 100, 100, true)
                    runOnUiThread { adapter.addFrame(bitmap, position) }
                }
            }
        }).start()
    }

    /**
     * Keeps the span from the start handle's left edge to the end handle's right edge between one
     * second and trimTime seconds of pixels. Only the handle named by type is moved. For example,
     * at 98 px/s and 7 s, a 700 px span on a start drag moves the start handle to 686 px before
     * the end handle's right edge.
     */
    private fun checkDistance(type: String) {
        val startX = ivFrameStart.x - PADDING_SIZE
        val endX = ivFrameEnd.x + ivFrameEnd.measuredWidth - PADDING_SIZE
        // The span limit is the smaller of the video length in whole seconds and
        // MAX_VIDEO_TRIM_TIME.
        val trimTime = if(videoPlayTime >= MAX_VIDEO_TRIM_TIME) MAX_VIDEO_TRIM_TIME.toFloat() else videoPlayTime.toFloat()

        if(endX - startX > getSecondDistance() * trimTime) {
            if (type == DISTANCE_TYPE_START) {
                ivFrameStart.x = ivFrameEnd.x + ivFrameEnd.measuredWidth - getSecondDistance() * trimTime
            } else if (type == DISTANCE_TYPE_END) {
                ivFrameEnd.x = ivFrameStart.x - ivFrameEnd.measuredWidth + getSecondDistance() * trimTime
                vMaskEnd.x = ivFrameEnd.x
            }
        }
        if(endX - startX < getSecondDistance()) {
            if (type == DISTANCE_TYPE_START) {
                ivFrameStart.x = ivFrameEnd.x + ivFrameEnd.measuredWidth - getSecondDistance()
            } else if (type == DISTANCE_TYPE_END) {
                ivFrameEnd.x = ivFrameStart.x - ivFrameEnd.measuredWidth + getSecondDistance()
                vMaskEnd.x = ivFrameEnd.x
            }
        }
        setVideoTime(type)
    }

    private fun setVideoTime(type: String) {
        val startX = if (ivFrameStart.x < PADDING_SIZE) PADDING_SIZE.toFloat()
                     else ivFrameStart.x
        // With the start handle 196 px past the padding, no scroll and 98 px/s, this gives 196 /
        // 98 × 1000 = 2000 ms. A handle left of the padding counts as being at it.
        trimStartTime = (((startX - PADDING_SIZE + timelineOffset) / getSecondDistance()) * 1000).toLong()

        // The end time is taken from the end handle's right edge, so the selection covers both
        // handles' full width.
        val endX = ivFrameEnd.x + ivFrameEnd.measuredWidth - PADDING_SIZE + timelineOffset
        trimEndTime = ((endX / getSecondDistance()) * 1000).toLong()

        // The preview seeks to the edge being adjusted, so the user sees that frame.
        if (type == DISTANCE_TYPE_START) {
            vvAkVideo.seekTo(trimStartTime)
        } else if (type == DISTANCE_TYPE_END) {
            vvAkVideo.seekTo(trimEndTime)
        }
        tvVideoStartTime.text = getCurrentSlideTime(ivFrameStart.x - PADDING_SIZE + timelineOffset)
        tvVideoEndTime.text = getCurrentSlideTime(ivFrameEnd.x + ivFrameEnd.measuredWidth - PADDING_SIZE + timelineOffset)
    }

    /**
     * Whole seconds only. For example, 3,725,000 ms is 3725 s, shown as "1:02:05"; under an hour
     * the form is "m:ss", such as "0:07".
     */
    private fun timeToString(time: Long): String {
        val sec = time.div(1000)

        val hour = sec.div(3600)
        val min = sec.div(60) % 60
        val second = sec % 60

        return if (hour > 0) {
            String.format("%d:%02d:%02d", hour, min, second)
        } else {
            String.format("%d:%02d", min, second)
        }
    }

    /**
     * Opens a separate retriever on each call, reads the duration metadata (a millisecond string)
     * and releases it. The shared retriever is left untouched.
     */
    internal fun getVideoPlayTime(): Long {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        retriever.release()
        return time.toLong()
    }

    private fun getSecondDistance(): Float {
        // MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME is integer division, so the fraction is dropped
        // before the conversion to Float.
        return (MAX_TIMELINE_SIZE / MAX_DISPLAY_TIME).toFloat()
    }

    /* 영상 자르기 */
    private fun videoTrim() {
        // The crop keeps a 26:35 width-to-height shape inside the frame. For 1080×1920, 1080 / 26
        // × 35 = 1435 is less than 1920, so the crop is 1080×1435. FFmpeg centres a crop when no
        // x:y is given.
        var videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        var videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()

        val heightByScaledVideo = videoWidth / 26 * 35
        if(heightByScaledVideo < videoHeight) videoHeight = heightByScaledVideo
        else videoWidth = videoHeight / 35 * 26

        // -y overwrites an existing output. -ss and -to get whole seconds, so 2500 ms becomes 2.
        // The output path must match the one posted on success.
        val cmd = arrayOf("-y", "-i", videoPath, "-ss", "${trimStartTime / 1000}", "-to", "${trimEndTime / 1000}", "-vf", "crop=$videoWidth:$videoHeight", "${savePath}trim_${videoName}")

        // If FFmpeg is not supported on the device, no command runs and no completion event is
        // posted.
        if (ffmpeg.isSupported) {
            Log.d("VideoTrimActivity", "loadBinary() onSuccess()")
            ffmpeg.execute(cmd, object : ExecuteBinaryResponseHandler() {
                override fun onFailure(s: String?) {
                    Log.d("VideoTrimActivity", "execute() onFailure() : $s")
                }

                override fun onSuccess(s: String?) {
                    Log.d("VideoTrimActivity", "execute() onSuccess() : $s")
                    // The completion event carries the output path and is posted 200 ms after
                    // success.
                    Handler().postDelayed({
                        EventManager.post(VideoTrimCompletedEvent("${savePath}trim_$videoName"))
                    }, 200)
                }

                override fun onProgress(s: String?) {
                    Log.d("VideoTrimActivity", "execute() onProgress() progress : $s")
                }

                override fun onStart() {
                    // The loading dialog opened here is closed in onFinish.
                    showLoadingDialog()
                    Log.d("VideoTrimActivity", "execute() onStart()")
                }

                override fun onFinish() {
                    Log.d("VideoTrimActivity", "execute() onFinish()")
                    dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm, and hours wrap at 24. For example, 3,725,042 ms
     * becomes "01:02:05.042".
     */
    private fun convertLongToTimeStamp(time: Long): String {
        val milliseconds = time % 1000
        val seconds = time / 1000 % 60
        val minutes = time / 60000 % 60
        val hours = time / 3600000 % 24

        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds)
    }

    /**
     * The trim is started by a posted VideoTrimStartEvent. It is received from onViewCreated until
     * onDestroyView.
     */
    @Subscribe
    fun onVideoTrimStartEvent(event: VideoTrimStartEvent) {
        videoTrim()
    }
}
