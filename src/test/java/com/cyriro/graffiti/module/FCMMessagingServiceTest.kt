/*
 * Checks how the push service handles data messages. While MainActivity runs in the foreground, a
 * new-post message changes the activity's banner and badge and posts no notification. Once the
 * process is reported as cached, each message becomes a system notification, and tapping it leads
 * to a post, the notifications dialog or a link. Each message gets a freshly built
 * FCMMessagingService and a RemoteMessage that carries only data fields. The test then waits on
 * the shadow NotificationManager for a notification whose id is the message's type, sends its
 * PendingIntent and reads the started activity from the application shadow.
 */
package com.cyriro.graffiti.module

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.view.activity.MainActivity
import com.cyriro.graffiti.view.activity.PostDetailActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMMessagingServiceTest {
    // A shown NotificationDialog stays subscribed to the app's event bus, which outlives the test.

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through the shadow so that notifications can be fetched by id; the tests use the
     * message type as that id.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Firebase hands the service a message with these data fields. */
    private fun receive(vararg data: Pair<String, String>) = Robolectric.buildService(FCMMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("graffiti@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Reports the app's single process as IMPORTANCE_CACHED; every message received after this
     * call is expected to come out as a notification rather than a badge.
     */
    private fun toBackground() = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
        ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))

    /** The notification of [type] as shown, and the intent its tap starts. */
    private fun shown(type: Int): Pair<Notification, Intent> {
        // Waits until a notification with id type appears, and fails the test if none ever does.
        assertTrue(Device.idleUntil { notifications.getNotification(type) != null })
        val shown = notifications.getNotification(type)
        // Sending the PendingIntent starts its target; the application shadow records that start,
        // and nextStartedActivity takes it off the queue.
        shown.contentIntent.send()
        return Pair(shown, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aMessageRaisesTheBadgeWhileTheAppRunsAndOtherwiseANotificationThatOpensThePost() {
        val main = Device.launch()
        // The launched feed must hold at least one post, because the comment message below points
        // at the first one.
        val post = main.feedAdapter!!.mList[0].post_idx
        assertEquals(View.GONE, main.llNewPost.visibility)
        // Type 2 with the app in the foreground: the test expects banner text and the badge, and
        // an empty notification list.
        receive("title" to "근처에 새 글이 있어요", "type" to "2", "post_idx" to "", "reaction_character" to "", "url" to "")
        assertTrue(Device.idleUntil { main.llNewPost.visibility == View.VISIBLE })
        assertEquals(main.getString(R.string.feed_notification_new_post), main.tvNewPost.text.toString())
        assertEquals(View.VISIBLE, main.ivNotificationBadge.visibility)
        assertTrue(notifications.allNotifications.isEmpty())

        toBackground()
        // From here the process counts as cached, so this type 5 message must post a notification
        // on the COMMENT channel, with the title as its text.
        receive("title" to "조용한여우님이 댓글을 남겼어요: 좋아요", "type" to "5", "post_idx" to post, "reaction_character" to "", "url" to "")
        val (shown, opened) = shown(5)
        assertEquals("COMMENT", shown.channelId)
        assertEquals("조용한여우님이 댓글을 남겼어요: 좋아요", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // MainActivity (singleTop, still there) gets the tap's intent and opens the post over its notifications.
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The tap intent is handed to the live activity directly; the activity must then start
        // PostDetailActivity with the same post id and keep its notifications dialog showing.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened)
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, detail.component?.className)
        assertEquals(post, detail.getStringExtra("post_idx"))
        assertTrue(main.notiDialog.isShowing)
    }

    @Test
    fun aReactionShowsItsCharacterAndAPushStartsTheAppOnItsNotificationsOpeningALinkIfAny() {
        // Only the stub server is started and no activity is launched, so each tap below builds
        // MainActivity fresh from its intent.
        Device.serve()
        toBackground()
        // reaction_character carries a hex code point, and the expected text below is the title
        // followed by that character.
        receive("title" to "푸른고래님이 회원님의 글에 반응을 남겼어요 ", "type" to "1", "post_idx" to "15", "reaction_character" to "0x2764", "url" to "")
        // A second push before the first is tapped: each notification opens its own post.
        receive("title" to "조용한여우님이 댓글을 남겼어요: 좋아요", "type" to "5", "post_idx" to "16", "reaction_character" to "", "url" to "")
        val (reaction, reactionTap) = shown(1)
        assertEquals("REACTION", reaction.channelId)
        assertEquals("푸른고래님이 회원님의 글에 반응을 남겼어요 \u2764", reaction.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The tap intent carries the post id as notification_post_idx, not post_idx; 15 and 16
        // show that the second push did not overwrite the first one's extra.
        assertEquals("15" to "16", reactionTap.getStringExtra("notification_post_idx") to shown(5).second.getStringExtra("notification_post_idx"))

        // This type 4 message has no reaction_character or url keys at all, so the service must
        // handle keys that are absent.
        receive("title" to "새 소식이 있어요", "type" to "4", "post_idx" to "")
        val (notice, opened) = shown(4)
        assertEquals("NOTICE", notice.channelId)
        // MainActivity built from a tap without a url shows its notifications dialog and starts no
        // other activity.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        assertTrue(main.notiDialog.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)

        // With a url, the same type 4 tap makes MainActivity start an ACTION_VIEW intent for
        // exactly that link.
        val link = System.getProperty("graffiti.server") + "/notice/1"
        receive("title" to "새 소식이 있어요", "type" to "4", "post_idx" to "", "reaction_character" to "", "url" to link)
        val withLink = Robolectric.buildActivity(MainActivity::class.java, shown(4).second).setup().get()
        val browser = shadowOf(withLink).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(link, browser.dataString)
    }
}
