/*
 * Look up a notification row's title, time, thumbnail card and image by id on each read;
 * tv_datetime and iv_thumbnail share their ids with the feed and album item packages.
 */
package kotlinx.android.synthetic.main.item_notification.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.cyriro.graffiti.R

val View.tv_title: TextView get() = findViewById(R.id.tv_title)
val View.tv_datetime: TextView get() = findViewById(R.id.tv_datetime)
val View.cv_thumbnail: CardView get() = findViewById(R.id.cv_thumbnail)
val View.iv_thumbnail: ImageView get() = findViewById(R.id.iv_thumbnail)
