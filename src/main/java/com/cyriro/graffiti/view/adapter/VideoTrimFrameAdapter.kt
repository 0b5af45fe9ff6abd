/*
 * Backs a RecyclerView strip with a fixed-size array of frame bitmaps, one cell per index. A
 * producer fills slots through addFrame, which refreshes only that cell, while empty slots bind
 * null. getFrame reads a slot back.
 */
package com.cyriro.graffiti.view.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.R
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder
import com.cyriro.graffiti.view.widget.VideoFrameView

/**
 * The trim strip: one cell per second of video. A cell stays empty until its frame is added.
 */
class VideoTrimFrameAdapter(private val count: Int) : RecyclerView.Adapter<VideoTrimFrameAdapter.ViewHolder>() {

    /**
     * The length is fixed at count, so a position outside 0 to count-1 throws in getFrame and
     * addFrame.
     */
    private val frames = arrayOfNulls<Bitmap>(count)

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_video_trim_frame,
            parent,
            false
        )
    ) {
        val ivFrame: VideoFrameView = containerView.findViewById(R.id.iv_frame)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.ivFrame.setImageBitmap(frames[position])
    }

    fun getFrame(position: Int): Bitmap? {
        return frames[position]
    }

    fun addFrame(bitmap: Bitmap, position: Int) {
        frames[position] = bitmap
        // Rebinds only this cell; adding to the same position again replaces the earlier bitmap.
        notifyItemChanged(position)
    }
}
