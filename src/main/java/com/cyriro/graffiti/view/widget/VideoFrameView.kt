/*
 * Sizes this ImageView from the device screen rather than its own measured size, applying the same
 * numbers when attached and on every size change.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils

class VideoFrameView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val width = Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - Utils.getDimenSize(context, R.dimen.padding_large) * 2
        val height = Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT) * 0.25f

        // For example, a 1080×2000 screen with 48 px padding gives (1080 − 96) / 10 = 98 wide by
        // integer division, and 2000 × 0.25 / 3 = 166.67, truncated to 166 high.
        layoutParams.width = width / 10
        layoutParams.height = (height / 3).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val width = Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - Utils.getDimenSize(context, R.dimen.padding_large) * 2
        val height = Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT) * 0.25f

        layoutParams.width = width / 10
        layoutParams.height = (height / 3).toInt()
    }
}
