// Stand-in for AMap's GeocodeSearch (AMap's servers can't be reached): reverse geocoding answers on the main looper
// with an address made from the coordinates (and the location setting's city when near it) and the points around.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.location.LocationSetting
import com.amap.api.services.core.PoiItem

class GeocodeSearch(context: Context) {
    companion object {
        const val AMAP = "autonavi"
    }

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(l: OnGeocodeSearchListener?) {
        listener = l
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        Handler(Looper.getMainLooper()).post {
            val p = query.point
            val address = RegeocodeAddress(LocationSetting.read().addressOf(p.latitude, p.longitude), PoiItem.around(p, query.radius.toInt()))
            // Always reports code 1000, AMap's success code, and a non-null result; AMap's search
            // also reports error codes.
            listener?.onRegeocodeSearched(RegeocodeResult(query, address), 1000)
        }
    }
}
