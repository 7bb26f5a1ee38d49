/*
 * Shows a merchant search screen: the user types a name, taps the search button, and the fragment
 * fetches merchants through DataManager and lists them in a RecyclerView. initializedView wires
 * every view once, including the row binder, the item click that opens BarHomepageFragment, and
 * the search button. loadMerchantList builds the query from the text field and mPagingBean, then
 * its observer either replaces or appends adapter data and advances the page index after a
 * non-empty page. Glide requests for this fragment are paused while the list scrolls and resumed
 * when it settles.
 */
package com.prilaria.disco.ui.main

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.utils.ImageLoaderUtils
import com.google.gson.reflect.TypeToken
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.willy.ratingbar.ScaleRatingBar
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class SearchFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * Scoped to the host activity, so this is the same UserViewModel instance that other fragments
     * of that activity get. Being lazy, it is first fetched when a row is bound.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    private lateinit var mAdapter: BaseQuickAdapter<HomeMerchant, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Supplies the offset and limit sent with each request. It is reset at the start of every new
     * search and advanced only after a non-empty page arrives.
     */
    private val mPagingBean = PagingBean()


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }

        mStatusLayoutManager = StatusLayoutManager.Builder(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
        }

        // getDivider ignores the position, so every row gets the same bottom line, with width 1
        // and colour rgb(169, 134, 83).
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder()
                        .setBottomSideLine(true, Color.rgb(169, 134, 83), 1F, 0F, 0F)
                        .create()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Images are paused during drag or fling and resumed only at idle, so loads
                // requested while flinging wait until the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(this@SearchFragment).resumeRequests()
                else
                    Glide.with(this@SearchFragment).pauseRequests()
            }
        })

        mAdapter =
                object : BaseQuickAdapter<HomeMerchant, BaseViewHolder>(R.layout.home_list_item_reform) {
                    override fun convert(helper: BaseViewHolder, item: HomeMerchant) {
                        // If any step below throws, the later steps for this row are skipped and
                        // the exception is only printed.
                        try {
                            helper
                                    .setText(R.id.item_title_tv, item.name)
                                    .setText(R.id.item_price_tv, "¥ ${item.percapita}/人")
                                    .setText(R.id.item_type_tv, item.merchanttype)
                                    .setText(R.id.item_address_tv, item.formatDistance(hostActivity, false))
                                    .setText(R.id.date, item.officeHours)
                                    .setText(R.id.rebate_money, "¥ ${item.brokerage}/人")
                                    .setText(R.id.summary, item.address)

                            val type = helper.getView<TextView>(R.id.item_type_tv)
                            // Hides the type text for null, empty or whitespace-only values.
                            if (item.merchanttype.isNullOrBlank()) {
                                type.visibility = View.GONE
                            } else {
                                type.visibility = View.VISIBLE
                            }

                            // The rebate views are toggled only when a user is present and vip is
                            // 1 or 2. Otherwise they keep whatever visibility the layout or the
                            // recycled holder last gave them.
                            userViewModel.userValue?.let {
                                when (it.vip) {
                                    1 -> {
                                        helper.setVisible(R.id.rebate, true)
                                                .setVisible(R.id.rebate_money, true)
                                    }
                                    2 -> {
                                        helper.setVisible(R.id.rebate, false)
                                                .setVisible(R.id.rebate_money, false)
                                    }
                                    else -> {}
                                }
                            }

                            // The !! throws if the layout has no rating bar, which lands in the
                            // catch below.
                            val ratingBar = helper.getView<ScaleRatingBar>(R.id.item_ratingBar)!!
                            ratingBar.rating = item.score

                            val merchantLogoImg = helper.getView<ImageView>(R.id.bar_img)
                            ImageLoaderUtils.loadWithImageWithPlaceholder(this@SearchFragment, item.logo, merchantLogoImg)

                            // label is parsed as a JSON array of strings. A null or empty label
                            // gives an empty list without parsing, and a null parse result is
                            // handled by the check below.
                            val labels = if (TextUtils.isEmpty(item.label)) {
                                ArrayList()
                            } else {
                                JsonParser.deserializeByJson<List<String>?>(item.label!!, object : TypeToken<List<String>>() {}.type)
                            }
                            val recyclerView = helper.getView<RecyclerView>(R.id.label_recyclerView)
                            val hintImg = helper.getView<RImageView>(R.id.merchant_logo)
                            // This list never shows the merchant_logo view, whatever the label
                            // state.
                            hintImg.visibility = View.GONE
                            if (labels != null && labels.isNotEmpty()) {
                                recyclerView.visibility = View.VISIBLE
                                // A fresh layout manager and adapter are attached on every bind,
                                // because the nested RecyclerView is reused by whichever merchant
                                // the holder shows next.
                                recyclerView.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
                                val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.label_list_item_reform) {
                                    override fun convert(helper: BaseViewHolder, item: String) {
                                        helper.setText(R.id.label_name, item)
                                    }
                                }
                                recyclerView.adapter = adapter
                                adapter.setNewData(labels)
                            } else {
                                recyclerView.visibility = View.GONE
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // The row is looked up again from mAdapter by position. A null item opens nothing.
                val item = mAdapter.getItem(position)
                if (item != null) {
                    jump2Page(BarHomepageFragment.newInstance(item.merchantId))
                }
            }

        }


        requireView().findViewById<TextView>(R.id.search).setOnClickListener {
            // Each tap starts over from the first page using the field's current text.
            loadMerchantList(true)
        }


    }

    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Opens the keyboard on the search field when the lazy init runs, so the user can type
        // right away.
        showSoftInput(requireView().findViewById<REditText>(R.id.search_content))
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
    }

    /**
     * Only refresh = true is used here; false appends a further page instead of replacing the
     * list.
     */
    private fun loadMerchantList(refresh: Boolean = true) {
        if (refresh)
            // The reset must come before mPageIndex is read below, so a new search asks for the
            // first page and not the last load's offset.
            mPagingBean.reset()
        // The text is read at call time; an empty field sends an empty name.
        val merchantName = requireView().findViewById<REditText>(R.id.search_content).text.toString()
        addDisposable(
                DataManager.ins.getMerchantList(mapOf("name" to merchantName,
                        "offset" to mPagingBean.mPageIndex.toString(),
                        "limit" to mPagingBean.mPageSize.toString()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // doFinally runs on success, error or disposal. The refresh flag picks
                            // which of the two spinners to stop, and view? is used because the
                            // fragment's view may already be gone by then.
                            if (refresh) {
                                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                            } else
                                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                        }
                        .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<HomeMerchant>>>(this) {
                            override fun onSuccess(t: ApiResponse<ArrayList<HomeMerchant>>) {
                                // An unsuccessful response or null data leaves the list and the
                                // page index unchanged.
                                if (t.isSuccessful) {
                                    t.data?.let {
                                        if (refresh) {
                                            // A refresh replaces the current rows, while a
                                            // load-more appends after them.
                                            mAdapter.setNewData(it)
                                        } else
                                            mAdapter.addData(it)

                                        // The index moves on only when this page had items. After
                                        // an empty page it stays put, so the next load-more asks
                                        // for the same offset again.
                                        if (it.isNotEmpty())
                                            mPagingBean.addIndex()
                                    }
                                }
                            }
                        })

        )
    }
}
