/*
 * Binds paged Post items into feed cards, choosing between a muted looping video over a preview
 * image, a still image, or no media, and wiring tap-to-open-detail, reaction toggles and report or
 * delete dialogs. Video playback follows the holder lifecycle: bindList sets the first source and
 * start state, onViewAttachedToWindow sets the source again and starts or pauses it, and
 * onViewDetachedFromWindow releases the player. Reactions update the screen first:
 * toggleReactionView flips selection and count at once, then updateReaction sends the request and
 * either copies the result into the cached Post or toggles back. The position captured by each
 * listener is the adapter position at bind time.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.FeedRefreshEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.model.PostBackground
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.BaseActivity
import com.cyriro.graffiti.view.activity.PostDetailActivity
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.graffiti.view.widget.BottomAlertDialog
import com.cyriro.module.image.GlideApp
import com.google.gson.Gson

import kotlinx.android.synthetic.main.item_feed_list.view.*

class FeedListAdapter_Back(val context: Context) : PagedListAdapter<Post, FeedListAdapter_Back.ViewHolder>(diffCallback) {
    // Holds the DiffUtil callback handed to the constructor and video helpers that need only a
    // holder, not the adapter.
    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<Post>() {
            // Rows are matched by post_idx, so a reloaded list keeps rows with the same id in
            // place.
            override fun areItemsTheSame(
                oldItem: Post,
                newItem: Post
            ): Boolean = oldItem.post_idx == newItem.post_idx

            // Contents are also compared by post_idx alone, so diffing never rebinds a row whose
            // id is unchanged; updateCommentCount calls notifyItemChanged itself for that reason.
            override fun areContentsTheSame(
                oldItem: Post,
                newItem: Post
            ): Boolean = oldItem.post_idx == newItem.post_idx
        }

        /**
         * Resumes only when the video view has a non-empty videoUri; for other holders the call
         * does nothing.
         */
        fun startVideo(holder: ViewHolder) {
            if (holder.containerView.vv_ak_video.videoUri.isNotEmpty()) {
                holder.containerView.vv_ak_video.resume()
            }
        }

        /**
         * Pauses under the same non-empty videoUri condition as startVideo.
         */
        fun stopVideo(holder: ViewHolder) {
            if (holder.containerView.vv_ak_video.videoUri.isNotEmpty()) {
                holder.containerView.vv_ak_video.pause()
            }
        }
    }
    // Fade length in milliseconds used by viewContentsToggle.
    private val ANIMATION_DURATION = 200L
    //비디오 캐시 프록시
    private val proxy by lazy { Utils.setProxy(context) }

    // There is one view type, so every holder inflates the same item_feed_list layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // PagedListAdapter returns null for placeholders that are not loaded yet; such holders are
        // left unbound until the page arrives.
        val item = getItem(position)
        if(item != null) {
            bindList(holder, item, position)
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        // No place in the list while the item is being laid out or removed.
        if (position == RecyclerView.NO_POSITION) return
        val item = getItem(position)

        if(item != null) {
            // Only posts with a video preview get a source here, built from media_filename through
            // the caching proxy the same way bindList builds it, because detaching released the
            // player.
            item.video_preview_filename?.let {
                val videoUri =
                    Uri.parse(proxy.getProxyUrl("https://media-store.example/video/" + item.media_filename))
                holder.containerView.vv_ak_video.setVideoURI(videoUri)

                holder.containerView.vv_ak_video.setVolume(0f)
                // One-shot rule: the first time the item at position 1 attaches, its video is
                // paused and the flag is set; every later attach starts playback. On first layout
                // this matches bindList, where only position 0 plays.
                if (!isViewCreated && position == 1) {
                    isViewCreated = true
                    holder.containerView.vv_ak_video.pause()
                } else {
                    holder.containerView.vv_ak_video.start()
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Restores the 0.96 press scale set by the touch listener, so a card scrolled away
        // mid-press is not reused still shrunk.
        holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(100).start()

        // Frees the player while off screen; onViewAttachedToWindow sets the URI again when the
        // card comes back.
        if (holder.containerView.vv_ak_video.videoUri.isNotEmpty()) {
            holder.containerView.vv_ak_video.releasePlayer()
        }
    }


    // Runs for each non-null item and resets every view and listener, since holders are recycled
    // between posts.
    private fun bindList(holder: ViewHolder, it: Post, position: Int) {
        // The real card is shown and the loading shimmer hidden on every bind.
        holder.containerView.cl_feed_container.visibility = View.VISIBLE
        holder.containerView.iv_loading_shimmer.visibility = View.GONE

        // bg_color carries JSON with escaped characters; removing the backslashes lets Gson read
        // it as a PostBackground. An angle of 45 gives a top-right to bottom-left gradient; any
        // other angle gives top to bottom.
        val bgInfo = Gson().fromJson(it.bg_color.replace("\\", ""), PostBackground::class.java)
        holder.containerView.cl_feed_container.background = GradientDrawable(
            if (bgInfo.angle !=  45) GradientDrawable.Orientation.TOP_BOTTOM else GradientDrawable.Orientation.TR_BL,
            bgInfo.colors
        )

        holder.containerView.tv_datetime.text = it.pretty_time
        holder.containerView.tv_location.text = it.step
        holder.containerView.tv_comment.text = it.comment_count.toString()

        //장소 태그
        if(it.location_tag != null) {
            holder.containerView.tv_location_tag.visibility = View.VISIBLE
            holder.containerView.tv_location_tag.text = it.location_tag.toString()
        } else {
            holder.containerView.tv_location_tag.visibility = View.GONE
        }

        // Turns literal backslash-n pairs in the stored text into real line breaks; blank text is
        // shown as is.
        holder.containerView.tv_contents.text = if (it.text.isNotBlank()) it.text.replace("\\n", "\n") else it.text
        holder.containerView.tv_contents.typeface = Typeface.createFromAsset(context.assets, "NotoSansKR-Bold.otf")
        // Caps text width at 75% of the screen width minus two large paddings; for a 1080 px
        // screen and 48 px padding: (1080 - 96) * 0.75 = 738 px.
        holder.containerView.tv_contents.maxWidth = ((Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - 2 * Utils.getDimenSize(context, R.dimen.padding_large)) * 0.75f).toInt()
        holder.containerView.tv_nickname.text = it.nickname


        //if media exists
        if (it.media_filename != null) {
            // Three cases: media with a video preview shows the preview image under the video,
            // media without a preview shows a still image, and no media hides both views.
            if (it.video_preview_filename != null) {
                GlideApp.with(context).load("https://media-store.example/video-preview/" + it.video_preview_filename).into(holder.containerView.iv_photo)
                holder.containerView.iv_photo.visibility = View.VISIBLE //이미지 보여주고 gone 시킨다.

                try {
                    holder.containerView.vv_ak_video.visibility = View.VISIBLE
                    holder.containerView.vv_ak_video.isFocusableInTouchMode = false
                    holder.containerView.vv_ak_video.isFocusable = false

                    val videoUri = Uri.parse(proxy.getProxyUrl("https://media-store.example/video/" + it.media_filename))
                    holder.containerView.vv_ak_video.setVideoURI(videoUri)

                    holder.containerView.vv_ak_video.setVolume(0f) //audio mute
                    holder.containerView.vv_ak_video.abandonFocusRequest(AudioManager.AUDIOFOCUS_LOSS)

                    // Restarting on completion makes the video loop.
                    holder.containerView.vv_ak_video.setOnCompletionListener {
                        holder.containerView.vv_ak_video.start()
                    }
                    //영상이 preparing 되었으면 이미지를 gone 시킨다.
                    holder.containerView.vv_ak_video.setOnPreparedListener {
                        holder.containerView.iv_photo.visibility = View.GONE
                    }

                    // At bind time only position 0 starts playing; other rows are bound paused and
                    // onViewAttachedToWindow decides again when they attach.
                    if (position < 1) {
                        holder.containerView.vv_ak_video.start()
                    } else {
                        holder.containerView.vv_ak_video.pause()
                    }

                } catch (e: Exception) {
                    // A failure while setting up the video is printed and binding continues, with
                    // the preview image still visible as set above.
                    e.printStackTrace()
                }
            } else {
                holder.containerView.vv_ak_video.visibility = View.GONE
                holder.containerView.iv_photo.visibility = View.VISIBLE

                // Posts with media but no video preview are shown as a still image loaded by
                // Glide.
                GlideApp.with(context).load("https://media-store.example/image/" + it.media_filename).into(holder.containerView.iv_photo)
            }
        } else {
            holder.containerView.vv_ak_video.visibility = View.GONE
            holder.containerView.iv_photo.visibility = View.GONE
        }

        //아이템 클릭 이벤트 처리
        var downX = 0f
        // downX and downY are fresh locals for each bind, captured by this card's listener as its
        // press origin.
        var downY = 0f
        // This listener handles taps itself and returns true for every event, so the card has no
        // separate click listener: down shrinks the card, move decides who owns the gesture, up
        // opens the detail screen.
        holder.itemView.setOnTouchListener { v , event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(50).start()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Within 60 px horizontally and 40 px vertically the gesture stays a tap and
                    // the parent is told not to intercept; beyond either, the parent may take it
                    // to scroll. Example: moving 30 px across and 50 px down exceeds 40 and
                    // releases the gesture.
                    if(Math.abs(downX - event.x) < 60 && Math.abs(downY - event.y) < 40) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        v.animate().scaleX(1f).scaleY(1f).setDuration(50).start()
                    }

                }

                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    // Once the parent intercepts, this view receives ACTION_CANCEL instead of
                    // ACTION_UP, so only taps get here; navigation waits until the 50 ms
                    // scale-back finishes.
                    v.animate().scaleX(1f).scaleY(1f).setDuration(50).withEndAction {
                        // The adapter's context must be a BaseActivity; the cast throws otherwise.
                        val activity = (context as BaseActivity)
                        val intent = Intent(context, PostDetailActivity::class.java)
                        intent.putExtra("post_position", position)
                        intent.putExtra("post_idx", it.post_idx)
                        intent.putExtra("post_media_path", it.media_filename)
                        // Sends the current playback position, or 0 when the video view has no
                        // player, under video_seek_time.
                        val videoTime = holder.containerView.vv_ak_video.player?.currentPosition ?: 0L
                        intent.putExtra("video_seek_time", videoTime)

                        activity.startActivity(intent)
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }.start()

                }
            }

            return@setOnTouchListener true
        }

        //이모티콘 overall count 텍스트
        holder.containerView.tv_reaction_01_count.text = it.reaction[0].count.toString()
        holder.containerView.tv_reaction_02_count.text = it.reaction[1].count.toString()
        holder.containerView.tv_reaction_03_count.text = it.reaction[2].count.toString()
        holder.containerView.tv_reaction_05_count.text = it.reaction[4].count.toString()
        holder.containerView.tv_reaction_06_count.text = it.reaction[5].count.toString()

        //이모티콘 버튼 클릭 처리
        holder.containerView.ib_reaction_01.run {
            // Selection comes from the stored checked value; a click passes the button, its count
            // view, the reaction type, the post id, the list index and the bind position to
            // reactionClick.
            isSelected = App.app.ynToBoolean(it.reaction[0].checked)
            setOnClickListener { _ ->
                reactionClick(
                    this,
                    holder.containerView.tv_reaction_01_count,
                    it.reaction[0].type,
                    it.post_idx,
                    0,
                    position
                )
            }
        }

        holder.containerView.ib_reaction_02.run {
            isSelected = App.app.ynToBoolean(it.reaction[1].checked)
            setOnClickListener { _ ->
                reactionClick(
                    this,
                    holder.containerView.tv_reaction_02_count,
                    it.reaction[1].type,
                    it.post_idx,
                    1,
                    position
                )
            }
        }

        holder.containerView.ib_reaction_03.run {
            isSelected = App.app.ynToBoolean(it.reaction[2].checked)
            setOnClickListener { _ ->
                reactionClick(
                    this,
                    holder.containerView.tv_reaction_03_count,
                    it.reaction[2].type,
                    it.post_idx,
                    2,
                    position
                )
            }
        }

        holder.containerView.ib_reaction_05.run {
            isSelected = App.app.ynToBoolean(it.reaction[4].checked)
            setOnClickListener { _ ->
                reactionClick(
                    this,
                    holder.containerView.tv_reaction_05_count,
                    it.reaction[4].type,
                    it.post_idx,
                    4,
                    position
                )
            }
        }

        holder.containerView.ib_reaction_06.run {
            isSelected = App.app.ynToBoolean(it.reaction[5].checked)
            setOnClickListener { _ ->
                reactionClick(
                    this,
                    holder.containerView.tv_reaction_06_count,
                    it.reaction[5].type,
                    it.post_idx,
                    5,
                    position
                )
            }
        }


        //이미지 버튼 처리 (신고하기, 삭제하기)
        holder.containerView.ib_report.setOnClickListener { v ->
            (context as BaseActivity).checkAuthentication {
                // After authentication, the post's author gets a delete dialog and everyone else a
                // report dialog, whose callback passes the dialog's data as the report type.
                if(it.post_user_idx == App.user.user_idx) {
                    BottomAlertDialog(
                        "DELETE",
                        context.getString(R.string.feed_alert_message_delete),
                        context.getString(R.string.feed_alert_button_delete),
                        { data ->
                            deletePost(it.post_idx, position)
                        },
                        context.getString(R.string.common_cancel),
                        null
                    ).show((context).supportFragmentManager, "bottomSheet")
                } else {
                    BottomAlertDialog(
                        "REPORT",
                        context.getString(R.string.feed_alert_message_report),
                        context.getString(R.string.feed_alert_button_report),
                        { data ->
                            reportPost(it.post_idx, data)
                        },
                        context.getString(R.string.common_cancel),
                        null
                    ).show((context).supportFragmentManager, "bottomSheet")
                }
            }
        }
    }

    private fun viewContentsToggle(view: View) {
        if(view.alpha >= 1f) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION).setStartDelay(0).start()
        } else {
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION).setStartDelay(0).start()
        }
    }

    // Updates the button and count first, then sends the request; updateReaction toggles them back
    // on error or failure.
    fun reactionClick(reactButton: View, reactCountView: View, resIdx: Int, postIdx: String, reactIdx: Int, position: Int) {
        (context as BaseActivity).checkAuthentication {
            toggleReactionView(reactButton, reactCountView)
            updateReaction(postIdx, reactButton, reactCountView, resIdx.toString(), reactIdx, position)
        }
    }

    // Adds value to the cached comment count, e.g. +1 or -1, then rebinds the row, since diffing
    // by post_idx would not.
    fun updateCommentCount(position: Int, value: Int) {
        getItem(position)?.run {
            comment_count += value
        }
        notifyItemChanged(position)
    }

    // One-shot flag read and set by onViewAttachedToWindow for the first attach at position 1.
    private var isViewCreated = false
    // Seeks this holder's video to the given time in the player's own units.
    fun updateVideoTime(holder: ViewHolder, time: Long) {
        holder.containerView.vv_ak_video.seekTo(time)
    }

    //feed 신고하기 기능 처리
    fun reportPost(postIdx: String, type: String) {
        // Each request follows the same order: build the call, register the result callbacks, then
        // execute.
        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.SaveReport::class.java)
                .addParams(
                    Utils.getDeviceUUID(context),
                    App.user.user_idx,
                    postIdx,
                    type
                )
        )

        builder.onSuccess { data ->
            val map = builder.toMap(data)
            var msg = map.get("result").toString()
            // A result of "1" means the report was saved and "-1" that it already existed; any
            // other value shows nothing.
            when (msg) {
                "1" -> {
                    Utils.toastMsg(context, R.string.feed_toast_message_report)
                }
                "-1" -> {
                    Utils.toastMsg(context, R.string.feed_toast_message_already_report)
                }
            }
        }
        builder.onError { errorCode, errorMessage ->
            Log.d("saveReport", "save report Errorcode : $errorCode, msg : $errorMessage")
            // Error codes: -8 posts AnotherDeviceLoginEvent, -9 shows a toast, and -10 shows a
            // dialog whose callback posts FeedRefreshEvent.
            when (errorCode) {
                "-8" -> EventManager.post(AnotherDeviceLoginEvent())
                "-9" -> Utils.toastMsg(context, R.string.error_message_already_been_reported)
                "-10" -> {
                    DialogUtils.setAlertDialog(context, "", context.getString(R.string.error_message_invalid_post) ) {
                        EventManager.post(FeedRefreshEvent())
                    }
                }
            }
        }
        builder.onFailure {
            Log.d("saveReport", "saveReport on Failure")
        }
        builder.execute()
    }

    //feed 삭제하기 기능 처리
    fun deletePost(postIdx: String, position: Int) {
        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.DeletePost::class.java).addParams(Utils.getDeviceUUID(context), App.user.user_idx, postIdx)
        )
        // On success the whole data source is invalidated instead of removing one row, so the
        // paged list reloads and positions are bound again.
        builder.onSuccess {
            currentList?.dataSource?.invalidate()
        }
        builder.onError { errorCode, errorMessage ->
            Log.d("FeedListAdapter", "onError code: $errorCode, msg: $errorMessage")
            when(errorCode) {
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

    //feed 이모티콘 업데이트 기능 처리
    private fun updateReaction(idx: String, view: View, iconView: View, type: String, index: Int, position: Int) {
        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.UpdateReaction::class.java)
                .addParams(
                    Utils.getDeviceUUID(context),
                    App.user.user_idx,
                    idx,
                    type
                )
        )

        builder.onSuccess {
            // On success the server's isChecked and the count already on screen after the early
            // toggle are stored in the cached Post, so a rebind shows the same state; e.g. 4 shown
            // as 5 after selecting stores 5.
            getItem(position)?.reaction?.get(index)?.checked = builder.toMap(it)["isChecked"].toString()
            getItem(position)?.reaction?.get(index)?.count = (iconView as TextView).text.toString().toInt()
        }

        builder.onError { errorCode, errorMessage ->
            Log.d("updateReaction", "update reaction Errorcode : $errorCode, msg : $errorMessage")
            when (errorCode) {
                "-8" -> EventManager.post(AnotherDeviceLoginEvent())
                "-9" -> Utils.toastMsg(context, R.string.error_message_already_been_reported)
                "-10" -> {
                    DialogUtils.setAlertDialog(context, "", context.getString(R.string.error_message_invalid_post) ) {
                        EventManager.post(FeedRefreshEvent())
                    }
                }
            }
            // After any error is handled, the early toggle is reversed so the button and count
            // match the server again.
            toggleReactionView(view, iconView)
        }
        builder.onFailure {
            Log.d("updateReaction", "updateReaction onFailure")
            // A failed call reverses the early toggle the same way as an error.
            toggleReactionView(view, iconView)
        }
        builder.execute()
    }

    // Flips selection and moves the count by one: selecting turns 7 into 8, deselecting turns 8
    // into 7. The count text must parse as an Int.
    private fun toggleReactionView(view: View, iconView: View) {
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            (iconView as TextView).text = (iconView.text.toString().toInt() + 1).toString()
        } else {
            (iconView as TextView).text = (iconView.text.toString().toInt() - 1).toString()
        }
    }

    // Inflates item_feed_list without attaching it to the parent; the RecyclerView adds it itself.
    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_feed_list, parent, false)
    )
}
