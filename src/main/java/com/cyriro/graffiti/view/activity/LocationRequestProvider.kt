package com.cyriro.graffiti.view.activity

import com.google.android.gms.location.LocationRequest

/**
 * FusedLocationClient에서 위치 좌표를 요청하기 위한 설정
 * @return GPS를 이용하여 현재 위치를 실시간으로 엄격하게 추적하는 환경설정 객체
 */
fun LocationRequestProvider() : LocationRequest {
    // Zero intervals ask for updates as fast as the provider can deliver them.
    val locationRequest = LocationRequest()
    locationRequest.interval = 0
    locationRequest.fastestInterval = 0
    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

    return locationRequest
}
