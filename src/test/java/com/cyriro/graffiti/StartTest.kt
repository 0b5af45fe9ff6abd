package com.cyriro.graffiti

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startReachesTheFeedNearTheFix() {
        val main = Device.launch()

        val posts = main.feedAdapter!!.mList
        assertTrue(posts.isNotEmpty())
        // Newest first, and none of the start data's far post (Busan) in the 2 km radius.
        assertEquals(posts.sortedByDescending { it.post_idx.toInt() }, posts)
        // Only values ending in "km" are parsed, so metre values such as "100m" pass unchecked
        // because they are always under 2 km.
        assertTrue(posts.none { it.step.endsWith("km") && it.step.removeSuffix("km").toDouble() > 2 })
        // The newest post must be on screen, not only in the adapter.
        assertTrue(Device.texts(main.window.decorView).contains(posts[0].text))
    }
}
