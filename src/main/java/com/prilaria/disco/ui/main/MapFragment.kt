/*
 * Shows a map that finds the user's position and then pins either one merchant, when a merchant id
 * was passed in, or the merchants near the map's center. The fragment is its own location source:
 * enabling the my-location layer makes AMap call activate, which builds a single-fix location
 * client. The fix arrives in onLocationChanged, which updates the location dot, moves the camera
 * and starts the merchant request. Each finished camera move starts the same request for the new
 * center. Each marker stores its merchant as its object, and the fragment can also convert
 * coordinates and open an external navigation app.
 */
package com.prilaria.disco.ui.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.bigkoo.pickerview.view.OptionsPickerView
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.data.model.MerchantDetails
import com.gyf.barlibrary.ImmersionBar
import com.prilaria.disco.R
import com.wunderlist.slidinglayer.SlidingLayer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal

class MapFragment : CommonFragment(), AMapLocationListener, LocationSource {

    private val TAG = this.javaClass.simpleName

    private lateinit var mMapView: MapView
    /**
     * Assigned from the map view in initMap; every marker and camera call below goes through it.
     */
    internal lateinit var mAmap: AMap
    /**
     * Created in initLocation, which runs only when AMap calls activate; the lifecycle overrides
     * also start, stop and destroy it.
     */
    internal lateinit var mLocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    /**
     * Supplied by AMap in activate; each good fix is passed to it so the map draws the user's
     * position.
     */
    private lateinit var mLocationChangeListener: LocationSource.OnLocationChangedListener
    private lateinit var mMyLocationPoint: AMapLocation
    /**
     * -1 means list mode; any other value makes the location and camera callbacks show only that
     * merchant.
     */
    internal var merchantId = -1L
    internal lateinit var mSlidingLayer: SlidingLayer
    internal lateinit var pvOptions: OptionsPickerView<Any>
    /**
     * Null until the first successful list response, then reused: cleared and refilled on each
     * later one.
     */
    private var markerList: MutableList<Marker>? = null
    /**
     * Last fix coordinates, 0.0 until the first successful fix.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Set once by showSingleMerchantDetail; while it is null, every fix or camera stop requests
     * the details again.
     */
    private var homeMerchant: HomeMerchant? = null

    companion object {
        @JvmStatic
        fun newInstance(merchantId: Long = -1L): MapFragment {
            val mapFragment = MapFragment()
            val bundle = Bundle()
            // The key must match the one read in parseArguments.
            bundle.putLong("merchantId", merchantId)
            mapFragment.arguments = bundle
            return mapFragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        // Instances made by newInstance always carry this bundle, so the !! holds for them.
        merchantId = extras?.getLong("merchantId")!!

    }

    override fun initializedView(savedInstanceState: Bundle?) {

        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(R.id.toolbar).init()

        view!!.findViewById<ImageView>(com.prilaria.disco.R.id.back_btn).setOnClickListener { view -> pop() }

        mMapView = findViewById(com.prilaria.disco.R.id.mapView) as MapView
        // The MapView must get onCreate before its map is read in initMap.
        mMapView.onCreate(savedInstanceState)
        // Turning on the my-location layer inside initMap is what makes AMap call activate and
        // start the first fix.
        initMap()
        val uiSettings = mMapView.map.uiSettings
        uiSettings.isZoomControlsEnabled = false

        // An empty string falls to the else branch: bottom edge, full width, layer_size tall.
        setupSlidingLayerPosition("")
        setupShadow(false)

        mAmap.setOnMarkerClickListener(MapFragmentMarkerClickListener(this))

        mAmap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(position: CameraPosition?) {
                // In single-merchant mode the elvis operator skips the request once homeMerchant
                // is set; in list mode merchants reload around the new center, longitude first.
                if (merchantId != -1L) {
                    homeMerchant ?: showSingleMerchantDetail(merchantId)
                } else {
                    val target = position?.target!!
                    loadMerchantList(target.longitude, target.latitude)
                }
            }

            override fun onCameraChange(position: CameraPosition?) {}

        })

