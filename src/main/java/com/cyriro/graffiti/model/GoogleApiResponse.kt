/*
 * Holds one geocoding reply: its plus code, its matching results and its status string.
 */
package com.cyriro.graffiti.model

import java.util.ArrayList

class GoogleApiResponse {
    lateinit var plus_code: PlusCode
    lateinit var results: ArrayList<GoogleGeocode>
    lateinit var status: String
}
