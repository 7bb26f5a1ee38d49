/*
 * Takes AMap location callbacks and pushes each successful fix into the home fragment that it
 * reaches through the owner. A nonzero error code ends the callback at once. Otherwise it asks for
 * the open city, shows the city in the location text view, stores a new LocationInfo in the user
 * view model, and calls editInfo with longitude, latitude and city. It then records the city and
 * coordinates on the fragment. The merchant list is reloaded only when mClassifyId is nonzero.
 */
package com.prilaria.disco.ui.main

import android.util.Log
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.prilaria.disco.R
import com.prilaria.disco.data.model.LocationInfo

class HomeLocationListener(private val owner: HomeFragmentRefrom.location) : AMapLocationListener {

    override fun onLocationChanged(aMapLocation: AMapLocation) {
        // Any nonzero error code returns before anything is written, so a failed fix leaves the
        // fragment's city, coordinates and view model holding the previous values.
        if (aMapLocation.errorCode != 0) {
            return
        }

        owner.homeFragment.getOpenCity(aMapLocation.city)

        //解析定位结果
        val Latitude = aMapLocation.latitude//获取纬度
        val Longitude = aMapLocation.longitude//获取经度
        // The getters from here to locationDetail are read and their values discarded. Only city,
        // cityCode, province, latitude and longitude are used further down.
        aMapLocation.accuracy//获取精度信息
        aMapLocation.altitude//获取高度信息
        aMapLocation.speed//获取速度信息
        aMapLocation.bearing//获取方向角信息
        aMapLocation.buildingId//获取室内定位建筑物Id
        aMapLocation.floor//获取室内定位楼层
        aMapLocation.address//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址、国家信息、省信息、城市信息
        aMapLocation.country//国家信息
        aMapLocation.province//省信息
        aMapLocation.city//城市信息
        aMapLocation.cityCode//城市编码
        aMapLocation.district//地区信息
        aMapLocation.adCode//地区编码信息
        aMapLocation.street//街道信息
        aMapLocation.streetNum//街道门牌号信息
        aMapLocation.poiName//获取当前定位点的POI名称
        aMapLocation.aoiName//获取当前定位点的AOI名称
        aMapLocation.gpsAccuracyStatus//获取GPS的当前状态
        aMapLocation.locationType//获取定位类型
        aMapLocation.locationDetail//定位的详细信息备注
        // The fragment must still have a view when the callback arrives, because the !! throws a
        // NullPointerException if view is null.
        val tv_location = owner.homeFragment.view!!.findViewById<TextView>(R.id.location_city_tv)
        tv_location.setText(aMapLocation.city)
        Log.e("定位数据", aMapLocation.city + "-" + aMapLocation.latitude + "-" + aMapLocation.longitude)

        // A fresh LocationInfo is built on every fix, so the view model gets a new object each
        // time rather than a changed one.
        val locationInfo = LocationInfo()
        locationInfo.city_location = aMapLocation.city
        locationInfo.cityCode = aMapLocation.cityCode
        locationInfo.province_location = aMapLocation.province
        locationInfo.latitude = aMapLocation.latitude
        locationInfo.longitude = aMapLocation.longitude
        owner.homeFragment.userViewModel.setLocationInfo(locationInfo)

        owner.homeFragment.editInfo(aMapLocation.longitude, aMapLocation.latitude, aMapLocation.city)

        // These fields are set after setLocationInfo and editInfo but before the reload below. A
        // list load that reads them therefore sees this fix's city and coordinates.
        owner.homeFragment.mCurrentCity = aMapLocation.city
        owner.homeFragment.currentLatitude = Latitude
        owner.homeFragment.currentLongitude = Longitude

        // before the index has named a category the index's own list request reads this location
        if (owner.homeFragment.mClassifyId != 0L) owner.homeFragment.loadMerchantList(true)
    }
}
