package com.cyriro.graffiti.view.activity

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var main: MainActivity

    private fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A finger pulls the list down by [dy] px. */
    private fun pull(view: View, dy: Int) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        // The pull is ten moves of dy/10, 16 ms apart, then an up at full dy; dy 600 moves 60 px
        // per step.
        for (i in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10f + dy * i / 10, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10f + dy, 0))
        // The spinner's move into place is a view animation, which ends on a drawn frame; with no display, end it here.
        val spinner = (0 until (view as ViewGroup).childCount).map { view.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        // View.onAnimationEnd is protected, so it is invoked by reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test
    fun feedShowsCardsOfEveryKindPagesRefreshesAndOpensTheMap() {
        val login = Users.signIn("01011112222")
        val video = Users.post("영상", "clip.mp4")
        main = Device.launch()
        val adapter = main.feedAdapter!!

        // Cards: the video on top, then the start data's text posts, each with its writer, time, distance, tag and counts.
        assertEquals(video.post_idx, adapter.mList[0].post_idx)
        val holder = adapter.createViewHolder(main.rvFeedList, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.vv_ak_video).visibility)
        val lawn = adapter.mList.indexOfFirst { it.text.startsWith("점심 먹고") }
        adapter.bindViewHolder(holder, lawn)
        val p = adapter.mList[lawn]
        // The texts appear in view order: time, distance, text, tag, writer, comments, then
        // reaction counts 0, 1, 2, 4 and 5.
        assertEquals(listOf(p.pretty_time, "100m", p.text, "서울광장", "푸른고래", "${p.comment_count}") + listOf(0, 1, 2, 4, 5).map { "${p.reaction[it].count}" },
            Device.texts(holder.itemView))
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.iv_photo).visibility)
        // The gradient's start and end colours are compared as ARGB ints.
        assertEquals(listOf(-1177223, -38400), (holder.itemView.findViewById<View>(R.id.cl_feed_container).background as GradientDrawable).colors!!.toList())

        // The stored user was logged in at start, and the badge follows the answer (others' reactions and comments wait).
        assertEquals(if (login.new_notification == "Y") View.VISIBLE else View.GONE, main.ivNotificationBadge.visibility)

        // The street address from geocoding; a tap on it opens the map panel.
        assertEquals("중구 세종대로 110", main.tvLocation.text.toString())
        main.tvLocation.performClick()
        settle()
        assertEquals(View.VISIBLE, main.clMapContainer.visibility)
        main.onBackPressed()
        settle()

        // Pull to refresh brings a photo posted meanwhile.
        val photo = Users.post("사진", "photo.png")
        pull(main.swipeFeed, 600)
        // A refresh installs a new adapter, so a change of identity marks that it has finished.
        assertTrue(Device.idleUntil { main.feedAdapter !== adapter })
        assertEquals(photo.post_idx, main.feedAdapter!!.mList[0].post_idx)
        main.feedAdapter!!.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.iv_photo).visibility)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.vv_ak_video).visibility)

        // Scrolling to the end of the first page asks for the posts after its last one.
        val first = main.feedAdapter!!.mList.map { it.post_idx }
        main.rvFeedList.smoothScrollToPosition(first.size - 1)
        // Settling inside the wait lets the smooth scroll advance in 100 ms steps.
        assertTrue(Device.idleUntil { settle(100); main.feedAdapter!!.itemCount > first.size })
        val next = main.feedAdapter!!.mList.drop(first.size).map { it.post_idx.toInt() }
        // The next page holds only older posts, with indexes below the first page's last.
        assertTrue(next.all { it < first.last().toInt() })
    }

    @Test
    fun theRadiusFollowsTheSettingsSwitch() {
        main = Device.launch()
        assertTrue(main.feedAdapter!!.mList.none { it.text.startsWith("해운대") })

        // 2 km until the switch in the settings is on; then, on the next pull, 500 km: the Busan post shows beside Seoul's.
        main.ibSettings.performClick()
        assertTrue(Device.idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val settings = Robolectric.buildActivity(SettingMainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.v_location_radius_area).performClick()
        // Destroying the settings activity removes it from the event bus before the pull.
        Users.close(settings)
        val old = main.feedAdapter
        pull(main.swipeFeed, 600)
        assertTrue(Device.idleUntil { main.feedAdapter !== old })
        assertTrue(main.feedAdapter!!.mList.any { it.text.startsWith("해운대") })
    }

    @Test
    fun aLoginFromAnotherDeviceShowsTheDialogAndResetsLocalData() {
        Users.signIn("01080808080")
        // After the second sign-in on another UUID, the user stored on this device no longer
        // matches the server's latest login.
        Users.signIn("01080808080", uuid = "another-device")
        main = Device.launch()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.common_another_device_login), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // An index of "-1" is the signed-out user, both in memory and in prefs.
        assertEquals("-1", App.user.user_idx)
        assertEquals("-1", App.app.loadData("PREF_USER_IDX"))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
