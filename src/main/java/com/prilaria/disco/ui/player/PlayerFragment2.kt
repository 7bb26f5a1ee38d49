/*
 * Lists VIP members as swipeable cards in a ViewPager, one PlayerCardFragment per entry in mData.
 * The filter fields and mPagingBean feed loadData, which sends them to DataManager. A refresh
 * clears mData and refills it, while a load-more appends to it, and then the adapter rebuilds its
 * pages. Location updates from the activity-scoped UserViewModel overwrite the coordinates and
 * city and trigger a refresh. initializedView must run before onLazyInitView and loadData, because
 * both use the lateinit mAdapter and mStatusLayoutManager.
 */
package com.prilaria.disco.ui.player

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.view.View

import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.LocationInfo
import com.prilaria.disco.data.model.VipMember
import com.prilaria.disco.widgets.viewpager.CardTransformer
import com.prilaria.disco.widgets.viewpager.UtilShowAnim

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.TreeMap

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_player2.*

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class PlayerFragment2 : CommonFragment() {
    private var currentGender: String = ""
    private var currentNickname: String = ""
    private var currentRecommend: String = ""
    /**
     * Search criteria sent with every request; the longitude, latitude and city defaults stay in
     * use until a non-null location is observed.
     */
    private var currentDistance: String = "-1"
    private var currentLongitude: String = "104.068937"
    private var currentLatitude: String = "30.554947"
    private var currentCity: String = "成都市"
    private var currentSort: String = "DISTANCE_FAR_TO_NEAR"
    private val mPagingBean = PagingBean()
    /**
     * Backing list read directly by MyPagerAdapter, so it must only change together with a
     * notifyDataSetChanged call.
     */
    val mData = ArrayList<VipMember>()
    private lateinit var mAdapter: MyPagerAdapter
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun onClick(v: View?) {
        // v!! throws if the click passes a null view.
        when (v!!.id) {

        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_player2
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout).setDefaultLayoutsBackgroundColor(Color.WHITE)
            .setDefaultLoadingText("客官请稍等...")
            .setDefaultErrorImg(R.mipmap.error_img)
            .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                override fun onErrorChildClick(view: View?) {
                    super.onErrorChildClick(view)
                    // A tap on the error layout shows loading again and reloads from the first
                    // page.
                    mStatusLayoutManager.showLoadingLayout()
                    loadData()
                }
            })
            .build()
        mSmartRefreshLayout.setOnRefreshListener { loadData() }
        // Pull-to-refresh restarts paging, and load-more continues from the current page index.
        mSmartRefreshLayout.setOnLoadMoreListener { loadData(false) }

        mAdapter = MyPagerAdapter(childFragmentManager)
        mPager.adapter = mAdapter
        UtilShowAnim(mPager)
        val transformer = CardTransformer()
        mPager.setPageTransformer(true, transformer)
        // The page limit is whatever setTransformerType returns for type 1.
        mPager.offscreenPageLimit = transformer.setTransformerType(1)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        // Scoped to hostActivity, so the location is shared with other fragments in the same
        // activity.
        val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        model.locationInfo.observe(
            this, Observer<LocationInfo?> {
                if (it != null) {
                    currentLongitude = it.longitude.toString()
                    currentLatitude = it.latitude.toString()
                    // city_location!! throws if a location arrives without a city.
                    currentCity = it.city_location!!
                    loadData(true)
                }
            }
        )
        // Runs regardless of the observer, using whatever coordinates are current at that moment.
        loadData()
    }


    private fun loadData(isRefresh: Boolean = true) {
        if (isRefresh) {
            // Only a refresh resets paging; load-more keeps the index advanced by earlier pages.
            mPagingBean.reset()
        }
        // A TreeMap, so the parameters are held in key order; offset comes from mPageIndex and
        // limit from mPageSize.
        val params = TreeMap<String, Any>()
        params["gender"] = currentGender
        params["nickname"] = currentNickname
        params["recommend"] = currentRecommend
        params["distance"] = currentDistance
        params["longitude"] = currentLongitude
        params["latitude"] = currentLatitude
        params["currentCity"] = currentCity
        params["sort"] = currentSort
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize
        addDisposable(DataManager.ins.getVipMemberList(params)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Errors switch to the error layout only on refresh; a failed load-more keeps the
                // cards already shown.
                if (isRefresh) {
                    mStatusLayoutManager.showErrorLayout()
                }
            }
            .doFinally {
                // Runs after both success and error, stopping whichever indicator this call
                // started; the ?. skips it when the layout reference is null.
                if (isRefresh) {
                    mSmartRefreshLayout?.finishRefresh()
                } else {
                    mSmartRefreshLayout?.finishLoadMore()
                }
            }
            .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<VipMember>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<VipMember>>) {
                    if (t.isSuccessful) {
                        val data = t.data
                        if (data != null) {
                            // For example, a refresh returning 10 members leaves exactly 10 cards,
                            // while a load-more returning 5 grows a list of 10 cards to 15.
                            if (isRefresh) {
                                mData.clear()
                                mData.addAll(data)
                                mAdapter.notifyDataSetChanged()
                            } else {
                                mData.addAll(data)
                                mAdapter.notifyDataSetChanged()
                            }
                            // An empty batch leaves the index unchanged, so the next load-more
                            // asks for the same offset again.
                            if (data.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                        // Reached for any successful response, even when data is null.
                        mStatusLayoutManager.showSuccessLayout()
                    } else if (isRefresh) {
                        mStatusLayoutManager.showErrorLayout()
                    }
                }
            })
        )

    }

    override fun initializedData() {

    }


    companion object {

        @JvmStatic
        fun newInstance() = PlayerFragment2()
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Each page is built from mData at that moment, so a position past the list end would
            // throw.
            return PlayerCardFragment.newInstance(mData[position])
        }

        override fun getCount(): Int {
            return mData.size
        }

        /**
         * POSITION_NONE makes every existing page count as removed, so notifyDataSetChanged
         * recreates all cards from the new mData rather than keeping stale fragments.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
    }
}
