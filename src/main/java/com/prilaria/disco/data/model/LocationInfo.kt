/*
 * Holds a location that can be changed after it is built: coordinates, city and province names,
 * and a city code, all nullable with zero or empty defaults.
 */
package com.prilaria.disco.data.model

data class LocationInfo(var latitude: Double? = 0.0,
                        var longitude: Double? = 0.0,
                        var city_location: String? = "",
                        var province_location: String? = "",
                        var cityCode: String? = "") {


}
