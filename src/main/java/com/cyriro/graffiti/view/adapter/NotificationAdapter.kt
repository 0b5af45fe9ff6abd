/*
 * Binds a paged list of notifications under sticky per-day headers. The PagedListAdapter compares
 * incoming pages with diffCallback. getHeaderId reduces each item's date to the start of its day,
 * so all items from one day share a header id. The header binder shows the item's group_date. Item
 * rows build a title, adding a reaction character for type "1", and show a thumbnail only when a
 * filename exists. The click action depends on type: open the post, open a URL, or nothing.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.Notification
import com.cyriro.graffiti.view.activity.PostDetailActivity
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.module.image.GlideApp
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import kotlinx.android.synthetic.main.item_notification.view.*
import kotlinx.android.synthetic.main.item_notification_header.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One item view type serves every row; header views come from the separate sticky-header methods.
 */
class NotificationAdapter(val context: Context) : PagedListAdapter<Notification, RecyclerView.ViewHolder>(
    diffCallback), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    companion object {
        /**
         * Tells the PagedListAdapter how to compare notifications: items by idx,
         * contents by equality.
         */
        val diffCallback = object : DiffUtil.ItemCallback<Notification>() {
            // Same idx means the same notification even if other fields changed;
            // areContentsTheSame then decides whether the row is rebound.
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification): Boolean =
                oldItem.idx == newItem.idx

            override fun areContentsTheSame(oldItem: Notification, newItem: Notification): Boolean =
                oldItem == newItem
        }
    }

    override fun getHeaderId(position: Int): Long {
        // Only the yyyy-MM-dd part of date is read, so items with the same day but different times
        // get equal ids.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.time = simpleDateFormat.parse(getItem(position)?.date)
        // Zeroing hour, minute and second gives the day's start in the default time zone; a
        // date-only parse already leaves milliseconds at zero.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.timeInMillis
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null for a position whose page is not loaded, and the header text is
        // then left unchanged.
        getItem(position)?.let {
            (holder as HeaderViewHolder).containerView.tv_header.text = it.group_date
        }
    }

    inner class HeaderViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification_header,
            parent,
            false
        )
    )

    inner class ItemViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification,
            parent,
            false
        )
    )

    // Inflate the layout for each item
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        /**
         * Every row uses ItemViewHolder, which the cast in onBindViewHolder relies on.
         */
        return ItemViewHolder(parent)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item leaves the holder showing whatever it was last bound with.
        getItem(position)?.let {notification ->

            val holderItem = (holder as ItemViewHolder)

            // Turns the two-character sequence backslash-n in the data into a real line break.
            var title = notification.title.replace("\\n", "\n")
            if(notification.type == "1"){
                if(notification.reaction_character != null) {
                    // The hex after "0x" is read as a code point; e.g. "0x41" gives 65 and appends
                    // "A". Points above 0xFFFF become a two-char surrogate pair.
                    title += String(Character.toChars(notification.reaction_character!!.replace("0x", "").toInt(16)))
                }
            }

            holderItem.containerView.tv_title.text = title
            holderItem.containerView.tv_datetime.text = notification.pretty_time
            // Both branches set visibility because a recycled holder keeps its previous state.
            if(notification.thumbnail_filename != null) {
                holderItem.containerView.cv_thumbnail.visibility = View.VISIBLE
                GlideApp.with(context)
                    .load(App.dataThumbnailPath + notification.thumbnail_filename)
                    .into(holderItem.containerView.iv_thumbnail)
            } else {
                holderItem.containerView.cv_thumbnail.visibility = View.GONE
            }

            // Types "1" and "5" open the post detail screen for the notification's post.
            if(notification.type == "1" || notification.type == "5") {

                holderItem.itemView.setOnClickListener {
                    context.run {
                        val intent = Intent(context, PostDetailActivity::class.java)
                        // Only post_idx carries data; position and media path are blank and seek
                        // time is 0.
                        intent.putExtra("post_position", "")
                        intent.putExtra("post_idx", notification.post_idx)
                        intent.putExtra("post_media_path", "")
                        intent.putExtra("video_seek_time", 0)
                        startActivity(intent)
                    }
                }
            } else {
                // Other types open their url through ACTION_VIEW, but only when it is not blank.
                if (notification.url.isNotBlank()) {
                    holderItem.itemView.setOnClickListener {
                        context.run {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notification.url)))
                        }
                    }
                } else {
                    // Clearing the listener stops a recycled row from keeping a previous item's
                    // click action.
                    holderItem.itemView.setOnClickListener(null)
                }
            }
        }
    }

}
