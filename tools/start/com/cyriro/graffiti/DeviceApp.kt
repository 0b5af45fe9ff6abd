// The app as the device starts it. A device has its ANDROID_ID and runs the manifest's FirebaseInitProvider
// before App.onCreate; Robolectric has neither, so this gives the one and runs the other's step first, then the
// whole of App.onCreate. Each test is a new process, so the app's event bus (a static, which Robolectric keeps
// from one test to the next) starts with no subscribers, as it would.
package com.cyriro.graffiti

import android.provider.Settings
import com.cyriro.graffiti.manager.EventManager
import com.google.firebase.FirebaseApp
import org.greenrobot.eventbus.EventBus

class DeviceApp : App() {
    override fun onCreate() {
        // The bus maps must be emptied before super.onCreate, which may register subscribers on
        // the bus. The field names depend on EventBus's private fields.
        val bus = EventManager::class.java.getDeclaredField("eventBus").apply { isAccessible = true }.get(null)
        for (state in listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents")) {
            (EventBus::class.java.getDeclaredField(state).apply { isAccessible = true }.get(bus) as MutableMap<*, *>).clear()
        }
        // This sets a fixed ANDROID_ID for every run.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Firebase must be initialized before super.onCreate.
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
