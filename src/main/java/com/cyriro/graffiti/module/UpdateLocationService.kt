/*
 * Turns in-app broadcasts into one-shot, high-accuracy location fixes and hands each fix to the
 * rest of the app. A local receiver records the broadcast's action and starts location updates.
 * The callback stops them on the first result, stores the new coordinates in app preferences and
 * posts an UpdateLocationEvent carrying the distance moved. For the new-post action, it also
 * queries the feed near that point. onCreate must run first, since it sets up the client and
 * request the receiver uses.
 */
package com.cyriro.graffiti.module

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cyriro.graffiti.App
import com.cyriro.graffiti.event.NotificationNewPostEvent
import com.cyriro.graffiti.event.UpdateLocationEvent
import com.cyriro.graffiti.manager.AlarmManager
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.Post
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class UpdateLocationService : Service() {
    var mLocationClient: FusedLocationProviderClient? = null
    var mLocationRequest: LocationRequest? = null
    /**
     * Holds the latest broadcast action, read only when a fix arrives; if two broadcasts land
     * before a fix, the later action is used for it.
     */
    var updateType = ""

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("UpdateLocationService", "onReceive()")
            // A null action becomes the empty string, which matches no ACTION constant, so the
            // feed query is skipped.
            updateType = intent.action ?: ""
            // LocalBroadcastManager delivers onReceive on the main thread, so the main looper
            // receives the location callbacks.
            mLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Only in-process broadcasts carrying one of these five actions reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter().apply {
            addAction(ACTION_FEED_REFRESH)
            addAction(ACTION_MAP_REFRESH)
            addAction(ACTION_POST_WRITE)
            addAction(ACTION_NEW_POST)
            addAction(ACTION_NEW_LOCATION)
        })

        if(mLocationClient == null) {
            mLocationClient = LocationServices.getFusedLocationProviderClient(this.applicationContext)
        }
        // Zero intervals ask for fixes as fast as possible; the callback removes updates after the
        // first result, so each broadcast yields one fix.
        mLocationRequest = LocationRequest().apply {
            interval = 0
            fastestInterval = 0
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        Log.d("UpdateLocationService", "onCreate()")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("UpdateLocationService", "onStartCommand()")
        isStarted = true
        // START_NOT_STICKY: once killed, the service is not recreated until started again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d("UpdateLocationService", "onBind()")
        isStarted = true
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("UpdateLocationService", "onDestroy()")

        isStarted = false

        // Unregistered here to pair with the registration in onCreate, so no broadcast or fix
        // reaches a destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Cancels a request still waiting for a fix when the service goes away.
        mLocationClient?.removeLocationUpdates(mLocationCallback)
    }

    var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.d("UpdateLocationService", "onLocationResult()")

            // only a single fix is needed per broadcast
            mLocationClient?.removeLocationUpdates(this)

            AlarmManager.setAlarm(applicationContext, true, AlarmManager.ALARM_TYPE_NEW_LOCATION)

            // With several locations in one result, each is measured against the one saved before
            // it; for a batch A then B, B's distance is from A.
            for(location in locationResult.locations) {
                val curPoint = Location("curPoint").apply {
                    latitude = App.app.loadData("PREF_LATITUDE").toDouble()
                    longitude = App.app.loadData("PREF_LONGITUDE").toDouble()
                }
                val newPoint = Location("prevPoint").apply {
                    latitude = location.latitude
                    longitude = location.longitude
                }
                // Distance in meters from the previously stored point to this fix.
                val distance : Float = curPoint.distanceTo(newPoint)

                // Saved before the screens are told, since they read the fix from PREF_LATITUDE/LONGITUDE;
                // the distance above is measured from the previous one.
                App.app.saveData("PREF_LATITUDE", location.latitude.toString())
                App.app.saveData("PREF_LONGITUDE", location.longitude.toString())

                EventManager.post(UpdateLocationEvent(updateType, distance))

                if(updateType == ACTION_NEW_POST) {
                    val builder = RetrofitBuilder()
                    val feedApi = builder.create(RetrofitApi.GetNewFeed::class.java)
                    // PREF_LOCATION_RADIUS "Y" sends radius 500000, any other value sends 2000.
                    builder.setCall(feedApi.addParams(App.app.loadData("PREF_USER_IDX"), location.latitude.toString(), location.longitude.toString(), if(App.app.loadData("PREF_LOCATION_RADIUS") == "Y") "500000" else "2000"))
                    builder.onSuccess({
                        // Posts newer than the feed's top raise the new-post badge.
                        if (builder.parse(it, Array<Post>::class.java).isNotEmpty()) EventManager.post(NotificationNewPostEvent())
                    })
                    builder.onError({ messageCode, message ->

                    })
                    builder.onFailure({

                    })
                    builder.execute()
                }
            }
        }
    }

    companion object {
        /**
         * Senders must broadcast these exact strings through LocalBroadcastManager to trigger a
         * fix.
         */
        const val ACTION_FEED_REFRESH = "com.cyriro.graffiti.action.ACTION_FEED_REFRESH"
        const val ACTION_MAP_REFRESH = "com.cyriro.graffiti.action.ACTION_MAP_REFRESH"
        const val ACTION_POST_WRITE = "com.cyriro.graffiti.action.ACTION_POST_WRITE"
        const val ACTION_NEW_LOCATION = "com.cyriro.graffiti.action.ACTION_NEW_LOCATION"
        const val ACTION_NEW_POST = "com.cyriro.graffiti.action.ACTION_NEW_POST"

        /**
         * Process-wide flag: true after onStartCommand or onBind, false after onDestroy.
         */
        var isStarted = false
    }
}
