package com.cyriro.graffiti.view.activity

import android.view.View

/**
 * 알림 버튼을 클릭되었을 때 수행되는 이벤트를 재정의
 * @param activity 유저의 상태를 검사하고 알림 다이얼로그 팝업을 띄워야 할 대상이 되는 {@link MainActivity}
 */
internal class NotificationButtonClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Authentication is checked first, then user state; the badge is hidden only once both
        // pass.
        activity.checkAuthentication {
            activity.checkUserState {
                if (!activity.notiDialog.isShowing)
                    activity.notiDialog.show()

                activity.ivNotificationBadge.visibility = View.GONE
            }
        }
    }
}
