/*
 * Shows the home screen: a banner carousel, a horizontal category strip, a horizontal row of
 * recommended merchants and a paged vertical merchant list. Loading starts with an index request.
 * Its categories, recommendations and banners fill the upper views, and merchant pages are then
 * requested with the current category, sort, distance, city and coordinates. Category clicks, the
 * location fix, pull-to-refresh and load-more all change these shared query fields and then call
 * loadMerchantList, which either resets or keeps the mPagingBean cursor. A StatusLayoutManager
 * wraps the refresh layout and switches between loading, error and content views. A one-shot
 * location request replaces the default city and coordinates, publishes them to the
 * activity-scoped UserViewModel and, for logged-in users, sends them to the server.
 */
package com.prilaria.disco.ui.main

import android.os.Bundle
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.BannerModel
import com.prilaria.disco.data.model.Classify
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.data.model.IndexModel
import com.prilaria.disco.data.model.LocationInfo
import com.prilaria.disco.data.model.Merchant
import com.ralrevel.core.net.AppException
import com.prilaria.disco.ui.user.EmergencyContactFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.views.LabelView
import com.prilaria.disco.wrapper.rxlocation.RxLocation
import com.ruffian.library.widget.RImageView
import com.willy.ratingbar.ScaleRatingBar
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import com.youth.banner.loader.ImageLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import kotlin.jvm.JvmStatic

class HomeFragment : CommonFragment() {

    /**
     * Creates the fragment with no arguments, which matches the empty parseArguments below.
     */
    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Built in initializedView; reading it before then throws, because it is lateinit.
     */
    internal lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Holds the last successful index payload so that setIndexBaseInfo and the banner click
     * handler can read it after the request returns. It is null until then.
     */
    private var indexModel: IndexModel? = null
    /**
     * Category id sent with every merchant page request. It stays 0 until it is set from the index
     * payload, the bound selected category row or a category click.
     */
    internal var mClassifyId: Long = 0
    /**
     * Paging cursor. It is reset on every refresh and advanced only after a non-empty page; its
     * index and size are sent as offset and limit.
     */
    private val mPagingBean: PagingBean = PagingBean()
    internal lateinit var mCategoryAdapter: BaseQuickAdapter<Classify, BaseViewHolder>
    /**
     * Adapter position of the highlighted category. Each bound row is compared against it, so
     * changing it needs a full notifyDataSetChanged.
     */
    private var currentSelectCategoryPos = 0
    internal lateinit var mRecommendedMerchantAdapter: BaseQuickAdapter<Merchant, BaseViewHolder>
    internal lateinit var mAdapter: BaseQuickAdapter<HomeMerchant, BaseViewHolder>
    /**
     * Default query city, used until the location callback overwrites it with the located city.
     */
    internal var mCurrentCity = "成都市"
    internal var mSort = "INTELLIGENT_SORT"
    /**
     * Passed unchanged as the distance parameter of every merchant request.
     */
    internal var currentDistance = -1
    /**
     * Default coordinates sent with merchant requests until the first location fix replaces them.
     */
    private var currentLongitude = 104.068937
    private var currentLatitude = 30.554947
    /**
     * Holds the location subscription outside addDisposable, so onDestroy disposes it itself.
     */
    private var disposable: Disposable? = null

