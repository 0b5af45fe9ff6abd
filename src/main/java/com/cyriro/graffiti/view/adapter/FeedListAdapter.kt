/*
 * Binds a list of Post objects into feed cards, each with a gradient background read from JSON,
 * text fields, an image or a muted looping video, reaction buttons and a delete or report/block
 * menu. Touching a card shrinks it, and releasing the touch opens PostDetailActivity with the
 * post's position, id, media name and video playback time. Reaction taps change the button and
 * count on screen at once, then updateReaction sends them to the server, stores the result in
 * mList on success and undoes the change on error. Each video loads when its card attaches to the
 * window and its player is released when the card detaches. The companion's startVideo and
 * stopVideo resume or pause a single holder. The context must be a BaseActivity, because the click
 * handlers cast it to reach checkAuthentication, startActivity and the fragment manager.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.akvideoview.widget.AKVideoView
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
import com.danikula.videocache.HttpProxyCacheServer
import com.google.gson.Gson
import kotlin.math.abs

/**
 * mList is changed in place by addPost, removePost, addNextPage and the reaction and comment
 * updates, so the caller's list and the adapter's list are the same object.
 */
class FeedListAdapter(val context: Context, var mList: ArrayList<Post>) : RecyclerView.Adapter<FeedListAdapter.ViewHolder>() {

    /**
     * Fade length in milliseconds used by viewContentsToggle.
     */
    private val ANIMATION_DURATION = 200L

    /**
     * Built by Utils.setProxy the first time a video card needs a URL, then shared by every card.
     * Its getProxyUrl result, rather than the remote address, is handed to the player.
     */
    private val proxy: HttpProxyCacheServer by lazy {
        Utils.setProxy(context)
    }

