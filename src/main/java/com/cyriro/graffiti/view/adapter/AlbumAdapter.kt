/*
 * Lists media files as a grid of thumbnails and, on a tap, announces the chosen file through
 * EventManager. The type argument, photo by default, decides both whether a duration label is
 * shown and which event a tap posts. updateList swaps in a new list wholesale, which rebinds every
 * item.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.MediaSelectEvent
import com.cyriro.graffiti.event.VideoTrimEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.MediaFile
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.module.image.GlideApp
import kotlinx.android.synthetic.main.item_album.view.*
import java.util.ArrayList

class AlbumAdapter(
    private var context: Context,
    private var mList: ArrayList<MediaFile>,
    private var type: String = "photo"
) : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]

        // Assumes three columns: columns 0 and 1 of each row get a 3 dp right gap and column 2
        // gets none. For example, position 5 gives 5 % 3 = 2, so no margin. Both branches set the
        // margin because a recycled holder keeps its previous value.
        if (position % 3 != 2) {
            holder.itemView.layoutParams.let {
                (it as GridLayoutManager.LayoutParams).rightMargin =
                    Utils.dpToPx(context, 3f)
            }
        } else {
            holder.itemView.layoutParams.let {
                (it as GridLayoutManager.LayoutParams).rightMargin = 0
            }
        }

        // thumbnail(0.5f) shows a half-size load first while the full image arrives.
        GlideApp.with(context).load(item.path).thumbnail(0.5f)
            .into(holder.containerView.iv_thumbnail)

        if (type == "video") {
            holder.containerView.tv_video_play_time.visibility = View.VISIBLE
            holder.containerView.tv_video_play_time.text = timeToString(item.playTime)
        } else {
            holder.containerView.tv_video_play_time.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any type other than photo or video posts nothing.
                when (type) {
                    "photo" -> {
                        EventManager.post(MediaSelectEvent("PHOTO", item.path))
                    }

                    "video" -> {
                        EventManager.post(VideoTrimEvent(item.path))
                    }
                }
            }

        })
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up on the next bind.
     */
    fun updateList(list: ArrayList<MediaFile>) {
        mList = list
        notifyDataSetChanged()
    }

    /**
     * Converts milliseconds to h:mm:ss, or to m:ss under an hour. For example, 3,725,000 ms gives
     * 3725 s, which is 1 h, 2 min and 5 s, so 1:02:05, while 65,000 ms gives 1:05. Integer
     * division drops any sub-second remainder.
     */
    private fun timeToString(time: Long): String {
        val total = time / 1000
        val hour = total / (60 * 60)
        val minute = (total / 60) % 60
        val second = total % 60

        return if (hour > 0) {
            String.format("%d:%02d:%02d", hour, minute, second)
        } else {
            String.format("%d:%02d", minute, second)
        }
    }

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_album,
            parent, false
        )
    )
}
