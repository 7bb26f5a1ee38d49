/*
 * Holds one merchant's record and derives display values from it: slideshow and label are JSON
 * string arrays decoded anew on each access, and distance text uses the location held in
 * UserViewModel.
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
import java.math.BigDecimal
import java.util.Locale

data class MerchantDetails(
        val address: String,
        val classifyId: Int,
        var collected: Int,
        val id: Int,
        val label: String,
        val latitude: Double,
        val longitude: Double,
        val name: String,
        val officeHours: String,
        val score: Float,
        val slideshow: String,
        val tel: String,
        val totalEvaluateCount: Long,
        val serverTime: Long,
        val logo: String,
        val percapita: Float = 0.0f,
        val merchanttype: String?,
        val brokerage: BigDecimal = BigDecimal(0.0),
        val shopIntroduction: String = ""
) {

    val slideshowUrls: List<String>? get() {
        // An empty slideshow yields an empty list, while an empty label makes getLabelList return
        // null, so callers must handle the two differently.
        if (TextUtils.isEmpty(slideshow)) {
            return emptyList()
        }

        // The anonymous TypeToken subclass keeps the List<String> element type for the parser.
        val type = object : TypeToken<List<String>>() {}.type
        return JsonParser.deserializeByJson<List<String>>(slideshow, type)
    }

    fun formatDistance(fragmentActivity: FragmentActivity): String {
        // The ViewModel is scoped to the given activity, so its fragments share one location.
        val userViewModel = ViewModelProviders.of(fragmentActivity).get(UserViewModel::class.java)
        val locationInfo = userViewModel.locationInfoValue
        if (locationInfo != null) {
            val startLatLng = LatLng(locationInfo.latitude!!, locationInfo.longitude!!)
            val endLatLng = LatLng(latitude, longitude)
            //获取两点间的距离，单位 米
            val distance: Float = AMapUtils.calculateLineDistance(startLatLng, endLatLng)
            // Meters are rounded to kilometers with two places before the comparison: 1234.5 m
            // gives "1.23" and the text 距离约1.23km, while 500 m gives "0.50" and falls under 1 km.
            val dis = String.format(Locale.US, "%.2f", (distance / 1000))
            if (dis.toDouble() < 1.0) {
                return "距离约1km内"
            }
            return "距离约" + dis + "km"
        }

        return "未知"
    }

    fun getLabelList(): List<String>? {
        if (TextUtils.isEmpty(label)) {
            return null
        }
        val type = object : TypeToken<List<String>>() {}.type
        return JsonParser.deserializeByJson<List<String>>(label, type)
    }
}
