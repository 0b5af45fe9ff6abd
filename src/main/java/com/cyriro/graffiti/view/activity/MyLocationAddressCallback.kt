/*
 * Retrofit callback that reads a geocoding response, shortens the first result's formatted
 * address, and shows it in three text views on the activity. Country and first-level
 * administrative names are removed together with a neighbouring space or comma, while postal codes
 * are removed on their own. If there are no results, it falls back to
 * activity.setMyLocationToAddress(false). A network failure is only logged.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.GoogleApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 현재 좌표를 주소로 변환한 응답을 받아 위치 텍스트에 출력
 * @param activity 주소를 표시할 대상이 되는 {@link MainActivity}
 */
class MyLocationAddressCallback(private val activity: MainActivity) : Callback<GoogleApiResponse> {
    override fun onResponse(call: Call<GoogleApiResponse>, response: Response<GoogleApiResponse>) {
        // A null body, which Retrofit returns for unsuccessful responses, skips all updates,
        // including the click listener below.
        response.body()?.run {
            if (results.size > 0) {
                // Only the first geocoding result is used, even when several are returned.
                val geocode = this.results[0]
                var formattedAddress = geocode.formatted_address

                //국가명, 시/도, 우편번호를 주소에서 제거
                for (component in geocode.address_components) {
                    if (component.types.contains("country")) {
                        // The replacements run in this order: "name " for a leading name, then ",
                        // name" for a trailing one, then the bare name. For example, "Jung-gu,
                        // Seoul, South Korea" loses ", South Korea" here, and the state pass below
                        // then removes ", Seoul", leaving "Jung-gu".
                        formattedAddress = formattedAddress
                                .replace(component.long_name + " ", "")
                                .replace(", " + component.long_name, "")
                                .replace(component.long_name, "")
                    }
                    if (component.types.contains("administrative_area_level_1")) {
                        formattedAddress = formattedAddress
                                .replace(component.long_name + " ", "")
                                .replace(", " + component.long_name, "")
                                .replace(component.long_name, "")
                    }
                    if (component.types.contains("postal_code")) {
                        // The postal code is cut with no separator handling, so a leftover space
                        // or comma beside it can remain.
                        formattedAddress = formattedAddress.replace(component.long_name, "")
                    }
                }

                with(activity) {
                    tvLocation.text = formattedAddress
                    tvMyLocation.text = formattedAddress
                    tvLocationSmall.text = formattedAddress
                    val builder = SpannableStringBuilder(tvLocationSmall.text)
                    // The underline span covers the whole address in the small label.
                    builder.setSpan(UnderlineSpan(), 0, tvLocationSmall.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvLocationSmall.text = builder
                    tvLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_gps), null)
                }
            } else {
                activity.setMyLocationToAddress(false)
            }

            // This listener is attached whenever a body arrives, even when the result list was
            // empty.
            activity.tvLocation.setOnClickListener {
                LocalBroadcastManager.getInstance(activity.context).sendBroadcast(Intent("com.cyriro.graffiti.action.ACTION_MAP_REFRESH"))
                activity.showMapAnimation()
            }
        }
    }

    override fun onFailure(call: Call<GoogleApiResponse>, t: Throwable) {
        Log.d("MainActivity", "setMyLocationToAddress onFailure msg: " + t.message)
    }
}
