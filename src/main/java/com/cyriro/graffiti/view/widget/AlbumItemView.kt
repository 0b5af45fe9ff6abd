/*
 * Sizes an image tile to a third of the device width minus 2 dp on both sides, whenever its size
 * changes.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.cyriro.graffiti.utils.Utils

class AlbumItemView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val layoutParams = this.layoutParams
        // With a 1080 px wide device and 2 dp equal to 3 px, each side becomes 360 - 3 = 357 px.
        layoutParams.height = (Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) / 3) - Utils.dpToPx(context, 2.0f)
        layoutParams.width = (Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) /3) - Utils.dpToPx(context, 2.0f)
    }
}
