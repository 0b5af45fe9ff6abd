/*
 * Models one geocoding result: address parts, formatted address, geometry, place id, plus code and
 * types.
 */
package com.cyriro.graffiti.model

import java.util.ArrayList

data class GoogleGeocode(var address_components: ArrayList<AddressComponent>,
    var formatted_address: String, var geometry: Geometry,
    var place_id: String, var plus_code: PlusCode, var types: ArrayList<String>): BaseModel() {

    /**
     * Declared inner, so each instance needs an enclosing GoogleGeocode and keeps a reference to
     * it.
     */
    inner class AddressComponent(
        var long_name: String, var short_name: String,
        var types: ArrayList<String>
    ) {

    }

    /**
     * Bounds and viewport are both corner pairs, while location is a single point.
     */
    inner class Geometry(
        var bounds: ViewPort,
        var location: Location, var location_type: String, var viewport: ViewPort
    ) {
    }

    inner class ViewPort(var northeast: Location, var southwest: Location) {

    }

    inner class Location(var lat: Double, var lng: Double) {

    }
}
