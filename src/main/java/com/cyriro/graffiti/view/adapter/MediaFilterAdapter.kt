/*
 * Shows media filters as round thumbnails with names. A Boolean array parallel to the list tracks
 * the selected filter. A tap posts the chosen filter on EventManager, then marks only that
 * position selected. Every row is then rebound, so the previous selection's marker disappears.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.MediaFilterSelectEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.MediaFilter
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.module.image.GlideApp

import kotlinx.android.synthetic.main.item_filter.view.*

class MediaFilterAdapter(val context: Context, private val mList:ArrayList<MediaFilter>): RecyclerView.Adapter<MediaFilterAdapter.ViewHolder>() {

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_filter,
            parent,
            false
        )
    )

    // Inflate the layout for each item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    val bitmap: Bitmap

    init {
        // Decoded once, when the adapter is constructed, not once per row.
        bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_filter_example)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mediaFilter = mList[position]

        holder.containerView.tv_filter_name.text = mediaFilter.name

        GlideApp.with(context)
            .load(App.dataMediaFilter + mediaFilter.path)
            .circleCrop()
            .into(holder.containerView.iv_filter_thumb)

        // Visibility is set on every bind, so a recycled row never keeps another row's selection
        // marker.
        holder.containerView.group_filter_item_selected.visibility = Utils.getVisibilityFromBoolean(stateArr[position])

        holder.itemView.setOnClickListener {
            EventManager.post(MediaFilterSelectEvent(mediaFilter))
            filterSelected(position)
        }

    }

    // One false flag per filter, sized from mList at construction.
    var stateArr = Array(mList.size) { false }

    fun resetFilterSelected() {
        stateArr = Array(mList.size) { false }
    }

    fun filterSelected(position: Int) {
        resetFilterSelected()
        // Reset first, then set, so exactly one entry is true; e.g. selecting 2 then 0 leaves only
        // index 0 true.
        stateArr[position] = true
        notifyDataSetChanged()
    }
}
