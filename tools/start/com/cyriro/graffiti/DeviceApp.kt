// The app as the device starts it. A device has its ANDROID_ID and runs the manifest's FirebaseInitProvider
// before App.onCreate; Robolectric has neither, so this gives the one and runs the other's step first, then the
// whole of App.onCreate.
package com.cyriro.graffiti

import android.provider.Settings
import com.google.firebase.FirebaseApp

class DeviceApp : App() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
