/*
 * Shows a location sent in a chat message on an AMap map, with a marker at that point, the sent
 * address and the user's own live location. newInstance packs latitude, longitude and address into
 * the arguments, and parseArguments reads them back into fields used by the map setup and the data
 * loading. initializedView creates the MapView and configures the map; initializedData first
 * displays the stored address, then replaces it with a reverse-geocoded one when that lookup
 * succeeds. Visibility, pause and destroy callbacks are forwarded to the MapView.
 */
package com.prilaria.disco.im.business.session

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.im.R
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment

/**
 * 查看用户发送的位置信息
 */
class MessageWatchLocationFragment : CommonFragment() {
    companion object {
        /**
         * The keys must match those read in parseArguments; a null address is stored as null and
         * read back as an empty string.
         */
        fun newInstance(attachment: LocationAttachment): MessageWatchLocationFragment {
            return MessageWatchLocationFragment().apply {
                arguments = Bundle().let {
                    it.putDouble("lat", attachment.latitude)
                    it.putDouble("lng", attachment.longitude)
                    it.putString("address", attachment.address)
                    it
                }
            }
        }
    }

    /**
     * Zero stands for no coordinate: initMapView treats a zero on either axis as a missing
     * position.
     */
    private var lat = .0
    private var lng = .0
    private var address = ""
    private var mAMap: AMap? = null
    /**
     * Assigned in initializedView; onSupportVisible, onPause and onDestroy use it, so they rely on
     * that having run.
     */
    private lateinit var mapView: MapView

    override fun getRootViewLayoutId(): Int {
        return R.layout.message_watch_location_fragment
    }

    override fun parseArguments(extras: Bundle?) {
        lat = extras?.getDouble("lat") ?: .0
        lng = extras?.getDouble("lng") ?: .0
        address = extras?.getString("address") ?: ""
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        mapView = findViewById(R.id.mMapView)
        // The MapView needs onCreate with the saved state before its map is read in initMapView.
        mapView.onCreate(savedInstanceState)
        initMapView()
    }

    private fun initMapView() {
        // Reuses the map instance if one is already held, so a repeated call does not fetch it
        // again.
        if (mAMap == null) {
            mAMap = mapView.map
        }
        val myLocationStyle = MyLocationStyle()
        //连续定位，定位点依照设备方向旋转，并且会跟随设备移动，但不将视角移动到地图中心点。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        //自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                R.drawable.message_gps_point)))
        //设置定位蓝点的Style
        mAMap!!.myLocationStyle = myLocationStyle
        mAMap!!.uiSettings.isMyLocationButtonEnabled = true
        mAMap!!.uiSettings.isZoomControlsEnabled = false
        //启用定位图层
        mAMap!!.isMyLocationEnabled = true
        // Example: lat 0.0 with lng 116.4 counts as no position, so only the zoom is set and no
        // marker is added.
        if (lat != .0 && lng != .0) {
            mAMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 17f))
            // Anchor 0.5, 0.5 centres the icon on the sent coordinate.
            val markerOptions = MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                            R.mipmap.message_arp)))
                    .position(LatLng(lat, lng))
            mAMap!!.addMarker(markerOptions)
        } else {
            // Sets the zoom without moving the centre; the user's location layer is still enabled
            // above.
            mAMap!!.moveCamera(CameraUpdateFactory.zoomTo(17f))
        }
    }

    override fun initializedData() {
        // The address from the message shows first; searchAddress may overwrite it later, and it
        // runs even when the coordinates are zero.
        setAddress(address)
        searchAddress(LatLng(lat, lng))
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    override fun onClick(v: View?) {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The map resumes on fragment visibility, while pausing follows onPause.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    private fun setAddress(address: String) {
        // Does nothing when the fragment has no view, for example if the geocode result arrives
        // after the view is gone.
        view?.findViewById<TextView>(R.id.address_tv)?.text = address
    }

    private fun searchAddress(latLng: LatLng) {
        //初始化地址逆编码类
        val geocodeSearch = GeocodeSearch(hostActivity.applicationContext)
        //逆地址编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        val latLonType = GeocodeSearch.AMAP
        // Reverse-geocodes the point within a radius of 5000, with the coordinates interpreted in
        // AMap's own system.
        val query = RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 5000f, latLonType)
        //异步查询
        geocodeSearch.getFromLocationAsyn(query)
        //逆地理编码查询回调
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // Only code 1000 with a formatted address updates the text; any other outcome
                // leaves the message's address in place.
                if (rCode == 1000) {
                    if (regeocodeResult?.regeocodeAddress != null
                            && regeocodeResult.regeocodeAddress.formatAddress != null) {
                        val addressName = regeocodeResult.regeocodeAddress.formatAddress
                        setAddress(addressName)
                    }
                }
            }

            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

            }

        })
    }

}
