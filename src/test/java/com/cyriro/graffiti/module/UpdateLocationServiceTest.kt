/*
 * Drives the location-update path from the alarm to MainActivity. Firing the new-post alarm starts
 * UpdateLocationService, and a fix delivered to its callback makes MainActivity show the new-post
 * banner. After the location alarm fires, a second fix moves the activity's coordinates and
 * address and switches the banner text. The second test checks AlarmManager.setAlarm's scheduling
 * against the shadow alarm list. The new-post alarm falls on the stored minute within the next
 * hour, the location alarm about 30 minutes ahead, and passing false cancels an alarm.
 */
package com.cyriro.graffiti.module

import android.os.Looper
import android.view.View
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import com.cyriro.graffiti.manager.AlarmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UpdateLocationServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Alarms are told apart by their PendingIntent's request code, which the tests treat as the
     * alarm type.
     */
    private val alarms get() = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms

    @Test
    fun alarmsGetAFixThatRaisesTheNewPostBadgeAndAfterAMoveTheNewLocationBadge() {
        val main = Device.launch()
        // Another phone's user posts at 37.5660, 126.9785, near the fix, so the next new-post
        // check has a post to find.
        val other = Users.other("01090000021", "phone-01090000021")
        Users.call("savePost", other + mapOf("lat" to "37.5660", "lng" to "126.9785", "address" to "", "text" to "시청 앞 버스킹 중"))

        assertEquals(View.GONE, main.llNewPost.visibility)
        // The new-post alarm set at the start fires: AlarmReceiver starts the service and, 5 s on, asks it for a fix.
        Device.fireAlarm(AlarmManager.ALARM_TYPE_NEW_POST)
        // The alarm's receiver started the service, and the intent it recorded is used here to
        // build and start the service.
        val service = Robolectric.buildService(UpdateLocationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The callback field is named as a string, so renaming mLocationCallback in the service
        // breaks this test.
        Device.deliverFix(service, "mLocationCallback")
        assertTrue(Device.idleUntil { main.llNewPost.visibility == View.VISIBLE })
        assertEquals(main.getString(R.string.feed_notification_new_post), main.tvNewPost.text.toString())

        // That fix set the location alarm; when it fires the phone is at Seoul Station, about 1.4 km on.
        Device.fireAlarm(AlarmManager.ALARM_TYPE_NEW_LOCATION)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // 37.5547, 126.9707 is the new fix; the activity must take this latitude and show the
        // reverse-geocoded road name.
        Device.deliverFix(service, "mLocationCallback", 37.5547, 126.9707)
        assertTrue(Device.idleUntil { main.tvLocation.text.contains("한강대로") })
        assertEquals(37.5547, main.latitude, 1e-9)
        assertEquals(main.getString(R.string.feed_notification_new_location), main.tvNewPost.text.toString())
    }

    @Test
    fun theNewPostAlarmFallsOnTheStoredMinuteWithinAnHourAndTheLocationAlarmHalfAnHourOn() {
        // (minute + 59) % 60 is the minute just passed, e.g. 14 gives 13, so the next time at that
        // minute is almost an hour away and cannot lie in the past.
        val minute = (Calendar.getInstance().get(Calendar.MINUTE) + 59) % 60
        App.app.saveData("PREF_USER_PUSH_TIME_VALUE", "$minute")
        val now = System.currentTimeMillis()
        AlarmManager.setAlarm(app, true, AlarmManager.ALARM_TYPE_NEW_POST)
        AlarmManager.setAlarm(app, true, AlarmManager.ALARM_TYPE_NEW_LOCATION)
        // Request codes 4 and 5 map to the new-post and location alarms; single fails if a type
        // has no scheduled alarm or more than one.
        val (newPost, location) = listOf(4, 5).map { type -> alarms.single { shadowOf(it.operation).requestCode == type }.triggerAtMs }
        assertEquals(minute, Calendar.getInstance().apply { timeInMillis = newPost }.get(Calendar.MINUTE))
        assertTrue(newPost > now && newPost - now <= 60 * 60 * 1000L)
        // The location alarm must fall 30 minutes after now, within a tolerance of 1 s.
        assertEquals(30 * 60 * 1000.0, (location - now).toDouble(), 1000.0)

        // Passing false cancels the alarm, so its request code must disappear from the schedule.
        AlarmManager.setAlarm(app, false, AlarmManager.ALARM_TYPE_NEW_POST)
        assertTrue(alarms.none { shadowOf(it.operation).requestCode == AlarmManager.ALARM_TYPE_NEW_POST })
    }
}
