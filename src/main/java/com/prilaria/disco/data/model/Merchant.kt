/*
 * Holds one merchant's data with a default for every field. The slideshow string is decoded as a
 * JSON list on demand. The distance text comes from the user's location in a UserViewModel scoped
 * to the given activity, not from the stored distance field.
 */
package com.prilaria.disco.data.model

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.data.UserViewModel
import com.google.gson.reflect.TypeToken

data class Merchant(val address: String = "",
                    val createDate: Long = 0,
                    val distance: Double = 0.0,
                    val label: String = "",
                    val latitude: Double = 0.0,
                    val logo: String = "",
                    val longitude: Double = 0.0,
                    val merchantId: Long = 0,
                    val name: String = "",
                    val percapita: Float = 0f,
                    val score: Float = 0f,
                    val slideshow: String = "",
                    val updateDate: Long = 0L) {

    fun getSlideshowUrls(): List<String>? {
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime for
        // Gson.
        val type = object : TypeToken<List<String>>() {}.type
        return JsonParser.deserializeByJson(slideshow, type)
    }

    /**
     * Returns kilometres to two decimals: 1534.7 m gives 1534.7 / 1000 = 1.5347, shown as
     * "1.53km". With no stored location it returns 未知.
     */
    fun formatDistance(fragmentActivity: FragmentActivity): String {
        val userViewModel = ViewModelProviders.of(fragmentActivity).get(UserViewModel::class.java)
        val location = userViewModel.locationInfoValue

        return location?.let {
            // The !! throws if a location exists but its latitude or longitude is null.
            val user = LatLng(location.latitude!!, location.longitude!!)
            val merchant = LatLng(latitude, longitude)
            val dis = AMapUtils.calculateLineDistance(user, merchant)
            return String.format("%.2f", (dis / 1000)) + "km"
        } ?: "未知"
    }
}
