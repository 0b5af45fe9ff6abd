/*
 * Shows a fixed two-row loading placeholder for the feed. Each bound row hides its content
 * container, grays its card and sizes itself from the screen width. It then plays a looping frame
 * animation built from numbered drawables. No data source is involved, so only a Context is
 * needed.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder

import kotlinx.android.synthetic.main.item_feed_list.view.*

class FeedLoadListAdapter(val context: Context): RecyclerView.Adapter<FeedLoadListAdapter.ViewHolder>() {

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_feed_list,
            parent,
            false
        )
    )

    // Inflate the layout for each item
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(parent)
    }


    override fun getItemCount(): Int {
        // Always two placeholder rows, whatever data exists elsewhere.
        return 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Shimmer is shown and the real content hidden, so the row reads as loading.
        holder.containerView.iv_loading_shimmer.visibility = View.VISIBLE
        holder.containerView.cl_feed_container.visibility = View.GONE
        holder.containerView.fcv_container.setCardBackgroundColor(App.app.getColor(context, R.drawable.color_bg_gray))

        // Screen width minus padding on both sides, scaled to 26:35 with integer division first;
        // e.g. width 1080, padding 48: 984 / 26 = 37, then 37 * 35 = 1295 px.
        holder.itemView.layoutParams.height = ((Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - (Utils.getDimenSize(context, R.dimen.padding_large) * 2)) / 26) * 35

        val loadingAnimation = AnimationDrawable()
        loadingAnimation.isOneShot = false

        var streamImg: Drawable?

        for (cnt in 0..25) {
            // cnt runs 0 to 25 inclusive, so 26 frames named img_loading_00 to img_loading_25 at
            // 50 ms each make a 1300 ms loop. A null frame falls back to img_loading_00, keeping
            // the count at 26.
            streamImg = context.getDrawable(
                (context.resources). getIdentifier(
                (String.format("img_loading_%02d",cnt)), "drawable", context.packageName
            ) )

            if(streamImg == null){
                streamImg = context.getDrawable(R.drawable.img_loading_00)
            }
            loadingAnimation.addFrame(streamImg, 50)

        }

        holder.containerView.iv_loading_shimmer.background = loadingAnimation
        loadingAnimation.start()
    }
}
