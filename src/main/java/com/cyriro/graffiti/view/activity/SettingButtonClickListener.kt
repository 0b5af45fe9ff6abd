package com.cyriro.graffiti.view.activity

import android.view.View

/**
 * 설정 버튼을 클릭하였을 때 수행되는 이벤트를 재정의
 * @param activity 설정 페이지로 이동할 대상이 되는 {@link MainActivity}
 */
internal class SettingButtonClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Unlike the other buttons, this one checks only user state, with no authentication step.
        activity.checkUserState {
            activity.startActivitySlide(SettingMainActivity::class.java)
        }
    }
}
