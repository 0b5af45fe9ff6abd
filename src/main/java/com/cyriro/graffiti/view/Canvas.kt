/*
 * A touch drawing view that keeps finished strokes in an offscreen bitmap and draws that bitmap on
 * each frame. In pen mode the stroke in progress is shown through tempPath and committed to the
 * bitmap when the finger lifts. In eraser mode each move clears pixels directly in the bitmap.
 * setPen and setEraser switch modes by changing drawFlag and drawPaint.
 */
package com.cyriro.graffiti.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class Canvas(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var mX = 0F
    var mY = 0F
    private val TOLERANCE = 5F

    var drawPath = Path()
    var drawPaint = Paint()
    var drawSize = 10F
    var drawColor = Color.WHITE
    var tempPath = Path()
    var drawFlag = true

    /**
     * This 5x5 bitmap is a placeholder until onSizeChanged supplies the real size.
     */
    private var bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)
    private var mCanvas = android.graphics.Canvas(bitmap)

    init {
        drawPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        drawPaint.color = drawColor
        drawPaint.strokeWidth = drawSize
        drawPaint.isAntiAlias = true
        drawPaint.style = Paint.Style.STROKE
        drawPaint.alpha = 153 //60%
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A resize replaces the bitmap, so all earlier strokes are lost.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mCanvas = android.graphics.Canvas(bitmap)
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        canvas.drawBitmap(this.bitmap, 0F, 0F, Paint())

        if (drawFlag) {
            canvas.drawPath(tempPath, drawPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x = event!!.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE -> onTouchMove(x, y)
            MotionEvent.ACTION_UP -> onTouchUp()
            else -> {
            }
        }

        return true
    }

    private fun onTouchDown(event: MotionEvent) {
        drawPath.moveTo(event.x, event.y)
        mX = event.x
        mY = event.y

        invalidate()
    }

    private fun onTouchMove(x: Float, y: Float) {
        val dx = Math.abs(x - mX)
        val dy = Math.abs(y - mY)

        // Moves under 5 px on both axes are ignored. From (10, 10), a move to (13, 16) counts,
        // because dy is 6.
        if (dx >= TOLERANCE || dy >= TOLERANCE) {
            // The last point is the control point and the midpoint is the end point, which smooths
            // the curve.
            drawPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            mX = x
            mY = y

            if (drawFlag) {
                // tempPath now refers to the same Path object as drawPath, and onDraw renders it.
                tempPath = drawPath
            } else {
                // The eraser paints the growing path with CLEAR on every move, so erasing shows
                // before the finger lifts.
                mCanvas.drawPath(drawPath, drawPaint)
            }
            invalidate()
        }
    }

    private fun onTouchUp() {
        // The stroke must be committed before the reset below; tempPath may be this same object,
        // and resetting it first would lose the stroke.
        mCanvas.drawPath(drawPath, drawPaint)

        tempPath.reset()
        drawPath = Path()

        invalidate()
    }

    fun setPen(mColor: Int, size: Float) {
        drawFlag = true

        // A fresh Paint clears the CLEAR mode that setEraser left; the stroke is white or mColor
        // at alpha 153 of 255.
        val p = Paint()
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        p.color = mColor
        p.strokeWidth = size
        p.isAntiAlias = true
        p.style = Paint.Style.STROKE
        p.alpha = 153 //60%
        drawPaint = p
    }

    fun refreshPen() {
        // Applies drawSize to the current paint, whether pen or eraser.
        drawPaint.strokeWidth = drawSize
    }

    fun setEraser() {
        drawFlag = false

        drawPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        drawPaint.color = Color.TRANSPARENT
        drawPaint.strokeWidth = drawSize
        drawPaint.isAntiAlias = true
        drawPaint.style = Paint.Style.STROKE
    }
}
