package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyriro.graffiti.App
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * 위치가 변경되는 이벤트를 상속받고 위치가 변경됨에 따라 새 위치좌표를 갱신
 * 위치좌표를 지도에 표시하며 이를 기반으로 피드를 로딩
 * 또한 이 좌표를 PREF_LATITUDE, PREF_LONGITUDE에 저장
 * @param activity 피드를 출력하여야 할 대상이 되는 {@link MainActivity}
 */
class LocationCallbackImpl(private val activity: MainActivity) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        // Unsubscribes on the first result, so each request yields one fix only.
        activity.locationClient.removeLocationUpdates(this)

        if (locationResult != null) {
            // When a result holds several locations, the last one wins.
            for (location in locationResult.locations) {
                activity.latitude = location.latitude
                activity.longitude = location.longitude
            }
            App.app.saveData("PREF_LATITUDE", activity.latitude.toString())
            App.app.saveData("PREF_LONGITUDE", activity.longitude.toString())

            //한 번만 suscribe
            if (!activity.locationChanged) {
                activity.locationChanged = true

                with(activity) {
                    fabWrite.visibility = View.VISIBLE
                    getFeedList()
                    // Until the feed handler swaps it, a pull to refresh is only broadcast for
                    // another receiver to handle.
                    swipeFeed.setOnRefreshListener { LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.cyriro.graffiti.action.ACTION_FEED_REFRESH")) }
                    tvLocationSmall.setOnClickListener { showMapAnimation() }
                }
            }

            // Runs on every fix, even after the first, so the map and address follow the latest
            // coordinates.
            activity.setCurrentLocationMap(activity.latitude, activity.longitude)
            activity.setMyLocationToAddress()
        }
    }
}
