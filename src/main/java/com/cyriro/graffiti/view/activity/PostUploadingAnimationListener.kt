package com.cyriro.graffiti.view.activity

import android.animation.Animator
import android.os.Handler
import android.view.View

/**
 * 새 글이 저장될 때 출력되는 애니메이션을 재정의
 * @param activity 새 글이 업로드되는 애니메이션을 제어할 대상이 되는 {@link MainActivity}
 * @param isShowing 애니메이션이 화면에 나타나는지 감추어지는지에 대한 여부
 */
class PostUploadingAnimationListener(private val activity: MainActivity, private val isShowing: Boolean) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        // The 50 ms delay shows the bar just after a showing animation begins; the other
        // callbacks are left empty.
        if (isShowing) Handler().postDelayed({ activity.llPostUploading.visibility = View.VISIBLE }, 50)
    }
}
