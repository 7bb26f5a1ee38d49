// Stand-in for AMap search's PoiItem: a point built by the search stand-ins around the position asked about.
package com.amap.api.services.core

import com.amap.api.location.LocationSetting

class PoiItem(val title: String, val provinceName: String, val cityName: String, val snippet: String, val latLonPoint: LatLonPoint) {
    companion object {
        private val DIRECTIONS = listOf("北侧" to (1.0 to 0.0), "东侧" to (0.0 to 1.0), "南侧" to (-1.0 to 0.0), "西侧" to (0.0 to -1.0))

        internal fun around(center: LatLonPoint, radius: Int): List<PoiItem> {
            val s = LocationSetting.read()
            val d = radius.coerceIn(20, 1000) / 2
            val points = listOf("当前位置" to center) + DIRECTIONS.map { (name, dir) ->
                "$name${d}米" to LatLonPoint(center.latitude + dir.first * d / 111320.0,
                        center.longitude + dir.second * d / (111320.0 * Math.cos(Math.toRadians(center.latitude))))
            }
            return points.map { (title, p) ->
                val near = s.near(p.latitude, p.longitude)
                PoiItem(title, if (near) s.province else "", if (near) s.city else "", s.coordinates(p.latitude, p.longitude), p)
            }
        }
    }
}
