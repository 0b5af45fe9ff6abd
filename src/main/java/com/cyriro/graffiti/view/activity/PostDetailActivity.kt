/*
 * Shows one post with its image or video, text, writer details and comments, and lets a signed-in
 * user comment on it, delete their own post, or report or block another writer. onCreate reads the
 * intent extras and, when a media path is passed, starts the image or video at once (video through
 * the caching proxy, resuming at the feed's seek time). getPostDetail then fetches the post, and
 * setPostDetailData fills the views and comment list, setting up the video only if onCreate did
 * not. Each request uses a RetrofitBuilder with success, error and failure callbacks. Results are
 * posted through EventManager so the feed can update the row at postPosition. The activity
 * registers in onCreate and unregisters in onDestroy, and every CommentDeleteEvent triggers a
 * reload.
 */
package com.cyriro.graffiti.view.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.akvideoview.widget.AKVideoView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.FeedDeleteEvent
import com.cyriro.graffiti.event.FeedRefreshEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.CommentDeleteEvent
import com.cyriro.graffiti.model.CommentUpdateEvent
import com.cyriro.graffiti.model.PostDetail
import com.cyriro.graffiti.model.VideoSeekToEvent
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.adapter.PostCommentAdapter
import com.cyriro.graffiti.view.widget.BottomAlertDialog
import com.cyriro.module.image.GlideApp
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import org.greenrobot.eventbus.Subscribe

import kotlin.math.abs

class PostDetailActivity : BaseActivity() {

    /**
     * Built lazily and added to clMedia in onCreate for every post type; setPostDetailData hides
     * it again for non-video posts.
     */
    private val vvMedia: AKVideoView by lazy { AKVideoView(context) }
    /**
     * getProxyUrl turns the remote video URL into a URL served by HttpProxyCacheServer, so
     * playback goes through the cache.
     */
    private val proxy: HttpProxyCacheServer by lazy { Utils.setProxy(context) }

