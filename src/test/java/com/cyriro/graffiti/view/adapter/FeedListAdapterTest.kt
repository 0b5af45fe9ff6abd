/*
 * Robolectric checks of the feed cards' controls. A signed-in user toggles a reaction, seen first
 * on the card and then from the server after a reload, while a signed-out user gets a login prompt
 * instead. The card menu deletes an own post, reports or blocks another's post, and a card left
 * after a report still reacts on its own post. A second report of the same post gets a different
 * message. menu() works on card 0 through the popup and the sheet tagged "bottomSheet", and
 * reload() posts FeedRefreshEvent and treats a new adapter object as the sign that the feed has
 * reloaded.
 */
package com.cyriro.graffiti.view.adapter

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import com.cyriro.graffiti.event.FeedRefreshEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.view.activity.MainActivity
import com.cyriro.graffiti.view.widget.BottomAlertDialog
import com.cyriro.graffiti.view.widget.LoginConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedListAdapterTest {
    private lateinit var main: MainActivity

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    /**
     * Needs the card at position i to be laid out, or the !! throws.
     */
    private fun card(i: Int) = main.rvFeedList.findViewHolderForAdapterPosition(i)!!.itemView
    private fun sheet() = main.supportFragmentManager.findFragmentByTag("bottomSheet") as BottomAlertDialog
    private fun menu(item: Int) {
        card(0).findViewById<View>(R.id.ib_report).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        // Runs due looper work so the sheet the menu item opens exists before sheet() looks it up.
        settle()
    }
    private fun reload() {
        val old = main.feedAdapter
        EventManager.post(FeedRefreshEvent())
        // A new adapter object is the sign that the refreshed feed has arrived.
        Device.idleUntil { main.feedAdapter !== old }
    }

    @Test
    fun aSignedInUserTogglesAReactionOnTheCardAndTheServer() {
        Users.signIn("01070000001")
        main = Device.launch()
        // The second reaction button's count matches reaction[1] in the post's list.
        val count = card(0).findViewById<TextView>(R.id.tv_reaction_02_count)
        val before = count.text.toString().toInt()

        card(0).findViewById<View>(R.id.ib_reaction_02).performClick()
        // The card's count rises at once, before the server replies.
        assertEquals("${before + 1}", count.text.toString())
        assertTrue(Device.idleUntil { main.feedAdapter!!.mList[0].reaction[1].checked == "Y" })
        // After the reload the count comes from the server, showing the toggle was saved there.
        reload()
        assertEquals(before + 1, main.feedAdapter!!.mList[0].reaction[1].count)

        // Lets pending work finish before the second tap, which must undo the reaction.
        settle()
        card(0).findViewById<View>(R.id.ib_reaction_02).performClick()
        assertTrue(Device.idleUntil { main.feedAdapter!!.mList[0].reaction[1].checked == "N" })
        reload()
        assertEquals(before, main.feedAdapter!!.mList[0].reaction[1].count)
    }

    @Test
    fun aSignedOutUserGetsTheLoginPromptInstead() {
        main = Device.launch()
        // A dialog may already be showing at launch, so the prompt must be a new one.
        val atStart = ShadowDialog.getLatestDialog()
        val count = card(0).findViewById<TextView>(R.id.tv_reaction_01_count).text.toString()

        card(0).findViewById<View>(R.id.ib_reaction_01).performClick()
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt is LoginConfirmDialog && prompt.isShowing)
        assertNotSame(atStart, prompt)
        // The tap leaves the count unchanged.
        assertEquals(count, card(0).findViewById<TextView>(R.id.tv_reaction_01_count).text.toString())
    }

    @Test
    fun theCardMenuDeletesAnOwnPostReportsAndBlocksOthers() {
        Users.signIn("01070000002")
        val mine = Users.post("지울 글")
        main = Device.launch()
        val feed = { main.feedAdapter!!.mList }

        // Own post: delete after the confirmation, and the card leaves.
        assertEquals(mine.post_idx, feed()[0].post_idx)
        // On an own post the report button opens the delete sheet directly, with no popup menu.
        card(0).findViewById<View>(R.id.ib_report).performClick()
        settle()
        sheet().btnOk.performClick()
        assertTrue(Device.idleUntil { feed().none { it.post_idx == mine.post_idx } })
        settle()

        // Another's post: report with one of the four reasons, and the card leaves.
        val reported = feed()[0]
        menu(R.id.tv_menu_post_report)
        // OK stays disabled until a reason is picked.
        assertFalse(sheet().btnOk.isEnabled)
        sheet().tvReportType3.performClick()
        sheet().btnOk.performClick()
        assertTrue(Device.idleUntil { feed().none { it.post_idx == reported.post_idx } })
        assertEquals(main.getString(R.string.feed_toast_message_report), ShadowToast.getTextOfLatestToast())
        settle()

        // Block the next card's writer: the feed reloads without their cards.
        val writer = feed()[0].post_user_idx
        val old = main.feedAdapter
        menu(R.id.tv_menu_post_block)
        sheet().btnOk.performClick()
        assertTrue(Device.idleUntil { main.feedAdapter !== old })
        // isNotEmpty keeps none() from passing on an empty feed.
        assertTrue(feed().isNotEmpty() && feed().none { it.post_user_idx == writer })
    }

    @Test
    fun theCardUnderAReportedOneReactsOnItsOwnPost() {
        Users.signIn("01070000008")
        main = Device.launch()
        // At Haeundae the feed holds the stub's post there and one just written under it by another user.
        val other = Users.other("01090000041", "phone-01090000041")
        // The other user's post is saved at coordinates close to the location fix delivered next,
        // so both posts fall in the feed there.
        Users.call("savePost", other + mapOf("lat" to "35.1588", "lng" to "129.1603", "address" to "", "text" to "파도가 높아요"))
        Device.deliverFix(main, latitude = 35.1587, longitude = 129.1604)
        reload()
        val feed = { main.feedAdapter!!.mList }
        assertEquals(2, feed().size)

        menu(R.id.tv_menu_post_report)
        sheet().tvReportType1.performClick()
        sheet().btnOk.performClick()
        // After the report only one card remains, so card 0 is now the other post.
        assertTrue(Device.idleUntil { feed().size == 1 })
        settle()
        card(0).findViewById<View>(R.id.ib_reaction_02).performClick()
        // The reaction is recorded on the remaining post, seen as reaction[1] of feed()[0].
        assertTrue(Device.idleUntil { feed()[0].reaction[1].checked == "Y" })
    }

    @Test
    fun aSecondReportGetsTheAlreadyReportedMessage() {
        Users.signIn("01070000003")
        main = Device.launch()
        val post = main.feedAdapter!!.mList[0]

        // Calls reportPost directly, bypassing the menu and sheet, so the same post can be
        // reported twice.
        main.feedAdapter!!.reportPost(post.post_idx, "1", 0)
        assertTrue(Device.idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.feed_toast_message_report) })
        main.feedAdapter!!.reportPost(post.post_idx, "2", 0)
        // The second report adds a second toast, which carries the already-reported message.
        assertTrue(Device.idleUntil { ShadowToast.shownToastCount() == 2 })
        assertEquals(main.getString(R.string.error_message_already_been_reported), ShadowToast.getTextOfLatestToast())
    }
}
