/*
 * Shows a post's comments in a RecyclerView, one item_comment row each, and lets the signed-in
 * user delete their own. Tapping delete opens a bottom confirm dialog, and confirming sends a
 * DeleteComment request through RetrofitBuilder. On success the adapter only posts events through
 * EventManager and leaves mList alone, so the rows change only when a caller passes new data to
 * changeAllData. Error code -8 becomes an AnotherDeviceLoginEvent.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.Comment
import com.cyriro.graffiti.model.CommentDeleteEvent
import com.cyriro.graffiti.model.CommentUpdateEvent
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.BaseActivity
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.graffiti.view.widget.BottomAlertDialog

/**
 * Comments of one post. postPosition is the post's row in the feed, whose comment count drops by
 * one when a comment is deleted.
 */
class PostCommentAdapter(val context: Context, private val postPosition: Int, private var mList: ArrayList<Comment>) :
    RecyclerView.Adapter<PostCommentAdapter.ViewHolder>() {

    /**
     * Inflates against parent for layout params but with attachToRoot false, because the
     * RecyclerView adds the row itself.
     */
    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_comment,
            parent,
            false
        )
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val comment = mList[position]

        // Views are looked up again on every bind, since the holder keeps no references.
        holder.containerView.findViewById<TextView>(R.id.tv_nickname).text = comment.nickname
        holder.containerView.findViewById<TextView>(R.id.tv_comment).text = comment.text
        holder.containerView.findViewById<TextView>(R.id.tv_datetime).text = comment.datetime

        // Only the writer of a comment can delete it.
        holder.containerView.findViewById<ImageButton>(R.id.ib_delete).run {
            visibility = Utils.getVisibilityFromBoolean(comment.user_idx == App.user.user_idx)
            setOnClickListener {
                // The listener keeps the comment from this bind, so the dialog deletes the comment
                // the row showed when it was tapped. context must be a BaseActivity, otherwise the
                // cast throws on tap.
                BottomAlertDialog(
                    "DELETE",
                    context.getString(R.string.comment_alert_message_delete),
                    context.getString(R.string.feed_alert_button_delete),
                    { deleteComment(comment.idx) },
                    context.getString(R.string.common_cancel),
                    null
                ).show((context as BaseActivity).supportFragmentManager, "bottomSheet")
            }
        }
    }

    fun changeAllData(list: ArrayList<Comment>) {
        // Keeps the caller's list itself rather than a copy.
        mList = list
        // Rebinds every row, which also resets each delete button's visibility and listener.
        notifyDataSetChanged()
    }

    private fun deleteComment(commentIdx: String) {

        // A new RetrofitBuilder for each deletion keeps one request's callbacks apart from
        // another's.
        RetrofitBuilder().run {
            setCall(
                create(RetrofitApi.DeleteComment::class.java)
                    .addParams(
                        uuid = Utils.getDeviceUUID(context),
                        user_idx = App.user.user_idx,
                        comment_idx = commentIdx
                    )
            )
            // The detail screen reloads its comments; the feed row shows one comment less.
            onSuccess {
                EventManager.post(CommentDeleteEvent())
                // -1 is the change in comment count for the post at postPosition.
                EventManager.post(CommentUpdateEvent(postPosition, -1))
            }
            onError { code, msg ->
                Log.d("PostCommentAdapter", "onError code: $code, msg: $msg")
                // Only -8 is acted on; every other code is just logged.
                when (code) {
                    "-8" -> {
                        EventManager.post(AnotherDeviceLoginEvent())
                    }
                }
            }
            // Network failures are logged only, with nothing shown to the user.
            onFailure { Log.d("PostCommentAdapter", "onFailure") }
            execute()
        }
    }
}
