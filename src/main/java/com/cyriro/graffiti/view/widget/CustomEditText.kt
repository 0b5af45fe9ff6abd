package com.cyriro.graffiti.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * While the keyboard is up the IME takes the back key before any key listener sees it, so the
 * key is handed to the listener here first (once, on release).
 */
class CustomEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var backKeyListener: OnKeyListener? = null

    override fun setOnKeyListener(l: OnKeyListener?) {
        super.setOnKeyListener(l)
        // The listener is also kept here so onKeyPreIme can reach it; passing null clears it, and
        // back then goes to the default handling.
        backKeyListener = l
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is handed on, so the listener sees one back press rather than a down and
        // an up; if the listener returns false, the key goes on to the IME as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            && backKeyListener?.onKey(this, keyCode, event) == true) {
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