    private var postIdx: String = ""
    /**
     * Feed row the post came from, or -1 when the extra is missing; it is sent in every event so
     * the list can update that row.
     */
    private var postPosition: Int = -1
    /**
     * Holds whether the video should play. The play button toggles it, completion in onCreate
     * clears it, and video setup sets it. onResume restarts playback only while it is true.
     */
    private var isPlaying: Boolean = false
    /**
     * Views
     */
    lateinit var nsvCommentContainer: NestedScrollView
    lateinit var clCommentWrite: ConstraintLayout
    lateinit var clMedia: CardView
    lateinit var ibClose: ImageButton
    lateinit var ibReport: ImageButton
    lateinit var ivMedia: ImageView
    lateinit var ivPlay: ImageView
    lateinit var tvContents: TextView
    lateinit var tvWriterNickname: TextView
    lateinit var tvPostLocation: TextView
    lateinit var tvPostDateTime: TextView
    lateinit var vDividerComments: View
    lateinit var rvComment: RecyclerView
    lateinit var tvLogin: TextView
    lateinit var etComment: EditText
    lateinit var btnComment: ImageButton
    /**
     * Null when the caller passed no path; then the card keeps its layout size and
     * setPostDetailData loads the media from the server instead.
     */
    private var postMediaPath: String? = ""
    /**
     * Stays empty until the detail arrives, so onBackPressed reports a seek time only after the
     * post is known to be a video.
     */
    private var postType: String = ""
    private var videoSeekTime: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_post_detail)

        nsvCommentContainer = findViewById(R.id.nsv_comment_container)
        clCommentWrite = findViewById(R.id.cl_comment_write)
        clMedia = findViewById(R.id.cl_media)
        ibClose = findViewById(R.id.ib_close)
        ibReport = findViewById(R.id.ib_report)
        ivMedia = findViewById(R.id.iv_media)
        ivPlay = findViewById(R.id.iv_play)
        tvWriterNickname = findViewById(R.id.tv_writer_nickname)
        tvPostLocation = findViewById(R.id.tv_post_location)
        tvPostDateTime = findViewById(R.id.tv_post_datetime)
        vDividerComments = findViewById(R.id.v_divider_comments)
        tvContents = findViewById(R.id.tv_contents)
        rvComment = findViewById(R.id.rv_comment)
        tvLogin = findViewById(R.id.tv_login)
        etComment = findViewById(R.id.et_comment)
        btnComment = findViewById(R.id.btn_comment)

        // Screen width minus a large padding on each side; for example 1080 − 2 × 48 = 984.
        val feedMediaSize = Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - (Utils.getDimenSize(context, R.dimen.padding_large) * 2)
        // Sets a 26:35 aspect, but the integer division runs first. For example 984 / 26 = 37,
        // then 37 × 35 = 1295, a little less than the exact 1324.
        val feedMediaHeight = feedMediaSize / 26 * 35

        // Registered before any request so a CommentDeleteEvent can reload the comments.
        EventManager.register(this)

        // The `!!` throws if the caller left out post_idx, because every request depends on it.
        postIdx = intent.getStringExtra("post_idx")!!
        // Defaults to -1 when the caller sent no position.
        postPosition = intent.getIntExtra("post_position", -1)
        postMediaPath = intent.getStringExtra("post_media_path")
        videoSeekTime = intent.getIntExtra("video_seek_time", 0)
        // The card is resized only when media is passed; otherwise it keeps its layout size.
        if (postMediaPath != null) {
            clMedia.layoutParams.width = feedMediaSize
            clMedia.layoutParams.height = feedMediaHeight
        }

        // The login prompt and the comment field (see etComment below) are shown in opposite
        // cases, depending on whether the user is authenticated.
        tvLogin.visibility = Utils.getVisibilityFromBoolean(!App.app.isAuthenticatedUser())

        nsvCommentContainer.isSmoothScrollingEnabled = true

        if (postMediaPath != null) {
            // Any path containing "mp4" is treated as video; everything else is loaded as an image
            // with Glide.
            if (postMediaPath!!.contains("mp4")) {

                ivMedia.visibility = GONE
                // zoom resize mode
                vvMedia.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                vvMedia.setUseController(false)

                // The full URL is the video base path joined to the relative path, then routed
                // through the cache proxy.
                val uri = Uri.parse(proxy.getProxyUrl(App.dataVideoPath + postMediaPath))

                vvMedia.setVideoURI(arrayOf(uri))
                // Continues from the position the feed's player had reached.
                vvMedia.seekTo(videoSeekTime.toLong())
                vvMedia.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                // On completion the video rewinds and pauses, shows the play icon and drops audio
                // focus, so the next tap on ivPlay plays from the start.
                vvMedia.setOnCompletionListener {
                    isPlaying = false
                    ivPlay.setImageResource(R.drawable.btn_video_trim_play)
                    vvMedia.abandonFocusRequest(AudioManager.AUDIOFOCUS_LOSS)
                    vvMedia.seekTo(0)
                    vvMedia.pause()
                }
                // The video view is shown only once the player is prepared.
                vvMedia.setOnPreparedListener {
                            vvMedia.visibility = VISIBLE
                        }
                vvMedia.resume()
                // Set so that onResume restarts playback after onPause.
                isPlaying = true

            } else {
                GlideApp.with(context)
                        .load(App.dataImagePath + postMediaPath)
                        .into(ivMedia)
            }
        }
        // The video view is added even for image posts or posts without media, with the computed
        // size; setPostDetailData later hides it when it is not needed.
        clMedia.addView(vvMedia, feedMediaSize, feedMediaHeight)


        ibClose.setOnClickListener { onBackPressed() }

        etComment.isFocusable = true
        etComment.visibility = Utils.getVisibilityFromBoolean(App.app.isAuthenticatedUser(), false)
        etComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Blank or whitespace-only text disables sending.
                btnComment.isEnabled = !s.isBlank()
            }
        })
        // Starts disabled because the field is empty.
        btnComment.isEnabled = false
        btnComment.setOnClickListener {
            // The keyboard hides right away, but the field is cleared only when the save succeeds,
            // so a failed save keeps the typed text.
            Utils.hideKeyboard(btnComment.context, etComment)
            saveComment(etComment.text.toString())
        }

        // Every tap shares this timestamp. Each tap starts a thread that loops until 2000 ms have
        // passed since the latest tap, so earlier threads keep waiting when the user taps again,
        // and the icon fades 2 s after the last tap.
        var touchTime = 0L
        ivPlay.setOnClickListener {
            touchTime = System.currentTimeMillis()
            val thread = Thread {
                while (abs(touchTime - System.currentTimeMillis()) < 2000){ }
                // The alpha change is posted to the UI thread because views cannot be touched from
                // the worker thread.
                runOnUiThread {
                    ivPlay.alpha = 0f
                }
                Thread.currentThread().interrupt()
            }
            thread.start()
            ivPlay.alpha = 1f
            // Toggles between pause (release focus, show play icon) and resume (request transient
            // focus, show pause icon).
            if (isPlaying) {
                isPlaying = false
                ivPlay.setImageResource(R.drawable.btn_video_trim_play)
                vvMedia.abandonFocusRequest(AudioManager.AUDIOFOCUS_LOSS)
                vvMedia.pause()
            } else {
                isPlaying = true
                ivPlay.setImageResource(R.drawable.btn_video_trim_pause)
                vvMedia.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                vvMedia.resume()
            }
        }
        // Called after the listeners are set. refresh is false, so the first load does not
        // auto-scroll.
        getPostDetail()

        // Animate views on screen enter
        viewVisibleAnim(ibClose)
        viewVisibleAnim(tvContents)
        viewVisibleAnim(rvComment)
        viewVisibleAnim(clCommentWrite)
        viewVisibleAnim(tvWriterNickname)
        viewVisibleAnim(tvPostLocation)
        viewVisibleAnim(tvPostDateTime)
        viewVisibleAnim(vDividerComments)

    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
    }

    /**
     * Pauses without changing isPlaying, so onResume can tell whether to continue.
     */
    override fun onPause() {
        super.onPause()
        vvMedia.pause()
    }

    override fun onResume() {
        super.onResume()
        // A video the user paused stays paused.
        if (isPlaying) vvMedia.resume()
    }

    /**
     * Drops audio focus, releases the player and stops event delivery; the video cannot be used
     * after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        vvMedia.abandonFocusRequest(AudioManager.AUDIOFOCUS_LOSS)
        vvMedia.releasePlayer()
        EventManager.unregister(this)
    }

    /**
     * For video posts, sends the current position plus 550 ms to the feed row at postPosition. For
     * example, a position of 4000 is sent as 4550.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, android.R.anim.fade_out)
        if (postType == "video") {
            val seekTime = vvMedia.getPlayer().currentPosition + 550
            EventManager.post(VideoSeekToEvent(postPosition, seekTime))
        }
    }

    /**
     * View Visible Animation
     */
    private fun viewVisibleAnim(view: View) {
        // Fades the view to full opacity over 200 ms.
        view.animate().alpha(1f).setDuration(200).start()
    }

    /**
     * Fills the views from the fetched post. refresh is true only after a comment change and makes
     * the list scroll to the newest comment.
     */
    private fun setPostDetailData(postDetail: PostDetail, refresh: Boolean) {
        postType = postDetail.detail_info.type
        // Blank text hides the view. Otherwise each literal backslash-n pair in the text becomes a
        // real line break.
        if (postDetail.detail_info.text.isBlank()) {
            tvContents.visibility = GONE
        } else {
            tvContents.text = postDetail.detail_info.text.replace("\\n", "\n")
        }

        tvWriterNickname.text = postDetail.detail_info.nickname
        tvPostLocation.text = postDetail.detail_info.location_tag
        tvPostDateTime.text = postDetail.detail_info.datetime

        // The click runs through checkAuthentication. The writer of the post gets a delete dialog;
        // anyone else gets a popup with report and block entries.
        ibReport.setOnClickListener {
            checkAuthentication({
                // Ownership is decided by comparing the post's user_idx with the signed-in user's.
                if (postDetail.detail_info.user_idx == App.user.user_idx) {
                    BottomAlertDialog("DELETE",
                        getString(R.string.feed_alert_message_delete),
                        getString(R.string.feed_alert_button_delete),
                        { deletePost(postIdx, postPosition) },
                        getString(R.string.common_cancel),
                        null)
                        .show(supportFragmentManager, "bottomSheet")
                } else {
                    val inflater = LayoutInflater.from(context)
                    val popupView = inflater.inflate(R.layout.dialog_post_menu, null)
                    val popupWindow = PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    popupWindow.isOutsideTouchable = true
                    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popupWindow.animationStyle = -1
                    // 신고하기
                    popupWindow.contentView.findViewById<TextView>(R.id.tv_menu_post_report).setOnClickListener {
                        BottomAlertDialog("REPORT",
                            getString(R.string.feed_alert_message_report),
                            getString(R.string.feed_alert_button_report),
                            {
                                // The value the dialog passes to this callback is sent as the
                                // report type.
                                reportPost(postIdx, it, postPosition)
                                popupWindow.dismiss()
                            },
                            context.getString(R.string.common_cancel),
                            null)
                            .show(supportFragmentManager, "bottomSheet")
                    }
                    // 차단하기
                    popupWindow.contentView.findViewById<TextView>(R.id.tv_menu_post_block).setOnClickListener {

                        BottomAlertDialog("BLOCK",
                            getString(R.string.feed_alert_message_block),
                            getString(R.string.feed_alert_button_block),
                            {
                                blockUser(postDetail.detail_info.user_idx)
                                popupWindow.dismiss()
                            },
                            context.getString(R.string.common_cancel),
                            null)
                            .show(supportFragmentManager, "bottomSheet")

                    }
                    // The menu drops below the button, shifted 216 px to the left.
                    popupWindow.showAsDropDown(it, -216, 0)

                }
            })
        }

        when (postDetail.detail_info.type) {
            "image" -> {
                vvMedia.visibility = GONE
                ivPlay.visibility = GONE
                ivMedia.visibility = VISIBLE
                // The image is fetched here only when onCreate had no path to load it from.
                if (postMediaPath.isNullOrBlank()) {
                    GlideApp.with(context)
                        .load(App.dataImagePath + postDetail.detail_info.media)
                        .into(ivMedia)
                }
            }
            "video" -> {
                ivPlay.visibility = VISIBLE
                // The video is set up only if the player has no URI yet, meaning onCreate did not
                // start it. A refresh therefore does not restart playing video.
                if (vvMedia.videoUri.isEmpty()) {
                    vvMedia.visibility = VISIBLE
                    val uri = Uri.parse(proxy.getProxyUrl(App.dataVideoPath + postDetail.detail_info.media))
                    vvMedia.setVideoURI(arrayOf(uri))
                    vvMedia.seekTo(0)
                    // This completion handler only rewinds and pauses; it leaves isPlaying and the
                    // play icon unchanged.
                    vvMedia.setOnCompletionListener {
                        vvMedia.seekTo(0)
                        vvMedia.pause()
                    }
                    // The image placeholder stays visible until the player is prepared.
                    vvMedia.setOnPreparedListener { ivMedia.visibility = GONE }
                    vvMedia.pause()
                    vvMedia.start()
                }
                // Set on every load of a video post, including refreshes after comment changes.
                isPlaying = true
            }
            else -> {
                // Posts of any other type hide the whole media card.
                ivMedia.visibility = GONE
                vvMedia.visibility = GONE
                ivPlay.visibility = GONE
                clMedia.visibility = GONE
            }
        }

        // The first load creates the adapter; later loads swap its data in place.
        if (rvComment.adapter == null) {
            rvComment.adapter = PostCommentAdapter(context, postPosition, postDetail.comment)
        } else {
            (rvComment.adapter as PostCommentAdapter).changeAllData(postDetail.comment)
        }
        // Waits 200 ms before scrolling so the new rows are laid out before jumping to the bottom.
        if (postDetail.comment.size > 0) {
            if (refresh) {
                Handler().postDelayed({
                    nsvCommentContainer.fullScroll(View.FOCUS_DOWN)
                }, 200)
            }
        }
    }

    /**
     * Disables the button as well, because clearing the text may not trigger onTextChanged in a
     * way that re-disables it.
     */
    private fun clearCommentInput() {
        etComment.text.clear()
        btnComment.isEnabled = false
    }

    /**
     * Fetches the post for the current user. On error code "-10" it shows a deleted-post toast and
     * closes; other errors and failures are only logged.
     */
    private fun getPostDetail(refresh: Boolean = false) {
        val builder: RetrofitBuilder = RetrofitBuilder()

        builder.setCall(builder.create(RetrofitApi.GetDetailPost::class.java)
            .addParams(postIdx, App.user.user_idx))

        builder.onSuccess {
            setPostDetailData(builder.parse(it, PostDetail::class.java), refresh)
        }

        builder.onError { code, msg ->
            Log.d("PostDetailActivity", "onError code: $code, msg: $msg")
            when (code) {
                "-10" -> {
                    Utils.toastMsg(context, getString(R.string.post_detail_toast_message_deleted))
                    finish()
                }
            }
        }

        builder.onFailure {
            Log.d("PostDetailActivity", "onFailure")
        }

        builder.execute()
    }

    /**
     * Sends the device UUID, user, post and text. On success it reloads with refresh so the new
     * comment scrolls into view, clears the input, and tells the feed row about the change.
     */
    private fun saveComment(comment: String) {
        val builder: RetrofitBuilder = RetrofitBuilder()

        builder.setCall(builder.create(RetrofitApi.SaveComment::class.java)
            .addParams(Utils.getDeviceUUID(context), App.user.user_idx, postIdx, comment))

        builder.onSuccess {
            getPostDetail(true)
            clearCommentInput()
            EventManager.post(CommentUpdateEvent(postPosition, 1))
        }

        builder.onError { code, msg ->
            Log.d("PostDetailActivity", "onError code: $code, msg: $msg")
        }

        builder.onFailure {
            Log.d("PostDetailActivity", "onFailure")
        }

        builder.executeWithProgress(context)
    }

    /**
     * On success closes the screen and tells the feed to remove the row at position. Error code
     * "-8" posts AnotherDeviceLoginEvent.
     */
    private fun deletePost(postIdx: String, position: Int) {
        val builder: RetrofitBuilder = RetrofitBuilder()

        builder.setCall(builder.create(RetrofitApi.DeletePost::class.java)
            .addParams(Utils.getDeviceUUID(context), App.user.user_idx, postIdx))

        builder.onSuccess {
            finish()
            EventManager.post(FeedDeleteEvent(position))
        }

        builder.onError { code, msg ->
            Log.d("FeedListAdapter", "onError code: $code, msg: $msg")
            when (code) {
                "-8" -> {
                    EventManager.post(AnotherDeviceLoginEvent())
                }
            }
        }

        builder.onFailure {
            Log.d("FeedListAdapter", "onFailure")
        }

        builder.executeWithProgress(context)
    }

    /**
     * Blocks the writer through the user-report call. On success it closes the screen and asks the
     * feed to refresh; "-8" posts AnotherDeviceLoginEvent.
     */
    private fun blockUser(blockUserIdx: String) {
        val builder: RetrofitBuilder = RetrofitBuilder()

        builder.setCall(builder.create(RetrofitApi.SaveReportUser::class.java)
            .addParams(Utils.getDeviceUUID(context), App.user.user_idx, blockUserIdx))

        builder.onSuccess {
            finish()
            EventManager.post(FeedRefreshEvent())
        }

        builder.onError { code, msg ->
            Log.d("FeedListAdapter", "onError code: $code, msg: $msg")
            when (code) {
                "-8" -> {
                    EventManager.post(AnotherDeviceLoginEvent())
                }
            }
        }

        builder.onFailure {
            Log.d("FeedListAdapter", "onFailure")
        }

        builder.execute()
    }

    /**
     * On success the row is removed and the screen closes whatever the result is. The toast then
     * depends on the response's "result": "1" for a new report, "-1" for an earlier one.
     */
    private fun reportPost(postIdx: String, type: String, position: Int) {
        val builder: RetrofitBuilder = RetrofitBuilder()

        builder.setCall(builder.create(RetrofitApi.SaveReport::class.java)
            .addParams(Utils.getDeviceUUID(context), App.user.user_idx, postIdx, type))

        builder.onSuccess {
            EventManager.post(FeedDeleteEvent(position))
            finish()
            when (builder.toMap(it)["result"].toString()) {
                "1" -> Utils.toastMsg(context, R.string.feed_toast_message_report)
                "-1" -> Utils.toastMsg(context, R.string.feed_toast_message_already_report)
            }
        }

        builder.onError { code, msg ->
            Log.d("saveReport", "save report Errorcode : $code, msg : $msg")
            // "-8" posts AnotherDeviceLoginEvent and "-9" shows an already-reported toast. "-10"
            // shows an alert whose confirm refreshes the feed and closes the screen.
            when (code) {
                "-8" -> {
                    EventManager.post(AnotherDeviceLoginEvent())
                }
                "-9" -> {
                    Utils.toastMsg(context, R.string.error_message_already_been_reported)
                }
                "-10" -> {
                    DialogUtils.setAlertDialog(context, "", getString(R.string.error_message_invalid_post), {
                        EventManager.post(FeedRefreshEvent())
                        finish()
                    })
                }
            }
        }

        builder.onFailure {
            Log.d("saveReport", "saveReport on Failure")
        }

        builder.execute()
    }

    /**
     * Each CommentDeleteEvent reloads with refresh, whatever the event carries, so the comment
     * list and scroll position update.
     */
    @Subscribe
    fun onCommentDeleteEvent(event: CommentDeleteEvent) {
        getPostDetail(true)
    }
}
