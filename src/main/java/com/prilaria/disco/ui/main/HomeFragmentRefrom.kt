/*
 * Builds the home tab: a banner, a horizontal category strip, a horizontal recommended-merchant
 * strip and a paged vertical merchant list, all filled from one index request. initializedView
 * wires the views and adapters first. onLazyInitView then shows the loading layout and calls
 * loadAllData, which fetches the index for mCurrentCity and chains a first merchant page; on
 * success, setIndexBaseInfo fills the header widgets and reloads the list. The filter fields
 * (mClassifyId, mCurrentCity, coordinates, mSort, currentDistance) and mPagingBean are read by
 * every list request, so category taps, refresh, load-more and location results change them before
 * calling loadMerchantList. mineCenter is kept current from UserViewModel and decides VIP-only UI
 * such as commission rows, the advertising image and where the guide entry leads.
 */
package com.prilaria.disco.ui.main

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.Ad
import com.prilaria.disco.data.model.AdPlay
import com.prilaria.disco.data.model.BannerModel
import com.prilaria.disco.data.model.Classify
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.data.model.IndexModel
import com.prilaria.disco.data.model.LocationInfo
import com.prilaria.disco.data.model.Merchant
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.data.model.OpenCity
import com.ralrevel.core.net.AppException
import com.prilaria.disco.ui.user.CouponFragmentReForm
import com.prilaria.disco.ui.user.ScanCodeFragment
import com.prilaria.disco.ui.user.guide.ApplyingFragment
import com.prilaria.disco.ui.user.guide.GuidePerformanceFragment
import com.prilaria.disco.ui.user.guide.WebFragment
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.wrapper.rxlocation.RxLocation
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView
import com.willy.ratingbar.ScaleRatingBar
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.fragment_home_reform.*

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/**
 * Tab Home界面.
 */
