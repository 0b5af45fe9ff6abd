/*
 * A card that sets its own height when attached to a window, using the screen width minus large
 * padding on both sides.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils

class FeedCardView(context: Context, attrs: AttributeSet?): CardView(context, attrs){
    /**
     * The width is divided by 26 before multiplying by 35. A padded width of 1000 therefore gives
     * 38 * 35 = 1330 rather than 1346.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Height follows a 26:35 ratio of the padded screen width
        layoutParams.height = (Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - 2* Utils.getDimenSize(context, R.dimen.padding_large))/26 * 35
    }
}
