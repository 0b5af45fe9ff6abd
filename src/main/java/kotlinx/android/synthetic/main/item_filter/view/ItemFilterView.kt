/*
 * Look up a filter item's name, thumbnail and selected-state Group by id; setting the Group's
 * visibility applies it to every view the Group references.
 */
package kotlinx.android.synthetic.main.item_filter.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.cyriro.graffiti.R

val View.tv_filter_name: TextView get() = findViewById(R.id.tv_filter_name)
val View.iv_filter_thumb: ImageView get() = findViewById(R.id.iv_filter_thumb)
val View.group_filter_item_selected: Group get() = findViewById(R.id.group_filter_item_selected)