        view!!.findViewById<ImageView>(com.prilaria.disco.R.id.iv_location).setOnClickListener {
            // The client is set to one fix per start, so each tap gives one new fix, which
            // recenters the camera and reloads merchants.
            mLocationClient.startLocation()
        }

    }

    /**
     * Only "right", "left" and "top" are matched; any other value sticks the layer to the bottom.
     * Left and right keep the layout size from the XML.
     */
    private fun setupSlidingLayerPosition(layerPosition: String) {
        mSlidingLayer = findViewById(com.prilaria.disco.R.id.slidingLayer) as SlidingLayer

        val rlp = mSlidingLayer.layoutParams as RelativeLayout.LayoutParams

        when (layerPosition) {
            "right" -> mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_RIGHT)
            "left" -> mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT)
            "top" -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_TOP)
                rlp.width = ViewGroup.LayoutParams.MATCH_PARENT
                rlp.height = resources.getDimensionPixelSize(com.prilaria.disco.R.dimen.layer_size)
            }
            else -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM)
                rlp.width = ViewGroup.LayoutParams.MATCH_PARENT
                rlp.height = resources.getDimensionPixelSize(com.prilaria.disco.R.dimen.layer_size)
            }
        }

        // Assigning the params back applies the changed width and height.
        mSlidingLayer.layoutParams = rlp
    }

    /**
     * When disabled, both the size and the drawable are cleared, so no shadow is drawn.
     */
    private fun setupShadow(enabled: Boolean) {
        if (enabled) {
            mSlidingLayer.setShadowSizeRes(com.prilaria.disco.R.dimen.shadow_size)
        } else {
            mSlidingLayer.setShadowSize(0)
            mSlidingLayer.setShadowDrawable(null)
        }
    }

    private fun initMap() {
        // Runs again in onResume, so the location source and zoom are set again after each pause.
        mAmap = mMapView.map
        initMyLocation()
    }

    /**
     * Builds a new client on each call, with high-accuracy mode, address lookup and a single fix,
     * and starts it at once; results come back to onLocationChanged.
     */
    private fun initLocation() {
        //*定位客户端
        mLocationClient = AMapLocationClient(context)
        //*定位监听回调
        mLocationClient.setLocationListener(this)
        //*定位参数
        mLocationOption = AMapLocationClientOption()
        //*设置定位模式-高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否返回地址信息
        mLocationOption.isNeedAddress = true
        //单次定位
        mLocationOption.isOnceLocation = true
        //获取得到更详细精准的信息，建议设置为true
        mLocationOption.isWifiScan = true
        //不允许模拟位置
        mLocationOption.isMockEnable = false
        //定位时间间隔
        mLocationOption.interval = 2000
        //*设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //*启动定位
        mLocationClient.startLocation()

    }

    /**
     * Registers this fragment as the source before the layer is enabled, because enabling it calls
     * activate. The start zoom is 12.
     */
    private fun initMyLocation() {
        mAmap.setLocationSource(this)//*设置定位监听
        mAmap.uiSettings.isMyLocationButtonEnabled = false//*设置默认定位按钮是否显示
        mAmap.isMyLocationEnabled = true//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAmap.uiSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT

        //*缩放级别
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(12F))

    }

    /**
     * Called by AMap and by onPause; it destroys the client as well as stopping it.
     */
    override fun deactivate() {
        //*停止定位
        mLocationClient.stopLocation()
        //*定位销毁
        mLocationClient.onDestroy()
    }

    /**
     * Keeps AMap's listener for later fixes, then builds and starts a fresh client.
     */
    override fun activate(locationListener: LocationSource.OnLocationChangedListener?) {
        mLocationChangeListener = locationListener!!
        initLocation()

    }

    /**
     * A null result is ignored. An error code of 0 is a good fix, and any other code is only
     * logged.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                latitude = amapLocation.latitude
                longitude = amapLocation.longitude
                mMyLocationPoint = amapLocation
                mLocationChangeListener.onLocationChanged(mMyLocationPoint)
                // changeLatLng moves the center and leaves the zoom level as it is.
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(amapLocation.latitude, amapLocation.longitude)))
                if (merchantId != -1L) {
                    homeMerchant ?: showSingleMerchantDetail(merchantId)
                } else {
                    // Uses the fields just set, passed longitude first to match the parameter
                    // order.
                    loadMerchantList(longitude, latitude)
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)
            }
        }
    }

    /**
     * Releases the location client, then the map view, then the status-bar helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocationClient.onDestroy()
        mMapView.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    /**
     * Forwards resume to the map view, then restarts location and sets the map up again.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        mLocationClient.startLocation()
        initMap()
    }

    /**
     * Forwards pause to the map view and stops location before deactivate destroys the client.
     */
    override fun onPause() {
        super.onPause()
        mMapView.onPause()
        mLocationClient.stopLocation()
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    /**
     * Supplies the limit and offset; nothing in this class moves to another page, so each request
     * asks for the same page.
     */
    private val mPagingBean = PagingBean()

    /**
     * Sends coordinates and paging as strings, handles the result on the main thread, and passes
     * the subscription to addDisposable. A failed response leaves the current markers in place.
     */
    private fun loadMerchantList(longitude: Double, latitude: Double) {
        val params = mapOf(
                "longitude" to longitude.toString(),
                "latitude" to latitude.toString(),
                "limit" to mPagingBean.mPageSize.toString(),
                "offset" to mPagingBean.mPageIndex.toString())
        addDisposable(DataManager.ins.getMerchantList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this@MapFragment) {
                    override fun onSuccess(t: ApiResponse<ArrayList<HomeMerchant>>) {
                        if (t.isSuccessful) {
                            // Old markers are removed from the map before the list is cleared, so
                            // each success shows only the latest results.
                            if (markerList == null) {
                                markerList = ArrayList()
                            } else {
                                markerList?.forEach { it.remove() }
                                markerList?.clear()
                            }
                            t.data?.forEach {
                                val markerOption = MarkerOptions()
                                markerOption.position(LatLng(it.latitude, it.longitude))
                                markerOption.draggable(false)//设置是否可拖动
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this@MapFragment.resources,
                                        com.prilaria.disco.R.mipmap.marker_bar)))

                                val marker = mAmap.addMarker(markerOption)
                                // The marker carries its merchant, so the click listener can read
                                // it.
                                marker.`object` = it
                                markerList!!.add(marker)
                            }
                        }
                    }

                })
        )
    }

    /**
     * The location and camera callbacks can start several of these requests. The homeMerchant
     * check when a response arrives lets only the first successful one add a marker.
     */
    fun showSingleMerchantDetail(merchantId: Long) {
        addDisposable(DataManager.ins.getMerchantDetails(merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<MerchantDetails>>(this@MapFragment) {
                    override fun onSuccess(t: ApiResponse<MerchantDetails>) {
                        if (t.isSuccessful && homeMerchant == null) {
                            t.data?.let {
                                val markerOption = MarkerOptions()
                                markerOption.position(LatLng(it.latitude, it.longitude))
                                markerOption.draggable(false)//设置是否可拖动
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this@MapFragment.resources,
                                        com.prilaria.disco.R.mipmap.marker_bar)))

                                val marker = mAmap.addMarker(markerOption)

                                // Arguments are positional in HomeMerchant's constructor order.
                                // Fields missing from the details are null, and one is
                                // BigDecimal(0.0). The id comes from the method argument.
                                homeMerchant = HomeMerchant(
                                        it.address,
                                        null,
                                        null,
                                        it.label,
                                        it.latitude,
                                        it.logo,
                                        it.longitude,
                                        merchantId,
                                        it.name,
                                        null,
                                        it.score,
                                        it.slideshow,
                                        null,
                                        it.officeHours,
                                        null,
                                        BigDecimal(0.0),
                                        null)
                                // Gives the click listener the same merchant object that list
                                // markers carry.
                                marker.`object` = homeMerchant
                            }
                        }
                    }
                })
        )
    }

    /**
     * Display names for the two navigation apps.
     */
    private var mapArray = listOf("百度地图", "高德地图")

    /**
     * Type 1 opens Baidu Map, type 2 opens Amap, and any other value does nothing. If launching
     * fails, for example when no app handles the URI, a toast tells the user to install that app.
     */
    fun jump2Map(type: Int, longitude: Double, latitude: Double, name: String) {
        when (type) {
            1 -> {
                try {
                    val latlong = gaoDeToBaidu(longitude, latitude)
                    // The converted list is [lng, lat], so index 1 then 0 gives the lat,lng order
                    // this URI uses.
                    val loc = String.format("baidumap://map/direction?destination=latlng:%s,%s|name:%s&src=com.prilaria.disco", latlong[1], latlong[0], Uri.encode(name))
                    val intent = Intent()
                    intent.data = Uri.parse(loc)
                    startActivity(intent)
                } catch (e: Exception) {
                    showToast("请安装百度地图")
                }
            }
            2 ->try {
                val loc = String.format("amapuri://route/plan/?dlat=%s&dlon=%s&dname=%s&dev=0&t=0", latitude, longitude, Uri.encode(name))
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse(loc)
                // Setting the package sends the intent only to the Amap app.
                intent.`package` = "com.autonavi.minimap"
                startActivity(intent)
            } catch (e: Exception) {
                showToast("请安装高德地图")
            }

        }
    }

    /**
     * Converts Amap coordinates to Baidu's: it adds a small wobble to the polar radius and angle,
     * then shifts longitude by 0.0065 and latitude by 0.006. Without the wobble, (116.4, 39.9)
     * becomes about (116.4065, 39.906). The result is [lng, lat].
     */
    fun gaoDeToBaidu(gdLon: Double, gdLat: Double): List<Double> {
        val x = gdLon
        val y = gdLat
        val x_pi = Math.PI * 3000.0 / 180.0

        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        val bd_lng = z * Math.cos(theta) + 0.0065
        val bd_lat = z * Math.sin(theta) + 0.006
        return listOf(bd_lng, bd_lat)
    }

    /**
     * Left empty because data loading starts from the location and camera callbacks.
     */
    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }

    /**
     * The layout must contain mapView, slidingLayer, back_btn, iv_location and toolbar, all looked
     * up in initializedView.
     */
    override fun getRootViewLayoutId(): Int {
        return com.prilaria.disco.R.layout.fragment_map
    }
}
