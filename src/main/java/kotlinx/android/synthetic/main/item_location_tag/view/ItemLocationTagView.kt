/*
 * Look up a location tag row's title and address labels by id on each read.
 */
package kotlinx.android.synthetic.main.item_location_tag.view

import android.view.View
import android.widget.TextView
import com.cyriro.graffiti.R

val View.tv_tag_title: TextView get() = findViewById(R.id.tv_tag_title)
val View.tv_tag_address: TextView get() = findViewById(R.id.tv_tag_address)
