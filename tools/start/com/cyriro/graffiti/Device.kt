// The device side of the start and the tests: what Android and Google Play services would hand the app
// here (the stub server's address, granted permissions, a location fix, a settled main looper), and a
// screen's texts and picture.
package com.cyriro.graffiti

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.cyriro.graffiti.stub.StubServer
import com.cyriro.graffiti.view.activity.InitActivity
import com.cyriro.graffiti.view.activity.MainActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import org.robolectric.Shadows.shadowOf
import java.io.File

object Device {
    /** Seoul City Hall, where the stub's start data lies. */
    const val LATITUDE = 37.5665
    const val LONGITUDE = 126.9780

    /** Starts the stub server and points the app at it; Retrofit runs as on Android (callbacks on the main thread). */
    fun serve() {
        System.setProperty("graffiti.server", StubServer.start())
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    /** The user allows location, as the permission dialog would. */
    fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Runs the main looper (and lets the stub server answer) until [done] holds, for at most ten seconds. */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Play services hands a fix to the callback an activity registered under [field]. */
    fun deliverFix(owner: Any, field: String = "locationCallback", latitude: Double = LATITUDE, longitude: Double = LONGITUDE) {
        val callback = owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(owner) as LocationCallback
        callback.onLocationResult(LocationResult.create(listOf(Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
        })))
    }

    /**
     * The start: the launcher InitActivity (version check, location permission), then the MainActivity it opens,
     * given a fix, until its feed has arrived. [onScreen] sees each screen once it has settled.
     */
    fun launch(onScreen: (Activity, String) -> Unit = { _, _ -> }): MainActivity {
        serve()
        grantLocation()
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        onScreen(init, "1-init")
        var next: Intent? = null
        idleUntil { shadowOf(init).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        deliverFix(main)
        idleUntil { (main.feedAdapter?.itemCount ?: 0) > 0 }
        onScreen(main, "2-main")
        return main
    }

    /** Every text shown on the screen, in view order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Prints the activity and its texts and saves a PNG of its window under target/. */
    fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: ${texts(root).joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The user pulls [layout] down to refresh: its refresh listener runs, as at the end of the gesture. */
    fun pull(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        val field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        (field.apply { isAccessible = true }.get(layout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The AlarmManager fires the alarm set with [requestCode]: its PendingIntent's broadcast reaches the receiver it names. */
    fun fireAlarm(requestCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).requestCode == requestCode }
        val intent = shadowOf(alarm.operation).savedIntent
        (Class.forName(intent.component!!.className).getDeclaredConstructor().newInstance() as android.content.BroadcastReceiver)
            .onReceive(app, intent)
    }
}
