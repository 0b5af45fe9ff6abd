/*
 * Extension properties on an Activity that look up the nickname screen's refresh button, complete
 * button and nickname label by id, calling findViewById again on every read.
 */
package kotlinx.android.synthetic.main.activity_user_info_nickname

import android.app.Activity
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.cyriro.graffiti.R

val Activity.btn_refresh: ImageButton get() = findViewById(R.id.btn_refresh)
val Activity.btn_comp: Button get() = findViewById(R.id.btn_comp)
val Activity.tv_nickname: TextView get() = findViewById(R.id.tv_nickname)
