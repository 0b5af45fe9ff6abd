// The start: runs the app under Robolectric as Android would (App, then the launcher InitActivity) against the
// stub server, follows it into MainActivity with a location fix, and prints and pictures each screen reached.
// Run it with the README's start command.
package com.cyriro.graffiti

import com.cyriro.graffiti.view.activity.InitActivity
import com.cyriro.graffiti.view.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DeviceApp::class)
class Start {
    @Test
    fun start() {
        Device.serve()
        Device.grantLocation()
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        Device.show(init, "1-init")
        var next: android.content.Intent? = null
        Device.idleUntil { shadowOf(init).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Device.deliverFix(main)
        Device.idleUntil { (main.feedAdapter?.itemCount ?: 0) > 0 }
        Device.show(main, "2-main")
    }
}
