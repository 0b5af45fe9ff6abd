/*
 * Draws a parent floating action button with a plus icon and fans smaller child buttons out above
 * and to its left. setFloatingMenu rebuilds the hidden child buttons from icon resources and
 * re-adds the parent last. showMenuToggle flips the shared menuShowingState and animates every
 * child either out along a diagonal or back onto the parent. clipChildren is off so buttons moved
 * outside the container's bounds stay visible.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList

class DrawingFloatingActionButton: ConstraintLayout{

    /**
     * Holds the child buttons in icon order; the parent button is never in this list.
     */
    val buttonArr: ArrayList<FloatingActionButton> = ArrayList()
    /**
     * True while the children are spread out; it is flipped at the start of each toggle.
     */
    var menuShowingState = false

    constructor(context: Context) : super(context){
        setParentButton()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        setParentButton()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle){
        setParentButton()
    }

    private fun setParentButton(){
        val button = FloatingActionButton(context)
        button.id = R.id.floating_parent
        button.setImageResource(R.drawable.ic_plus)
        button.elevation = 0f
        clipChildren = false
        addView(button)
    }

    fun setFloatingMenu(iconResArray: Array<Int>) {
        // This also removes the parent, so setParentButton runs again after the loop. Adding the
        // parent last draws it above the children.
        removeAllViewsInLayout()
        buttonArr.clear()
        for(iconRes in iconResArray){
            val button = FloatingActionButton(context)
            button.setImageResource(iconRes)
            button.backgroundTintList = ColorStateList.valueOf(App.app.getColor(button.context, R.color.color_light))
            button.visibility = View.GONE
            clipChildren = false
            // Children are 30dp, so they are smaller than the parent button.
            button.customSize = Utils.dpToPx(button.context, 30f)
            buttonArr.add(button)
            addView(button)
        }
        setParentButton()
    }

    fun showMenuToggle(){
        menuShowingState = !menuShowingState
        for(i in 0 until buttonArr.size){
            // Found by the id set in setParentButton; its x and y are the point children leave
            // from and return to.
            val button = this.findViewById<FloatingActionButton>(R.id.floating_parent)
            // Spreads buttons along a 60dp arc: with 3 buttons the step is 30dp, so offsets are
            // (60,0), (30,30), (0,60) to the left and up. A single button divides by one and stays
            // on the parent.
            val offsetX = (Utils.dpToPx(context, 60f) / (buttonArr.size-1).coerceAtLeast(1)* 1.0f)* (buttonArr.size - 1 - i)
            val offsetY = (Utils.dpToPx(context, 60f) / (buttonArr.size-1).coerceAtLeast(1)* 1.0f)* i
            // When opening, a child becomes visible as its animation starts. When closing, it is
            // hidden only after it has slid back onto the parent.
            if(menuShowingState)
                buttonArr[i].animate()
                    .translationXBy(button.x)
                    .translationYBy(button.y)
                    .translationX(-(offsetX))
                    .translationY(-(offsetY))
                    .setDuration(500)
                    .withStartAction {
                        buttonArr[i].visibility = Utils.getVisibilityFromBoolean(menuShowingState)
                    }.start()
            else
                buttonArr[i].animate()
                    .x(button.x)
                    .y(button.y)
                    .setDuration(500)
                    .withEndAction {
                        buttonArr[i].visibility = Utils.getVisibilityFromBoolean(menuShowingState)
                    }.start()
        }
    }
}
