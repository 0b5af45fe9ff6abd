/*
 * Look up an album grid item's thumbnail and play-time label inside the item view, with
 * findViewById on every read.
 */
package kotlinx.android.synthetic.main.item_album.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyriro.graffiti.R

val View.iv_thumbnail: ImageView get() = findViewById(R.id.iv_thumbnail)
val View.tv_video_play_time: TextView get() = findViewById(R.id.tv_video_play_time)
