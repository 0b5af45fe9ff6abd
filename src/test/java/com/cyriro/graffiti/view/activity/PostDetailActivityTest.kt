/*
 * Robolectric checks of the post detail screen, reached the way a user reaches it: a simulated tap
 * on the feed's first card. PostDetailActivity is then built from the intent MainActivity started.
 * Through that screen the checks add and delete a comment while watching the card's comment count,
 * delete an own post, report and block from the popup menu and the confirmation sheet, and show a
 * toast for a post removed before it opens. main must be launched before open() runs, and open()
 * leaves in shown the controller that a later recreate() needs.
 */
package com.cyriro.graffiti.view.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import com.cyriro.graffiti.view.widget.BottomAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PostDetailActivityTest {
    private lateinit var main: MainActivity
    private lateinit var shown: ActivityController<PostDetailActivity>

    /**
     * Runs everything the main looper has due within the next second, so sheets added by fragment
     * transactions and short delays exist before they are looked up.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    /**
     * Reads the adapter's list anew on each call, because a reload replaces the adapter and a kept
     * reference would go stale.
     */
    private fun feed() = main.feedAdapter!!.mList

    /** A tap on the feed's first card; the post it opens, once its detail has arrived (or it has closed). */
    private fun open(): PostDetailActivity {
        // Needs the list already laid out with at least one card, or the !! throws.
        val card = main.rvFeedList.findViewHolderForAdapterPosition(0)!!.itemView
        val t = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The down and the up share the same down time and point, 80 ms apart, so the card's touch
        // handling treats them as one click.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10f, 10f, 0))
        settle()
        // nextStartedActivity also removes the intent, so the next open() sees only the intent its
        // own tap starts.
        shown = Robolectric.buildActivity(PostDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val detail = shown.get()
        // The wait ends either way: the adapter is set once the detail has loaded, and the screen
        // finishes instead when the post is gone.
        Device.idleUntil { detail.rvComment.adapter != null || detail.isFinishing }
        return detail
    }

    private fun confirm(activity: PostDetailActivity, pick: ((BottomAlertDialog) -> Unit) = {}) {
        settle()
        // The cast throws if no sheet with this tag is showing.
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottomSheet") as BottomAlertDialog
        // pick runs before OK, so a report reason can be chosen; the empty default is enough for
        // deleting and blocking.
        pick(sheet)
        sheet.btnOk.performClick()
    }

    private fun menu(detail: PostDetailActivity, item: Int) {
        detail.ibReport.performClick()
        // The menu item is looked up in the popup window that ibReport opened last.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun aTappedCardOpensThePostWhereACommentIsWrittenAndDeleted() {
        Users.signIn("01070000004")
        main = Device.launch()
        val post = feed()[0]
        val detail = open()
        assertEquals(post.nickname, detail.tvWriterNickname.text.toString())
        val comments = detail.rvComment.adapter!!.itemCount
        // The comment list has one row for each comment the card counted.
        assertEquals(post.comment_count, comments)

        // Write a comment: it shows under the post, and the card counts it.
        detail.etComment.setText("저도 가볼게요")
        detail.btnComment.performClick()
        // idleUntil reports whether the condition came true, which is why its result is asserted.
        assertTrue(Device.idleUntil { detail.rvComment.adapter!!.itemCount == comments + 1 })
        settle()
        // The new comment is appended at the end: with 3 comments it sits at position 3.
        val row = detail.rvComment.findViewHolderForAdapterPosition(comments)!!.itemView
        assertTrue(Device.texts(row).contains("저도 가볼게요"))
        // The count of the first card in main's list changes without any reload.
        assertEquals(comments + 1, feed()[0].comment_count)

        // Delete it (own comment) after the confirmation.
        row.findViewById<View>(R.id.ib_delete).performClick()
        confirm(detail)
        assertTrue(Device.idleUntil { detail.rvComment.adapter!!.itemCount == comments })
        assertEquals(comments, feed()[0].comment_count)
    }

    @Test
    fun thePostsMenuDeletesAnOwnPostReportsAndBlocksOthers() {
        Users.signIn("01070000005")
        val mine = Users.post("상세에서 지울 글")
        main = Device.launch()

        var detail = open()
        // On an own post ibReport opens the delete sheet directly, with no popup menu in between,
        // unlike menu().
        detail.ibReport.performClick()
        confirm(detail)
        // Both must hold: the detail screen closes, and main's feed has dropped the post.
        assertTrue(Device.idleUntil { detail.isFinishing && feed().none { it.post_idx == mine.post_idx } })
        settle()

        val reported = feed()[0]
        detail = open()
        // Turned while the report sheet shows, the screen comes back without it.
        menu(detail, R.id.tv_menu_post_report)
        settle()
        // recreate() returns the controller with a new activity instance, so detail is reassigned;
        // the old instance is no longer used.
        detail = shown.recreate().get()
        settle()
        assertNull(detail.supportFragmentManager.findFragmentByTag("bottomSheet"))
        menu(detail, R.id.tv_menu_post_report)
        // A report needs a reason, so one is picked before OK.
        confirm(detail) { it.tvReportType1.performClick() }
        assertTrue(Device.idleUntil { detail.isFinishing && feed().none { it.post_idx == reported.post_idx } })
        assertEquals(main.getString(R.string.feed_toast_message_report), ShadowToast.getTextOfLatestToast())
        settle()

        val writer = feed()[0].post_user_idx
        // Blocking reloads the feed, which shows up as a new adapter object.
        val old = main.feedAdapter
        detail = open()
        menu(detail, R.id.tv_menu_post_block)
        confirm(detail)
        assertTrue(Device.idleUntil { detail.isFinishing && main.feedAdapter !== old })
        assertTrue(feed().none { it.post_user_idx == writer })
    }

    @Test
    fun aPostGoneMeanwhileGetsItsMessage() {
        val writer = Users.signIn("01070000006").user_info.user_idx
        val gone = Users.post("곧 사라질 글")
        // A second user signs in, so the post shown is not their own.
        Users.signIn("01070000007")
        main = Device.launch()
        assertEquals(gone.post_idx, feed()[0].post_idx)
        // The post is deleted only after the feed has loaded, so its card is still there to tap.
        Users.delete(writer, gone.post_idx)

        val detail = open()
        // open() returned because the screen finished; no comment adapter was ever set.
        assertTrue(detail.isFinishing)
        assertEquals(main.getString(R.string.post_detail_toast_message_deleted), ShadowToast.getTextOfLatestToast())
    }
}
