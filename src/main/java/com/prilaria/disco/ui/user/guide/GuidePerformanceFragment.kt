/*
 * Lists VIP bill records in a RecyclerView with pull-to-refresh and load-more paging driven by a
 * PagingBean. onLazyInitView loads the first page. A refresh resets paging and replaces the
 * adapter data, while load-more appends to it. A set of doubles is kept as a JSON string in the
 * "score_list" preference: it is read in initializedView, then cleared and written back in
 * onDestroyView, which also sends a broadcast carrying flag 600.
 */
package com.prilaria.disco.ui.user.guide

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.utils.DateTimeUtils
import com.prilaria.disco.App
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.VipBillModel
import com.google.gson.Gson
import com.stepon.smartoffice.utils.SharedPreferencesUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.HashSet
import java.util.TreeMap
import kotlinx.android.synthetic.main.fragment_leadership_performance.view.*
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class GuidePerformanceFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = run {
            GuidePerformanceFragment()
        }
    }

    /**
     * Assigned in initializedView; the success callback in getData calls it, so initializedView
     * must run before any response arrives.
     */
    private lateinit var mAdapter: BaseQuickAdapter<VipBillModel, BaseViewHolder>
    private val mPagingBean = PagingBean()

    private var scoreList by SharedPreferencesUtil<String>(App.context, "score_list", "[]")
    private lateinit var hashSet: HashSet<Double>
    var badge: Badge? = null


    override fun getRootViewLayoutId(): Int = R.layout.fragment_leadership_performance

    override fun initializedView(savedInstanceState: Bundle?) {
        // Gson gets only the raw Set class, so the Double element type is not enforced; toHashSet
        // copies the result into a mutable set.
        hashSet = Gson().fromJson<Set<Double>>(scoreList, Set::class.java).toHashSet()
        view.run {
            back_btn.setOnClickListener { pop() }
            mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
            mSmartRefreshLayout.setOnRefreshListener { getData(true) }
            mSmartRefreshLayout.setOnLoadMoreListener { getData(false) }

            mAdapter = object : BaseQuickAdapter<VipBillModel, BaseViewHolder>(R.layout.lead_vip_list_item) {
                override fun convert(helper: BaseViewHolder, item: VipBillModel) = item.run {
                    helper.setText(R.id.amount_tv, "+${item.amount}")
                            .setText(R.id.sn_tv, "流水号:${item.serialNo}")
                            .setText(R.id.time_tv, DateTimeUtils.dateString2yyyMMddHHmm4(item.createDate))

                    with(helper.getView<TextView>(R.id.sn_tv)) {
                        // A new badge is bound on every row binding, so this field holds only the
                        // badge of the most recently bound row.
                        badge = QBadgeView(this@GuidePerformanceFragment.context).bindTarget(this).setBadgeNumber(-1).setBadgePadding(3f, true)
                    }
                    Unit
                }
            }
            mRecyclerView.adapter = mAdapter

        }
    }

    override fun initializedData() {
    }

    /**
     * Loading starts here rather than in initializedData, whose body is empty.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData(true)
    }

    override fun onClick(view: View?) {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    private fun getData(refresh: Boolean) {
        // Only a refresh resets paging; load-more keeps the current index, so it requests the page
        // after the last non-empty one.
        if (refresh) mPagingBean.reset()
        val map = TreeMap<String, Any>().also {
            it["offset"] = mPagingBean.mPageIndex
            it["limit"] = mPagingBean.mPageSize
        }

        addDisposable(
                DataManager.ins
                        .vipBill(map)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            if (refresh) view.mSmartRefreshLayout?.finishRefresh() else view.mSmartRefreshLayout?.finishLoadMore()
                        }
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<VipBillModel>>>(this) {
                            override fun onSuccess(t: ApiResponse<ArrayList<VipBillModel>>) = t.run {
                                when (isSuccessful) {
                                    // A successful response with null data changes neither the
                                    // list nor the page index.
                                    true -> data?.run {
                                        if (refresh)
                                            mAdapter.setNewData(this)
                                        else
                                            mAdapter.addData(this)

                                        // The index advances only on a non-empty page, so an empty
                                        // result makes the next load-more request the same offset
                                        // again.
                                        if (isNotEmpty())
                                            mPagingBean.addIndex()
                                    }
                                    // A failed refresh leaves the current list as is; a failed
                                    // load-more is reported to the adapter.
                                    false -> if (!refresh) mAdapter.loadMoreFail()
                                }
                                Unit
                            }
                        }))
    }

    override fun parseArguments(extras: Bundle?) {
    }

    /**
     * Clearing the set before saving means "score_list" is always written back as an empty JSON
     * array. The broadcast action and flag 600 are read only by receivers registered for that
     * action, and zero is applied only to the last bound badge.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        badge?.setBadgeNumber(0)
        hashSet.clear()

        val gson = Gson()
        scoreList = gson.toJson(hashSet)
        context?.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 600))
    }
}
