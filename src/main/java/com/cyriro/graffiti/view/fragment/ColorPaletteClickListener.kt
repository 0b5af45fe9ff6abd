/*
 * Handles a tap on one swatch of the drawing palette. It moves the selection marker over the
 * tapped swatch, then puts the owner's drawing view into eraser or pen mode. The last entry of
 * colorArr is the eraser slot; every other entry is parsed as a colour string and used as the pen
 * colour.
 */
package com.cyriro.graffiti.view.fragment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils

class ColorPaletteClickListener(private val colorView: ImageView, private val owner: MediaEditFragment, private val viewId: Int,
                                private val index: Int, private val colorArr: Array<String>, private val bgDrawable: GradientDrawable) : View.OnClickListener {
    override fun onClick(clickedButton: View?) {


        // The marker's x is the container's x plus the tapped swatch's own x offset inside it,
        // plus a fixed dp nudge.
        owner.ivColorSelected.x = owner.clColorContainer.x + clickedButton!!.x + Utils.dpToPx(colorView.context, 8.5f)
        owner.ivColorSelected.y = owner.clColorContainer.y + Utils.dpToPx(colorView.context, 9.0f)

        // Only the last index selects the eraser; with five entries, index 4 is the eraser and
        // indexes 0 to 3 are colours.
        if (index == (colorArr.size - 1)) {
            owner.cvDraw.setEraser()
            colorView.setImageResource(R.drawable.ic_eraser_focused)
        } else {
            (owner.clColorContainer.getChildAt(colorArr.size - 1) as ImageView).setImageResource(R.drawable.ic_eraser)
            // drawColor is stored first because setPen is passed it back together with the current
            // drawSize.
            owner.cvDraw.drawColor = App.app.convertRGBToColor(colorArr[index])
            owner.cvDraw.setPen(owner.cvDraw.drawColor, owner.cvDraw.drawSize)
        }
    }
}