class HomeFragmentRefrom : CommonFragment() {
    /**
     * Extras are ignored; newInstance passes none, so the fragment has no launch arguments.
     */
    override fun parseArguments(extras: Bundle?) {}
    /**
     * Scoped to hostActivity, so this is the same UserViewModel instance (user detail, location,
     * classify list) that other fragments of that activity see; it is created on first access.
     */
    internal val userViewModel by lazy { ViewModelProviders.of(hostActivity).get(UserViewModel::class.java) }
    internal lateinit var mCategoryAdapter: BaseQuickAdapter<Classify, BaseViewHolder>
    internal lateinit var mRecommendedMerchantAdapter: BaseQuickAdapter<Merchant, BaseViewHolder>
    internal lateinit var mAdapter: BaseQuickAdapter<HomeMerchant, BaseViewHolder>
    /**
     * Category id sent with every merchant list request. It stays 0 until the index or a category
     * tap sets it, and getOpenCity treats 0 as "no category yet" and skips reloading.
     */
    internal var mClassifyId: Long = 0
    /**
     * Shared page cursor for the main list: reset on refresh and by loadAllData, and advanced by
     * addIndex only when a returned page has at least one row.
     */
    private val mPagingBean = PagingBean()
    internal lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Last successful index result; banner clicks look up banners in it by position, and the ad
     * image and setIndexBaseInfo read it after a load.
     */
    private var indexModel: IndexModel? = null
    /**
     * Adapter position of the highlighted category; the category convert compares each bound
     * position with it to choose the selected look.
     */
    private var currentSelectCategoryPos: Int = 0
    private var disposable: Disposable? = null
    /**
     * Current user detail. While it is null, the VIP branches in the list adapter and the
     * advertising-space visibility are skipped.
     */
    var mineCenter: MineCenter? = null
    /**
     * City name sent with both index and list requests; replaced by location results and set back
     * to this default by getOpenCity when the located city is not in the open list.
     */
    internal var mCurrentCity = "成都市"
    /**
     * Sort key passed unchanged to getMerchantList.
     */
    internal var mSort = "INTELLIGENT_SORT"
    /**
     * Passed unchanged as the distance argument of every list request.
     */
    internal var currentDistance: Int = -1
    /**
     * Coordinates used until a location fix arrives; getOpenCity restores these same two values
     * together with the default city.
     */
    internal var currentLongitude = 104.068937
    internal var currentLatitude = 30.554947

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragmentRefrom {
            // Creates the fragment with no arguments; all state is filled later by the lifecycle
            // callbacks.
            return HomeFragmentRefrom().apply {
            }
        }
    }

    /**
     * The synthetic view properties imported from fragment_home_reform (mRecyclerView,
     * banner_pager, app_bar and so on) resolve against this layout.
     */
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_home_reform
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The status manager wraps mSmartRefreshLayout, so the loading, error and success screens
        // replace the refreshable content.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout).setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
            .setDefaultErrorImg(R.mipmap.error_img)
            .setDefaultLoadingText("客官请稍等...")
            .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                override fun onErrorChildClick(view: View?) {
                    super.onErrorChildClick(view)
                    // Retry repeats the first-entry path: the loading screen, then the full
                    // index-plus-list chain from page one.
                    mStatusLayoutManager.showLoadingLayout()
                    loadAllData(false)
                }
            }).build()

        // Every row gets the same 1-unit bottom line in RGB(169,134,83), whatever its position.
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder()
                    .setBottomSideLine(true, Color.rgb(169, 134, 83), 1f, 0f, 0f)
                    .create()
            }
        })
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Glide requests are paused while the list is dragged or settling and resumed only when it
        // goes idle, so images for rows flung past are not started mid-scroll.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(this@HomeFragmentRefrom).resumeRequests()
                else
                    Glide.with(this@HomeFragmentRefrom).pauseRequests()
            }
        })

        // Main list adapter. Rows are recycled, so each bind sets the row's views again. The whole
        // body sits in a try block: an exception logs a stack trace and leaves that row partly
        // filled instead of stopping the bind.
        mAdapter = object : BaseQuickAdapter<HomeMerchant, BaseViewHolder>(R.layout.home_list_item_reform) {
            override fun convert(helper: BaseViewHolder, item: HomeMerchant) {
                try {
                    // Both rebate views are hidden on every bind; rebate_money text is still set
                    // below, but nothing in this adapter makes it visible again.
                    helper.setVisible(R.id.rebate, false)
                        .setVisible(R.id.rebate_money, false)
                    helper.setText(R.id.item_title_tv, item.name)
                        .setText(R.id.item_address_tv, item.formatDistance(hostActivity, false))
                    // Null or NaN per-capita falls back to zero text. Otherwise the double goes
                    // through toString into BigDecimal and is rounded HALF_UP to 2 places, e.g.
                    // 88.456 becomes "¥ 88.46" plus the suffix; using the string form avoids the
                    // long binary expansion that BigDecimal(double) would give.
                    val percapita = item.percapita
                    if (percapita != null && !percapita.isNaN()) {
                        helper.setText(R.id.item_price_tv, "¥ " + BigDecimal(percapita.toString()).setScale(2, BigDecimal.ROUND_HALF_UP) + "/人")
                    } else {
                        helper.setText(R.id.item_price_tv, "¥ 0.00" + "/人")
                    }
                    helper.setText(R.id.date, item.officeHours)
                    // Rebate text is written only when brokerage is present, using the same
                    // HALF_UP 2-place rounding, e.g. 5.005 gives 5.01.
                    if (item.brokerage != null) {
                        helper.setText(
                            R.id.rebate_money,
                            "¥ " + item.brokerage.setScale(2, BigDecimal.ROUND_HALF_UP) + "/人"
                        )
                    }
                    val address = item.address
                    // The summary line is only written when the address has visible text.
                    if (!address.isNullOrBlank()) {
                        helper.setText(R.id.summary, item.address)
                    }
                    val tagTv = helper.getView<TextView>(R.id.item_type_tv)
                    // A null or blank merchant type hides the tag view entirely, so no empty badge
                    // is drawn.
                    if (item.merchanttype.isNullOrBlank()) {
                        tagTv.visibility = View.GONE
                    } else {
                        tagTv.visibility = View.VISIBLE
                        helper.setText(R.id.item_type_tv, item.merchanttype)
                    }
                    val iv = helper.getView<ImageView>(R.id.bar_img)
                    val logo = item.logo
                    // The logo goes into bar_img through ImageLoaderUtils; this fragment is passed
                    // so loads follow its lifecycle.
                    ImageLoaderUtils.loadHomepageShopImage(this@HomeFragmentRefrom, logo, iv, 400)
                    val ratingBar = helper.getView<ScaleRatingBar>(R.id.type_scale_rating)
                    ratingBar.rating = item.score
                    //多标签数据
                    val labels = if (TextUtils.isEmpty(item.label)) {
                        ArrayList<String>()
                    } else {
                        // label holds a JSON string array parsed with LabelListType; an empty or
                        // null label gives an empty list without parsing. A label holding two
                        // strings yields two chips.
                        JsonParser.deserializeByJson<List<String>?>(item.label!!, LabelListType().type)
                    }
                    val mLabelRecyclerView = helper.getView<RecyclerView>(R.id.label_recyclerView)
                    val merchantItemAdIv = helper.getView<RImageView>(R.id.merchant_logo)
                    // The ad badge on the merchant logo is always hidden in this list.
                    merchantItemAdIv.visibility = View.GONE
                    if (labels.isNullOrEmpty()) {
                        mLabelRecyclerView.visibility = View.GONE
                    } else {
                        mLabelRecyclerView.visibility = View.VISIBLE
                        // For rows with labels, a new horizontal layout manager and a new
                        // LabelAdapter are attached on every bind, then filled with the parsed
                        // strings.
                        mLabelRecyclerView.layoutManager = LinearLayoutManager(
                            hostActivity,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                        val adapter = LabelAdapter(R.layout.label_list_item_reform)
                        mLabelRecyclerView.adapter = adapter
                        adapter.setNewData(labels)
                    }

                    // With no mineCenter, nothing here changes. vip 1 shows commission_rl with the
                    // span text, vip 2 hides it, and any other value leaves whatever visibility
                    // the recycled row had.
                    mineCenter?.let {
                        when (it.vip) {
                            1 -> {
                                helper.setVisible(R.id.commission_rl, true)

                                // The commission figure is brokerage×10, rounded HALF_UP to 2
                                // places, between small 8sp prefix and suffix units, with the
                                // number at 14sp. For example, brokerage 1.2345 gives 12.345,
                                // shown as 12.35.
                                val commission = item.brokerage?.let { brokerage ->
                                    SimplifySpanBuild()
                                        .append(
                                            SpecialTextUnit("约返¥").setTextSize(8f)
                                                .setTextColor(getResColor(R.color.color_2B2B2B))
                                        ).append(
                                            SpecialTextUnit(
                                                brokerage.multiply(BigDecimal(10))
                                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                                            ).setTextSize(14f)
                                                .setTextColor(getResColor(R.color.color_2B2B2B))
                                        ).append(
                                            SpecialTextUnit("元").setTextSize(8f)
                                                .setTextColor(getResColor(R.color.color_2B2B2B))
                                        ).build()
                                }
                                // Without a brokerage, the content shows the plain string "0.00"
                                // from BigDecimal(0.00).setScale(2).
                                helper.setText(
                                    R.id.content,
                                    commission ?: BigDecimal(0.00).setScale(2).toString()
                                )
                            }
                            2 -> {
                                helper.setVisible(R.id.commission_rl, false)
                            }
                            else -> {}
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        // A row tap opens BarHomepageFragment for that merchant id; a null from getItem, such as
        // for a position outside the data, is ignored.
        mAdapter.setOnItemClickListener { _, _, position ->
            val merchantModel = mAdapter.getItem(position)
            if (merchantModel != null) {
                jump2Page(BarHomepageFragment.newInstance(merchantModel.merchantId), true)
            }
        }

        // These must run before any data arrives: setIndexBaseInfo and the location observer use
        // the lateinit adapters they create.
        initBannerView()
        initCategoryView()
        initRecommendedMerchantView()

        // The fragment handles these clicks itself, and back_top's below, in onClick's when block
        // by view identity.
        mapHome.setOnClickListener(this)
        toolbar_sweep_btn.setOnClickListener(this)
        toolbar_search_btn.setOnClickListener(this)
        toolbar_QR_btn.setOnClickListener(this)
        // Pull-to-refresh reruns the index-plus-list chain from page one and refetches the user so
        // VIP-dependent UI can update.
        mSmartRefreshLayout.setOnRefreshListener {
            loadAllData(true)
            userViewModel.fetchUser()
        }
        // Load-more keeps the current filters and page cursor and appends the next page.
        mSmartRefreshLayout.setOnLoadMoreListener {
            loadMerchantList(false)
        }
        back_top.setOnClickListener(this)
        // back_top is shown only when the app bar is fully collapsed; expanded and in-between
        // states hide it.
        app_bar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            @SuppressLint("RestrictedApi")
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> {
                        back_top.visibility = View.GONE
                    }
                    State.COLLAPSED -> {
                        back_top.visibility = View.VISIBLE

                    }
                    State.IDLE -> {
                        back_top.visibility = View.GONE
                    }
                }
            }
        })
        // Guests are sent to login; logged-in users are routed by jump2Guide according to their
        // VIP state.
        advertising_space.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!UserViewModel.isLogin()) {
                    jump2Page(LoginFragment.newInstance(), true)
                    return
                }
                jump2Guide()
            }
        })

    }

    private fun initCategoryView() {
        category_recyclerview.setHasFixedSize(true)
        category_recyclerview.layoutManager =
            LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Horizontal spacing uses transparent (0) side lines: the first cell gets 10 on the left,
        // middle cells 20 on the left, and the last 20 left plus 10 right. Three cells lay out as
        // 10|a|20|b|20|c|10.
        category_recyclerview.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                if (mCategoryAdapter == null) {
                    return Y_DividerBuilder()
                        .create()
                }
                if (itemPosition == 0) {
                    return Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 10f, 0f, 0f)
                        .create()
                }
                // The last position comes from the adapter's current itemCount, so after
                // setNewData the trailing margin follows the new list size.
                if (itemPosition == (mCategoryAdapter!!.itemCount - 1)) {
                    return Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 20f, 0f, 0f)
                        .setRightSideLine(true, 0, 10f, 0f, 0f)
                        .create()
                }
                return Y_DividerBuilder()
                    .setLeftSideLine(true, 0, 20f, 0f, 0f)
                    .create()
            }

        })
        // Highlighting comes only from currentSelectCategoryPos at bind time: the highlighted cell
        // loads the item's selected icon and sets isSelected, and the others load unselected. Both
        // use the same text colour, so only the selected state and the icon differ.
        mCategoryAdapter =
            object : BaseQuickAdapter<Classify, BaseViewHolder>(R.layout.home_item_refrom) {
                override fun convert(helper: BaseViewHolder, item: Classify) {
                    val iconRim = helper.getView<RImageView>(R.id.sort_icon)
                    helper.setText(R.id.sort_name, item!!.name)
                    val sortNameTv = helper.getView<TextView>(R.id.sort_name)
                    if (helper.adapterPosition == currentSelectCategoryPos) {
                        // Binding the highlighted cell also writes mClassifyId, keeping the list
                        // filter aligned with the highlighted category on every rebind; a null id
                        // throws here.
                        mClassifyId = item.id!!
                        sortNameTv.isSelected = true
                        sortNameTv.setTextColor(getResColor(R.color.color_FFE06D))
                        Glide.with(this@HomeFragmentRefrom)
                            .asBitmap()
                            .apply(
                                RequestOptions()
                                    .placeholder(R.mipmap.default_sort)
                                    .error(R.mipmap.default_sort)
                            )
                            .load(item.selected)
                            .apply(RequestOptions.circleCropTransform())
                            .into(iconRim)
                    } else {
                        sortNameTv.isSelected = false
                        sortNameTv.setTextColor(getResColor(R.color.color_FFE06D))
                        Glide.with(this@HomeFragmentRefrom)
                            .asBitmap()
                            .apply(
                                RequestOptions()
                                    .placeholder(R.mipmap.default_sort)
                                    .error(R.mipmap.default_sort)
                            )
                            .load(item.unselected)
                            .apply(RequestOptions.circleCropTransform())
                            .into(iconRim)
                    }
                }
            }
        category_recyclerview.adapter = mCategoryAdapter

        // A tap stores the position, sets the filter id and reloads page one. notifyDataSetChanged
        // then rebinds every cell so the highlight moves.
        mCategoryAdapter.setOnItemClickListener { _, _, position ->
            currentSelectCategoryPos = position
            val item = mCategoryAdapter.getItem(position)
            if (item != null) {
                mClassifyId = item.id!!
                loadMerchantList(true)
            }
            mCategoryAdapter.notifyDataSetChanged()
        }
    }

    private fun initRecommendedMerchantView() {
        // Same spacing rules as the category strip: 10 before the first card, 20 between cards and
        // 10 after the last.
        recommended_merchant_recyclerview.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                if (mRecommendedMerchantAdapter == null) {
                    return Y_DividerBuilder()
                        .create()
                }
                if (itemPosition == 0) {
                    return Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 10f, 0f, 0f)
                        .create()
                }
                if (itemPosition == (mRecommendedMerchantAdapter!!.itemCount - 1)) {
                    return Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 20f, 0f, 0f)
                        .setRightSideLine(true, 0, 10f, 0f, 0f)
                        .create()
                }
                return Y_DividerBuilder()
                    .setLeftSideLine(true, 0, 20f, 0f, 0f)
                    .create()
            }

        })
        recommended_merchant_recyclerview.layoutManager =
            LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Each card shows its first label in label1. label2 appears only if the first label is
        // shorter than 5 characters and a second exists: two 3-letter labels give both, while a
        // 5-letter first label shows only label1.
        mRecommendedMerchantAdapter = object : BaseQuickAdapter<Merchant, BaseViewHolder>(R.layout.home_recommended_merchant_list_item_refrom) {
            override fun convert(helper: BaseViewHolder, item: Merchant) {
                val labels = if (TextUtils.isEmpty(item.label)) {
                    ArrayList<String>()
                } else {
                    JsonParser.deserializeByJson<List<String>?>(item.label, LabelListType().type)
                }
                if (!labels.isNullOrEmpty()) {
                    var labelV1 = helper.getView<RTextView>(R.id.label1)
                    labelV1.visibility = View.VISIBLE
                    labelV1.setText(labels.get(0))
                    if (labels.get(0).length < 5 && labels.size > 1) {
                        var labelV2 = helper.getView<RTextView>(R.id.label2)
                        labelV2.visibility = View.VISIBLE
                        labelV2.setText(labels.get(1))
                    }
                }

                // The price is per-capita via toString into BigDecimal, rounded HALF_UP to 2
                // places, with no currency sign, e.g. 120.5 shows as 120.50.
                helper!!.setText(R.id.merchant_name, item.name)
                    .setText(R.id.consumption_price_tv, BigDecimal(item!!.percapita.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                    .setText(R.id.merchant_distance, item.formatDistance(hostActivity))
                val iv = helper.getView<ImageView>(R.id.merchant_img_iv)
                val logo = item.logo
                // Logo loading goes through ImageLoaderUtils with this fragment passed for
                // lifecycle.
                ImageLoaderUtils.loadImage2(this@HomeFragmentRefrom, logo, iv)
            }
        }
        recommended_merchant_recyclerview.adapter = mRecommendedMerchantAdapter

        // A card tap opens the same merchant homepage as a main-list row tap.
        mRecommendedMerchantAdapter.setOnItemClickListener { _, _, position ->
            val merchantModel = mRecommendedMerchantAdapter.getItem(position)
            if (merchantModel != null) {
                jump2Page(BarHomepageFragment.newInstance(merchantModel.merchantId), true)
            }
        }

    }

    /**
     * Each banner path is a BannerModel. Its image name is appended to the fixed image host with
     * resize parameters set to the banner's measured size, and Glide overrides to that same size
     * with radius-20 rounded corners. A 1080×400 banner requests w_1080,h_400.
     */
    private fun initBannerView() {
        banner_pager.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any, imageView: ImageView) {
                val glideUrl = ((path as BannerModel).image)
                Glide.with(this@HomeFragmentRefrom)
                    .asBitmap()
                    .load("http://images.example/$glideUrl?x-oss-process=image/resize,w_${banner_pager.measuredWidth},h_${banner_pager.measuredHeight}")
                    .apply(
                        RequestOptions.bitmapTransform(RoundedCorners(20))
                            .override(banner_pager.measuredWidth, banner_pager.measuredHeight)
                            .placeholder(R.mipmap.default_banner_img)
                            .error(R.mipmap.default_banner_img)
                    )
                    .into(imageView)
            }

            // Banner pages are RImageView instances with a radius of 20 on all four corners,
            // matching the rounded bitmap.
            override fun createImageView(context: Context?): ImageView {
                val iv = RImageView(context)
                iv.helper.setCorner(20f, 20f, 20f, 20f)
                return iv
            }
        })
        banner_pager.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {

                // The clicked position indexes indexModel.banner directly. Only an entry with a
                // non-empty link is routed, passed as the action of a SimpleRouter request.
                indexModel?.let {
                    val item = it.banner?.get(position)
                    if (item != null && !TextUtils.isEmpty(item.link)) {
                        SimpleRouter.navigation(hostActivity, RRequest.create().action(item.link))
                    }
                }

            }
        })
    }

    /**
     * Autoplay follows fragment visibility: it starts when the tab is shown and stops in
     * onSupportInvisible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        banner_pager?.startAutoPlay()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        banner_pager?.stopAutoPlay()
    }

    /**
     * Runs on first visibility. It shows loading, takes the cached user and registers the
     * observers before loading, so a user update arriving during the load already updates
     * mineCenter.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        mineCenter = userViewModel.userValue
        fetchUserInfo()
        this.loadAllData(false)
    }

    /**
     * Resets paging, fetches the index for mCurrentCity, and on a successful status concatMaps
     * into page one of the merchant list for the first category. A failed status becomes an
     * AppException error.
     */
    private fun loadAllData(refresh: Boolean) {
        mPagingBean.reset()
        addDisposable(
            DataManager.ins.getIndex(mCurrentCity)
                .concatMap {
                    if (it.isSuccessful) {
                        // indexModel is stored before the list request, so the success handler
                        // below can read banners, categories and the ad from it.
                        this.indexModel = it.data
                        // Uses the first category's id; an empty classify list makes first() throw
                        // inside concatMap, which ends the chain in the error path.
                        it.data?.let { result ->
                            DataManager.ins.getMerchantList(
                                "",
                                result.classify.first().id!!,
                                this.currentDistance,
                                this.currentLongitude,
                                this.currentLatitude,
                                this.mCurrentCity,
                                this.mSort,
                                this.mPagingBean.mPageIndex,
                                this.mPagingBean.mPageSize
                            )
                        }
                    } else {
                        Observable.error(AppException(it.status, it.message))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after completion, error or disposal, so the refresh spinner always
                    // stops.
                    mSmartRefreshLayout?.finishRefresh()
                }
                .doOnError {
                    // Sits before the subscriber, so every upstream error shows the error layout,
                    // including the AppException from a failed index status.
                    mStatusLayoutManager.showErrorLayout()
                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                    // setIndexBaseInfo also starts loadMerchantList(true), so page one is
                    // requested a second time. This chained result is set here, and the second
                    // request's result replaces it when it arrives.
                    override fun onSuccess(result: ApiResponse<ArrayList<HomeMerchant>>) {
                        if (result.isSuccessful) {
                            setIndexBaseInfo()
                            // The ad image loads whenever the index carries an ad. The advertising
                            // space is hidden for vip 1, shown for any other vip, and left as is
                            // while mineCenter is null.
                            indexModel?.ad?.apply {
                                Glide.with(this@HomeFragmentRefrom)
                                    .asBitmap()
                                    .load("http://images.example/$adImg")
                                    .into(advertising_space)
                                mineCenter?.let {
                                    when (it.vip) {
                                        1 -> {
                                            advertising_space.visibility = View.GONE
                                        }
                                        else -> {
                                            advertising_space.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }

                            // The success layout is shown only when the list data is non-null;
                            // null data leaves the loading layout up.
                            result.data?.apply {
                                mAdapter.setNewData(this)
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mStatusLayoutManager?.showErrorLayout()
                    }
                })
        )
    }

    /**
     * 设置首页基本信息
     */
    private fun setIndexBaseInfo() {
        // Resets the filter to the first category, publishes the classify list to UserViewModel,
        // fills the recommended strip and starts the banner. It then reloads the list;
        // currentSelectCategoryPos is not changed here.
        indexModel?.let {
            mClassifyId = it.classify.first().id!!
            mCategoryAdapter.setNewData(it.classify)
            userViewModel.setClassify(it.classify)
            mRecommendedMerchantAdapter.setNewData(it.merchant)
            banner_pager?.setImages(it.banner)
            banner_pager?.start()
            loadMerchantList(true)
        }
    }

    /**
     * refresh=true resets the cursor and replaces the list; false appends. The cursor advances
     * only when the page is non-empty, so after an empty page the next load-more asks for the same
     * page again.
     */
    internal fun loadMerchantList(refresh: Boolean) {
        if (refresh) {
            mPagingBean.reset()
        }
        addDisposable(
            DataManager.ins.getMerchantList(
                "",
                this.mClassifyId,
                this.currentDistance,
                this.currentLongitude,
                this.currentLatitude,
                this.mCurrentCity,
                this.mSort,
                this.mPagingBean.mPageIndex,
                this.mPagingBean.mPageSize
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops whichever indicator started this request: the refresh header for page
                    // one, the load-more footer otherwise.
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }

                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                    override fun onSuccess(result: ApiResponse<ArrayList<HomeMerchant>>) {
                        if (result.isSuccessful) {
                            result.data?.apply {
                                if (refresh) {
                                    mAdapter.setNewData(this)
                                } else {
                                    mAdapter.addData(this)
                                }
                                if (isNotEmpty()) {
                                    //当前有数据，分页数+1
                                    mPagingBean.addIndex()
                                }

                            }
                        }
                    }
                })
        )

    }

    /**
     * Dispatches by view identity; the toolbar buttons open scanner, search, map and coupon pages.
     */
    @SuppressLint("RestrictedApi")
    override fun onClick(v: View?) {
        when (v) {
            toolbar_sweep_btn -> {
                jump2Page(ScanCodeFragment.newInstance(), true)
            }
            toolbar_search_btn -> {
                jump2Page(SearchFragment.newInstance(), true)
            }
            mapHome -> {
                jump2Page(MapFragment.newInstance(), true)
            }
            toolbar_QR_btn -> {
                jump2Page(CouponFragmentReForm.newInstance(), true)
            }
            // Back-to-top hides the button, sets the AppBarLayout.Behavior offset to 0 to expand
            // the bar, and scrolls the list to the first row. The setter is a restricted API,
            // hence the SuppressLint.
            back_top -> {
                back_top.visibility = View.GONE
                val appBarLayout = app_bar
                val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                val behavior = params.behavior
                if (behavior is AppBarLayout.Behavior) {
                    //获取appbar的偏移量
                    val offset = behavior.topAndBottomOffset
                    // 如果appbar已经偏移，就设置Behavior的偏移量为0
                    if (offset != 0) {
                        behavior.topAndBottomOffset = 0
                    }
                }
                mRecyclerView.scrollToPosition(0)
            }
            else -> {
            }
        }
    }

    /**
     * One-shot, high-accuracy location through RxLocation with a 30 000 ms timeout. The request
     * runs on io and the result comes back on main, while errors go to HomeLocateErrorConsumer.
     * The subscription is kept in disposable for onDestroy.
     */
    private fun startLocation() {
        disposable = RxLocation.newBuilder(_mActivity)
            .mode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            .cache(true)
            .onceLocationLatest(true)
            .needAddress(true)
            .mockEnable(true)
            .wifiScan(false)
            .timeout(30 * 1000L)
            .build()
            .locate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { aMapLocation: AMapLocation ->
                getOpenCity(aMapLocation.city)
                // These locals shadow the fields of the same names; only the latitude and
                // longitude are copied back into the fields at the end.
                val currentLatitude = aMapLocation.latitude
                val currentLongitude = aMapLocation.longitude
                val currentAccuracy = aMapLocation.accuracy
                val currentAltitude = aMapLocation.altitude
                val currentSpeed = aMapLocation.speed
                val currentBearing = aMapLocation.bearing
                val currentBuilding = aMapLocation.buildingId
                val currentFloor = aMapLocation.floor
                val currentAddress = aMapLocation.address
                val currentCountry = aMapLocation.country
                val currentProvince = aMapLocation.province
                val currentCity = aMapLocation.city
                val currentCityCodes = aMapLocation.cityCode
                val currentDistrict = aMapLocation.district
                val currentTownCode = aMapLocation.adCode
                val currentTown = aMapLocation.street
                val currentStreet = aMapLocation.streetNum
                val currentPoiName = aMapLocation.poiName
                val currentAoiName = aMapLocation.aoiName
                val gpsAccuracyStatus = aMapLocation.gpsAccuracyStatus
                val locationType = aMapLocation.locationType
                val locationDetail = aMapLocation.locationDetail
                // The toolbar city label shows the located city name as returned.
                location_city_tv.text = aMapLocation.city

                Log.e(
                    "定位数据",
                    aMapLocation.city + "-" + aMapLocation.latitude + "-" + aMapLocation.longitude
                )
                // Publishing the location to UserViewModel triggers the observer in fetchUserInfo,
                // which rebinds both merchant adapters.
                val locationInfo = LocationInfo().apply {
                    city_location = aMapLocation.city
                    cityCode = aMapLocation.cityCode
                    province_location = aMapLocation.province
                    this.latitude = aMapLocation.latitude
                    this.longitude = aMapLocation.longitude
                }
                userViewModel.setLocationInfo(locationInfo)
                // Sends the coordinates to the server profile; editInfo does nothing for guests.
                editInfo(aMapLocation.longitude, aMapLocation.latitude, aMapLocation.city)
                // getOpenCity was started first, but its result arrives later on the main thread,
                // so a "city not open" answer overrides these values with the defaults.
                this.mCurrentCity = aMapLocation.city
                this.currentLatitude = currentLatitude
                this.currentLongitude = currentLongitude
                // Reloads page one for the new city and coordinates.
                this.loadMerchantList(true)

            }, HomeLocateErrorConsumer)
    }

    override fun initializedData() {
        // Location on entry goes through the inner location helper and its listener, not
        // startLocation.
        location().getLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the RxLocation subscription kept in disposable is disposed here.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * 更新位置信息
     * 进入首页后，需要更新个人详情，更新经纬度信息。
     */
    internal fun editInfo(longitude: Double, latitude: Double, currentCity: String) {
        // Values go as strings from Double.toString, e.g. 104.5 becomes "104.5".
        val apiParam = mapOf(
            Pair("longitude", longitude.toString()),
            Pair("latitude", latitude.toString()),
            Pair("currentCity", currentCity)
        )
        // Guests skip the request, and a successful response is ignored.
        if (UserViewModel.isLogin()) {
            addDisposable(
                DataManager.ins.modifyInfo(apiParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                        override fun onSuccess(result: ApiResponse<String>) {

                        }
                    })
            )
        }

    }

    /**
     * 实时更新个人详情信息，主要是vip等级和佣金比例可实时动态更新
     */
    fun fetchUserInfo() {
        // Seeds mineCenter from the cached value, then follows userDetail. The QR button shows
        // only for vip 1; null or any other vip hides it. Observers are tied to this fragment's
        // lifecycle.
        mineCenter = userViewModel.userValue
        userViewModel.userDetail.observe(this, android.arch.lifecycle.Observer {
            mineCenter = it
            toolbar_QR_btn.visibility = if (it != null && it.vip == 1) View.VISIBLE else View.GONE
        })
        // Any location change rebinds both merchant lists, so their distance text is formatted
        // again.
        userViewModel.locationInfo.observe(this, android.arch.lifecycle.Observer {
            mRecommendedMerchantAdapter.notifyDataSetChanged()
            mAdapter.notifyDataSetChanged()
        })
        // The fresh fetch is only made for logged-in users; guests keep the cached value.
        if (UserViewModel.isLogin()) {
            userViewModel.fetchUser()
        }
    }

    /**
     * 配置广告弹窗
     */
    fun showAdvertisingDialog(ad: Ad, adPlay: AdPlay) {
        // A new AdPlay with playFlag true is saved before the check, so the passed adPlay reflects
        // the state before this call. The dialog opens unless the user is vip 1 and
        // adPlay.playFlag is true; a null mineCenter counts as not vip 1.
        UserViewModel.saveAdPlay(AdPlay(ad.popupsImg, ad.adImg, true))
        if (mineCenter?.vip != 1 || !adPlay.playFlag) {
            val dialog = MyDialog(context)
            dialog.matchParent(false)
            dialog.setGravity(Gravity.CENTER)
            val view = layoutInflater.inflate(R.layout.layout_advertising, null)
            val iv: ImageView = view.findViewById(R.id.advertising_im)
            Glide.with(this)
                .asBitmap()
                .load("http://images.example/${ad.adImg}")
                .apply(
                    RequestOptions()
                        .placeholder(R.mipmap.default_banner_img)
                        .error(R.mipmap.default_banner_img)
                )
                .into(iv)
            // Tapping the ad closes the dialog, then sends guests to login and others through
            // jump2Guide.
            iv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    if (!UserViewModel.isLogin()) {
                        jump2Page(LoginFragment.newInstance(), true)
                        return
                    }
                    jump2Guide()
                }
            })
            val iv_close: ImageView = view.findViewById(R.id.advertising_cancel)
            // The close button does exactly the same as tapping the ad: it dismisses and still
            // routes to login or the guide.
            iv_close.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    if (!UserViewModel.isLogin()) {
                        jump2Page(LoginFragment.newInstance(), true)
                        return
                    }
                    jump2Guide()
                }
            })
            // The dialog is shown, made non-cancelable and given its view;
            // AdvertisingDialogDismissTask is posted to run after 5000 ms on this thread's
            // Handler.
            dialog.show()
            dialog.setCancelable(false)
            dialog.setContentView(view)
            Handler().postDelayed(AdvertisingDialogDismissTask(dialog), 5000)
        }
    }

    /**
     * vip 1 opens the performance page. For vip 2, vipApplyStatus -1 opens WebFragment, 1 and 3
     * open ApplyingFragment, and 2 opens the performance page; 0, other statuses, other vip values
     * and a null mineCenter do nothing.
     */
    fun jump2Guide() {
        mineCenter?.let {
            when (it.vip) {
                1 -> {
                    jump2Page(GuidePerformanceFragment.newInstance(), true)
                }
                2 -> {
                    when (it.vipApplyStatus) {
                        -1 -> {
                            jump2Page(WebFragment.newInstance(), true)
                        }
                        0 -> {

                        }
                        1 -> {
                            jump2Page(ApplyingFragment.newInstance(), true)
                        }
                        2 -> {
                            jump2Page(GuidePerformanceFragment.newInstance(), true)
                        }
                        3 -> {
                            jump2Page(ApplyingFragment.newInstance(), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the app bar offset to three states. Offset 0 is EXPANDED, |offset| ≥ totalScrollRange
     * is COLLAPSED, and anything between is IDLE; onStateChanged fires only on a change. With
     * range 300, -150 gives IDLE and -300 COLLAPSED; the initial IDLE means a first in-between
     * offset fires nothing.
     */
    abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
        private var mCurrentState =
            State.IDLE

        override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
            mCurrentState = if (i == 0) {

                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED)
                }
                State.EXPANDED
            } else if (Math.abs(i) >= appBarLayout.totalScrollRange) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED)
                }
                State.COLLAPSED
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE)
                }
                State.IDLE
            }
        }

        abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

        enum class State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

    }

    /**
     * Holds the location client, its options and the listener, which is a HomeLocationListener
     * built with this helper.
     */
    inner class location {
        /**
         * Gives code that holds this helper access to the outer fragment.
         */
        val homeFragment get() = this@HomeFragmentRefrom
        var mLocationClient: AMapLocationClient? = null
        var mLocationOption: AMapLocationClientOption? = null

        /**
         * 声明定位回调监听器
         */
        var mLocationListener: AMapLocationListener = HomeLocationListener(this)

        /**
         * Creates the client, sets the listener, disables mock locations and sets the SignIn
         * purpose. It then applies the options and stops and starts the client, then switches to
         * high-accuracy mode, applies the options again and starts once more.
         */
        fun getLocation() {
            mLocationClient = AMapLocationClient(context)
            //设置定位回调监听
            mLocationClient!!.setLocationListener(mLocationListener)
            mLocationOption = AMapLocationClientOption()
            // 不模拟定位
            mLocationOption!!.setMockEnable(false)
            // 设置定位目的为签到
            mLocationOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
            if (null != mLocationClient) {
                mLocationClient!!.setLocationOption(mLocationOption)
                mLocationClient!!.stopLocation()
                mLocationClient!!.startLocation()
            }
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //给定位客户端对象设置定位参数
            mLocationClient!!.setLocationOption(mLocationOption)
            //启动定位
            mLocationClient!!.startLocation()
        }
    }

    /**
     * Fetches the open-city list. A city matches if either name contains the other, so a located
     * "Springfield City" matches a listed "Springfield". With no match, the default city and
     * coordinates are restored, a toast is shown, and page one is reloaded only once a category id
     * is known; a match changes nothing here.
     */
    fun getOpenCity(cityName: String) {
        addDisposable(DataManager.ins.getOpenCity()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<List<OpenCity>>>(this) {
                override fun onSuccess(result: ApiResponse<List<OpenCity>>) {
                    result.data?.let {
                        val cityItem = it.firstOrNull() { item -> item.cityname.contains(cityName) || cityName.contains(item.cityname) }
                        if (cityItem == null) {
                            mCurrentCity = "成都市"
                            currentLongitude = 104.068937
                            currentLatitude = 30.554947
                            this@HomeFragmentRefrom.showToast("你当前定位城市暂未开放，将为你切换到默认城市")
                            if (mClassifyId != 0L) {
                                loadMerchantList(true)
                            }
                        }

                    }

                }

                // Overridden with an empty body, so a failed open-city request leaves the current
                // city and coordinates untouched and shows no message from here.
                override fun customErrorHandler(errorCode: Int, errorMsg: String?) {

                }

            }))

    }
}
