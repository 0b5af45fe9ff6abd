/*
 * Lists location tags as rows holding a title and an address. Tapping a row broadcasts that tag's
 * name through EventManager. updateList swaps in a new list and redraws every row.
 */
package com.cyriro.graffiti.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.LocationTagSelectEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.LocationTag
import com.cyriro.graffiti.view.widget.AndroidExtensionsViewHolder

import kotlinx.android.synthetic.main.item_location_tag.view.*

class LocationTagAdapter(private var mList: ArrayList<LocationTag>): RecyclerView.Adapter<LocationTagAdapter.ViewHolder>() {

    inner class ViewHolder(parent: ViewGroup) : AndroidExtensionsViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_location_tag,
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
        // Follows whichever list mList currently references, so swapping via updateList changes
        // the count.
        return mList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val locationTag = mList[position]

        holder.containerView.tv_tag_title.text = locationTag.name
        holder.containerView.tv_tag_address.text = locationTag.address

        holder.itemView.setOnClickListener {
            // Only the name is sent; listeners get neither the address nor the row position.
            EventManager.post(LocationTagSelectEvent(locationTag.name))
        }
    }

    fun updateList(list: ArrayList<LocationTag>) {
        // The passed list is kept as the adapter's list. Every row is rebound, since no diff
        // against the old list is computed.
        mList = list
        notifyDataSetChanged()
    }
}
