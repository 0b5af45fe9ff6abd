/*
 * Handles a tap on a background swatch for text posts. It moves the selection marker over the
 * swatch and paints the background area with that swatch's gradient. It then records the choice as
 * a PostBackground with an angle taken from the swatch's orientation.
 */
package com.cyriro.graffiti.view.fragment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.cyriro.graffiti.model.PostBackground
import com.cyriro.graffiti.utils.Utils

class TextBgColorClickListener(private val colorView: ImageView, private val owner: MediaEditFragment, private val viewId: Int,
                               private val index: Int, private val bgDrawable: GradientDrawable, private val colorArr: ArrayList<IntArray>) : View.OnClickListener {

    override fun onClick(clickedButton: View?){

        owner.ivColorSelected.x = owner.clColorContainer.x + clickedButton!!.x + Utils.dpToPx(colorView.context, 8.5f)
        owner.ivColorSelected.y = owner.clColorContainer.y + Utils.dpToPx(colorView.context, 8.7f)

        // The new gradient copies the tapped swatch's orientation but takes its colours from
        // colorArr at this index.
        owner.vBackgroundArea.background = GradientDrawable((clickedButton.background as GradientDrawable).orientation, colorArr[index])

        // TR_BL is stored as 45; every other orientation is stored as 0.
        owner.bgColor = PostBackground(when ((clickedButton.background as GradientDrawable).orientation) {
            GradientDrawable.Orientation.TR_BL -> 45
            else -> 0
        }, colorArr[index])


    }

}
