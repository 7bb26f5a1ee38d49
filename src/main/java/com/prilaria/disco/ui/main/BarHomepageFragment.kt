/*
 * Shows one merchant's page: a banner of slideshow images, a header with the merchant's details, a
 * seven-day picker and goods list, and a paged list of user reviews below it. The merchant id
 * arrives in the arguments bundle, and when the fragment first becomes visible three requests
 * start for details, goods and the first review page. Each result is applied on the main thread to
 * views that initializedView and the header builders created earlier, so those must exist before
 * any response arrives. The loaded MerchantDetails is kept in merchantDetails and read later by
 * the favorite toggle, phone dial, booking and map navigation handlers, which do nothing while it
 * is null. Sharing draws a card holding a QR code into a bitmap that can be sent to WeChat or
 * saved to the gallery through a background thread and a main-thread handler.
 */
package com.prilaria.disco.ui.main

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.R
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MerchantDayModel
import com.prilaria.disco.data.model.MerchantDetails
import com.prilaria.disco.data.model.MerchantEvaluate
import com.prilaria.disco.data.model.MerchantGoods
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.IntentUtil
import com.prilaria.disco.utils.QRCode
import com.prilaria.disco.views.MerchantGoodsLayout
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.willy.ratingbar.ScaleRatingBar
import com.youth.banner.loader.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_bar_homepage_reform.*
import kotlinx.android.synthetic.main.list_merchant_info_item_reform.telephone
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * Screen state lives in fields: merchantDetails once loaded, the two adapters, the selected day
 * index and view references looked up in the review list's header.
 */
class BarHomepageFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance(merchantId: Long) = BarHomepageFragment().apply {
            // newInstance and parseArguments share the "merchantId" key; a bundle without that key
            // yields 0 from getLong.
            val args = Bundle()
            args.putLong("merchantId", merchantId)
            this.arguments = args
        }
    }

    /**
     * Resolved against the host activity, so the user record is shared with other fragments of
     * that activity; lazy delays the lookup until the first read, after the fragment is attached.
     */
    private val userViewModel by lazy { ViewModelProviders.of(hostActivity).get(UserViewModel::class.java) }

    override fun getFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun getRootViewLayoutId() = R.layout.fragment_bar_homepage_reform

    /**
     * 0 until parseArguments runs; every request and both favorite calls pass this id.
     */
    private var merchantId: Long = 0
    /**
     * Null until the details request succeeds; handlers reading it with ?.let do nothing before
     * then.
     */
    internal var merchantDetails: MerchantDetails? = null
    override fun parseArguments(extras: Bundle?) {
        // The !! means this fragment must be created with arguments, as newInstance does.
        merchantId = extras!!.getLong("merchantId")
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        // The share and favorite buttons route to onClick, which tells them apart by comparing
        // view references.
        toolbar_share_btn.setOnClickListener(this)
        back_btn.setOnClickListener { pop() }
        toolbar_favorite_btn.setOnClickListener(this)
        // Pull-to-refresh restarts review paging from the first page, while load-more asks for the
        // next page; see loadCommentList.
        mSmartRefreshLayout.setOnRefreshListener { loadCommentList(true) }
        mSmartRefreshLayout.setOnLoadMoreListener { loadCommentList(false) }

        // Banner paths are relative keys: each is appended to the storage base URL with resize
        // parameters set to the banner's measured size, and Glide is asked for the same size, so a
        // 1080×600 banner requests a 1080×600 image.
        banner_pager.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                Glide.with(this@BarHomepageFragment).asBitmap()
                        .load("http://mlfl.oss-cn-shenzhen.aliyuncs.com/" + path.toString() +
                                "?x-oss-process=image/resize,w_" + banner_pager.measuredWidth + ",h_" + banner_pager.measuredHeight)
                        .apply(RequestOptions.centerCropTransform().override(banner_pager.measuredWidth, banner_pager.measuredHeight))
                        .into(imageView)
            }
        })
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loading is paused while the review list moves and resumed once it stops,
                // so rows that scroll past do not trigger decoding.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@BarHomepageFragment).resumeRequests()
                } else {
                    Glide.with(this@BarHomepageFragment).pauseRequests()
                }
            }
        })
        mAdapter = MerchantEvaluationAdapter(this, R.layout.bar_homepage_evaluation_list_item)
        mRecyclerView.adapter = mAdapter
        // Must run before the visibility lines below: building the header is what assigns rebate
        // and merchantRebateMoney, and both are lateinit.
        mAdapter.addHeaderView(getMerchantInfoView())

        // Rebate views start invisible and are shown only for vip 1; vip 2, any other value or no
        // user leave them hidden, and INVISIBLE keeps their space in the layout.
        merchantRebateMoney.visibility = View.INVISIBLE
        rebate.visibility = View.INVISIBLE
        val userDetail = userViewModel.userValue
        if (userDetail != null) {
            when (userDetail.vip) {
                1 -> {
                    merchantRebateMoney.visibility = View.VISIBLE
                    rebate.visibility = View.VISIBLE
                }
                2 -> {
                    merchantRebateMoney.visibility = View.INVISIBLE
                    rebate.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Inflates the header with mRecyclerView as parent but not attached, so its layout params fit
     * the list; on any exception it prints the trace and returns null.
     */
    private fun getMerchantInfoView(): View? {

        try {
            val headerView = mInflater!!.inflate(R.layout.list_merchant_info_item_reform, mRecyclerView, false)
            initMerchantInfoView(headerView)
            initDayInfoView(headerView)
            return headerView
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Sets up the horizontal day strip; LinearSnapHelper makes a fling settle with an item at the
     * center.
     */
    private fun initDayInfoView(headerView: View) {
        headerView.findViewById<RecyclerView>(R.id.mRecyclerViewDay).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext, RecyclerView.HORIZONTAL, false)

            LinearSnapHelper().attachToRecyclerView(recyclerView)
            mDayInfoAdapter = object : BaseQuickAdapter<MerchantDayModel, BaseViewHolder>(R.layout.merchant_info_day_item) {
                override fun convert(helper: BaseViewHolder, item: MerchantDayModel) {
                    // Each cell is a fifth of the header width, so about five of the seven days
                    // show at once; a 1080 px header gives 216 px cells. The header must already
                    // be laid out for this width to be non-zero.
                    helper.itemView.layoutParams.width = headerView.width / 5
                    // Position 0 is always labelled 今天 instead of its weekday, matching
                    // buildDayModel where index 0 is offset 0 from serverTime.
                    helper.setText(R.id.item_name_tv, if (helper.adapterPosition == 0) "今天" else item.week)
                            .setText(R.id.item_day_tv, item.formatDay())
                    // The selected day is gold and all others white; both branches set colors
                    // because view holders are reused.
                    if (helper.adapterPosition == mCurrentSelectDayPos) {
                        helper.setTextColor(R.id.item_name_tv, Color.parseColor("#EDCA58"))
                        helper.setTextColor(R.id.item_day_tv, Color.parseColor("#EDCA58"))
                    } else {
                        helper.setTextColor(R.id.item_name_tv, Color.parseColor("#ffffff"))
                        helper.setTextColor(R.id.item_day_tv, Color.parseColor("#ffffff"))
                    }
                }
            }
            recyclerView.adapter = mDayInfoAdapter
            // A tap stores the position and rebinds every row so the old highlight is cleared;
            // this index is later passed as day to PredetermineFragment.
            mDayInfoAdapter.setOnItemClickListener { _, _, position ->
                mCurrentSelectDayPos = position
                mDayInfoAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initializedData() {

    }

    /**
     * Review list adapter; lateinit, assigned in initializedView before any review response can be
     * applied.
     */
    internal lateinit var mAdapter: BaseQuickAdapter<MerchantEvaluate, BaseViewHolder>
    /**
     * Day strip adapter, assigned while building the header; buildDayModel writes into it once
     * details arrive.
     */
    internal lateinit var mDayInfoAdapter: BaseQuickAdapter<MerchantDayModel, BaseViewHolder>
    /**
     * Index into the seven-day list, 0 to 6; starts at 0 so the first day is selected.
     */
    private var mCurrentSelectDayPos = 0
    private lateinit var merchantLogo: RImageView
    private lateinit var merchantName: TextView
    private lateinit var merchantType: TextView
    private lateinit var rebate: TextView
    private lateinit var merchantRebateMoney: TextView
    private lateinit var scaleRatingBar: ScaleRatingBar
    private lateinit var merchantPrice: TextView
    private lateinit var labelRecyclerView: RecyclerView
    private lateinit var addressLayout: RelativeLayout
    private lateinit var merchantAddress: TextView
    private lateinit var merchantDistance: TextView
    private lateinit var merchantBusinessHours: TextView
    private lateinit var merchantPhone: TextView
    private lateinit var merchantSummary: TextView
    private lateinit var merchantCommentCount: TextView
    /**
     * Goods section in the header; loadGoodsList fills it and its booking callback opens
     * PredetermineFragment.
     */
    internal lateinit var merchantGoodsLayout: MerchantGoodsLayout
    private lateinit var addressNavigation: ImageView
    /**
     * Looks up the header's views once so updateMerchantInfo can fill them, and wires the header's
     * click handlers; every field assigned here is lateinit and only valid after this runs.
     */
    private fun initMerchantInfoView(headerView: View) {
        merchantLogo = headerView.findViewById(R.id.merchant_logo)
        merchantName = headerView.findViewById(R.id.item_title_tv)
        merchantType = headerView.findViewById(R.id.item_type_tv)
        rebate = headerView.findViewById(R.id.rebate)
        merchantRebateMoney = headerView.findViewById(R.id.rebate_money)
        scaleRatingBar = headerView.findViewById(R.id.simpleRatingBar)
        merchantPrice = headerView.findViewById(R.id.item_price_tv)
        labelRecyclerView = headerView.findViewById(R.id.label_recyclerView)
        addressLayout = headerView.findViewById(R.id.rl_address)
        merchantAddress = headerView.findViewById(R.id.address)
        addressNavigation = headerView.findViewById(R.id.address_navigation)
        merchantDistance = headerView.findViewById(R.id.distance)
        merchantBusinessHours = headerView.findViewById(R.id.business_hours)
        merchantPhone = headerView.findViewById(R.id.telephone)
        merchantSummary = headerView.findViewById(R.id.summary)
        merchantCommentCount = headerView.findViewById(R.id.merchant_comment_count_tv)
        merchantGoodsLayout = headerView.findViewById(R.id.goodsLayout)
        // Booking needs the loaded details for server time and merchant name, so taps before
        // loading finishes are ignored; the chosen day index travels with the goods id, name and
        // price.
        merchantGoodsLayout.setPredetermineClickListener { data ->
            merchantDetails?.let {
                (PredetermineFragment.newInstance(serverTime = it.serverTime, merchantName = it.name,
                        goodsId = data.goodsId, goodsName = data.name, goodsPrice = data.price, day = mCurrentSelectDayPos))
                        .let { fragment ->
                            start(fragment)
                        }
            }
        }

        merchantPhone.setOnClickListener(this)
        // Opens the navigation picker for this merchant once its details exist.
        addressLayout.setOnClickListener {
            merchantDetails?.let { mapNavigation(it) }
        }
    }

    /**
     * The banner auto-scrolls only while the fragment is visible to the user; ?. covers the case
     * where the view does not exist.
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
     * Favorite and share require login and otherwise go to LoginFragment. Favorite toggles by the
     * current collected flag: 1 cancels, 2 collects, any other value does nothing. The phone row
     * dials only when a non-blank number is loaded.
     */
    override fun onClick(view: View?) {
        if (view == toolbar_favorite_btn) {
            if (!UserViewModel.isLogin()) {
                jump2Page(LoginFragment.newInstance())
                return
            }
            merchantDetails?.let {
                when (it.collected) {
                    1 -> {
                        cancelCollectMerchant()
                    }
                    2 -> {
                        doCollectMerchant()
                    }
                }
            }
        } else if (view == telephone) {
            merchantDetails?.let { it ->
                if (!it.tel.isNullOrBlank()) {
                    IntentUtil.dial(hostActivity, it.tel)
                }
            }
        } else if (view == toolbar_share_btn) {
            if (!UserViewModel.isLogin()) {
                jump2Page(LoginFragment.newInstance())
                return
            }
            showDialog()
        }

    }

    /**
     * Asks the server to remove the favorite; the response message is toasted whether or not it
     * succeeded, and local state changes only on success.
     */
    private fun cancelCollectMerchant() {
        showLoadingDialog()

        addDisposable(DataManager.ins.cancelCollectMerchant(merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        if (t.isSuccessful) {
                            // 2 is the not-collected state; updateCollectBtnIcon also stores it
                            // into merchantDetails so the next tap collects.
                            updateCollectBtnIcon(2)
                            ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).let { viewModel ->
                                val userValue = viewModel.userValue
                                userValue?.let { user ->
                                    user.collectCount = user.collectCount - 1
                                    // Keeps the count from going negative: 0 minus 1 is reset to
                                    // 0.
                                    if (user.collectCount < 0) {
                                        user.collectCount = 0
                                    }
                                }
                                // Writes the modified user back through setUserDetail so the view
                                // model holds the updated count.
                                viewModel.setUserDetail(userValue!!)
                            }
                        }
                    }
                })
        )
    }

    /**
     * Mirror of cancelCollectMerchant: on success switches to state 1 and raises collectCount by
     * one with no upper bound.
     */
    private fun doCollectMerchant() {
        showLoadingDialog()
        addDisposable(DataManager.ins.collectMerchant(merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        if (t.isSuccessful) {
                            updateCollectBtnIcon(1)
                            ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).let { viewModel ->
                                val userValue = viewModel.userValue
                                userValue?.let { user ->
                                    user.collectCount = user.collectCount + 1
                                }
                                viewModel.setUserDetail(userValue!!)
                            }

                        }

                    }
                })
        )
    }

    /**
     * Runs once when the fragment first becomes visible; the three requests start independently,
     * so their responses may arrive in any order.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadData()
        loadGoodsList()
        loadCommentList()
    }

    private fun loadGoodsList() {
        addDisposable(DataManager.ins.getMerchantGoodsList(merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<MerchantGoods>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MerchantGoods>>) {
                        if (t.isSuccessful) {
                            // Unsuccessful responses leave the goods layout unchanged.
                            merchantGoodsLayout.initializeData(t.data)
                        }
                    }
                })
        )
    }

    /**
     * Loads one page of reviews: a refresh resets mPagingBean and replaces the list, load-more
     * appends to it.
     */
    private fun loadCommentList(isRefresh: Boolean = true) {
        if (isRefresh) {
            mPagingBean.reset()
        }

        // Page index and size are read when the request is built, after any reset above.
        addDisposable(DataManager.ins.getMerchantEvaluateList(merchantId, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally ends whichever spinner started this load, after success, error or
                    // disposal; ?. covers a destroyed view.
                    if (isRefresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<MerchantEvaluate>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MerchantEvaluate>>) {
                        if (t.isSuccessful) {
                            t.data?.let { evaluateList ->
                                if (isRefresh) {
                                    // setNewData replaces the rows; addData appends after the last
                                    // one.
                                    mAdapter.setNewData(evaluateList)
                                } else {
                                    mAdapter.addData(evaluateList)
                                }
                                if (evaluateList.isNotEmpty()) {
                                    // The index moves only on a non-empty page: page 1 with 10
                                    // reviews moves it to page 2, while an empty page leaves it
                                    // there so the next load-more asks for the same page again.
                                    mPagingBean.addIndex()
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * Current page index and size for review requests, shared by refresh and load-more.
     */
    private val mPagingBean = PagingBean()
    /**
     * Fetches merchant details behind a loading dialog; the banner, header, favorite icon and day
     * strip are all filled from the result in updateMerchantInfo.
     */
    private fun loadData() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getMerchantDetails(merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<MerchantDetails>>(this) {
                    override fun onSuccess(t: ApiResponse<MerchantDetails>) {
                        if (t.isSuccessful) {
                            t.data?.let {
                                updateMerchantInfo(it)
                            }
                        }
                    }
                })
        )
    }

    /**
     * Copies the details into the banner and header views; must run on the main thread, which
     * observeOn in loadData provides.
     */
    @SuppressLint("SetTextI18n")
    private fun updateMerchantInfo(it: MerchantDetails) {
        // Stored first so updateCollectBtnIcon below can write the collected flag into it.
        merchantDetails = it
        banner_pager.setImages(it.slideshowUrls)
        banner_pager.start()

        ImageLoaderUtils.loadWithImageWithPlaceholder(this, it.logo, merchantLogo)
        merchantName.text = it.name


        if (it.merchanttype.isNullOrBlank()) {
            merchantType.visibility = View.GONE
        } else {
            merchantType.text = it.merchanttype
        }
        // A null brokerage counts as zero; amounts show two decimals rounded half up, so 12.5
        // shows as ¥ 12.50/人 and 3.456 as ¥ 3.46/人.
        merchantRebateMoney.text = "¥ ${(it.brokerage ?: BigDecimal(0.0)).setScale(2, BigDecimal.ROUND_HALF_UP)}/人"
        scaleRatingBar.rating = it.score
        // Same two-decimal format for the per-capita price: 88 becomes ¥ 88.00/人.
        merchantPrice.text = "¥ ${it.percapita.toBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP)}/人"
        // label holds a JSON string array: ["a","b"] yields two chips, while an empty or null
        // string gives an empty list and hides the row.
        val label = if (TextUtils.isEmpty(it.label)) ArrayList<String>()
        else JsonParser.deserializeByJson<List<String>>(it.label, LabelListType().type)
        if (!label.isNullOrEmpty()) {
            labelRecyclerView.visibility = View.VISIBLE
            labelRecyclerView.layoutManager = LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false)
            val adapter = LabelAdapter(R.layout.label_list_item_reform)
            labelRecyclerView.adapter = adapter
            adapter.setNewData(label)
        } else {
            labelRecyclerView.visibility = View.GONE
        }


        merchantAddress.text = it.address

        merchantDistance.text = it.formatDistance(hostActivity)
        merchantBusinessHours.text = it.officeHours
        // Builds a two-part span: a fixed label in opaque white, then the number in
        // semi-transparent white, both at size 13.
        merchantPhone.text = SimplifySpanBuild().append(SpecialTextUnit("联系电话   ").setTextSize(13F).setTextColor(Color.parseColor("#ffffffff")))
                .append(SpecialTextUnit(it.tel).setTextSize(13F).setTextColor(Color.parseColor("#ccffffff"))).build()
        // A blank or missing introduction leaves only the label.
        if (!it.shopIntroduction.isNullOrBlank()) {
            merchantSummary.text = "店铺介绍:   " + it.shopIntroduction
        } else {
            merchantSummary.text = "店铺介绍:"
        }
        //用户评价数

        merchantCommentCount.text = SimplifySpanBuild().append(SpecialTextUnit("用户评价  ").setTextSize(17F).setTextColor(Color.parseColor("#EDCA58")))
                .append(SpecialTextUnit("(" + it.totalEvaluateCount + ")").setTextSize(13F).setTextColor(Color.parseColor("#99ffffff")))
                .build()

        // Syncs the favorite icon and merchantDetails.collected with the loaded flag; the day
        // strip is then rebuilt from the server's time, not the device clock.
        updateCollectBtnIcon(it.collected)
        //更新时间
        buildDayModel(it.serverTime)
    }


    /**
     * Keeps merchantDetails.collected and the toolbar icon in step: 1 shows R.mipmap.uncollection,
     * every other value R.mipmap.collection.
     */
    private fun updateCollectBtnIcon(collected: Int) {
        merchantDetails?.collected = collected
        toolbar_favorite_btn.setImageResource(
                if (collected == 1) R.mipmap.uncollection else R.mipmap.collection
        )
    }

    //构建接下来七天的时间
    private fun buildDayModel(serverTime: Long) {
        // Seven models share one serverTime and differ by offset 0 to 6; setNewData replaces any
        // earlier strip. mDayInfoAdapter must already exist, which building the header in
        // initializedView ensures.
        val dataList = ArrayList<MerchantDayModel>()
        for (i in 0..6) {
            dataList.add(MerchantDayModel(serverTime, i))
        }
        mDayInfoAdapter.setNewData(dataList)
    }

    /**
     * Builds a bottom share sheet showing the user, the merchant and a QR code, with buttons to
     * send the card to WeChat or save it to the gallery; all values are read once when the sheet
     * opens.
     */
    fun showDialog() {

        val userInfo = userViewModel.userValue

        var dialog = MyDialog(context)
        dialog.let {
            it.matchParent(true)
            it.setGravity(Gravity.BOTTOM)
            val layout = layoutInflater.inflate(R.layout.layout_share, null)
            layout.let { l ->
                val userHead: RImageView = l.findViewById(R.id.user_head)
                val userName: TextView = l.findViewById(com.prilaria.disco.im.R.id.user_name)
                val merchantImg: ImageView = l.findViewById(R.id.image)
                val merchantLogo: RImageView = l.findViewById(R.id.merchant_logo)
                val merchantName: TextView = l.findViewById(R.id.merchant_name)
                val consume: TextView = l.findViewById(R.id.consume)
                val qrCode: ImageView = l.findViewById(R.id.qrCode)
                val shareWechat = l.findViewById<TextView>(R.id.share_wechat)
                val saveImage = l.findViewById<TextView>(R.id.save_image)
                val back = l.findViewById<Button>(R.id.back)

                // Avatar and slideshow paths are relative keys appended to the storage base; the
                // default avatar shows while loading and on error.
                Glide.with(this).asBitmap()
                        .apply(RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar))
                        .load("http://mlfl.oss-cn-shenzhen.aliyuncs.com/" + userInfo?.avatar)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userHead)


                userName.text = userInfo?.nickname


                // The first slideshow image stands for the merchant; with none, an empty key is
                // used.
                val imageUrl = if (merchantDetails?.slideshowUrls.isNullOrEmpty()) "" else merchantDetails?.slideshowUrls!![0]
                Glide.with(this).asBitmap()
                        .load("http://mlfl.oss-cn-shenzhen.aliyuncs.com/" + imageUrl)
                        .apply(RequestOptions.centerCropTransform().override(merchantImg.measuredWidth, merchantImg.measuredHeight).placeholder(R.mipmap.chart).error(R.mipmap.chart))
                        .into(merchantImg)

                ImageLoaderUtils.loadWithImageWithPlaceholder(this, merchantDetails?.logo, merchantLogo)
                merchantName.text = merchantDetails?.name

                consume.text = SimplifySpanBuild().append(SpecialTextUnit("￥ ${merchantDetails?.percapita}/").setTextSize(20F).setTextColor(Color.parseColor("#ccca9b01")))
                        .append(SpecialTextUnit("人均").setTextSize(13F).setTextColor(Color.parseColor("#ccca9b01")))
                        .build()

                // Only vip 1 users embed their coupon as guideId; everyone else gets an empty
                // string.
                var guideId = if (userInfo?.vip == 1) userInfo?.coupon.toString() else ""

                // The QR payload is this map as JSON, e.g. {"guideId":"","merchantId":"42"} for a
                // non-vip user on merchant 42; without loaded details merchantId becomes the text
                // "null".
                var data = mutableMapOf<String, Any?>()
                data.put("guideId", guideId)
                data.put("merchantId", merchantDetails?.id.toString())

                val gson = Gson()
                // Renders the JSON into a QR bitmap, PNG-encodes it, and lets Glide load the bytes
                // into the ImageView.
                var qrCodeBitmap = QRCode.createQRCode(gson.toJson(data), 500, 0XFFF7F7F7.toInt(), 0XFF000000.toInt(), null)
                val baos = ByteArrayOutputStream()
                qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val qrCodeBytes = baos.toByteArray()
                Glide.with(this).load(qrCodeBytes).into(qrCode)

                // Checks for the client first, which also creates iwxapi, then captures the card
                // view as a bitmap and sends it as an image message to a chat session.
                shareWechat.setOnClickListener {
                    if (!isWeChatAppInstalled(_mActivity!!)) {
                        showToast("请安装微信客户端后再分享")
                        return@setOnClickListener
                    }
                    val shareBitmap = createViewBitmap(l.findViewById(R.id.include))
                    val wxImageObject = WXImageObject(shareBitmap)
                    val wxMediaMessage = WXMediaMessage()
                    wxMediaMessage.mediaObject = wxImageObject
                    //设置缩略图
                    val thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 120, 150, true)
                    // The full bitmap is recycled only after createScaledBitmap has copied it into
                    // the thumbnail.
                    shareBitmap.recycle()
                    // needRecycle true frees the thumbnail once its PNG bytes are taken.
                    wxMediaMessage.thumbData = bitmapToByteArray(thumbBmp, true)

                    //构建一个Req
                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("img")
                    req.message = wxMediaMessage
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    // iwxapi was set by isWeChatAppInstalled at the top of this handler.
                    iwxapi?.sendReq(req)
                }

                //保存图片
                saveImage.setOnClickListener {
                    // Saves the same card capture under a name like invite_123456.png in the
                    // camera folder.
                    val saveBitmap = createViewBitmap(l.findViewById(R.id.include))
                    saveBitmap(System.currentTimeMillis().let { time ->
                        "invite_$time"
                    }, saveBitmap)
                }

                // The back button's behavior lives in ShareDialogBackClickListener, which receives
                // the dialog.
                back.setOnClickListener(ShareDialogBackClickListener(dialog))
            }
            it.show()
            it.setCancelable(true)
            it.setContentView(layout)
        }
    }


    /**
     * Draws a view into a new ARGB bitmap of its current size; the view must be laid out, since a
     * zero width or height makes createBitmap throw.
     */
    fun createViewBitmap(v: View): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(v.width, v.height,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }


    /**
     * Writes the PNG on a new thread, then posts the path to handler so gallery registration and
     * the toast run on the handler's looper; exceptions are only printed, so a failed write shows
     * no message.
     */
    fun saveBitmap(bitmapName: String, bitmap: Bitmap) {
        Thread {
            // Target is DCIM/Camera under external storage, e.g. .../DCIM/Camera/invite_123.png;
            // mkdirs creates missing folders.
            var file = File(Environment.getExternalStorageDirectory().path + "/DCIM/Camera/$bitmapName.png")
            try {
                file.parentFile.mkdirs()
                file.createNewFile()
                val fileOutputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                val msg = Message.obtain()
                msg.obj = file.path
                handler.sendMessage(msg)

                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * 分享图片 byte数组
     */
    fun bitmapToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        // Encodes the bitmap as full-quality PNG; with needRecycle true the bitmap is recycled
        // after encoding, so callers must not use it afterwards.
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bitmap.recycle()
        }

        // Bytes are copied out before close; closing a ByteArrayOutputStream does not affect them.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * Null until isWeChatAppInstalled creates it; the share handler calls it with ?.
     */
    internal var iwxapi: IWXAPI? = null

    fun buildTransaction(type: String): String {
        // An empty type yields only the millis, e.g. 123456; otherwise the type is prefixed, e.g.
        // img123456, so each request gets a distinct id.
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that constructs the fragment; saveBitmap's worker thread posts file paths here.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val path = msg.obj as String
            val strArray = path.split("/")
            val count = strArray.count()
            // File name is the last path segment: .../DCIM/Camera/invite_123.png gives
            // invite_123.png, used as the gallery title.
            val fileName = strArray[count - 1]
            try {
                // Registers a copy in MediaStore; a failure is printed and the scan broadcast and
                // toast still follow.
                MediaStore.Images.Media.insertImage(context?.contentResolver, path, fileName, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            context?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            Toast.makeText(context, "图片保存成功", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Creates and stores iwxapi as a side effect and trusts the SDK check; if that says no, scans
     * the installed package list for the client's package name, ignoring case.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        //微信检测
        iwxapi = WXAPIFactory.createWXAPI(context, Configs.WECHATAPP_ID_LOGIN);
        if (iwxapi!!.isWXAppInstalled()) {
            return true
        } else {
            val packageInfo = context.getPackageManager().getInstalledPackages(0)
            if (packageInfo != null) {
                for (i in packageInfo.indices) {
                    val pn = packageInfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm", true)) {
                        return true
                    }
                }
            }

            return false
        }
    }

    /**
     * Rebuilt on each navigation tap; lateinit, so read it only after mapNavigation has run.
     */
    internal lateinit var pvOptions: OptionsPickerView<Any>

    //地图导航
    private fun mapNavigation(homeMerchant: MerchantDetails) {
        // The picker's custom layout gets a listener holding this fragment and the merchant; what
        // the options do is decided by NavigationOptionsSelectListener and that listener.
        pvOptions = OptionsPickerBuilder(
                context,
                NavigationOptionsSelectListener
        )
                .setLayoutRes(
                        R.layout.layout_navigation_picker,
                        NavigationPickerLayoutListener(this, homeMerchant)
                )
                .build<Any>()

        pvOptions.show()
    }

    /**
     * 跳转地图选择器
     * @param type 1 百度地图 ; 2 高德地图
     */
    fun jump2Map(type: Int, longitude: Double, latitude: Double, name: String) {

        // Type 1 converts the coordinates and opens a Baidu Map direction URI; type 2 opens
        // Gaode's route plan with the raw coordinates; any other type does nothing. A missing app
        // makes startActivity throw, which is caught and answered with an install prompt.
        when (type) {
            1 -> {
                try {
                    // gaoDeToBaidu returns [lon, lat], so data[1] fills the latitude slot first
                    // and data[0] the longitude.
                    val data = gaoDeToBaidu(longitude, latitude)
                    val locationStr = "baidumap://map/direction?destination=latlng:%s,%s|name:%s&src=com.prilaria.disco"
                    // The name is URI-encoded so spaces or Chinese characters survive inside the
                    // query.
                    val url = String.format(locationStr, data[1], data[0], Uri.encode(name))
                    val intent = Intent()
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                } catch (e: Exception) {
                    showToast("请安装百度地图")
                }
            }
            2 -> {
                //高德地图
                try {
                    val locationStr = "amapuri://route/plan/?dlat=%s&dlon=%s&dname=%s&dev=0&t=0"
                    val url = String.format(locationStr, latitude, longitude, Uri.encode(name))
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.addCategory("android.intent.category.DEFAULT")
                    intent.data = Uri.parse(url)
                    // setPackage limits the intent to the Gaode app, so without it installed no
                    // activity matches.
                    intent.setPackage("com.autonavi.minimap")
                    startActivity(intent)
                } catch (e: Exception) {
                    showToast("请安装高德地图")
                }
            }

        }
    }

    //高德地图经纬度转换为百度地图经纬度
    fun gaoDeToBaidu(gdLon: Double, gdLat: Double): List<Double> {
        // Converts a Gaode coordinate to the Baidu system: turns the point into radius z and angle
        // theta, perturbs both by small sine and cosine terms, then maps back to lon/lat and adds
        // fixed offsets. Input and output are both ordered longitude first, then latitude.
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val x = gdLon
        val y = gdLat
        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        val bd_lon = z * Math.cos(theta) + 0.0065
        val bd_lat = z * Math.sin(theta) + 0.006
        return listOf(bd_lon, bd_lat)
    }
}
