/*
 * Collects stateless helpers in one companion object: bitmap sizing, decoding, scaling and
 * rotation; arithmetic on date strings that all use the pattern "yyyy-MM-dd HH:mm:ss"; temp-file
 * and Uri copying; fade animations for views; keyboard and toast calls; version checks and a video
 * cache proxy. The only shared state is the fixed locale, the default animation length and the log
 * tag. Every date helper parses with the same pattern, so its inputs should come from getTodayDate
 * or from an earlier helper's output. The temp-file helpers depend on one path: getTempImageFile
 * builds it, saveBitmapToFile writes to it, and deleteTempImageFile removes the image file there.
 */
package com.cyriro.graffiti.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.danikula.videocache.HttpProxyCacheServer

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.nio.channels.FileChannel
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Utils {

    /**
     * Chooses which dimension the size helpers return, either the width or the height.
     */
    enum class SizeOption {
        WIDTH,
        HEIGHT
    }

    companion object {
        /**
         * Every SimpleDateFormat in this object is built with this locale, so a string formatted
         * by one helper can be parsed by another.
         */
        private val locale = Locale.KOREA
        /**
         * Default fade length in milliseconds for showView, hideView and both toggleViewVisibility
         * overloads.
         */
        const val ANIM_DURATION = 300L
        var TAG = Utils::class.java.simpleName

        /**
         * Sets inJustDecodeBounds, so only the header is read and no pixel memory is allocated.
         * The result comes from outWidth or outHeight.
         */
        fun getBitmapSize(context: Context, resId: Int, option: SizeOption): Int {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(context.resources, resId, options)
            return when (option) {
                SizeOption.WIDTH -> options.outWidth
                SizeOption.HEIGHT -> options.outHeight
            }
        }

        fun getBitmapSize(context: Context, fileName: String?, option: SizeOption): Int {
            // Strips the last extension so the name can be looked up as a drawable: "photo.png"
            // becomes "photo." and then "photo", and "a.b.png" becomes "a.b". A name with no dot
            // stays as it is, because replaceAfterLast returns the input when the delimiter is
            // missing. A null name becomes "", and getIdentifier returns 0 when no drawable
            // matches.
            val _fileName = (fileName ?: "").replaceAfterLast(".", "").removeSuffix(".")
            return getBitmapSize(context, context.resources.getIdentifier(_fileName, "drawable", context.packageName), option)
        }

        fun getBitmapSize(url: String?, option: SizeOption): Int {
            // Downloads and fully decodes the image just to read one dimension, and each call
            // opens its own stream. Any exception, including a bad URL or a null bitmap from an
            // undecodable stream, makes the result 0.
            return try {
                when (option) {
                    Utils.SizeOption.WIDTH -> URL(url).openStream().use { BitmapFactory.decodeStream(it).width }
                    Utils.SizeOption.HEIGHT -> URL(url).openStream().use { BitmapFactory.decodeStream(it).height }
                }
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Writes the bitmap as a JPEG at quality 100 into the app cache directory, replacing any
         * file with the same name. The File is returned even if writing failed, because the
         * exceptions are only printed.
         */
        fun getFileFromBitmap(context: Context, bitmap: Bitmap, fileName: String): File {
            val file = File(context.cacheDir, fileName)
            try {
                file.createNewFile()
                val fos: FileOutputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return file
        }

        fun getBitmapFromUrl(imgUrl: String, scaleWidth: Int, scaleHeight: Int): Bitmap? {
            val conn: BufferedInputStream
            // A failure to open the connection returns null at once, before any decoding is tried.
            conn = try {
                val stream = URL(imgUrl).openConnection()
                BufferedInputStream(stream.getInputStream())
            } catch (e: Exception) {
                return null
            }
            var bm: Bitmap
            return try {
                // decodeStream returns null for data it cannot decode. Assigning that to the
                // non-null bm throws, so the outer catch returns null.
                bm = BitmapFactory.decodeStream(conn)
                // Both sizes must be nonzero to scale, and the given size is used exactly,
                // ignoring aspect ratio. If either size is 0, the bitmap is copied at its own size
                // instead.
                if (scaleWidth != 0 && scaleHeight != 0) {
                    bm = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, false)
                } else {
                    bm = Bitmap.createScaledBitmap(bm, bm.width, bm.height, false)
                }
                try {
                    conn.close()
                } catch (e: Exception) {
                }
                bm
            } catch (e: Exception) {
                try {
                    conn.close()
                } catch (e: Exception) {
                }
                null
            } finally {
                try {
                    conn.close()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Reads the current display metrics in pixels. These follow the screen's present
         * orientation, so WIDTH is the horizontal size at the moment of the call.
         */
        fun getDeviceSize(context: Context, orientation: Utils.SizeOption): Int {
            val r = context.resources
            return when (orientation) {
                Utils.SizeOption.WIDTH -> r.displayMetrics.widthPixels
                Utils.SizeOption.HEIGHT -> r.displayMetrics.heightPixels
            }
        }

        fun getTodayDate(): String {
            // Returns the current time in the one pattern that every date helper below expects as
            // input.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            return dateFormat.format(Date())
        }

        /**
         * Re-formats a "yyyy-MM-dd HH:mm:ss" string into formatStr. If the input cannot be parsed,
         * it is returned unchanged instead of throwing.
         */
        fun formatDate(dateStr: String, formatStr: String): String {
            var formatDateString: String = dateStr
            try {

                val format_old: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val format_new: SimpleDateFormat = SimpleDateFormat(formatStr, locale)

                val date = format_old.parse(dateStr)

                formatDateString = format_new.format(date)

            } catch (ex: ParseException) {
            }
            return formatDateString
        }

        /**
         * Adds whole months through Calendar, which clamps the day. Adding one month to the 31st
         * lands on the last day of a shorter month. If parsing fails, the input is returned
         * unchanged, and a negative amount goes back in time.
         */
        fun addMonth(dateStr: String, amount: Int): String {
            var formatDateString: String = dateStr
            try {

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val calendar = Calendar.getInstance()
                calendar.time = format.parse(dateStr)
                calendar.add(Calendar.MONTH, amount)
                formatDateString = format.format(calendar.time)

            } catch (ex: ParseException) {
            }
            return formatDateString
        }

        /**
         * Adds days through Calendar, which carries over month and year boundaries. A string that
         * cannot be parsed comes back unchanged.
         */
        fun addDate(dateStr: String, amount: Int): String {
            var formatDateString: String = dateStr
            try {

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val calendar = Calendar.getInstance()
                calendar.time = format.parse(dateStr)
                calendar.add(Calendar.DATE, amount)
                formatDateString = format.format(calendar.time)

            } catch (ex: ParseException) {
            }
            return formatDateString
        }

        /**
         * Adds hours using HOUR_OF_DAY, so 23:30:00 plus 1 rolls into 00:30:00 of the next day. A
         * string that cannot be parsed comes back unchanged.
         */
        fun addTime(timeStr: String, amount: Int): String {
            var formatDateString: String = timeStr
            try {

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val calendar = Calendar.getInstance()
                calendar.time = format.parse(timeStr)
                calendar.add(Calendar.HOUR_OF_DAY, amount)
                formatDateString = format.format(calendar.time)

            } catch (ex: ParseException) {
            }
            return formatDateString
        }

        /**
         * Adds minutes through Calendar, carrying into hours and days: 10:50:00 plus 15 gives
         * 11:05:00. A string that cannot be parsed comes back unchanged.
         */
        fun addMinute(timeStr: String, minute: Int): String {
            var formatDateString: String = timeStr
            try {

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val calendar = Calendar.getInstance()
                calendar.time = format.parse(timeStr)
                calendar.add(Calendar.MINUTE, minute)
                formatDateString = format.format(calendar.time)

            } catch (ex: ParseException) {
            }
            return formatDateString
        }

        /**
         * Compares only the day part. Both strings are cut to "yyyy-MM-dd" first, so two times on
         * the same day give 0.
         */
        fun compareDate(datetimeStr1: String, datetimeStr2: String): Int {
            var result = 0
            try {
                val formatDeadline = formatDate(datetimeStr1, "yyyy-MM-dd")
                val formatDate = formatDate(datetimeStr2, "yyyy-MM-dd")

                val format = SimpleDateFormat("yyyy-MM-dd", locale)
                val date1 = format.parse(formatDeadline)
                val date2 = format.parse(formatDate)
                // Date.compareTo gives a negative value, 0 or a positive value. A string that
                // cannot be parsed leaves formatDate's raw output, which then throws
                // ParseException here, so the result stays 0, the same as for equal dates.
                result = date1.compareTo(date2)


            } catch (ex: ParseException) {
            }
            return result
        }

        /**
         * Compares to the second. The formatDate calls use the same pattern, so valid input is
         * passed through as is, and a parse failure leaves the result at 0.
         */
        fun compareTime(datetimeStr1: String, datetimeStr2: String): Int {
            var result = 0
            try {
                val formatDeadline = formatDate(datetimeStr1, "yyyy-MM-dd HH:mm:ss")
                val formatDate = formatDate(datetimeStr2, "yyyy-MM-dd HH:mm:ss")

                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                val date1 = format.parse(formatDeadline)
                val date2 = format.parse(formatDate)
                result = date1.compareTo(date2)

            } catch (ex: ParseException) {
            }
            return result
        }

        // in second(s)
        @Throws(ParseException::class)
        fun subtractDateFromCurrentDate(datetimeStr1: String): Long {
            // The current time goes through getTodayDate and is parsed back, which drops
            // milliseconds, so both sides are whole seconds. A future datetimeStr1 gives a
            // positive count: one 90 seconds ahead gives 90. A string that cannot be parsed throws
            // ParseException to the caller.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            val date1 = format.parse(datetimeStr1)
            val date2 = format.parse(getTodayDate())
            val compareMS: Long = date1.time - date2.time
            return compareMS / 1000
        }

        fun getTime(unit: String) {
        }

        // Device
        fun getDeviceUUID(context: Context): String {
            // Reads the ANDROID_ID value from secure settings.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        /**
         * Collects only the direct children, in index order. Nested descendants inside child
         * ViewGroups are not included.
         */
        fun getAllChildrenView(v: ViewGroup): List<View> {
            val result = ArrayList<View>()
            val childCount = v.childCount
            for (i in 0 until childCount) {
                result.add(v.getChildAt(i))
            }
            return result
        }

        /**
         * Keeps only direct children that are instances of T, using the reified type check.
         */
        private inline fun <reified T : View> getAllChildrenView(v: ViewGroup, type: Class<T>): List<T> {
            val result = ArrayList<T>()
            val childCount = v.childCount
            for (i in 0 until childCount) {
                val childAt = v.getChildAt(i)
                if (childAt is T) {
                    result.add(childAt)
                }
            }
            return result
        }

        /**
         * Creates an instance through reflection, which needs an accessible no-argument
         * constructor. Any failure, such as an unknown class, a null name or no such constructor,
         * gives null.
         */
        fun getClassFromName(className: String?): Any? {
            return try {
                val c = Class.forName(className)
                c?.newInstance()
            } catch (e: Exception) {
                null
            }
        }

        //dp to px
        fun dpToPx(context: Context, dp: Float): Int {
            val displayMetrics = context.resources.displayMetrics
            // Multiplies by the density and truncates toward zero: 10dp at density 2.625 gives
            // 26.25, which becomes 26 px.
            return (dp * (displayMetrics?.density ?: 0f)).toInt()
        }

        //px to dp
        fun pxToDp(context: Context, px: Float): Float {
            val displayMetrics = context.resources.displayMetrics
            // Divides by the density without rounding, so a value converted by dpToPx may not come
            // back exactly.
            return if (displayMetrics != null) px / displayMetrics.density else 0f
        }

        fun isAppInstalled(context: Context, packageName: String): Boolean {
            try {
                // getPackageInfo throws NameNotFoundException when the package is not found, and
                // that case is the false result.
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        /**
         * Checks only this app's own process. It returns true just when that process is in the
         * list with foreground importance, and false if the process is missing from the list.
         */
        fun isAppRunning(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (info: ActivityManager.RunningAppProcessInfo in activityManager.runningAppProcesses) {
                if (info.processName == context.packageName) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
            }
            return false

        }

        /**
         * getDimension returns pixels for the current density, and toInt truncates the fraction.
         */
        fun getDimenSize(context: Context, resId: Int): Int = context.resources.getDimension(resId).toInt()

        /**
         * Rotates about the bitmap's center. For angles that are not multiples of 90, createBitmap
         * widens the bounds so the corners are kept. A degrees value of 0 returns the input object
         * untouched.
         */
        fun rotateImage(bitmap: Bitmap, degrees: Int): Bitmap {
            var bitmap = bitmap
            if (degrees != 0) {
                val m = Matrix()
                m.setRotate(degrees.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)
                try {
                    val converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                    // The original is recycled only when a new bitmap was made, so a caller must
                    // not use the passed bitmap after a successful rotation. If memory runs out,
                    // the original is returned unrotated.
                    if (bitmap != converted) {
                        bitmap.recycle()
                        bitmap = converted
                    }
                } catch (ex: OutOfMemoryError) {

                }

            }
            return bitmap
        }

        /**
         * Takes two passes: the first reads only the bounds, the second decodes with a sample size
         * taken from the longer side. A 4000x3000 image with a boundary of 1000 gives sampleSize
         * 4000/1000 = 4. A side of 3000 gives 3, which the decoder rounds down to the power of two
         * 2.
         */
        fun loadImageWithSampleSize(file: File, mImageSizeBoundary: Int): Bitmap {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            var sampleSize = 1
            val imageSize = Math.max(options.outWidth, options.outHeight)
            // Images at or under the boundary are decoded at full size with sampleSize 1.
            if (imageSize > mImageSizeBoundary) {
                sampleSize = imageSize / mImageSizeBoundary
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sampleSize
            options.inPurgeable = true
            options.inDither = false
            return BitmapFactory.decodeFile(file.absolutePath, options)
        }

        /**
         * Writes a PNG to the shared temp image path, truncating any earlier content. The quality
         * value of 100 has no effect for PNG, which is lossless.
         */
        fun saveBitmapToFile(bitmap: Bitmap, context: Context) {
            val file = getTempImageFile(context)
            try {
                FileOutputStream(file, false).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) // 비트맵객체를 파일로 저장하는 부분
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // Temp file
        fun getTempImageFile(context: Context, mediaType: String = "image"): File {
            // The folder sits under external storage at Android/data/<package>/temp and is created
            // if it is missing. The file names are fixed, so each save replaces the previous temp
            // file of that kind.
            val folder = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.packageName + "/temp/")

            if (!folder.exists()) {
                folder.mkdirs()
            }
            // Only the exact string "video" chooses the mp4 name. Any other mediaType, including
            // the default, gives the png name.
            if (mediaType == "video") {
                return File(folder, "tempVideo.mp4")
            } else {
                return File(folder, "tempimage.png")
            }
        }

        fun deleteTempImageFile(context: Context) {
            // Rebuilds the same folder path as getTempImageFile and removes only the image file.
            // The temp video is left in place.
            val folder = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.packageName + "/temp/")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file = File(folder, "tempimage.png")
            if (file.exists()) {
                // Passing a new Throwable makes the log entry include the stack trace of the
                // caller that asked for the delete.
                Log.d(TAG, "exist", Throwable())
                file.delete()
            }

        }

        fun copyUriToFile(context: Context, srcUri: Uri, target: File) {
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            var fcin: FileChannel? = null
            var fcout: FileChannel? = null
            try {
                // The cast requires the resolver to return a file-backed stream. Any other stream
                // type throws, the generic catch prints it, and nothing is copied.
                inputStream = context.getContentResolver().openInputStream(srcUri) as FileInputStream
                outputStream = FileOutputStream(target)
                fcin = inputStream.channel
                fcout = outputStream.channel
                val size = fcin.size()
                // Copies with a single channel transfer of the source's whole size, starting at
                // offset 0, into the target file, which is truncated first.
                fcin.transferTo(0, size, fcout)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    if (fcout != null) {
                        fcout.close()
                    }
                } catch (e: IOException) {
                }

                try {
                    if (fcin != null) {
                        fcin.close()
                    }
                } catch (e: IOException) {
                }

                try {
                    if (outputStream != null) {
                        outputStream.close()
                    }
                } catch (e: IOException) {
                }

                try {
                    if (inputStream != null) {
                        inputStream.close()
                    }
                } catch (e: IOException) {
                }

            }
        }

        fun showView(view: View, animDuration: Long = ANIM_DURATION) {
            // Starting from alpha 0 makes the fade run from fully transparent even if the view was
            // already visible. The view becomes VISIBLE only when the animation starts.
            view.alpha = 0f
            view.animate()
                    .setDuration(animDuration)
                    .alpha(1f)
                    .withStartAction { view.visibility = View.VISIBLE }
                    .start()
        }

        /**
         * The view fades to alpha 0 and is set to GONE only at the end, so the fade can be seen
         * and the layout space is freed afterward.
         */
        fun hideView(view: View, animDuration: Long = ANIM_DURATION) {
            view.animate()
                    .setDuration(animDuration)
                    .alpha(0f)
                    .withEndAction { view.visibility = View.GONE }
                    .start()
        }

        /**
         * A view counts as hidden when it is INVISIBLE or GONE, and either one fades in. Only
         * VISIBLE fades out.
         */
        fun toggleViewVisibility(view: View, animDuration: Long = ANIM_DURATION) {
            if (view.visibility == View.VISIBLE) {
                view.animate()
                        .setDuration(animDuration)
                        .alpha(0f)
                        .withEndAction { view.visibility = View.GONE }
                        .start()
            } else {
                view.alpha = 0f
                view.animate()
                        .setDuration(animDuration)
                        .alpha(1f)
                        .withStartAction { view.visibility = View.VISIBLE }
                        .start()
            }
        }

        /**
         * The direction is chosen from the first view alone, and every view in the list then
         * follows it, whatever its own state. An empty list throws when index 0 is read.
         */
        fun toggleViewVisibility(viewList: ArrayList<View>, animDuration: Long = ANIM_DURATION) {
            if (viewList[0].visibility == View.VISIBLE) {
                for (v in viewList) {
                    v.animate()
                            .setDuration(animDuration)
                            .alpha(0f)
                            .withEndAction { v.visibility = View.GONE }
                            .start()
                }
            } else {
                for (v in viewList) {
                    v.alpha = 0f
                    v.animate()
                            .setDuration(animDuration)
                            .alpha(1f)
                            .withStartAction { v.visibility = View.VISIBLE }
                            .start()
                }
            }
        }

        @Throws(UnsupportedEncodingException::class)
        fun encodeUrlParams(params: Map<String, String>, enc: String = "UTF-8"): ByteArray {
            val encodedParams = StringBuilder("")
            for ((key, value) in params.entries) {
                encodedParams.append(key)
                encodedParams.append("=")
                encodedParams.append(URLEncoder.encode(value, enc))
                encodedParams.append("&")
            }
            return encodedParams.toString().toByteArray()
        }

        fun showKeyboard(context: Context, et: EditText) {
            // Requesting focus first matters, because showSoftInput acts on the view that has
            // focus.
            et.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et, 0)
        }

        fun hideKeyboard(context: Context, et: EditText) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the EditText's window token, so the view must be attached to a window for the
            // hide to take effect.
            imm.hideSoftInputFromWindow(et.windowToken, 0)
        }

        fun getBooleanFromVisibility(visible: Int): Boolean {
            return visible == View.VISIBLE
        }

        /**
         * visible maps to VISIBLE. Otherwise option picks GONE when true, the default, and
         * INVISIBLE when false.
         */
        fun getVisibilityFromBoolean(visible: Boolean, option: Boolean = true): Int {
            if (visible) {
                return View.VISIBLE
            } else {
                if (option) {
                    return View.GONE
                } else {
                    return View.INVISIBLE
                }
            }
        }

        fun scaleCenterCrop(source: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
            val sourceWidth = source.getWidth()
            val sourceHeight = source.getHeight()

            // Compute the scaling factors to fit the new height and width, respectively.
            // To cover the final image, the final scaling will be the bigger
            // of these two.
            val xScale = newWidth.toFloat() / sourceWidth
            val yScale = newHeight.toFloat() / sourceHeight
            // With a 200x100 source and a 100x100 target, xScale is 0.5 and yScale is 1. The scale
            // is 1, so the image stays 200x100, left becomes -50 and 50 px are cut from each side.
            val scale = Math.max(xScale, yScale)

            // Now get the size of the source bitmap when scaled
            val scaledWidth = scale * sourceWidth
            val scaledHeight = scale * sourceHeight

            // Let's find out the upper left coordinates if the scaled bitmap
            // should be centered in the new size give by the parameters
            val left = (newWidth.toFloat() - scaledWidth) / 2
            val top = (newHeight.toFloat() - scaledHeight) / 2

            // The target rectangle for the new, scaled version of the source
            // bitmap will now
            // be
            val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)

            // Finally, we create a new bitmap of the specified size and draw our
            // new,
            // scaled bitmap onto it.
            val dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig())
            val canvas = Canvas(dest)
            // Passing null as the source rect draws the whole source stretched into targetRect.
            // The parts outside dest's bounds are clipped.
            canvas.drawBitmap(source, null, targetRect, null)

            return dest
        }

        fun convertCurrency(number: Int): String {
            // Groups digits in threes with no decimals: 1234567 gives "1,234,567" and -1500 gives
            // "-1,500". The separator character comes from the default locale.
            val format = DecimalFormat("#,###")
            return format.format(number)

        }

        /**
         * Fills the string resource with the two values first, then parses the result as HTML,
         * using the mode-taking overload from API 24 on.
         */
        fun convertHtmlStr(context: Context, stringId: Int, value1: Any, value2: Any): Spanned {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(context.getString(stringId, value1, value2), Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                return Html.fromHtml(context.getString(stringId, value1, value2))
            }
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersionName(context: Context): String {
            // Throws NameNotFoundException if the app's own package cannot be resolved. Callers
            // must handle the declared exception.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }

        fun getVersionCode(context: Context): Long {
            // From API 28 on, longVersionCode combines the major part with versionCode. Earlier
            // releases only have the int versionCode, which is widened to Long.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
            }
        }

        fun checkIsNewestVersion(localVersion: String, targetVersion: String): Boolean {
            // Only the first two dot-separated parts are compared: "1.10" vs "1.9" gives true
            // because 10 >= 9 numerically, and a third part such as the 3 of "1.2.3" is left out.
            // Equal versions count as newest.
            val localVersionUpper = Integer.parseInt(localVersion.substringBefore("."))
            val latestVersionUpper = Integer.parseInt(targetVersion.substringBefore("."))
            // When there is no dot, substringAfter returns the whole string, so "3" is read as
            // major 3 and minor 3. Any non-numeric part makes parseInt throw
            // NumberFormatException.
            val localVersionBottom = Integer.parseInt(localVersion.substringAfter(".").substringBefore("."))
            val latestVersionBottom = Integer.parseInt(targetVersion.substringAfter(".").substringBefore("."))
            return localVersionUpper > latestVersionUpper || (localVersionUpper >= latestVersionUpper && localVersionBottom >= latestVersionBottom)
        }

        fun getThumbnailFromVideo(filePath: String): Bitmap? {
            // MINI_KIND asks for the small thumbnail size, and null comes back when no frame can
            // be extracted from the file.
            return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND)
        }

        /**
         * Resolves the string resource, then shows it for the short toast duration.
         */
        fun toastMsg(context: Context, messageRes: Int) {
            Toast.makeText(context, context.getString(messageRes), Toast.LENGTH_SHORT).show()
        }

        fun toastMsg(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        // For video caching
        fun setProxy(context: Context): HttpProxyCacheServer {
            return HttpProxyCacheServer.Builder(context)
                    .maxCacheFilesCount(30)
                    .cacheDirectory(File(context.cacheDir, "media"))
                    .build()
        }

    }

}
