// Stand-in for AMap search's PoiResult.
package com.amap.api.services.poisearch

import com.amap.api.services.core.PoiItem

class PoiResult(val query: PoiSearch.Query, val pageCount: Int, val pois: ArrayList<PoiItem>)
