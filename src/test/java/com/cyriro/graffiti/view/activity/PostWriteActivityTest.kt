/*
 * Robolectric checks of writing a post and of the write button's behaviour when signed out.
 * Write.open() signs in, launches main and builds the write screen; picking the text type puts
 * MediaEditFragment in the container. The upload button shows only once the keyboard closes over
 * typed text. A colour and a location tag, found through the search in LocationTagDialog, are
 * applied before upload. Main must then show its uploading bar until the new post tops the feed,
 * with the former top card right below it.
 */
package com.cyriro.graffiti.view.activity

import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.view.fragment.MediaEditFragment
import com.cyriro.graffiti.view.widget.LocationTagDialog
import com.cyriro.graffiti.view.widget.LoginConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PostWriteActivityTest {
    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough for several cards
    fun textPostWithColourAndTagGoesToTheTopOfTheFeed() {
        val (main, write) = Write.open()
        write.tvTypeText.performClick()
        // Lets the fragment transaction and any delayed work finish before the fragment is read
        // from the container.
        Write.pass(500)
        val edit = Write.shown<MediaEditFragment>(write)
        assertEquals("TEXT", edit.postType)

        // Closing the keyboard with nothing typed offers no upload.
        write.onBackPressed()
        assertNotEquals(View.VISIBLE, edit.tvUpload.visibility)

        // A single ACTION_DOWN on the text field, with times of 0, is enough to count as touching
        // it again.
        edit.etContents.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        edit.etContents.setText("분수대 물 나온다")
        // Picks the third colour swatch; its effect is checked later only through the bg_color
        // string of the uploaded post.
        edit.clColorContainer.getChildAt(2).performClick()
        edit.etContents.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)) // the colour picked stays
        write.onBackPressed()
        assertEquals(View.VISIBLE, edit.tvUpload.visibility)

        edit.btnLocationTag.performClick()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<LocationTagDialog>().single()
        // The tag list fills asynchronously, so the wait keeps the looper clock running until more
        // than one row has arrived.
        Write.until { (dialog.rvLocationTag.adapter?.itemCount ?: 0) > 1 }
        // The keyboard is told the search field takes text.
        assertEquals(InputType.TYPE_CLASS_TEXT, EditorInfo().also { dialog.etSearchTag.onCreateInputConnection(it) }.inputType and InputType.TYPE_MASK_CLASS)
        dialog.etSearchTag.setText("광장")
        // Gives main-looper work posted by the text change 100 ms to run before the rows are read.
        Write.pass(100)
        val tags = dialog.rvLocationTag
        val found = (0 until tags.adapter!!.itemCount).map { tags.findViewHolderForAdapterPosition(it)!!.itemView }
        // Only rows containing the typed text remain, in this order; each row's first text is its
        // name.
        assertEquals(listOf("서울광장", "청계광장", "광화문광장"), found.map { Device.texts(it)[0] })
        found[0].performClick()
        assertTrue(edit.tvLocation.text.contains("서울광장"))

        val before = main.feedAdapter!!.mList[0].text
        edit.tvUpload.performClick()
        Write.until { write.isFinishing }
        // 300 ms after the write screen finishes, main shows its uploading bar; 3000 ms later the
        // upload is done and the bar is gone.
        Write.pass(300)
        assertEquals(View.VISIBLE, main.llPostUploading.visibility)
        Write.pass(3000)
        val top = main.feedAdapter!!.mList[0]
        assertEquals("분수대 물 나온다" to "서울광장", top.text to top.location_tag)
        assertTrue(top.bg_color.contains("-436650"))
        assertEquals(View.GONE, main.llPostUploading.visibility)

        // Each card shows the post at its own place in the list; the one on top before is just under the new post.
        val cards = (0 until main.rvFeedList.childCount).map { main.rvFeedList.getChildAt(it) }
        // Keys each visible card by its adapter position, because child order in the RecyclerView
        // need not match list positions.
        val shown = cards.associate { main.rvFeedList.getChildAdapterPosition(it) to it.findViewById<TextView>(R.id.tv_contents).text.toString() }
        // Position 1 holds the text that was on top before the upload.
        assertEquals(before, shown[1])
        assertEquals(shown.keys.map { main.feedAdapter!!.mList[it].text }, shown.values.toList())
    }

    @Test
    fun signedOutTheWriteButtonAsksForLoginInstead() {
        val main = Device.launch()
        main.fabWrite.performClick()
        Write.pass(100)
        assertTrue(ShadowDialog.getLatestDialog() is LoginConfirmDialog)
        // Only the login prompt appears; no activity is started.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
