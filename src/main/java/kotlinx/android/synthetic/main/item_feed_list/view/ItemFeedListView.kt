/*
 * Give a feed card's view typed access to the children it contains, from the outer container and
 * loading image down to the media, text, reaction and report views. Each property calls
 * findViewById on the view it is read from, so a binder that reads the same property several times
 * pays one lookup per read. The view must contain these ids, so it is the inflated card or a
 * parent of it.
 */
package kotlinx.android.synthetic.main.item_feed_list.view

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyriro.akvideoview.widget.AKVideoView
import com.cyriro.graffiti.R

val View.cl_feed_container: ConstraintLayout get() = findViewById(R.id.cl_feed_container)
val View.iv_loading_shimmer: ImageView get() = findViewById(R.id.iv_loading_shimmer)
val View.fcv_container: CardView get() = findViewById(R.id.fcv_container)
/**
 * Same id as the notification item package's tv_datetime, so either import finds the same child on
 * a given view.
 */
val View.tv_datetime: TextView get() = findViewById(R.id.tv_datetime)
val View.tv_location: TextView get() = findViewById(R.id.tv_location)
val View.tv_comment: TextView get() = findViewById(R.id.tv_comment)
val View.tv_location_tag: TextView get() = findViewById(R.id.tv_location_tag)
val View.tv_contents: TextView get() = findViewById(R.id.tv_contents)
val View.tv_nickname: TextView get() = findViewById(R.id.tv_nickname)
val View.iv_photo: ImageView get() = findViewById(R.id.iv_photo)
val View.vv_ak_video: AKVideoView get() = findViewById(R.id.vv_ak_video)
/**
 * Counts and buttons exist for reactions 01, 02, 03, 05 and 06; this layout has no 04 pair.
 */
val View.tv_reaction_01_count: TextView get() = findViewById(R.id.tv_reaction_01_count)
val View.tv_reaction_02_count: TextView get() = findViewById(R.id.tv_reaction_02_count)
val View.tv_reaction_03_count: TextView get() = findViewById(R.id.tv_reaction_03_count)
val View.tv_reaction_05_count: TextView get() = findViewById(R.id.tv_reaction_05_count)
val View.tv_reaction_06_count: TextView get() = findViewById(R.id.tv_reaction_06_count)
val View.ib_reaction_01: ImageButton get() = findViewById(R.id.ib_reaction_01)
val View.ib_reaction_02: ImageButton get() = findViewById(R.id.ib_reaction_02)
val View.ib_reaction_03: ImageButton get() = findViewById(R.id.ib_reaction_03)
val View.ib_reaction_05: ImageButton get() = findViewById(R.id.ib_reaction_05)
val View.ib_reaction_06: ImageButton get() = findViewById(R.id.ib_reaction_06)
val View.ib_report: ImageButton get() = findViewById(R.id.ib_report)
