// The device side of the start and the tests: what Android and Google Play services would hand the app
// here (the stub server's address, granted permissions, a location fix, a settled main looper), and a
// screen's texts and picture.
package com.cyriro.graffiti

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyriro.graffiti.stub.StubServer
import com.cyriro.graffiti.view.activity.InitActivity
import com.cyriro.graffiti.view.activity.MainActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

object Device {
    /** Seoul City Hall, where the stub's start data lies. */
    const val LATITUDE = 37.5665
    const val LONGITUDE = 126.9780

    /** Starts the stub server and points the app at it; Retrofit runs as on Android (callbacks on the main thread). */
    fun serve() {
        // The property is read once, when Retrofit's Platform class initializes. So it must be set
        // before that class loads, or the app keeps the built-in default server.
        System.setProperty("graffiti.server", StubServer.start())
        // Keep the real VM name so it can be put back after Platform has chosen Android.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        // Passing true forces Platform's static initializer to run now, while the VM name reads
        // "Dalvik". If Platform had already loaded, this has no effect and callbacks are not moved
        // to the main thread.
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
        // The limit is 1000 rounds of 10 ms each, about ten seconds. The sleep gives the stub
        // server's own thread time to answer between idles.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        // On timeout this returns false rather than throwing. Callers that ignore the result go on
        // with whatever state the screen has reached.
        return false
    }

    /** Play services hands a fix to the callback an activity registered under [field]. */
    fun deliverFix(owner: Any, field: String = "locationCallback", latitude: Double = LATITUDE, longitude: Double = LONGITUDE) {
        // getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
        // A missing field or a value of another type throws.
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
        // nextStartedActivity removes the intent from the shadow's queue, so it is kept in the
        // same check that finds it.
        idleUntil { shadowOf(init).nextStartedActivity?.also { next = it } != null }
        // Starting MainActivity with InitActivity's intent hands it that intent's extras. If
        // nothing was started in time, next is null and a default intent is used.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        deliverFix(main)
        // feedAdapter is null until the feed is set up, and that counts as empty.
        idleUntil { (main.feedAdapter?.itemCount ?: 0) > 0 }
        onScreen(main, "2-main")
        return main
    }

    /** Every text shown on the screen, in view order. */
    fun texts(view: View): List<String> = when {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Prints the activity and its texts and saves a PNG of its window under target/. */
    fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: ${texts(root).joinToString(" | ")}")
        // createBitmap throws on a zero width or height, as a window that was never laid out has.
        // Such a window gives a 1×1 picture.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the stream throws. PNG is lossless,
        // so the quality argument of 100 is ignored.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The user pulls [layout] down to refresh: its refresh listener runs, as at the end of the gesture. */
    fun pull(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        // This calls the private listener directly, so the spinner's refreshing state is not
        // changed. A layout with no listener fails the cast.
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

    /** The device's Camera2 cameras ("0" facing back, "1" facing front, each with its sensor array and zoom) and its OpenGL ES 2.0. */
    fun addCameras() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val manager = app.getSystemService(CameraManager::class.java)
        // The list index becomes the camera id, so "0" is the back camera and "1" is the front
        // one.
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, if (id == 0) 90 else 270)
            // A 4032×3024 active array is a 4:3 sensor.
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4032, 3024))
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
            shadowOf(manager).addCamera("$id", characteristics)
        }
    }

    /** The device's MediaStore (authority "media"), empty until a gallery or camera puts files into it. */
    fun mediaStore() {
        Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media")
    }
}

/** The images and video tables behind content://media/external/{images,video}/media, as the platform's MediaProvider keeps them. */
class MediaStoreProvider : ContentProvider() {
    private val db: SQLiteDatabase by lazy {
        // A null path makes an in-memory database. It is created on first use and holds nothing
        // once the provider is gone.
        SQLiteDatabase.create(null).apply {
            for (table in listOf("images", "video")) execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, _data TEXT, " +
                "_display_name TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, duration INTEGER)")
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        SQLiteQueryBuilder().apply { tables = uri.pathSegments[1] }.query(db, projection, selection, args, null, null, sortOrder)
    /**
     * db.insert returns -1 on failure, so a failed insert still returns a URI, ending in -1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[1], null, values))
    override fun getType(uri: Uri): String? = null
    /**
     * Updates and deletes change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
