/*
 * Look up an album-list row's thumbnail, title and item count labels inside the row view, with a
 * fresh findViewById on each read.
 */
package kotlinx.android.synthetic.main.item_album_title.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyriro.graffiti.R

val View.iv_album_thumb: ImageView get() = findViewById(R.id.iv_album_thumb)
val View.tv_album_title: TextView get() = findViewById(R.id.tv_album_title)
val View.tv_album_count: TextView get() = findViewById(R.id.tv_album_count)
