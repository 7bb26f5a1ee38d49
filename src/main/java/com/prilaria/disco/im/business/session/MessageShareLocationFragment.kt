/*
 * Lets the user pick a nearby place and return it as a fragment result. Location updates from the
 * map start a paged POI search around the fix, and scrolling the list loads later pages from that
 * same fix. Panning the map reverse-geocodes the new centre and replaces the list with that
 * address's POIs, while tapping a row moves the map without geocoding again; isNeedGeocode keeps
 * these two paths apart. A marker pinned near the screen centre hops after each camera settle and
 * each location update. Send returns the checked row's coordinates and snippet, then pops the
 * fragment.
 */
package com.prilaria.disco.im.business.session

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.dp2px
import com.prilaria.core.ext.showToast
import com.prilaria.core.ext.invisiable
import com.prilaria.core.ext.visiable
import com.prilaria.disco.im.R

/**
 * 用于分享位置的fragment
 */
class MessageShareLocationFragment : CommonFragment(), PoiSearch.OnPoiSearchListener {

    companion object {

        fun newInstance(): MessageShareLocationFragment {
            return MessageShareLocationFragment()
        }
    }

    /**
     * Bounces the current_point_iv image up 80 px and back down; it is built in initializedView
     * but only startTransAnimator runs it, and that method skips the start while a run is still in
     * progress.
     */
    private var mTransAnimator: ObjectAnimator? = null

    private lateinit var mapView: MapView

    private var mAMap: AMap? = null

    /**
     * Starts false, so the first camera settle (from the initial zoom) skips geocoding and then
     * turns it true; a row tap sets it false again so the camera move that follows also skips
     * geocoding.
     */
    private var isNeedGeocode: Boolean = false

    /**
     * Stays null until the map has loaded, so startJumpAnimation does nothing before then.
     */
    private var screenMarker: Marker? = null


    private lateinit var mAdapter: BaseQuickAdapter<PoiItem, BaseViewHolder>

    private var query: PoiSearch.Query? = null

    private lateinit var poiSearch: PoiSearch

    /**
     * Page of the current POI query: a refresh sets it to 0 and each load-more adds one, so
     * refresh, more, more requests pages 0, 1, 2.
     */
    private var currentPage: Int = 1

    private var mTotalPageCount: Int = 0

    /**
     * Last location fix; load-more reuses its coordinates and city, and does nothing while it is
     * still null.
     */
    private var mLocation: Inner_3dMap_location? = null

    private var mCurrentLocation: PoiItem? = null

    /**
     * Adapter index of the checked row; row 0 is checked by default, and a geocode result resets
     * it to 0.
     */
    private var selectPosition: Int = 0

    /**
     * Saved by searchPOIS so the async callback knows whether to replace the list or append to it.
     */
    private var isRefresh: Boolean = true

