/*
 * Holds one merchant's listing data and derives two display values from it. The label field, a
 * JSON string array, is parsed into a list on every read. formatDistance reads the user's stored
 * location from a UserViewModel scoped to the given activity. It measures the straight-line
 * distance from that location to the merchant's coordinates and renders it in kilometres.
 */
package com.prilaria.disco.data.model

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.data.UserViewModel
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.Locale

/**
 * 商家
 */
data class HomeMerchant(
        val address: String = "",
        val createDate: Long? = 0,
        val distance: Double? = 0.toDouble(),
        val label: String? = "",
        val latitude: Double = 0.toDouble(),
        val logo: String? = "",
        val longitude: Double = 0.toDouble(),
        val merchantId: Long = 0,
        val name: String = "",
        val percapita: Float? = 0f,
        val score: Float = 0.toFloat(),
        val slideshow: String = "",
        val updateDate: Long? = 0,
        val officeHours: String,
        val merchanttype: String?,
        val brokerage: BigDecimal = BigDecimal(0.0),
        val productDescription: String?
) {
    val labelList: List<String>?
        get() {
            // An empty or null label gives an empty list without parsing; otherwise the result is
            // whatever JsonParser returns for the string.
            return if (TextUtils.isEmpty(label)) {
                ArrayList()
            } else {
                // The anonymous TypeToken subclass passes the full List<String> type to the parser
                // rather than the erased List.
                val type: Type = object : TypeToken<List<String>>() {

                }.type
                label?.let { JsonParser.deserializeByJson<List<String>>(it, type) }
            }
        }

    fun formatDistance(fragmentActivity: FragmentActivity, approximate: Boolean = true): String {
        val model = ViewModelProviders.of(fragmentActivity).get(UserViewModel::class.java)
        val locationInfoValue = model.locationInfoValue

        if (locationInfoValue != null) {
            // The stored latitude and longitude are force-unwrapped, so both must be set whenever
            // locationInfoValue is non-null.
            val latLng1 = LatLng(locationInfoValue.latitude!!, locationInfoValue.longitude!!)
            val latLng2 = LatLng(this@HomeMerchant.latitude, this@HomeMerchant.longitude)
            // calculateLineDistance returns metres, and dividing by 1000 gives kilometres, so 1534
            // m formats as "1.53".
            val lineDistance = AMapUtils.calculateLineDistance(latLng1, latLng2)
            // Fixed locale so the formatted value can be parsed back as a number
            val distance = String.format(Locale.US, "%.2f", lineDistance / 1000)

            return if (approximate) {
                // The comparison uses the rounded string: 999.9 m becomes "1.00", fails the < 1.0
                // test and shows as about 1.00km.
                if (distance.toDouble() < 1.0) {
                    "距离约1km内"
                } else {
                    "距离约" + distance + "km"
                }
            } else {
                distance + "km"
            }
        } else {
            // Without a stored location, a fixed unknown marker is returned instead of a distance.
            return "未知"
        }
    }


}
