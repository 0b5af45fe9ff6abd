/*
 * A confirm dialog with cancel and login buttons, where each click runs the caller's callback and
 * then dismisses. negativeBody is optional; when it is null, cancel only dismisses. Because the
 * callback runs before dismiss, it still sees the dialog showing.
 */
package com.cyriro.graffiti.view.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import com.cyriro.graffiti.R

class LoginConfirmDialog(context: Context, val positiveBody : () -> Unit, val negativeBody : (() -> Unit)? = null) : Dialog(context) {
    lateinit var btnCancel : Button
    lateinit var btnLogin : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_confirm)
        btnCancel = findViewById(R.id.btn_cancel)
        btnLogin = findViewById(R.id.btn_login)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        btnCancel.setOnClickListener {
            negativeBody?.invoke()
            dismiss()
        }

        btnLogin.setOnClickListener {
            positiveBody()
            dismiss()
        }
    }
}
