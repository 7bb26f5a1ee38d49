// Stand-in for AMap's PoiSearch (AMap's servers can't be reached): answers on the main looper with a short list of
// points around the bound's centre (or the location setting), paged by pageNum from 0; code 1000 = success.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.location.LocationSetting
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

class PoiSearch(context: Context, private val query: Query?) {
    class Query(val queryString: String, val category: String, val city: String) {
        var pageNum = 0
        var pageSize = 20
    }

    class SearchBound(val center: LatLonPoint, val radiusInMeters: Int, val isDistanceSort: Boolean)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(l: OnPoiSearchListener?) {
        listener = l
    }

    fun searchPOIAsyn() {
        Handler(Looper.getMainLooper()).post {
            val q = query
            if (q == null) {
                listener?.onPoiSearched(null, 1800)
                return@post
            }
            val s = LocationSetting.read()
            val all = PoiItem.around(bound?.center ?: LatLonPoint(s.latitude, s.longitude), bound?.radiusInMeters ?: 1000)
            val size = q.pageSize.coerceAtLeast(1)
            val page = all.drop(q.pageNum * size).take(size)
            listener?.onPoiSearched(PoiResult(q, (all.size + size - 1) / size, ArrayList(page)), 1000)
        }
    }
}