    override fun parseArguments(arguments: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_home

    override fun initializedView(savedInstanceState: Bundle?) {
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultErrorImg(R.mipmap.error_img)
                .setDefaultLoadingText("客官请稍等...")
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Tapping the error view shows loading again and reruns the whole
                    // index-then-list chain, not only the list.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        loadAllData()
                    }
                })
                .build()

        // Row 0 gets an empty divider and every later row a transparent bottom line of width 10,
        // so a gap follows each row except the first.
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider? {
                return if (itemPosition == 0) {
                    Y_DividerBuilder().create()
                } else {
                    Y_DividerBuilder()
                            .setBottomSideLine(true, 0, 10f, 0f, 0f)
                            .create()
                }
            }
        })
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pause image loading while the list is scrolling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any drag or fling pauses every Glide request tied to this fragment. Requests
                    // resume only when scrolling goes idle, so rows bound mid-fling fill in
                    // afterwards.
                    Glide.with(this@HomeFragment).resumeRequests()
                } else {
                    Glide.with(this@HomeFragment).pauseRequests()
                }

            }

        })
        // Binds one merchant row: a percapita of 88 shows as "¥88/人", distance text comes from
        // formatDistance, and labels, rating and logo come from the item. The type text is set to
        // an empty string on every bind, so a recycled row never keeps old text.
        mAdapter = object : BaseQuickAdapter<HomeMerchant, BaseViewHolder>(R.layout.home_list_item) {
            override fun convert(helper: BaseViewHolder, item: HomeMerchant) {
                helper.setText(R.id.item_title_tv, item.name)
                        .setText(R.id.item_price_tv, "¥${item.percapita}/人")
                        .setText(R.id.item_type_tv, "")
                        .setText(R.id.item_address_tv, item.formatDistance(hostActivity))
                        .setText(R.id.des_tv, item.address)
                helper.getView<LabelView>(R.id.mLabelView).initData(item.labelList)
                val ratingBar = helper.getView<ScaleRatingBar>(R.id.item_score_tb)
                ratingBar!!.rating = item.score
                val imageview = helper.getView<ImageView>(R.id.item_icon_iv)

                ImageLoaderUtils.loadWithImageWithPlaceholder(this@HomeFragment, item.logo, imageview)
            }
        }
        mRecyclerView.adapter = mAdapter
        // Opens the merchant page by merchantId. A null item from getItem is ignored.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val merchant = mAdapter.getItem(position)
            if (merchant != null) {
                jump2Page(BarHomepageFragment.newInstance(merchant.merchantId), true)
            }
        }
        // The adapters and listeners are set up before startLocation, so a fix that calls
        // loadMerchantList finds mAdapter and the refresh layout ready.
        initBannerView()
        initCategoryView()
        initRecommendedMerchantView()
        mapHome.setOnClickListener(this)
        toolbar_safe_btn.setOnClickListener(this)
        search_item.setOnClickListener(this)
        // Pull-to-refresh reloads the index and the list. Load-more passes refresh=false, so the
        // next page is appended.
        mSmartRefreshLayout.setOnRefreshListener {
            loadAllData()
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            loadMerchantList(false)
        }
        // The city label opens the city picker through CityPickerClickListener, which receives
        // this fragment.
        location_city_tv.setOnClickListener(CityPickerClickListener(this))
        startLocation()
    }

    private fun initCategoryView() {
        category_recyclerview.layoutManager = LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Transparent spacing for the strip. With 4 categories, position 0 gets a left gap of 10,
        // positions 1 and 2 a left gap of 20, and position 3 a left gap of 20 plus a right gap of
        // 10. The strip therefore ends with the same 10 margin it starts with.
        category_recyclerview.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider? {
                if (mCategoryAdapter == null)
                    return Y_DividerBuilder().create()
                return if (itemPosition == 0) {
                    Y_DividerBuilder()
                            .setLeftSideLine(true, 0, 10f, 0f, 0f)
                            .create()
                } else {
                    if (itemPosition == mCategoryAdapter.itemCount - 1) {
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 20f, 0f, 0f)
                                .setRightSideLine(true, 0, 10f, 0f, 0f)
                                .create()
                    } else
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 20f, 0f, 0f)
                                .create()
                }
            }
        })
        // Binding the selected row also writes its id into mClassifyId, so the highlighted
        // category and the query category agree without a click. Selected rows get isSelected=true
        // and white text; all others are deselected and get color_171717.
        mCategoryAdapter = object : BaseQuickAdapter<Classify, BaseViewHolder>(R.layout.home_item) {
            override fun convert(helper: BaseViewHolder, item: Classify) {
                helper.setText(R.id.tv_category_name, item.name)
                val textView = helper.getView<TextView>(R.id.tv_category_name)
                if (helper.adapterPosition == currentSelectCategoryPos) {
                    mClassifyId = item.id
                    textView.isSelected = true
                    textView.setTextColor(getResColor(R.color.white))
                } else {
                    textView.isSelected = false
                    textView.setTextColor(getResColor(R.color.color_171717))
                }
            }
        }
        category_recyclerview.adapter = mCategoryAdapter
        // Stores the new position and redraws every row so the old highlight clears. It then takes
        // the clicked category's id and reloads the list from the first page.
        mCategoryAdapter.setOnItemClickListener { adapter, view, position ->
            this@HomeFragment.currentSelectCategoryPos = position
            mCategoryAdapter.notifyDataSetChanged()
            val item = mCategoryAdapter.getItem(position)
            if (item != null) {
                mClassifyId = item.id
                loadMerchantList(true)
            }
        }
    }

    private fun initRecommendedMerchantView() {
        // Applies the same first, middle and last spacing rule as the category strip to the
        // recommended merchants row.
        recommended_merchant_recyclerview.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider? {
                if (mRecommendedMerchantAdapter == null)
                    return Y_DividerBuilder().create()
                return if (itemPosition == 0) {
                    Y_DividerBuilder()
                            .setLeftSideLine(true, 0, 10f, 0f, 0f)
                            .create()
                } else {
                    if (itemPosition == mRecommendedMerchantAdapter.itemCount - 1) {
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 20f, 0f, 0f)
                                .setRightSideLine(true, 0, 10f, 0f, 0f)
                                .create()
                    } else
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 20f, 0f, 0f)
                                .create()
                }
            }

        })
        recommended_merchant_recyclerview.layoutManager = LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Each card shows the name, the average spend (a percapita of 120 gives "人均消费 ¥120/人") and
        // the logo loaded by loadImage2.
        mRecommendedMerchantAdapter = object : BaseQuickAdapter<Merchant, BaseViewHolder>(R.layout.home_recommended_merchant_list_item) {
            override fun convert(helper: BaseViewHolder, item: Merchant) {
                helper.setText(R.id.merchant_name, item.name)
                        .setText(R.id.consumption_price_tv, "人均消费 ¥${item.percapita}/人")
                val imageview = helper.getView<ImageView>(R.id.merchant_img_iv)
                ImageLoaderUtils.loadImage2(this@HomeFragment, item.logo, imageview)
            }
        }
        recommended_merchant_recyclerview.adapter = mRecommendedMerchantAdapter
        // Opens the same merchant page as a tap on the main list.
        mRecommendedMerchantAdapter.setOnItemClickListener { adapter, view, position ->
            val merchant = mRecommendedMerchantAdapter.getItem(position)
            if (merchant != null) {
                jump2Page(BarHomepageFragment.newInstance(merchant.merchantId), true)
            }
        }
    }

    private fun initBannerView() {
        // Each banner item is cast to BannerModel. Its image URL asks for a resize to the banner's
        // measured size: a 1080 by 400 banner gives w_1080,h_400. Glide overrides to that size,
        // rounds the corners by 20, and uses default_banner_img both as placeholder and on error.
        banner_pager.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any, imageView: ImageView) {
                Glide.with(this@HomeFragment)
                        .asBitmap()
                        .load("http://oss-bucket.example/" +
                                "${(path as BannerModel).image}?x-oss-process=image/resize,w_${banner_pager.measuredWidth},h_${banner_pager.measuredHeight}")
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(20)).override(banner_pager.measuredWidth, banner_pager.measuredHeight)
                                .placeholder(R.mipmap.default_banner_img).error(R.mipmap.default_banner_img))
                        .into(imageView)
            }

            // Rounds all four corners of each banner image view by 20, the same as the Glide
            // transform, so placeholders and loaded images share one shape.
            override fun createImageView(context: Context?): ImageView {
                val imageView = RImageView(context)
                imageView.helper.setCorner(20f, 20f, 20f, 20f)
                return imageView
            }

        })
        // Looks up the banner by position in indexModel and passes a non-empty link to
        // SimpleRouter as an action. A missing model or an empty link does nothing.
        banner_pager.setOnBannerListener { position ->
            val model = indexModel?.banner?.get(position)
            if (model != null && !TextUtils.isEmpty(model.link)) {
                SimpleRouter.navigation(hostActivity, RRequest.create().action(model.link))
            }
        }
    }


    /**
     * Auto-play runs only while the fragment is visible. The null checks skip the call when the
     * synthetic lookup finds no banner view.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (banner_pager != null)
            banner_pager.startAutoPlay()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (banner_pager != null)
            banner_pager.stopAutoPlay()
    }

    override fun initializedData() {
    }

    /**
     * Shows the loading view first, refreshes the profile for logged-in users, then loads
     * everything; loadAllData later replaces the loading view with content or error.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        fetchUserInfo()
        loadAllData()
    }

    /**
     * 加载所有数据
     */
    private fun loadAllData() {
        // Resets paging so the chained list request asks for the first page.
        mPagingBean.reset()
        addDisposable(
                DataManager.ins.getIndex()
                        .concatMap {
                            if (it.isSuccessful) {
                                indexModel = it.data
                                it.data?.let {
                                    DataManager.ins.getMerchantList(name = "",
                                            classifyId = it.classify.first().id,
                                            distance = currentDistance,
                                            longitude = currentLongitude,
                                            latitude = currentLatitude,
                                            currentCity = mCurrentCity,
                                            sort = mSort, offset = mPagingBean.mPageIndex, limit = mPagingBean.mPageSize)
                                }

                            } else {
                                Observable.error(AppException(it.status, it.message))
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            mSmartRefreshLayout?.finishRefresh()
                        }
                        .doOnError {
                            mStatusLayoutManager.showErrorLayout()
                        }
                        .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                            // On a successful list response, the header views are filled from the
                            // stored index, the rows are replaced and the content layout is shown.
                            // A non-successful response shows the error layout.
                            override fun onSuccess(it: ApiResponse<ArrayList<HomeMerchant>>) {
                                if (it.isSuccessful) {
                                    setIndexBaseInfo()
                                    it.data?.let {
                                        mAdapter.setNewData(it)
                                        mStatusLayoutManager.showSuccessLayout()
                                    }
                                }else{
                                    mStatusLayoutManager.showErrorLayout()
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                mStatusLayoutManager.showErrorLayout()
                            }
                        })
        )
    }

    /**
     * Sets mClassifyId to the first category, fills the strip and shares the categories through
     * the activity-scoped UserViewModel. It then fills the recommendations, starts the banner and
     * requests the first merchant page again through loadMerchantList(true).
     */
    private fun setIndexBaseInfo() {
        indexModel?.let {
            mClassifyId = it.classify.first().id
            mCategoryAdapter.setNewData(it.classify)
            val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
            model.setClassify(it.classify)
            mRecommendedMerchantAdapter.setNewData(it.merchant)
            banner_pager?.setImages(it.banner)
            banner_pager?.start()
            loadMerchantList(true)
        }
    }

    /**
     * 加载商户列表
     */
    internal fun loadMerchantList(refresh: Boolean) {
        // refresh=true restarts at the first page. false keeps the current index, so load-more
        // continues after the last non-empty page.
        if (refresh) {
            mPagingBean.reset()
        }
        // Reads the current query fields, so callers must set the category, city and coordinates
        // before calling.
        addDisposable(DataManager.ins.getMerchantList(name = "",
                classifyId = mClassifyId,
                distance = currentDistance,
                longitude = currentLongitude,
                latitude = currentLatitude,
                currentCity = mCurrentCity,
                sort = mSort, offset = mPagingBean.mPageIndex, limit = mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops whichever indicator matches the request kind, on success or failure.
                    if (refresh)
                        mSmartRefreshLayout?.finishRefresh()
                    else
                        mSmartRefreshLayout?.finishLoadMore()
                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                    override fun onSuccess(it: ApiResponse<ArrayList<HomeMerchant>>) {
                        // A refresh replaces the rows and a load-more appends them. The index
                        // advances only after a non-empty page, so an empty page leaves the next
                        // load-more asking for the same offset. A non-successful response changes
                        // nothing.
                        if (it.isSuccessful) {
                            it.data?.let {
                                if (refresh) {
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        }
                    }

                }))
    }

    /**
     * Matches the clicked view by identity: the safety button opens emergency contacts, the search
     * item opens search, and the map button starts MapActivity.
     */
    override fun onClick(v: View?) {
        when (v) {
            toolbar_safe_btn -> {
                jump2Page(EmergencyContactFragment.newInstance(), true)
            }
            search_item -> {
                jump2Page(SearchFragment.newInstance(), true)
            }
            mapHome -> {//打开地图页面
                startActivity(MapActivity::class.java)
            }
        }
    }

    /**
     * 开始定位
     */
    private fun startLocation() {
        // Requests a location in Hight_Accuracy mode with address fields and a 5000 ms timeout.
        // The request runs on the io scheduler and its result is delivered on the main thread;
        // errors go to HomeLocateErrorConsumer.
        disposable = RxLocation.newBuilder(_mActivity)
                .mode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .cache(true)
                .onceLocationLatest(true)
                .needAddress(true)
                .mockEnable(true)
                .wifiScan(false).timeout(5000L).build().locate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ location ->
                    val latitude = location.latitude
                    val longitude = location.longitude
                    val accuracy = location.accuracy
                    val altitude = location.altitude
                    val speed = location.speed
                    val bearing = location.bearing
                    val buildingId = location.buildingId
                    val floor = location.floor
                    val addressInfo = location.address
                    val country = location.country
                    val province = location.province
                    val city = location.city
                    val cityCode = location.cityCode
                    val district = location.district
                    val adcode = location.adCode
                    val street = location.street
                    val streetNum = location.streetNum
                    val poiName = location.poiName
                    val aoiName = location.aoiName
                    val gpsAccuracyStatus = location.gpsAccuracyStatus
                    val locationType = location.locationType
                    val locationDetail = location.locationDetail
                    //todo 定位失败的情况处理
                    location_city_tv.text = city
                    Log.e("定位数据", "$city-${location.latitude}-${location.longitude}")
                    // Publishes the city, city code, province and coordinates through the
                    // activity-scoped UserViewModel, where other screens of the same activity can
                    // read them.
                    val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                    val info = LocationInfo()
                    info.city_location = city
                    info.cityCode = cityCode
                    info.province_location = province
                    info.latitude = latitude
                    info.longitude = longitude
                    model.setLocationInfo(info)
                    editInfo(longitude, latitude, city)
                    // The query fields are updated before the reload, so the first page uses the
                    // new city and coordinates.
                    mCurrentCity = city
                    currentLatitude = latitude
                    currentLongitude = longitude
                    loadMerchantList(true)
                }, HomeLocateErrorConsumer)
    }

    /**
     * The location subscription is disposed here because it is not registered through
     * addDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    /**
     * ‘更新用户信息’
     */
    private fun editInfo(longitude: Double, latitude: Double, address: String) {
        // Values are sent as strings, so 104.068937 becomes "104.068937", with the city under
        // currentCity. When logged out, the method returns before any request. The response is
        // ignored.
        val map = mapOf("longitude" to longitude.toString(), "latitude" to latitude.toString(), "currentCity" to address)
        if (!UserViewModel.isLogin()) return
        addDisposable(DataManager.ins.modifyInfo(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(it: ApiResponse<String>) {
                    }

                }))
    }

    /**
     * 获取用户信息
     */
    private fun fetchUserInfo() {
        // Profile refresh happens only when logged in, through the activity-scoped UserViewModel.
        if (UserViewModel.isLogin()) {
            val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
            model.fetchUser()
        }
    }
}
