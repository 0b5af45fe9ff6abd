/*
 * Displays an array of strings as a plain single-line list and restyles each row's text.
 */
package com.cyriro.graffiti.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R

class ChooseListAdapter(context: Context, items: Array<String>) : ArrayAdapter<String>(
    context,
    android.R.layout.simple_list_item_1, items
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The platform simple_list_item_1 layout is a bare TextView, which is why the cast holds.
        // The text is then recolored to txt_dark and sized to 14 sp.
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(App.app.getColor(context, R.color.txt_dark))
        view.textSize = 14f
        return view
    }
}
