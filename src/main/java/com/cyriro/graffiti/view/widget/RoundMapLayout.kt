/*
 * Draws its children, then lays a full-size overlay bitmap on top. The overlay is filled with a
 * light color except for a rounded window inset by the default padding at top and bottom. It is
 * rebuilt on every dispatchDraw and painted only when radius is above zero. reDraw stores point
 * and radius without requesting a redraw, so a new radius shows on the next draw pass.
 */
package com.cyriro.graffiti.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.utils.Utils

class RoundMapLayout : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    var radius: Float = 0f
    var frame: Bitmap? = null
    var point = Point()

    /**
     * Claims every touch that reaches this layout, so none passes on to views behind it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        createCircleFrame()
        canvas?.drawBitmap(frame, 0f, 0f, null)
    }

    fun reDraw(
        point: Point,
        radius: Float
    ) {
        this.point = point
        this.radius = radius
    }

    // Overlay that covers the view except for a rounded cut-out
    private fun createCircleFrame() {
        frame = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.TRANSPARENT
        canvas.drawRect(rect, paint)
        if (radius > 0) {
            paint.color = App.app.getColor(context, R.color.color_light)
            // SRC_OUT keeps the source where the destination is empty, and the bitmap is still
            // fully transparent here, so this fills it entirely with the light color.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            paint.style = Paint.Style.FILL

            canvas.drawRect(rect, paint)
            paint.color = Color.TRANSPARENT
            // Under SRC_IN the result alpha is source alpha times destination alpha, so drawing
            // transparent here erases the rounded rect and leaves the window.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            paint.style = Paint.Style.FILL

            // For example, with height 400 px and padding 16 px, the window spans y 16 to 384
            // across the full width, with 12 dp corners.
            val holeTop = Utils.getDimenSize(context, R.dimen.padding_default)
            val holeBottom = height - Utils.getDimenSize(context, R.dimen.padding_default)
            canvas.drawRoundRect(RectF(
                0f,
                holeTop.toFloat(),
                width.toFloat(),
                holeBottom.toFloat()
            ),Utils.dpToPx(context, 12f).toFloat(),Utils.dpToPx(context, 12f).toFloat(),paint)
        }
    }
}
