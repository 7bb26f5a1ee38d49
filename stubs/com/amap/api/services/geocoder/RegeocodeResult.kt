// Stand-in for AMap search's RegeocodeResult / RegeocodeAddress / GeocodeResult.
package com.amap.api.services.geocoder

import com.amap.api.services.core.PoiItem

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class RegeocodeAddress(val formatAddress: String, val pois: List<PoiItem>)

class GeocodeResult
