/*
 * Shows the user's bill entries in a paged list with pull-to-refresh and load-more. Both gestures
 * on the SmartRefreshLayout go to getData, which keeps the offset in the shared mPagingBean. A
 * refresh resets it and replaces the adapter data, a load-more appends, and the index advances
 * only after a non-empty page. The first load is started from onLazyInitView through autoRefresh,
 * which fires the refresh listener set in initializedView. When a request ends, doFinally closes
 * whichever spinner matches that call.
 */
package com.prilaria.disco.ui.user.mypurse

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.BillList
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.core.models.PagingBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class BillFragment : CommonFragment() {

    /**
     * Assigned in initializedView; the callbacks in getData use it, so they rely on that setup
     * having run first.
     */
    private lateinit var mAdapter: BaseQuickAdapter<BillList, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Holds mPageIndex and mPageSize, which are sent as offset and limit. It is reset on refresh
     * and advanced by addIndex.
     */
    private val mPagingBean = PagingBean()

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view.findViewById<TextView>(R.id.title).setText(R.string.bill)
        // Status views are shown over the same refresh layout with the given background colour and
        // loading text; getData switches back to the content with showSuccessLayout.
        mStatusLayoutManager =
                StatusLayoutManager.Builder(view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                        .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                        .setDefaultLoadingText("客官请稍等...").build()
        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                .setOnRefreshListener { getData(true) }
        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                .setOnLoadMoreListener { getData(false) }
        view.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(hostActivity)
            mAdapter = object : BaseQuickAdapter<BillList, BaseViewHolder>(
                    R.layout.bill_list_item
            ) {
                override fun convert(helper: BaseViewHolder, item: BillList) {
                    // amount and createDate are read with !!, so an item missing either throws a
                    // NullPointerException while binding. Type 1 gets a plus and any other type,
                    // null included, gets a minus. For example, amount 5 with type 1 shows "+5",
                    // and with type 2 shows "-5".
                    helper.setText(R.id.type, item.source)
                            .setText(R.id.amount, if (item.type != null && item.type == 1) "+" + item.amount!!.toString() else "-" + item.amount!!.toString())
                            .setText(R.id.time, TimeUtil.longToTimeStr(item.createDate!!, "MM-dd HH:mm"))
                            .setText(R.id.remark, item.remark)
                    // Only type 1 (red) and type 2 (translucent white) set a colour; any other or
                    // null type keeps whatever colour the view already had.
                    if (item.type != null)
                        when (item.type) {
                            1 -> {
                                helper.setTextColor(R.id.amount, Color.parseColor("#FD0B0B"))
                            }
                            2 -> {
                                helper.setTextColor(R.id.amount, Color.parseColor("#ccffffff"))
                            }
                        }
                }
            }
            adapter = mAdapter
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            // Refresh restarts paging, so this request asks for the first page again.
            mPagingBean.reset()
        }
        val params = mapOf(
                "offset" to mPagingBean.mPageIndex,
                "limit" to mPagingBean.mPageSize
        )
        addDisposable(DataManager.ins
                .getBillList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (isRefresh) {
                        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<BillList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<BillList>>) {
                        if (t.isSuccessful) {
                            // A successful response with null data changes nothing, not even the
                            // status layout.
                            t.data?.let {
                                if (isRefresh) {
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                // An empty page leaves the index unchanged, so the next load-more
                                // asks for the same offset again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            // loadMoreFail applies only when appending; a failed refresh just
                            // shows the server message.
                            if (!isRefresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }
                }))

    }

    override fun initializedData() {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        /**
         * 账单
         */
        @JvmStatic
        fun newInstance(): BillFragment {
            return BillFragment()
        }
    }

    override fun onClick(v: View?) {

    }
}
