/*
 * Success callback for the filter list request. It parses the untyped response into an array of
 * MediaFilter through the builder and shows it in the fragment's filter list as a horizontal row.
 */
package com.cyriro.graffiti.view.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.cyriro.graffiti.model.MediaFilter
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.view.adapter.MediaFilterAdapter

class MediaFilterResponseHandler(private val builder: RetrofitBuilder, private val fragment: MediaEditFragment) : ((Any) -> Unit) {

    override fun invoke(response: Any) {
        // The empty array only supplies the Array<MediaFilter> class token that parse needs.
        val listType: Array<MediaFilter> = emptyArray()
        val filterArray = builder.parse(response, listType::class.java)

        fragment.rvFilter.layoutManager = LinearLayoutManager(fragment.fragmentContext, LinearLayoutManager.HORIZONTAL, false)
        fragment.rvFilter.adapter = MediaFilterAdapter(fragment.fragmentContext, filterArray.toCollection(ArrayList()))
    }

}
