/*
 * Exercises the notification dialog opened from the main screen, and NotificationAdapter on its
 * own. The first two tests sign users in through Users and let other accounts act on the user's
 * post. They then read the dialog's paged list, sticky day headers, pull-to-refresh, empty state,
 * and its closing after the same number signs in on another phone. The third test builds a
 * PagedList by hand with inline executors, so rows bind synchronously and no server is needed.
 */
package com.cyriro.graffiti.view.widget

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import android.widget.TextView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import com.cyriro.graffiti.model.Notification
import com.cyriro.graffiti.view.activity.PostDetailActivity
import com.cyriro.graffiti.view.adapter.NotificationAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationDialogTest {
    // A shown NotificationDialog stays subscribed to the app's event bus, which outlives the test.

    @Test
    fun othersReactionsAndCommentsAreListedByDayPagedRefreshedAndOpenThePost() {
        Device.serve()
        Users.signIn("01011112222")
        val main = Device.launch()
        // The first feed post written by the signed-in user. All the reactions and comments below
        // target it, and the detail screen must later open with this idx.
        val mine = main.feedAdapter!!.mList.first { it.post_user_idx == App.user.user_idx }.post_idx
        val others = listOf("01090000011", "01090000012").map { Users.other(it, "phone-$it").also { o -> Users.call("updateNickname", o) } }
        // Two accounts each call updateReaction with types 1 to 6, and one also comments, so 13
        // calls come before the dialog opens. The first page must then hold exactly 10 rows,
        // newest first: the comment as row 0 and a reaction as row 1.
        others.forEach { o -> (1..6).forEach { Users.call("updateReaction", o + mapOf("post_idx" to mine, "reaction_type" to "$it")) } }
        Users.call("saveComment", others[0] + mapOf("post_idx" to mine, "text" to "사진 잘 봤어요"))

        main.ibNotification.performClick()
        val dialog = main.notiDialog
        assertTrue(Device.idleUntil { dialog.isShowing })
        val list = dialog.rvNotification
        val adapter = list.adapter as NotificationAdapter
        // Also waits for at least two laid-out children, because rows are read through getChildAt.
        assertTrue(Device.idleUntil { adapter.itemCount == 10 && list.childCount > 1 })
        assertEquals(View.GONE, main.ivNotificationBadge.visibility)
        assertTrue(Device.texts(list.getChildAt(0))[0].endsWith("님이 댓글을 남겼어요: 사진 잘 봤어요"))
        assertTrue(Device.texts(list.getChildAt(1))[0].endsWith("반응을 남겼어요 " + String(Character.toChars(0x1F525))))
        // One day, one sticky header, its text the server's group_date.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(9))
        val headers = list.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        assertEquals("오늘", (headers.getHeaderView(list, 0) as TextView).text.toString())

        // Scrolling to the end loads the next page after the last idx.
        list.scrollToPosition(9)
        // Scrolling to row 9 must load a further page. The idx list must stay strictly descending
        // with no repeats, so the next page starts after the last idx and no row is loaded twice.
        assertTrue(Device.idleUntil { adapter.itemCount > 10 })
        val idx = adapter.currentList!!.map { it.idx.toInt() }
        assertEquals(idx.sortedDescending().distinct(), idx)

        // A pull reloads from the newest.
        Users.call("saveComment", others[1] + mapOf("post_idx" to mine, "text" to "저도 가볼게요"))
        Device.pull(dialog.swipeNotification)
        assertTrue(Device.idleUntil { list.getChildAt(0)?.let { Device.texts(it)[0].endsWith("저도 가볼게요") } == true })

        list.getChildAt(0).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, detail.component?.className)
        assertEquals(mine, detail.getStringExtra("post_idx"))
    }

    @Test
    fun withoutNotificationsTheDialogSaysSoAndASignInElsewhereClosesIt() {
        Device.serve()
        Users.signIn("01090000031")
        val main = Device.launch()
        main.ibNotification.performClick()
        val dialog = main.notiDialog
        assertTrue(Device.idleUntil { dialog.isShowing && dialog.groupNoResult.visibility == View.VISIBLE })
        assertEquals(View.GONE, dialog.rvNotification.visibility)
        assertTrue(Device.texts(dialog.window!!.decorView).contains(main.getString(R.string.notification_no_result)))

        // The same number signs in from another phone. After this, the pull must close the dialog,
        // and the latest dialog must show the another-device-login message.
        Users.signIn("01090000031", "another-phone")
        Device.pull(dialog.swipeNotification)
        assertTrue(Device.idleUntil { !dialog.isShowing })
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.common_another_device_login)))
    }

    @Test
    fun aRowWithALinkOpensItOneWithoutDoesNothingAndAnotherDayHasAnotherHeader() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val link = System.getProperty("graffiti.server", "http://127.0.0.1") + "/notice/1"
        fun notice(url: String, date: String) = Notification("1", "새 소식이 있어요", "4", date, "", "", "", url, null, null, null)
        val items = listOf(notice(link, "2026-12-12 09:00:00"), notice("", "2026-12-11 23:59:00"))
        val adapter = NotificationAdapter(activity)
        // Both executors run tasks on the calling thread, so build() loads the two items before
        // submitList returns. loadRange returns nothing, so the list never grows past them.
        adapter.submitList(PagedList.Builder(object : PositionalDataSource<Notification>() {
            override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Notification>) = callback.onResult(items, 0, items.size)
            override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Notification>) = callback.onResult(emptyList())
        }, 10).setNotifyExecutor { it.run() }.setFetchExecutor { it.run() }.build())
        // Each holder is created against a bare FrameLayout with view type 0 and bound at once,
        // since no RecyclerView lays the rows out.
        val rows = items.indices.map { adapter.onCreateViewHolder(FrameLayout(activity), 0).apply { adapter.onBindViewHolder(this, it) } }

        rows[0].itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
        // The row with an empty url gets no click listener at all. The two rows dated on different
        // days get different header ids.
        assertFalse(rows[1].itemView.hasOnClickListeners())
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1))
    }
}
