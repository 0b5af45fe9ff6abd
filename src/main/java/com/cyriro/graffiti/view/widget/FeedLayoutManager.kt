/*
 * A linear layout manager whose smooth scrolls use a custom scroller. The scroller aligns the
 * target item's start with the list's start and takes its pace from scrollSpeed. When scrolling to
 * position 0, curPosition shortens the time per pixel so the return to the top is quicker, and it
 * is reset to zero on use.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class FeedLayoutManager: LinearLayoutManager {

    /**
     * Milliseconds per inch; dividing by densityDpi gives the time per pixel, so a larger value
     * scrolls slower.
     */
    var scrollSpeed: Float = 40F
    /**
     * Read and reset only when the target is position 0; a larger value makes the scroll to the
     * top faster.
     */
    var curPosition: Int = 0

    constructor(context: Context?): super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean): super(context, orientation, reverseLayout)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        var scroller = FeedSmoothScroller(recyclerView?.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    inner class FeedSmoothScroller: LinearSmoothScroller{

        constructor(context: Context?): super(context)

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            var speed = if(targetPosition > 0) {
                scrollSpeed
            }else{
                // With scrollSpeed 40 and curPosition 30 this gives 11. With curPosition 50 it
                // gives -9, which is clamped to 1.
                val speedToTop = (scrollSpeed - curPosition)+ 1
                curPosition = 0
                if(speedToTop >= 1) speedToTop else 1f
            }
            return speed/ displayMetrics.densityDpi
        }

        /**
         * Always puts the item's start at the parent's start, whatever snapPreference is.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return boxStart - viewStart
        }
    }
}
