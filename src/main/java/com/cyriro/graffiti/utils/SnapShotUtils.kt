/*
 * Renders views into bitmaps and writes them as JPEG files under App.uploadFilePath, and reads a
 * stored snapshot back. Each capture method draws one or more views into ARGB_8888 bitmaps, stacks
 * them on one merged canvas in a fixed order, and passes the result to saveSnapshot, which
 * replaces the target file. Both full-contents captures write allContentsFile, so each capture
 * overwrites the last; the background capture writes bgFile. Views must already be laid out,
 * because bitmap sizes come from their current width and height, and Bitmap.createBitmap throws on
 * a zero size.
 */
package com.cyriro.graffiti.utils

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import com.cyriro.graffiti.App
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class SnapShotUtils {
    companion object {
        /**
         * These paths are built from App.uploadFilePath when the companion object is first used.
         */
        var FILE: File = File("${App.uploadFilePath}/snapshot.jpg")
        var bgFile: File = File("${App.uploadFilePath}/snapshot_background.jpg")
        var allContentsFile: File = File("${App.uploadFilePath}/snapshot_all.jpg")

        @TargetApi(Build.VERSION_CODES.O)
        fun snapshotGeneration(window: Window, view: View): File {
            val w = view.width
            val h = view.height
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val loc = IntArray(2)
            view.getLocationInWindow(loc)

            // The rectangle is in window coordinates: a 1080x1500 view at (0, 120) gives Rect(0,
            // 120, 1080, 1620).
            val rect = Rect(loc[0], loc[1], loc[0] + w, loc[1] + h)
            try {

                // Only API levels above 26 take the PixelCopy branch; API 26 itself draws the view
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    // The copy is asynchronous and the save runs in the callback on the calling
                    // thread's looper, so allContentsFile may be returned before it is written;
                    // the copy's result code is not checked.
                    PixelCopy.request(window,
                            rect,
                            bmp,
                            { _ ->
                                saveSnapshot(bmp, allContentsFile)
                            },
                            Handler())
                } else {
                    val c = Canvas(bmp)
                    // The view is re-laid out at its current size, the size of the bitmap.
                    view.layout(0, 0, w, h)
                    view.draw(c)
                    saveSnapshot(bmp, allContentsFile)
                }

            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException is caught here; the file is returned anyway.
                e.printStackTrace()
            }

            return allContentsFile
        }

        fun snapshotGeneration(bgView: View, drawView: View, editText: EditText): File {

            val bgBitmap = Bitmap.createBitmap(bgView.width, bgView.height, Bitmap.Config.ARGB_8888)
            val bgCanvas = Canvas(bgBitmap)
            bgView.layout(0, 0, bgView.width, bgView.height)
            bgView.draw(bgCanvas)

            // The merged bitmap takes the background's size, so later layers are clipped to it.
            val mergedBitmap = Bitmap.createBitmap(bgBitmap.width, bgBitmap.height, bgBitmap.config)
            val mergedCanvas = Canvas(mergedBitmap)
            mergedCanvas.drawBitmap(bgBitmap, Matrix(), null)

            // The drawing layer is added only when it is visible, at the top-left origin.
            if (drawView.visibility == View.VISIBLE) {
                val drawViewBitmap = Bitmap.createBitmap(drawView.width, drawView.height, Bitmap.Config.ARGB_8888)
                val drawViewCanvas = Canvas(drawViewBitmap)
                drawView.layout(0, 0, drawView.width, drawView.height)
                drawView.draw(drawViewCanvas)
                mergedCanvas.drawBitmap(drawViewBitmap, Matrix(), null)
            }

            // The memo is drawn only if it has non-whitespace text. It is rendered at the origin
            // of its own bitmap, then shifted down by its y, so y = 300 places it 300 pixels down.
            if (editText.text.toString().isNotBlank()) {
                val memoBitmap = Bitmap.createBitmap(editText.width, editText.height, Bitmap.Config.ARGB_8888)
                val memoCanvas = Canvas(memoBitmap)
                editText.layout(0, editText.y.toInt(), editText.width, editText.height + editText.y.toInt())
                editText.draw(memoCanvas)
                val matrix = Matrix()
                matrix.postTranslate(0f, editText.y)
                mergedCanvas.drawBitmap(memoBitmap, matrix, null)
            }

            saveSnapshot(mergedBitmap, allContentsFile)

            return allContentsFile
        }

        fun snapShotBackground(bgView: ImageView, drawView: com.cyriro.graffiti.view.Canvas): File {
            val bgBitmap = Bitmap.createBitmap(bgView.width, bgView.height, Bitmap.Config.ARGB_8888)
            val bgCanvas = Canvas(bgBitmap)
            bgView.layout(0, 0, bgView.width, bgView.height)
            bgView.draw(bgCanvas)

            // This bitmap takes the background's size rather than drawView's, so strokes outside
            // the background's bounds are cut off.
            val drawBitmap = Bitmap.createBitmap(bgView.width, bgView.height, Bitmap.Config.ARGB_8888)
            val drawCanvas = Canvas(drawBitmap)
            drawView.layout(0, 0, drawView.width, drawView.height)
            drawView.draw(drawCanvas)

            val bitmap = Bitmap.createBitmap(bgBitmap.width, bgBitmap.height, bgBitmap.config)
            val canvas = Canvas(bitmap)

            canvas.drawBitmap(bgBitmap, Matrix(), null)
            canvas.drawBitmap(drawBitmap, Matrix(), null)

            saveSnapshot(bitmap, bgFile)

            return bgFile
        }

        fun saveSnapshot(snapshot: Bitmap, outputFile: File) {
            // Any earlier file is removed first so that the write starts from an empty file.
            if (outputFile.exists()) {
                outputFile.delete()
            }

            try {
                outputFile.parentFile.mkdirs()
                outputFile.createNewFile()

                // JPEG has no alpha channel, so transparent pixels are not kept.
                FileOutputStream(outputFile).use { out -> snapshot.compress(Bitmap.CompressFormat.JPEG, 100, out) }
            } catch (ex: Exception) {
                // Failures are only printed, and the caller gets no signal that the file is
                // missing or stale.
                ex.printStackTrace()
            }
        }

        /**
         * Decodes FILE and returns null if it cannot be opened or decoded; the stream is closed in
         * either case.
         */
        fun loadSnapshot(): Bitmap? {
            var bmp: Bitmap? = null
            var f: FileInputStream? = null
            try {
                f = FileInputStream(FILE)
                bmp = BitmapFactory.decodeStream(f)
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                f?.close()
            }

            return bmp
        }
    }
}
