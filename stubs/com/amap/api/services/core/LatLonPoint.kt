// Stand-in for AMap search's LatLonPoint.
package com.amap.api.services.core

class LatLonPoint(var latitude: Double, var longitude: Double)
