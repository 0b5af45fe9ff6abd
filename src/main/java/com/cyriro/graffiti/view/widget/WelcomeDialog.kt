/*
 * Shows a full-screen, transparent-backed welcome dialog with an icon chosen by the user's gender
 * and their formatted nickname. From onCreate it schedules timed steps on a Handler: two one-shot
 * frame animations start 80 ms apart, both are cleared at 1100 ms, and at 3000 ms a preference is
 * saved and the dialog dismisses itself.
 */
package com.cyriro.graffiti.view.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R

class WelcomeDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    lateinit var ivAnim : ImageView
    lateinit var ivAnim2 : ImageView
    lateinit var ivIcon : ImageView
    lateinit var tvNickname : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_welcome)

        ivAnim = findViewById(R.id.iv_anim)
        ivAnim2 = findViewById(R.id.iv_anim2)
        ivIcon = findViewById(R.id.iv_icon)
        tvNickname = findViewById(R.id.tv_nickname)

        window?.attributes?.windowAnimations = R.style.WelcomeDialogAnimStyle
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A gender of "M" or "F" picks a matching image; any other value uses the neutral image.
        val iconRes = when(App.user.gender) {
            "M" -> R.drawable.img_welcome_male
            "F" -> R.drawable.img_welcome_female
            else -> R.drawable.img_welcome_none
        }
        ivIcon.setImageResource(iconRes)
        tvNickname.text =
                String.format(context.getString(R.string.dialog_welcome_nickname_format), App.user.nickname)

        // One-shot animations play once and stop on their last frame instead of looping.
        var anim = AnimationDrawable().apply {
            isOneShot = true
        }
        var anim2 = AnimationDrawable().apply {
            isOneShot = true
        }
        // Frames are looked up by name; a missing frame falls back to the first one
        for(i in 1..7) {
            // Seven frames at 80 ms each make every animation last 560 ms.
            anim.addFrame(context.getDrawable(context.resources.getIdentifier(String.format("img_welcome_dialog_anim_%02d", i), "drawable", context.packageName)) ?: context.getDrawable(R.drawable.img_welcome_dialog_anim_01), 80)
            anim2.addFrame(context.getDrawable(context.resources.getIdentifier(String.format("img_welcome_dialog_anim_%02d", i), "drawable", context.packageName)) ?: context.getDrawable(R.drawable.img_welcome_dialog_anim_01), 80)
        }

        Handler().postDelayed({
            ivAnim.background = anim
            anim.start()
        }, 300)

        // The second animation starts 80 ms after the first, one frame's length later.
        Handler().postDelayed({
            ivAnim2.background = anim2
            anim2.start()
        }, 380)

        // The second animation ends at 380 + 560 = 940 ms, so its final frame stays visible for
        // 160 ms before both backgrounds are removed.
        Handler().postDelayed({
            ivAnim.background = null
            ivAnim2.background = null
        }, 380 + 720)

        Handler().postDelayed({
            App.app.saveData("PREF_SIGN_UP", "N")
            dismiss()
        }, 3000)
    }
}
