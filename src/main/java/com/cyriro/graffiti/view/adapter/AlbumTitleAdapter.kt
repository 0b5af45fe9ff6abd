/*
 * Lists albums with a shape-clipped thumbnail, a title and an item count. When a row is tapped, it
 * posts an AlbumSelectEvent carrying the album's title and id, and whoever listens on EventManager
 * decides what happens next.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AlbumSelectEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.AlbumTitleModel
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.module.image.GlideApp
import kotlinx.android.synthetic.main.item_album_title.view.*
import java.util.ArrayList

class AlbumTitleAdapter(val context: Context, private val mList: ArrayList<AlbumTitleModel>) :
    RecyclerView.Adapter<AlbumTitleAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        // The shape drawable gives the view its outline, and clipToOutline then trims the loaded
        // image to that outline. The cast requires the drawable resource to be a GradientDrawable.
        holder.containerView.iv_album_thumb.background =
            context.getDrawable(R.drawable.bg_album_title_thumb_shape) as GradientDrawable
        holder.containerView.iv_album_thumb.clipToOutline = true
        // centerCrop fills the view's bounds and crops the overflow, while thumbnail(0.5f) shows a
        // half-size preview first.
        GlideApp.with(context).load(item.path).thumbnail(0.5f).centerCrop()
            .into(holder.containerView.iv_album_thumb)
        holder.containerView.tv_album_title.text = item.title
        // totalCount goes straight into the text, so it appears exactly as the model supplies it.
        holder.containerView.tv_album_count.text = item.totalCount
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventManager.post(AlbumSelectEvent(item.title, item.id))
            }

        })
    }

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_album_title, parent, false
        )
    )
}
