/*
 * Shows merchants on an AMap map around the user's position and can hand a destination to an
 * external navigation app. Startup runs initializedView, which sets up the map, hides the zoom
 * controls, pins the sliding panel to the bottom and installs the marker and camera listeners.
 * Enabling the my-location layer with this activity as location source lets the map call activate,
 * which builds and starts a one-shot location client. Each successful fix and each finished camera
 * move take the same branch: with a merchantId from the launching intent, only that merchant is
 * fetched and pinned; otherwise the merchant list around the point is reloaded and redrawn as
 * markers.
 */
package com.prilaria.disco.ui.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.bigkoo.pickerview.view.OptionsPickerView
import com.pelnotix.basic.net.CommonObserver
import com.prilaria.core.basic.BaseActivity
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.data.model.MerchantDetails
import com.prilaria.disco.im.common.ToastHelper
import com.gyf.barlibrary.ImmersionBar
import com.prilaria.disco.R
import com.wunderlist.slidinglayer.SlidingLayer

import io.reactivex.android.schedulers.AndroidSchedulers

import java.math.BigDecimal
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapActivity : BaseActivity(), AMapLocationListener, LocationSource {

    private val TAG = javaClass.simpleName

    private lateinit var mMapView: MapView
    internal lateinit var mAmap: AMap
    /**
     * Markers from the latest list load. The list is created on the first successful response and
     * emptied before every redraw, with each marker also removed from the map.
     */
    private var markerList: MutableList<Marker>? = null
    internal lateinit var mLocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    private lateinit var mLocationChangeListener: LocationSource.OnLocationChangedListener
    internal lateinit var pvOptions: OptionsPickerView<Any>

    /**
     * -1 means no merchant was requested and the screen works in list mode; any other value
     * switches both the location and camera callbacks to single-merchant mode.
     */
    internal var merchantId = -1L
    /**
     * Set once the single merchant's details arrive; while it is non-null, single-merchant mode
     * makes no further requests.
     */
    private var homeMerchant: HomeMerchant? = null

    internal lateinit var mSlidingLayer: SlidingLayer

    /**
     * Coordinates of the last fix with error code 0; they stay 0.0 until such a fix arrives.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    private var mapArray = listOf("百度地图", "高德地图")
    private lateinit var mMyLocationPoint: AMapLocation
    /**
     * Supplies limit and offset for list requests; nothing here changes them, so each reload asks
     * for the same page.
     */
    private val mPagingBean = PagingBean()

    override fun getLayoutResId(): Int {
        return com.prilaria.disco.R.layout.fragment_map
    }

    /**
     * Order matters here: mMapView.onCreate must run before initMap reads the map, and
     * setupSlidingLayerPosition assigns mSlidingLayer, which setupShadow then uses.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        if (bundle != null) {
            merchantId = bundle.getLong("merchantId")
        }
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.toolbar)
                .init()
        findViewById<ImageView>(com.prilaria.disco.R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
        mMapView = findViewById<View>(com.prilaria.disco.R.id.mapView) as MapView
        mMapView.onCreate(savedInstanceState)
        initMap()
        val mUiSettings: UiSettings = mMapView.map.uiSettings
        mUiSettings.isZoomControlsEnabled = false
        //设置SlidingLayer的默认位置（底部）
        setupSlidingLayerPosition("")
        //设置阴影
        setupShadow(false)

        // Marker taps go to a separate listener built with this activity; each marker's object
        // holds the HomeMerchant it stands for.
        val mMarkerClickListener = MapActivityMarkerClickListener(this)

        mAmap.apply {
            setOnMarkerClickListener(mMarkerClickListener)
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition?) {

                }

                // Runs after every camera move, including the one onLocationChanged makes. In
                // single-merchant mode it fetches details only until homeMerchant is set;
                // otherwise it reloads around the new center, e.g. panning to lat 31.2, lon 121.5
                // requests longitude=121.5 and latitude=31.2.
                override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                    if (merchantId != -1L) {
                        if (homeMerchant != null) {
                            return
                        } else {
                            showSingleMerchantDetail(merchantId)
                        }
                        return
                    }
                    val latLng = cameraPosition?.target ?: throw NullPointerException()
                    loadMerchantList(latLng.longitude, latLng.latitude)
                }
            })
        }

        // Requests a fresh one-shot fix; its arrival recenters the map and reloads data through
        // onLocationChanged.
        findViewById<ImageView>(com.prilaria.disco.R.id.iv_location).setOnClickListener {
            mLocationClient.startLocation()
        }
    }

    /**
     * Also assigns mSlidingLayer, so it must run before anything else touches that field. "top"
     * and any unmatched value, such as the one passed at startup, make the layer full width with
     * height layer_size; "left" and "right" change only the side and keep the layout's own size.
     */
    private fun setupSlidingLayerPosition(layerPosition: String) {
        mSlidingLayer = findViewById<View>(com.prilaria.disco.R.id.slidingLayer) as SlidingLayer
        val rlp = mSlidingLayer.layoutParams as RelativeLayout.LayoutParams
        when (layerPosition) {
            "right" -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_RIGHT)
            }
            "left" -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT)
            }
            "top" -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_TOP)
                rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                rlp.height = resources.getDimensionPixelSize(com.prilaria.disco.R.dimen.layer_size)

            }
            else -> {
                mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM)
                rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                rlp.height = resources.getDimensionPixelSize(com.prilaria.disco.R.dimen.layer_size)
            }
        }

        // Reassigning the params applies the width and height changes to the view.
        mSlidingLayer.layoutParams = rlp
    }

    /**
     * 设置SlidingLayer的阴影
     *
     * @param shadow true 有阴影  false 无阴影
     */
    private fun setupShadow(shadow: Boolean) {
        if (shadow) {
            mSlidingLayer.setShadowSizeRes(com.prilaria.disco.R.dimen.shadow_size)
        } else {
            mSlidingLayer.setShadowSize(0)
            mSlidingLayer.setShadowDrawable(null)
        }
    }

    /**
     * Called at startup and again in onResume; each call registers this activity as the map's
     * location source again and resets the zoom to 12.
     */
    private fun initMap() {
        mAmap = mMapView.map
        initMyLocation()
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化定位客户端
        mLocationClient = AMapLocationClient(this)
        //设置定位回调监听
        mLocationClient.setLocationListener(this)
        // The option object takes effect only through setLocationOption below, so every setting
        // must be made before that call.
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否返回地址信息
        mLocationOption.isNeedAddress = true
        //设置是否只定位一次
        mLocationOption.isOnceLocation = true
        //设置是否强制刷新WIFI
        mLocationOption.isWifiScan = true
        //设置是否允许模拟位置
        mLocationOption.isMockEnable = false
        //设置定位间隔,单位毫秒
        mLocationOption.interval = 2000
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * 设置定位显示小蓝点等
     */
    private fun initMyLocation() {
        // Registering this activity as location source lets the map call activate when the layer
        // is enabled; activate creates mLocationClient, which onResume, onPause and the location
        // button then use.
        mAmap.setLocationSource(this)
        //设置定位按钮不可见
        mAmap.uiSettings.isMyLocationButtonEnabled = false
        //设置地图可见小蓝点
        mAmap.isMyLocationEnabled = true
        //设置logo位置
        mAmap.uiSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
        //设置缩放级别
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(12f))
    }

    override fun initializedData() {

    }

    override fun onClick(view: View?) {

    }

    /**
     * 注销定位
     */
    override fun deactivate() {
        //停止定位服务
        mLocationClient.stopLocation()
        //销毁定位客户端
        mLocationClient.onDestroy()
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        // The listener is stored for onLocationChanged, which passes each successful fix to it, so
        // a null listener is rejected here.
        if (listener == null) throw NullPointerException()
        mLocationChangeListener = listener
        initLocation()
    }

    /**
     * 定位回调
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // Only error code 0 counts as a fix; any other code is logged and leaves the map and
            // stored coordinates unchanged.
            if (aMapLocation.errorCode == 0) {
                latitude = aMapLocation.latitude
                longitude = aMapLocation.longitude
                mMyLocationPoint = aMapLocation
                // Forwarding the fix to the map's listener draws the my-location dot.
                mLocationChangeListener.onLocationChanged(mMyLocationPoint)
                //移动地图到当前位置
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(aMapLocation.latitude, aMapLocation.longitude)))
                // Same branching as onCameraChangeFinish: a requested merchant is fetched until
                // homeMerchant is set, and the list loads only when no merchant was requested.
                if (merchantId != -1L) {
                    if (homeMerchant != null) {
                        return
                    } else {
                        showSingleMerchantDetail(merchantId)
                    }
                    return
                }
                loadMerchantList(longitude, latitude)
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.errorCode + ", errInfo:"
                        + aMapLocation.errorInfo)
            }
        }
    }

    /**
     * Releases the location client and the map view; the MapView gets each lifecycle call
     * forwarded, as in onResume, onPause and onSaveInstanceState.
     */
    override fun onDestroy() {
        super.onDestroy()
        //销毁定位客户端
        mLocationClient.onDestroy()
        mMapView.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        mLocationClient.startLocation()
        // initMap registers the location source again; deactivate in onPause destroyed the
        // previous client.
        initMap()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
        mLocationClient.stopLocation()
        // deactivate stops and destroys the client, so a new one is built only when activate runs
        // again.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view stores its own state in the same bundle.
        mMapView.onSaveInstanceState(outState)
    }

    /**
     * Sends coordinates and paging as string parameters and redraws the markers on the main
     * thread.
     */
    private fun loadMerchantList(longitude: Double, latitude: Double) {
        val map = mapOf(
                Pair("longitude", longitude.toString()),
                Pair("latitude", latitude.toString()),
                Pair("limit", mPagingBean.mPageSize.toString()),
                Pair("offset", mPagingBean.mPageIndex.toString())
        )
        addDisposable(
                DataManager.ins.getMerchantList(map).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                            override fun onSuccess(response: ApiResponse<ArrayList<HomeMerchant>>) {
                                // A failed response keeps the current markers. A successful one
                                // clears them first, so a response with null data leaves the map
                                // without list markers.
                                if (response.isSuccessful) {
                                    if (markerList == null) {
                                        markerList = mutableListOf()
                                    } else if (markerList != null) {
                                        for (mark in markerList!!) {
                                            mark.remove()
                                        }
                                        markerList!!.clear()
                                    }
                                    val data: ArrayList<HomeMerchant> = response.data ?: return

                                    for (merchant in data) {
                                        val options = MarkerOptions()
                                        options.position(LatLng(merchant.latitude, merchant.longitude))
                                        options.draggable(false)
                                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, com.prilaria.disco.R.mipmap.marker_bar)))
                                        val marker = mAmap.addMarker(options)
                                        // The merchant is attached to its marker so marker-click
                                        // handling can read it.
                                        marker.`object` = merchant
                                        markerList!!.add(marker)
                                    }
                                }
                            }
                        })
        )

    }

    /**
     * Fetches one merchant's details and pins it. The homeMerchant check on arrival keeps only the
     * first response when the camera and location callbacks both requested it before any answer
     * came back.
     */
    fun showSingleMerchantDetail(merchantId: Long) {

        addDisposable(
                DataManager.ins.getMerchantDetails(merchantId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CommonObserver<ApiResponse<MerchantDetails>>(this) {
                            override fun onSuccess(t: ApiResponse<MerchantDetails>) {
                                if (t.isSuccessful && homeMerchant == null) {
                                    t.data?.let {
                                        val options = MarkerOptions()
                                        options.position(LatLng(it.latitude, it.longitude))
                                        options.draggable(false)
                                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, com.prilaria.disco.R.mipmap.marker_bar)))
                                        val marker = mAmap.addMarker(options)
                                        // The details are copied into a HomeMerchant so this
                                        // marker carries the same type as list markers; merchantId
                                        // comes from the argument, and the other slots are null or
                                        // a zero BigDecimal.
                                        homeMerchant = HomeMerchant(
                                                it.address, null, null, it.label, it.latitude, it.logo, it.longitude,
                                                merchantId, it.name, null, it.score, it.slideshow, null,
                                                it.officeHours, null, BigDecimal(0.0), null)
                                        marker.`object` = homeMerchant
                                    }
                                }
                            }
                        })
        )
    }

    /**
     * Type 1 opens Baidu Map and type 2 opens AMap; any other type does nothing. If the app is
     * missing, startActivity throws and the catch shows an install toast instead.
     */
    fun jump2Map(type: Int, longitude: Double, latitude: Double, name: String) {
        when (type) {
            1 -> {
                try {
                    // Baidu's URI needs converted coordinates; the result is [lon, lat], so index
                    // 1 and then index 0 fill the latlng pair.
                    val latLng = gaoDeToBaidu(longitude, latitude)
                    val uri = String.format("baidumap://map/direction?destination=latlng:%s,%s|name:%s&src=com.prilaria.disco", latLng[1], latLng[0], Uri.encode(name))
                    val intent = Intent()
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastHelper.showToast(this, "请安装百度地图")
                }
            }
            2 -> {
                try {
                    // AMap takes the coordinates unchanged, and setPackage restricts the intent to
                    // that app.
                    val uri = String.format("amapuri://route/plan/?dlat=%s&dlon=%s&dname=%s&dev=0&t=0", latitude, longitude, Uri.encode(name))
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.addCategory("android.intent.category.DEFAULT")
                    intent.data = Uri.parse(uri)
                    intent.setPackage("com.autonavi.minimap")
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastHelper.showToast(this, "请安装高德地图")
                }
            }
        }
    }


    /**
     * 高德坐标转百度坐标
     *
     * @param gdLon 高德经度
     * @param gdLat 高德纬度
     * @return [百度经度, 百度纬度]
     */
    fun gaoDeToBaidu(gdLon: Double, gdLat: Double): List<Double> {
        // Turns the point into radius z and angle theta, nudges each by a small sine or cosine
        // term, then rebuilds x and y and adds fixed offsets. For (0, 0): z = 0 and theta =
        // 0.000003, so the result is [0.0065, 0.006].
        val x_PI = 3.14159265358979324 * 3000.0 / 180.0
        val x = gdLon
        val y = gdLat
        val z = sqrt(x * x + y * y) + 0.00002 * sin(y * x_PI)
        val theta = atan2(y, x) + 0.000003 * cos(x * x_PI)
        val lon = z * cos(theta) + 0.0065
        val lat = z * sin(theta) + 0.006
        // Longitude goes in first, matching the [lon, lat] order that jump2Map reads.
        val locs = arrayListOf<Double>()
        locs.add(lon)
        locs.add(lat)
        return locs
    }

}