    override fun initializedData() {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.message_map_fragment
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pop()
                    }
                }
        )

        mapView = findViewById(R.id.mMapView)
        // The MapView receives the saved state before initMapView reads its map; onSupportVisible,
        // onPause and onDestroy forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState)

        initMapView()

        initListView()


        view!!.findViewById<Button>(R.id.btnSend).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setResult()
                    }
                }
        )
        mTransAnimator = ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.current_point_iv), "translationY", 0f, -80f, 0f)
        mTransAnimator!!.duration = 600
        mTransAnimator!!.interpolator = DecelerateInterpolator()

    }

    private fun setResult() {
        // With an empty list, selectPosition 0 is not below size 0, so Send does nothing.
        if (selectPosition >= mAdapter.data.size) {
            return
        }
        mCurrentLocation = mAdapter.getItem(selectPosition)
        if (mCurrentLocation != null) {
            val bundle = Bundle()
            bundle.putDouble("lat", mCurrentLocation!!.latLonPoint.latitude)
            bundle.putDouble("lng", mCurrentLocation!!.latLonPoint.longitude)
            // The address is the item's snippet only, without the province and city shown in the
            // row.
            bundle.putString("address", mCurrentLocation!!.snippet)
            setFragmentResult(Activity.RESULT_OK, bundle)
            pop()
        }
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    /**
     * 初始化ListView
     */
    private fun initListView() {
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        mAdapter = object : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.message_location_list_item) {
            override fun convert(helper: BaseViewHolder, item: PoiItem) {
                // Every row is rebound on notifyDataSetChanged, so moving selectPosition moves the
                // check mark.
                helper.setText(R.id.title_tv,item.title)
                        .setText(R.id.address_tv,item.provinceName + item.cityName + item.snippet)
                val sign = helper.getView<ImageView>(R.id.checkbox)
                if (helper.adapterPosition == selectPosition) {
                    sign.visiable()
                } else {
                    sign.invisiable()
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.bindToRecyclerView(view!!.findViewById(R.id.mRecyclerView))
        mAdapter.disableLoadMoreIfNotFullPage()
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more searches around the last fix with an empty keyword, not around the
                // current map centre.
                mLocation?.let {
                    searchPOIS(false, LatLng(it.latitude, it.longitude), it.city, "")
                }
            }
        }, view!!.findViewById(R.id.mRecyclerView))
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Clearing the flag first stops the camera move below from reverse-geocoding and
                // replacing the list the user just picked from.
                isNeedGeocode = false
                selectPosition = position
                mAdapter.notifyDataSetChanged()
                mCurrentLocation = mAdapter.getItem(position)
                mCurrentLocation?.let { moveMapCamera(it.latLonPoint.latitude, it.latLonPoint.longitude) }
            }
        }
    }

    override fun onClick(view: View?) {

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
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

    private fun initMapView() {
        if (mAMap == null) {
            mAMap = mapView.map
        }
        // 自定义系统定位小蓝点
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(1)
        // A new location fix is requested every 2000 ms.
        myLocationStyle.interval(2000L)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.message_gps_point)))
        mAMap!!.setMyLocationStyle(myLocationStyle)


        // 开启我的位置
        mAMap!!.uiSettings.isMyLocationButtonEnabled = true
        mAMap!!.uiSettings.isZoomControlsEnabled = false

        // Each update of this type restarts paging at page 0 and replaces the list, then makes the
        // marker hop.
        mAMap!!.setOnMyLocationChangeListener {
            println("**** address:" + it)
            if (it is Inner_3dMap_location) {
                mLocation = it
                searchPOIS(true, LatLng(it.latitude, it.longitude), it.city, "")
                startJumpAnimation()
            }
        }
        // Zoom level 17.
        mAMap!!.moveCamera(CameraUpdateFactory.zoomTo(17f))

        mAMap!!.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点

        // 地图加载完成后初始化中心点标记
        mAMap!!.setOnMapLoadedListener {
            addCenterMark()
        }

        mAMap!!.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

            // The geocode check runs before the flag is set true, so a skipped settle is skipped
            // only once.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                if (isNeedGeocode) {
                    doGeocodeSearch(cameraPosition.target)
                }
                if (!isNeedGeocode) {
                    isNeedGeocode = true
                }
                startJumpAnimation()
            }

        })
    }

    /**
     * 在地图中心点上方添加标记
     */
    private fun addCenterMark() {
        // The camera target is converted to screen pixels, and the marker is pinned 50 px above
        // that point by pixel position, so it stays in the same screen spot while the map pans.
        val latLng = mAMap!!.cameraPosition.target
        val screenPosition = mAMap!!.projection.toScreenLocation(latLng)
        screenMarker = mAMap?.addMarker(MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.message_arp)))
        )

        if (screenMarker != null) {
            screenMarker!!.setPositionByPixels(screenPosition.x, screenPosition.y - 50)
        }
    }

    private fun startJumpAnimation() {
        if (screenMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            val latLng = screenMarker!!.position
            // The target is found in screen space and then converted back to LatLng; for example,
            // a marker at y=600 with dp2px(125) returning 375 jumps toward the point at y=225.
            val point = mAMap!!.projection.toScreenLocation(latLng)
            point.y -= hostActivity.dp2px(125)
            val target = mAMap!!.projection.fromScreenLocation(point)
            //使用TranslateAnimation, 填写一个需要移动的目标点

            val animation = TranslateAnimation(target)
            // The 600 ms hop's motion comes from MarkerJumpInterpolator.
            animation.setInterpolator(MarkerJumpInterpolator)
            animation.setDuration(600)
            screenMarker!!.setAnimation(animation)
            screenMarker!!.startAnimation()
        }
    }

    private fun moveMapCamera(lat: Double, lng: Double) {
        if (mAMap != null) {
            val target = LatLng(lat, lng)
            //移动地图，所以，我们需要调用CameraUpdateFactory并且设置目标点：
            val update = CameraUpdateFactory.newLatLngZoom(target, mAMap!!.cameraPosition.zoom)

            mAMap!!.animateCamera(update)

        }
    }

    private fun startTransAnimator() {
        if (mTransAnimator != null && !mTransAnimator!!.isRunning) {
            mTransAnimator!!.start()
        }
    }


    /**
     * Each call replaces the query field and builds a new PoiSearch, so onPoiSearched can use the
     * latest query to drop results from older searches.
     */
    private fun searchPOIS(isRefresh: Boolean, latLng: LatLng?, city: String, keyWord: String) {
        this.isRefresh = isRefresh
        query = PoiSearch.Query(keyWord, "", city)
        if (isRefresh) {
            currentPage = 0
        } else {
            currentPage += 1
        }
        query!!.pageNum = currentPage
        // Results are fetched 20 per page.
        query!!.pageSize = 20
        poiSearch = PoiSearch(hostActivity, query)
        if (latLng != null) {
            // With a location, the search is limited to a circle of 1000 metres around it; with
            // null, only the city limits it.
            poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), 1000, true)
        }
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, code: Int) {
        if (code == 1000) {
            if (result?.query != null) {
                println("*************:" + result.query.pageNum)
                // Page count comes from the latest result. With 3 pages, pages 0 and 1 satisfy
                // currentPage+1<3 and leave load-more open, and page 2 ends it.
                mTotalPageCount = result.pageCount
                // Results whose query is not the latest one are ignored.
                if (result.query == query) {
                    if (isRefresh)
                        mAdapter.setNewData(result.pois)
                    else
                        mAdapter.addData(result.pois)
                    if (currentPage + 1 < mTotalPageCount) mAdapter.loadMoreComplete() else mAdapter.loadMoreEnd()

                }
            } else {
                // A missing query, or any code other than 1000, ends load-more and shows the
                // no-data toast.
                mAdapter.loadMoreEnd()
                showToast("暂无数据")
            }
        } else {
            mAdapter.loadMoreEnd()
            showToast("暂无数据")
        }
    }


    override fun onPoiItemSearched(poiItem: PoiItem?, i: Int) {

    }

    private fun doGeocodeSearch(latLng: LatLng) {
        // Reverse-geocodes the camera centre within a 3000 radius using the AMAP coordinate type.
        val geocoderSearch = GeocodeSearch(hostActivity.applicationContext)
        val query = RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 3000f, GeocodeSearch.AMAP)
        //异步请求 地址信息
        geocoderSearch.getFromLocationAsyn(query)
        //查询返回结果
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                //匹配成功
                if (rCode == 1000) {
                    // The list is replaced only on code 1000 with a non-null formatted address;
                    // otherwise it is left as it was.
                    if (result != null && result.regeocodeAddress != null
                            && result.regeocodeAddress.formatAddress != null) {
                        //所需的地址信息
                        val address = result.regeocodeAddress
                        if (address != null) {
                            // These POIs come without paging, so the first row is checked and
                            // load-more ends. currentPage and isRefresh stay unchanged.
                            selectPosition = 0
                            mAdapter.setNewData(address.pois)
                            mAdapter.loadMoreEnd()
                        }
                    }
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

            }
        })
    }

}