    /**
     * Inflates item_feed_list with attachToRoot false, because RecyclerView adds the view to the
     * parent itself.
     */
    inner class ViewHolder(parent: ViewGroup) :
        AndroidExtensionsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_list, parent, false))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val post = mList[position]

        // Shows the card and hides the shimmer placeholder. Recycled views may still be in either
        // state from an earlier bind.
        holder.containerView.findViewById<ConstraintLayout>(R.id.cl_feed_container).visibility = View.VISIBLE
        holder.containerView.findViewById<ImageView>(R.id.iv_loading_shimmer).visibility = View.GONE

        //배경색 그라데이션 설정
        val gradientData = Gson().fromJson(post.bg_color.replace("\\", ""), PostBackground::class.java)
        // Backslashes are stripped from bg_color before Gson parses it, so escaped quotes such as
        // \" become plain quotes. An angle of exactly 45 gives a top-right to bottom-left
        // diagonal, and any other angle gives a vertical gradient.
        holder.containerView.findViewById<ConstraintLayout>(R.id.cl_feed_container).background = GradientDrawable(
            if (gradientData.angle == 45) GradientDrawable.Orientation.TR_BL else GradientDrawable.Orientation.TOP_BOTTOM,
            gradientData
                .colors
        )

        holder.containerView.findViewById<TextView>(R.id.tv_datetime).text = post.pretty_time
        holder.containerView.findViewById<TextView>(R.id.tv_location).text = post.step
        holder.containerView.findViewById<TextView>(R.id.tv_comment).text = post.comment_count.toString()

        if (post.location_tag != null) {
            holder.containerView.findViewById<TextView>(R.id.tv_location_tag).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.tv_location_tag).text = post.location_tag
        } else {
            holder.containerView.findViewById<TextView>(R.id.tv_location_tag).visibility = View.GONE
        }

        // Turns the two-character sequence backslash-n into a real line break, so "a\nb" shows as
        // two lines. Blank text is kept as it is.
        holder.containerView.findViewById<TextView>(R.id.tv_contents).text =
            if (post.text.isNotBlank()) post.text.replace("\\n", "\n") else post.text
        holder.containerView.findViewById<TextView>(R.id.tv_contents).typeface =
            Typeface.createFromAsset(context.assets, "NotoSansKR-Bold.otf")
        // The text is capped at 75% of the screen width less padding_large on both sides. For
        // example, a 1080 px screen with 48 px padding gives (1080 - 96) * 0.75 = 738 px.
        holder.containerView.findViewById<TextView>(R.id.tv_contents).maxWidth =
            ((Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - Utils.getDimenSize(context, R.dimen.padding_large) * 2) * 0.75F).toInt()
        holder.containerView.findViewById<TextView>(R.id.tv_nickname).text = post.nickname

        // There are three cases: media with a preview file is a video, media alone is an image,
        // and no media hides both views.
        if (post.media_filename != null) {
            if (post.video_preview_filename != null) {
                // The preview image acts as a poster over the video until the player is prepared,
                // at which point the listener below hides it.
                GlideApp.with(context)
                    .load(App.dataVideoPreviewPath + post.video_preview_filename)
                    .into(holder.containerView.findViewById<ImageView>(R.id.iv_photo))
                holder.containerView.findViewById<ImageView>(R.id.iv_photo).visibility = View.VISIBLE
                // Any exception while setting up the player is printed, and the card keeps showing
                // the preview image.
                try {
                    holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).apply {
                        visibility = View.VISIBLE
                        isFocusableInTouchMode = false
                        isFocusable = false
                        val uri = Uri.parse(proxy.getProxyUrl(App.dataVideoPath + post.media_filename))
                        setVideoURI(arrayOf(uri))
                        // Feed videos play muted.
                        volume = 0F
                        abandonFocusRequest(AudioManager.AUDIOFOCUS_LOSS)
                        // Restarting on completion makes the video loop.
                        setOnCompletionListener { start() }

                        setOnPreparedListener {
                            holder.containerView.findViewById<ImageView>(R.id.iv_photo).visibility = View.GONE
                        }

                        // At bind time only the first card (position 0) starts playing, and every
                        // other video card is paused.
                        if (position < 1) {
                            start()
                        } else {
                            pause()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).visibility = View.GONE
                holder.containerView.findViewById<ImageView>(R.id.iv_photo).visibility = View.VISIBLE
                GlideApp.with(context)
                    .load(App.dataImagePath + post.media_filename)
                    .into(holder.containerView.findViewById<ImageView>(R.id.iv_photo))
            }
        } else {
            holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).visibility = View.GONE
            holder.containerView.findViewById<ImageView>(R.id.iv_photo).visibility = View.GONE
        }

        // downX and downY are local to this bind, so each item's touch listener keeps its own
        // press point across the events of one gesture.
        var downX = 0F
        var downY = 0F
        // Every branch returns true, so the card consumes the whole gesture and opening the detail
        // screen happens on ACTION_UP, not through a click listener.
        holder.itemView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    view.animate()
                        .scaleX(0.96F)
                        .scaleY(0.96F)
                        .setDuration(50)
                        .start()

                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Lets the parent list intercept touches again once the finger lifts.
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    // The card scales back over 50 ms, and only when that animation ends does the
                    // detail screen open.
                    view.animate()
                        .scaleX(1F)
                        .scaleY(1F)
                        .setDuration(50)
                        .withEndAction {
                            (context as BaseActivity).run {
                                val intent = Intent(context, PostDetailActivity::class.java)
                                intent.run {
                                    // position is the value captured at bind time, so it stays
                                    // correct only while binding is refreshed after inserts and
                                    // removals, as removePost does for the items after the removed
                                    // one.
                                    putExtra("post_position", position)
                                    putExtra("post_idx", post.post_idx)
                                    putExtra("post_media_path", post.media_filename)
                                    // Passes the current playback position, or 0 when no player
                                    // exists, so the detail screen can continue from the same
                                    // time. The Long is cut down to an Int.
                                    putExtra(
                                        "video_seek_time",
                                        (holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).player?.currentPosition
                                            ?: 0L).toInt()
                                    )
                                }
                                startActivity(intent)
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            }
                        }
                        .start()

                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // While the finger stays within 60 px horizontally and 40 px vertically of the
                    // press point, the parent is kept from intercepting so the touch stays a tap.
                    // A move of 70 px sideways, for example, lets the list take over the scroll
                    // and scales the card back to full size.
                    if (abs(downX - event.x) < 60 && abs(downY - event.y) < 40) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        view.animate()
                            .scaleX(1F)
                            .scaleY(1F)
                            .setDuration(50)
                            .start()
                    }
                    true
                }
                else -> true
            }
        }

        // Reaction slots 0, 1, 2, 4 and 5 are shown, so post.reaction must hold at least six
        // entries or these reads throw.
        holder.containerView.findViewById<TextView>(R.id.tv_reaction_01_count).text =
            post.reaction[0].count.toString()
        holder.containerView.findViewById<TextView>(R.id.tv_reaction_02_count).text =
            post.reaction[1].count.toString()
        holder.containerView.findViewById<TextView>(R.id.tv_reaction_03_count).text =
            post.reaction[2].count.toString()
        holder.containerView.findViewById<TextView>(R.id.tv_reaction_05_count).text =
            post.reaction[4].count.toString()
        holder.containerView.findViewById<TextView>(R.id.tv_reaction_06_count).text =
            post.reaction[5].count.toString()

        // The selected state comes from the slot's checked flag as converted by
        // App.app.ynToBoolean.
        holder.containerView.findViewById<ImageButton>(R.id.ib_reaction_01).run {
            isSelected = App.app.ynToBoolean(post.reaction[0].checked)
            // Passes the button, its count view, the server reaction type, the post id, the slot
            // index in post.reaction and the bound position, which updateReaction uses to find the
            // list entry.
            setOnClickListener {
                reactionClick(
                    this,
                    holder.containerView.findViewById<TextView>(R.id.tv_reaction_01_count),
                    post.reaction[0].type,
                    post.post_idx,
                    0,
                    position
                )
            }
        }

        holder.containerView.findViewById<ImageButton>(R.id.ib_reaction_02).run {
            isSelected = App.app.ynToBoolean(post.reaction[1].checked)
            setOnClickListener {
                reactionClick(
                    this,
                    holder.containerView.findViewById<TextView>(R.id.tv_reaction_02_count),
                    post.reaction[1].type,
                    post.post_idx,
                    1,
                    position
                )
            }
        }

        holder.containerView.findViewById<ImageButton>(R.id.ib_reaction_03).run {
            isSelected = App.app.ynToBoolean(post.reaction[2].checked)
            setOnClickListener {
                reactionClick(
                    this,
                    holder.containerView.findViewById<TextView>(R.id.tv_reaction_03_count),
                    post.reaction[2].type,
                    post.post_idx,
                    2,
                    position
                )
            }
        }

        holder.containerView.findViewById<ImageButton>(R.id.ib_reaction_05).run {
            isSelected = App.app.ynToBoolean(post.reaction[4].checked)
            setOnClickListener {
                reactionClick(
                    this,
                    holder.containerView.findViewById<TextView>(R.id.tv_reaction_05_count),
                    post.reaction[4].type,
                    post.post_idx,
                    4,
                    position
                )
            }
        }

        holder.containerView.findViewById<ImageButton>(R.id.ib_reaction_06).run {
            isSelected = App.app.ynToBoolean(post.reaction[5].checked)
            setOnClickListener {
                reactionClick(
                    this,
                    holder.containerView.findViewById<TextView>(R.id.tv_reaction_06_count),
                    post.reaction[5].type,
                    post.post_idx,
                    5,
                    position
                )
            }
        }

        // After checkAuthentication passes, the author of the post gets a delete confirmation, and
        // anyone else gets a popup menu with report and block options.
        holder.containerView.findViewById<ImageButton>(R.id.ib_report).setOnClickListener { view ->
            (context as BaseActivity).checkAuthentication {
                if (post.post_user_idx == App.user.user_idx) {
                    BottomAlertDialog(
                        "DELETE",
                        context.getString(R.string.feed_alert_message_delete),
                        context.getString(R.string.feed_alert_button_delete),
                        {
                            // The bound position is passed along, but deletePost removes the post
                            // by its id once the server answers.
                            deletePost(post.post_idx, position)
                        },
                        context.getString(R.string.common_cancel),
                        null
                    ).show(context.supportFragmentManager, "bottomSheet")
                } else {
                    val popupView = LayoutInflater.from(context).inflate(R.layout.dialog_post_menu, null)
                    // The popup is inflated fresh on each tap and wraps its content size.
                    val popup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    popup.run {
                        // Touching outside the popup dismisses it.
                        isOutsideTouchable = true
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        animationStyle = -1
                    }

                    // The dialog callback's argument is passed to reportPost as the report type,
                    // and the popup closes after the dialog answers.
                    popup.contentView.findViewById<TextView>(R.id.tv_menu_post_report).setOnClickListener {
                        BottomAlertDialog(
                            "REPORT",
                            context.getString(R.string.feed_alert_message_report),
                            context.getString(R.string.feed_alert_button_report),
                            { type ->
                                reportPost(post.post_idx, type, position)
                                popup.dismiss()
                            },
                            context.getString(R.string.common_cancel),
                            null
                        ).show(context.supportFragmentManager, "bottomSheet")
                    }

                    // The block dialog's callback argument is ignored, and only the post author's
                    // user id is sent.
                    popup.contentView.findViewById<TextView>(R.id.tv_menu_post_block).setOnClickListener {
                        BottomAlertDialog(
                            "BLOCK",
                            context.getString(R.string.feed_alert_message_block),
                            context.getString(R.string.feed_alert_button_block),
                            { _ ->
                                blockUser(post.post_user_idx)
                                popup.dismiss()
                            },
                            context.getString(R.string.common_cancel),
                            null
                        ).show(context.supportFragmentManager, "bottomSheet")
                    }

                    // Drops the menu below the report button, shifted 216 px to the left.
                    popup.showAsDropDown(view, -216, 0)
                }
            }
        }

    }

    /**
     * One-shot flag read and set in onViewAttachedToWindow.
     */
    private var isViewCreated = false

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        // adapterPosition is -1 (NO_POSITION) while the item is being laid out or removed; such an
        // item has no place in the list to look up.
        if (position == RecyclerView.NO_POSITION) return
        // Only cards with a preview file hold video. The URI is set again on every attach because
        // onViewDetachedFromWindow releases the player.
        if (mList[position].video_preview_filename != null) {
            holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video)
                .setVideoURI(arrayOf(Uri.parse(proxy.getProxyUrl(App.dataVideoPath + mList[position].media_filename))))
            holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).volume = 0F

            // The first time position 1 attaches, its video is paused and the flag is set. After
            // that, every video card starts when it attaches. On first layout, for example, card 0
            // plays and card 1 waits, but card 1 plays on any later attach.
            if (!isViewCreated && position == 1) {
                isViewCreated = true
                holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).pause()
            } else {
                holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).start()
            }
        }
    }

    /**
     * Puts back full scale in case a touch left the card shrunk, and releases the player only when
     * a video URI was set, so image and text cards are left alone.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.animate()
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(100)
            .start()
        if (holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).videoUri.isNotEmpty()) {
            holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).releasePlayer()
        }
    }

    /**
     * A view at full alpha fades out to 0, and any other alpha, including part-way through a fade,
     * fades in to 1.
     */
    private fun viewContentsToggle(view: View) {
        if (view.alpha >= 1F) {
            view.animate()
                .alpha(0F)
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0L)
                .start()
        } else {
            view.animate()
                .alpha(1F)
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0L)
                .start()
        }
    }

    /**
     * The on-screen toggle happens before the network call, so the user sees the change at once.
     * updateReaction reverses it if the call fails.
     */
    internal fun reactionClick(
        reactButton: View,
        reactCountView: View,
        resIdx: Int,
        postIdx: String,
        reactIdx: Int,
        position: Int
    ) {
        (context as BaseActivity).checkAuthentication {
            toggleReactionView(reactButton, reactCountView)
            updateReaction(postIdx, reactButton, reactCountView, resIdx.toString(), reactIdx, position)
        }
    }

    /**
     * value is added to the stored count, so -1 subtracts one, and the row is then rebound.
     */
    fun updateCommentCount(position: Int, value: Int) {
        val post = mList[position]
        post.comment_count = post.comment_count + value
        notifyItemChanged(position)
    }

    fun updateVideoTime(holder: ViewHolder, time: Long) {
        holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).seekTo(time)
    }

    /**
     * New posts go to the top, and the insert at index 0 shifts the positions of every existing
     * row.
     */
    fun addPost(post: Post) {
        mList.add(0, post)
        notifyItemInserted(0)
    }

    /**
     * Besides the removal, the rows after it are rebound so that the positions captured in their
     * listeners match again. Removing index 2 from 10 posts, for example, rebinds 7 rows (indexes
     * 2 to 8).
     */
    fun removePost(position: Int) {
        mList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    /** The post is looked up when an answer arrives, as other posts may have left or joined the list since bind time. */
    private fun removePostByIdx(postIdx: String) {
        // indexOfFirst gives -1 when the post is no longer in the list, and then nothing is
        // removed.
        mList.indexOfFirst { it.post_idx == postIdx }.takeIf { it >= 0 }?.let { removePost(it) }
    }

    /**
     * The size is read before addAll, so the insert starts at the old end. Adding 10 posts to 20,
     * for example, inserts indexes 20 to 29.
     */
    fun addNextPage(feed: ArrayList<Post>) {
        val curSize = itemCount
        mList.addAll(feed)
        notifyItemRangeInserted(curSize, feed.size)
    }

    /**
     * Sends device UUID, user id, post id and report type.
     */
    internal fun reportPost(postIdx: String, type: String, position: Int) {

        RetrofitBuilder().run {
            setCall(
                create(RetrofitApi.SaveReport::class.java)
                    .addParams(
                        Utils.getDeviceUUID(context),
                        App.user.user_idx,
                        postIdx,
                        type
                    )
            )
            // Any success reply removes the post from the feed. The result "1" then shows the
            // reported toast, "-1" shows the already-reported toast, and other values show
            // nothing.
            onSuccess { str ->
                removePostByIdx(postIdx)
                when (toMap(str)["result"].toString()) {
                    "1" -> {
                        Utils.toastMsg(context, R.string.feed_toast_message_report)
                    }
                    "-1" -> {
                        Utils.toastMsg(context, R.string.feed_toast_message_already_report)
                    }
                }
            }
            // Error -8 posts AnotherDeviceLoginEvent, -9 shows the already-reported toast, and -10
            // shows an invalid-post alert whose confirm posts FeedRefreshEvent. Other codes are
            // only logged.
            onError { code, msg ->
                Log.d("saveReport", "save report Errorcode : $code, msg : $msg")
                when (code) {
                    "-8" -> EventManager.post(AnotherDeviceLoginEvent())
                    "-9" -> Utils.toastMsg(context, R.string.error_message_already_been_reported)
                    "-10" -> DialogUtils.setAlertDialog(context, "", context.getString(R.string.error_message_invalid_post)) {
                        EventManager.post(FeedRefreshEvent())
                    }
                }
            }
            onFailure { Log.d("saveReport", "saveReport on Failure") }
            // execute is called last, after every callback has been set on the builder.
            execute()
        }
    }

    /**
     * Only code -8 is handled on error, and the post stays in the list unless the call succeeds.
     */
    internal fun deletePost(postIdx: String, position: Int) {

        RetrofitBuilder().run {
            setCall(
                create(RetrofitApi.DeletePost::class.java)
                    .addParams(
                        uuid = Utils.getDeviceUUID(context),
                        user_idx = App.user.user_idx,
                        post_idx = postIdx
                    )
            )
            onSuccess { removePostByIdx(postIdx) }
            onError { code, msg ->
                Log.d("FeedListAdapter", "onError code: $code, msg: $msg")
                when (code) {
                    "-8" -> {
                        EventManager.post(AnotherDeviceLoginEvent())
                    }
                }
            }
            onFailure { Log.d("FeedListAdapter", "onFailure") }
            execute()
        }
    }

    /**
     * After a successful block, the post is not removed here. Instead a FeedRefreshEvent is posted
     * so the feed reloads.
     */
    internal fun blockUser(blockUserIdx: String) {

        RetrofitBuilder().run {
            setCall(
                create(RetrofitApi.SaveReportUser::class.java)
                    .addParams(
                        uuid = Utils.getDeviceUUID(context),
                        user_idx = App.user.user_idx,
                        block_user_idx = blockUserIdx
                    )
            )
            onSuccess { EventManager.post(FeedRefreshEvent()) }
            onError { code, msg ->
                Log.d("FeedListAdapter", "onError code: $code, msg: $msg")
                when (code) {
                    "-8" -> {
                        EventManager.post(AnotherDeviceLoginEvent())
                    }
                }
            }
            onFailure { Log.d("FeedListAdapter", "onFailure") }
            execute()
        }
    }

    /**
     * On success, the checked flag comes from the reply's isChecked, and the count is read back
     * from the TextView that toggleReactionView already changed. The whole list is then rebound.
     * On error or failure, the on-screen change is undone. For example, tapping "3" shows 4,
     * success stores 4, and failure shows 3 again.
     */
    private fun updateReaction(idx: String, iconView: View, countView: View, type: String, reactIdx: Int, position: Int) {

        RetrofitBuilder().run {
            setCall(
                create(RetrofitApi.UpdateReaction::class.java)
                    .addParams(
                        Utils.getDeviceUUID(context),
                        App.user.user_idx,
                        idx,
                        type
                    )
            )
            onSuccess { str ->
                mList[position].reaction[reactIdx].checked = toMap(str)["isChecked"].toString()
                mList[position].reaction[reactIdx].count = (countView as TextView).text.toString().toInt()
                notifyDataSetChanged()
            }
            onError { code, msg ->
                Log.d("updateReaction", "update reaction Errorcode : $code, msg : $msg")
                when (code) {
                    "-8" -> EventManager.post(AnotherDeviceLoginEvent())
                    "-9" -> Utils.toastMsg(context, R.string.error_message_already_been_reported)
                    "-10" -> DialogUtils.setAlertDialog(context, "", context.getString(R.string.error_message_invalid_post)) {
                        EventManager.post(FeedRefreshEvent())
                    }
                }
                // Runs after every error code, including codes not listed, so the screen goes back
                // to the state it had before the tap.
                toggleReactionView(iconView, countView)
            }
            onFailure {
                Log.d("updateReaction", "updateReaction onFailure")
                toggleReactionView(iconView, countView)
            }
            execute()
        }
    }

    /**
     * Flips the selection, then adds 1 when the button is now selected or subtracts 1 when it is
     * not. The count text must parse as an Int.
     */
    private fun toggleReactionView(iconView: View, countView: View) {
        iconView.isSelected = !iconView.isSelected
        if (iconView.isSelected) {
            (countView as TextView).text = (countView.text.toString().toInt() + 1).toString()
        } else {
            (countView as TextView).text = (countView.text.toString().toInt() - 1).toString()
        }
    }

    companion object {
        /**
         * startVideo resumes and stopVideo pauses a holder's video, and both do nothing when no
         * video URI is set on the card.
         */
        fun startVideo(holder: FeedListAdapter.ViewHolder) {
            if (holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).videoUri.isNotEmpty()) {
                holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).resume()
            }
        }

        fun stopVideo(holder: FeedListAdapter.ViewHolder) {
            if (holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).videoUri.isNotEmpty()) {
                holder.containerView.findViewById<AKVideoView>(R.id.vv_ak_video).pause()
            }
        }

        /**
         * Both items and contents are compared by post_idx alone, so DiffUtil treats two posts
         * with the same id as unchanged even when other fields differ.
         */
        val diffCallback = object : DiffUtil.ItemCallback<Post>() {
            override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.post_idx == newItem.post_idx

            override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem.post_idx == newItem.post_idx

        }
    }
}
