/*
 * Looks up a notification list header's label by id.
 */
package kotlinx.android.synthetic.main.item_notification_header.view

import android.view.View
import android.widget.TextView
import com.cyriro.graffiti.R

val View.tv_header: TextView get() = findViewById(R.id.tv_header)
