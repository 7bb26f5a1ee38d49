/*
 * Shows a paged, swipeable deck of member cards, sorted from near to far. Pull-to-refresh, the
 * error view's retry and the first lazy display load page one. Pull-up and swiping to within two
 * cards of the end load the next page. Each load builds query parameters, calls the member list
 * API and appends the results to mData, which the card adapter reads directly. The shared loading
 * flag and the paging index keep overlapping requests from duplicating or mixing pages.
 */
package com.prilaria.disco.ui.player

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.VipMember
import com.prilaria.disco.widgets.viewpager.CardTransformer
import com.prilaria.disco.widgets.viewpager.UtilShowAnim
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_player2.*
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.TreeMap

class PlayerFragment3 : CommonFragment() {
    /**
     * Next page to request; it is reset on refresh and advanced only after a non-empty page.
     */
    private val mPagingBean = PagingBean()
    private val mData = ArrayList<VipMember>()
    /**
     * True while a request is in flight; it blocks extra load-more calls but not refreshes.
     */
    private var loading = false
    private lateinit var mAdapter: CardPagerAdapter
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun getRootViewLayoutId(): Int = R.layout.fragment_player2

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .setDefaultErrorImg(R.mipmap.error_img)
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        loadData(true)
                    }
                })
                .build()
        mSmartRefreshLayout.setOnRefreshListener { loadData(true) }
        mSmartRefreshLayout.setOnLoadMoreListener { loadData(false) }

        mAdapter = CardPagerAdapter(childFragmentManager)
        mPager.adapter = mAdapter
        UtilShowAnim(mPager)
        val transformer = CardTransformer()
        mPager.setPageTransformer(true, transformer)
        // The off-screen page limit is whatever the transformer returns for type 1.
        mPager.offscreenPageLimit = transformer.setTransformerType(1)
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Prefetch rule: with 10 cards loaded, selecting position 8 or 9 asks for the next
                // page, and the loading flag stops repeated requests.
                if (position >= mData.size - 2) {
                    loadData(false)
                }
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        // A refresh always proceeds, even while another load runs, so the user can restart paging;
        // a load-more is dropped instead.
        if (loading && !refresh) {
            return
        }
        loading = true
        if (refresh) {
            mPagingBean.reset()
        }
        val params = TreeMap<String, Any>()
        // These defaults are used when the shared view model has no location; otherwise the
        // location values below replace them.
        params["gender"] = ""
        params["nickname"] = ""
        params["recommend"] = ""
        params["distance"] = "-1"
        params["longitude"] = "104.068937"
        params["latitude"] = "30.554947"
        params["currentCity"] = "成都市"
        params["sort"] = "DISTANCE_NEAR_TO_FAR"
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).locationInfoValue?.let {
            params["longitude"] = it.longitude.toString()
            params["latitude"] = it.latitude.toString()
            params["currentCity"] = it.city_location ?: ""
        }
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize
        // Captured so that a late load-more response can be compared with the index at the time it
        // returns.
        val offset = mPagingBean.mPageIndex
        addDisposable(DataManager.ins.getVipMemberList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Only a refresh switches to the error layout; a failed load-more keeps the
                    // cards already shown.
                    if (refresh) {
                        mStatusLayoutManager.showErrorLayout()
                    }
                }
                .doFinally {
                    loading = false
                    // The layout is read with a null check because the view may already be gone
                    // when the request finishes.
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<VipMember>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<VipMember>>) {
                        // a page asked for before a refresh started belongs to the old list
                        if (!refresh && offset != mPagingBean.mPageIndex) return
                        if (t.isSuccessful) {
                            t.data?.let {
                                if (refresh) {
                                    mData.clear()
                                }
                                // A refresh clears the old list first, so the new page replaces it
                                // rather than being added to it.
                                mData.addAll(it)
                                mAdapter.notifyDataSetChanged()
                                // An empty page leaves the index unchanged, so the next load-more
                                // asks for the same page again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                            mStatusLayoutManager.showSuccessLayout()
                        } else if (refresh) {
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }
                }))
    }

    /**
     * Reads mData of the enclosing fragment; each card is a new fragment built from one member.
     */
    inner class CardPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = PlayerCardFragment.newInstance(mData[position])

        override fun getCount(): Int = mData.size

        /**
         * POSITION_NONE makes the pager drop and rebuild its cached pages on every
         * notifyDataSetChanged, which a refresh needs when the list is replaced.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
    }

    companion object {
        @JvmStatic
        fun newInstance() = PlayerFragment3()
    }
}
