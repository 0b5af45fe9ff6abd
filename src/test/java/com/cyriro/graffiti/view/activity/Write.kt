package com.cyriro.graffiti.view.activity

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.cyriro.graffiti.App
import com.cyriro.graffiti.Device
import com.cyriro.graffiti.R
import com.cyriro.graffiti.Users
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The way every write job starts: a signed-in user at the start, permissions granted, taps the write button. */
object Write {
    /** The write screen's lifecycle, as Android drives it. */
    lateinit var controller: ActivityController<PostWriteActivity>

    fun open(): Pair<MainActivity, PostWriteActivity> {
        Users.signIn("01011112222")
        Device.addCameras()
        val main = Device.launch()
        // The sign-in finishes asynchronously; "-1" marks the user as not yet loaded.
        Device.idleUntil { App.user.user_idx != "-1" }
        // Granted before the tap, so no permission request stands between the tap and the write
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.fabWrite.performClick()
        var intent: Intent? = null
        // The intent is captured inside the wait, because nextStartedActivity removes it and a
        // later call would return null.
        Device.idleUntil { shadowOf(main).nextStartedActivity?.also { intent = it } != null }
        controller = Robolectric.buildActivity(PostWriteActivity::class.java, intent).setup()
        return main to controller.get()
    }

    fun <T> shown(write: PostWriteActivity): T {
        // Unchecked: a wrong T fails only where the result is used.
        @Suppress("UNCHECKED_CAST")
        return write.supportFragmentManager.findFragmentById(R.id.fl_container) as T
    }

    /** Lets [ms] of the main looper's clock pass (delayed posts, animations). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Like Device.idleUntil, with the main looper's clock running along. */
    fun until(done: () -> Boolean): Boolean = Device.idleUntil { pass(10); done() }

    /** A media file as the device's camera or gallery holds it, made by ffmpeg from a test pattern. */
    fun media(file: java.io.File, vararg input: String): java.io.File {
        file.parentFile.mkdirs()
        // Needs ffmpeg on the PATH. -y overwrites an existing file, and the lavfi input is the
        // filter description passed in [input].
        ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i") + input + file.path).inheritIO().start().waitFor()
        return file
    }
}
