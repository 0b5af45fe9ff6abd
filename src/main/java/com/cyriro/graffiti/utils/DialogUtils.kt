/*
 * Builds and immediately shows modal dialogs: a two-button confirm, a one-button alert, and a
 * tappable list chooser. Confirm and alert dialogs get their theme and non-cancelable setting from
 * createDialogBuilder. Their button handlers run the caller's optional callback and then dismiss.
 * Window flags are set before show(), and the message text is restyled after it. Each has a String
 * overload and a resource-id overload that resolves ids through Context.getString first. No state
 * is kept between calls, so every call builds a fresh dialog.
 */
package com.cyriro.graffiti.utils

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyriro.graffiti.R

/**
 * Holds no instance state; every entry point lives in the companion object, so callers use
 * DialogUtils.setAlertDialog(...) directly.
 */
class DialogUtils {
    companion object {
        /**
         * Non-cancelable means back presses and outside touches do not close the dialog, so the
         * buttons are the only way out. A title is set only when non-empty, and a message only
         * when non-null.
         */
        private fun createDialogBuilder(
            context: Context,
            title: String,
            message: String?
        ): AlertDialog.Builder {
            val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            if (title.isNotEmpty()) builder.setTitle(title)
            if (message != null) builder.setMessage(message)
            builder.setCancelable(false)
            return builder
        }

        fun setConfirmDialog(
            context: Context, title: String, message: String,
            positiveButtonText: String, positiveBody: (() -> Unit)?,
            negativeButtonText: String, negativeBody: (() -> Unit)?
        ) {

            val builder = createDialogBuilder(context, title, message)

            // The callback runs before dismiss(), so it executes while the dialog is still on
            // screen. A null callback makes the button only close the dialog.
            builder.setPositiveButton(positiveButtonText) { di, _ ->
                positiveBody?.invoke()
                di.dismiss()
            }
            builder.setNegativeButton(negativeButtonText) { di, _ ->
                negativeBody?.invoke()
                di.dismiss()
            }

            // 포커스 없이 띄워 전체 화면 UI 플래그가 유지되게 한 뒤, 표시 후 포커스를 되돌린다.
            val dialog = builder.create()
            val window = dialog.window
            if (window != null) {
                // Passing the same flag as both value and mask sets only FLAG_NOT_FOCUSABLE and
                // leaves other window flags untouched. This must happen before show(), because the
                // window is attached then.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )

                // KEEP_SCREEN_ON holds the display awake only while this dialog window is visible.
                // ALT_FOCUSABLE_IM alters how the window relates to the input method given the
                // focus flag above, and it remains after NOT_FOCUSABLE is cleared.
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
                val decorView = window.decorView
                // The decor view gets the same immersive flags as a full-screen host: bars hidden,
                // layout drawn behind them, and a swipe reveals the bars only temporarily because
                // of IMMERSIVE_STICKY.
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
            // apply returns the same dialog after showing it. The message view is looked up only
            // after show(), once the dialog layout exists. The safe call skips styling if no view
            // with android.R.id.message is found.
            val alertDialog = dialog.apply { show() }
            val tv: TextView? = alertDialog.findViewById(android.R.id.message)
            tv?.setTextAppearance(R.style.TxtDialogMessageText)
            val newWin = alertDialog.window
            // Clearing the flag on the already-shown window restores normal focus, so the buttons
            // can receive key and focus input again.
            newWin?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        /**
         * Same flow as the String overload, but all four texts come from resource ids. getString
         * throws for an id that does not exist, before any dialog is built.
         */
        fun setConfirmDialog(
            context: Context, titleRes: Int, messageRes: Int,
            positiveButtonTextRes: Int, positiveBody: (() -> Unit)?,
            negativeButtonTextRes: Int, negativeBody: (() -> Unit)?
        ) {
            val titleStr = context.getString(titleRes)
            val msgStr = context.getString(messageRes)
            val positiveBtnTxt = context.getString(positiveButtonTextRes)
            val negativeBtnTxt = context.getString(negativeButtonTextRes)

            val builder = createDialogBuilder(context, titleStr, msgStr)

            builder.setPositiveButton(positiveBtnTxt) { di, _ ->
                positiveBody?.invoke()
                di.dismiss()
            }
            builder.setNegativeButton(negativeBtnTxt) { di, _ ->
                negativeBody?.invoke()
                di.dismiss()
            }

            // This window setup is repeated verbatim in all four themed methods, so a change to
            // the flags or styling has to be made in each copy.
            val dialog = builder.create()
            val window = dialog.window
            if (window != null) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )

                window.addFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }

            val alertDialog = dialog.apply { show() }
            val tv: TextView? = alertDialog.findViewById(android.R.id.message)
            tv?.setTextAppearance(R.style.TxtDialogMessageText)
            val newWin = alertDialog.window
            newWin?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        /**
         * One-button variant whose button label is always the common_ok string resource. The
         * callback runs on that tap, and since the dialog is non-cancelable it is the only exit.
         */
        fun setAlertDialog(context: Context, title: String, message: String, listenerBody: (() -> Unit)?) {
            val builder = createDialogBuilder(context, title, message)

            builder.setPositiveButton(context.getString(R.string.common_ok)) { di, _ ->
                listenerBody?.invoke()
                di.dismiss()
            }

            val dialog = builder.create()
            val window = dialog.window
            if (window != null) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )

                window.addFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }

            val alertDialog = dialog.apply { show() }
            val tv: TextView? = alertDialog.findViewById(android.R.id.message)
            tv?.setTextAppearance(R.style.TxtDialogMessageText)
            val newWin = alertDialog.window
            newWin?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        /**
         * Resource-id version of the alert. Title and message are resolved first, then the same
         * builder, flag and styling steps follow.
         */
        fun setAlertDialog(context: Context, titleRes: Int, messageRes: Int, listenerBody: (() -> Unit)?) {
            val titleStr = context.getString(titleRes)
            val msgStr = context.getString(messageRes)

            val builder = createDialogBuilder(context, titleStr, msgStr)

            builder.setPositiveButton(context.getString(R.string.common_ok)) { di, _ ->
                listenerBody?.invoke()
                di.dismiss()
            }

            val dialog = builder.create()
            val window = dialog.window
            if (window != null) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )

                window.addFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }

            val alertDialog = dialog.apply { show() }
            val tv: TextView? = alertDialog.findViewById(android.R.id.message)
            tv?.setTextAppearance(R.style.TxtDialogMessageText)
            val newWin = alertDialog.window
            newWin?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        /**
         * Unlike the other dialogs, this one uses the default theme, stays cancelable and sets no
         * window flags. Back or an outside touch closes it without calling the listener.
         */
        fun setChooseDialog(context: Context, adapter: ArrayAdapter<String>, listenerBody: ((Int) -> Unit)?) {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            // which is the zero-based adapter position, so tapping the third row passes 2. The
            // listener runs before dismissal.
            builder.setAdapter(adapter) { di, which ->
                listenerBody?.invoke(which)
                di.dismiss()
            }
            builder.create()
            builder.show()
        }
    }
}
