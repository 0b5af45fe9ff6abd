// The start: runs the app under Robolectric as Android would (App, then the launcher InitActivity) against the
// stub server, follows it into MainActivity with a location fix, and prints and pictures each screen reached.
// Run it with the README's start command.
package com.cyriro.graffiti

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        Device.launch(Device::show)
    }
}
