/*
 * Shows a pull-to-refresh list of table-join applications fetched page by page from DataManager,
 * with each row showing merchant, address, arrival date, per-person budget and a status label.
 * Loading waits for the lazy-init hook, whose auto-refresh runs getData(true). getData fills
 * mAdapter, moves mPagingBean forward and switches mStatusLayoutManager to the content view. A
 * row's button opens a confirm popup that calls cancelTable and then reloads from page one.
 * Tapping the avatar opens the initiator's home page through SimpleRouter.
 */
package com.prilaria.disco.ui.user.initialtable

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.AssembleApplyList
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.TimeUtil
import com.lxj.xpopup.XPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_no_title.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.text.SimpleDateFormat

class IApplyForFragment : CommonFragment() {
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    /**
     * Holds the page index and size that getData sends; a refresh resets the index to 1.
     */
    private val mPagingBean = PagingBean()

    private lateinit var mAdapter: BaseQuickAdapter<AssembleApplyList, BaseViewHolder>

    /**
     * Sent as the second argument of every cancelTable call.
     */
    private var userId: Long = -1

    companion object {
        @JvmStatic
        fun newInstance(): IApplyForFragment {
            return IApplyForFragment()
        }
    }


    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun initializedData() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Fires the refresh listener set in initializedView, so the first load goes through
        // getData(true) only once the lazy hook runs.
        mSmartRefreshLayout.autoRefresh()
    }


    override fun initializedView(savedInstanceState: Bundle?) {
        // Wraps the refresh layout so it shows a loading view until getData calls
        // showSuccessLayout.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        mSmartRefreshLayout.setOnRefreshListener {
            getData(true)
        }

        // With load-more off, the refresh listener only ever calls getData with true.
        mSmartRefreshLayout.setEnableLoadMore(false)

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)

        // Passes 20 as the gap size used by SpacesItemDecoration below.
        mRecyclerView.addItemDecoration(SpacesItemDecoration(20))

        mAdapter = object : BaseQuickAdapter<AssembleApplyList, BaseViewHolder>(R.layout.my_application_list_item) {
            override fun convert(helper: BaseViewHolder, item: AssembleApplyList) {
                helper.setText(R.id.name_tv, item.merchantName)
                        .setText(R.id.address_tv, item.address)
                        .setText(R.id.time_tv, TimeUtil.millis2String(item.arrivalTime!!, SimpleDateFormat("MM月dd日")))
                        .setText(R.id.budget_txt, String.format("¥%s", item.percapita ?: "--"))

                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@IApplyForFragment, item.logo, helper.getView(R.id.table_header_iv))
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@IApplyForFragment, item.launchUserAvatar, helper.getView(R.id.avatar_iv))
                // Sends avatar taps to the onItemChildClickListener set after the adapter.
                helper.addOnClickListener(R.id.avatar_iv)

                // Only codes 1 to 4 get a label; any other value clears the text so a recycled
                // view keeps no old label.
                when (item.status) {
                    1 -> {
                        helper.setText(R.id.status_tv, "等待接受")
                    }
                    2 -> {
                        helper.setText(R.id.status_tv, "同意加入")
                    }
                    3 -> {
                        helper.setText(R.id.status_tv, "拒绝加入")
                    }
                    4 -> {
                        helper.setText(R.id.status_tv, "拼座结束或取消")
                    }
                    else -> {
                        helper.setText(R.id.status_tv, "")
                    }
                }

                // The listener is set again on every bind, so a recycled view always acts on the
                // item it shows now.
                helper.getView<ImageButton>(R.id.cancel_table).setOnClickListener {
                    XPopup.get(hostActivity)
                            .asConfirm(null, String.format("您确定%s本次拼桌吗？",
                                    if (item.status == 4) "删除" else "取消"),
                                    {
                                        showLoadingDialog(String.format("%s中...",
                                                if (item.status == 4) "删除" else "取消"))
                                        // ordersId is force-unwrapped before toLong, so a null
                                        // order id throws inside the confirm callback.
                                        addDisposable(DataManager.ins.cancelTable(item.ordersId!!.toLong(), userId)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this@IApplyForFragment) {
                                                    override fun onSuccess(t: ApiResponse<String>) {
                                                        closeLoadingDialog()
                                                        showToast(t.message)
                                                        // Reloads from page one so the changed status or
                                                        // removed row shows up.
                                                        getData(true)
                                                    }
                                                }))
                                    })
                            .show()
                }
            }

        }

        mRecyclerView.adapter = mAdapter

        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.avatar_iv -> {
                    mAdapter.getItem(position)?.let {
                        SimpleRouter.navigation(hostActivity,
                                RRequest.create()
                                        .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                                        .data("userId", it.launchUserId!!))
                    }

                }
            }
        }
    }

    override fun onClick(view: View?) {

    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title
    }

    fun getData(refresh: Boolean) {
        if (refresh) {
            // Only a refresh resets the page; a paging call keeps the index that earlier non-empty
            // pages reached.
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins.getAssembleApplyList(mPagingBean.mPageIndex,
                mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        // Safe-call because the synthetic view can be null if the view is gone
                        // before the request ends.
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<java.util.ArrayList<AssembleApplyList>>>(this@IApplyForFragment) {
                    override fun onSuccess(t: ApiResponse<java.util.ArrayList<AssembleApplyList>>) {
                        if (t.isSuccessful) {
                            // When data is null, the list stays as it was and the status layout is
                            // not switched.
                            t.data?.let {
                                if (refresh) {
                                    // A refresh replaces all rows; paging appends them.
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                // An empty page does not advance the index, so the next paging
                                // call asks for the same page again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }

                                // Leaves the loading view after the first good response, even when
                                // the list is empty.
                                mStatusLayoutManager.showSuccessLayout()
                            }

                        } else {
                            // The failure state only applies when paging; a failed refresh just
                            // shows the server message.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }
                })
        )
    }

    inner class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        /**
         * Uses the same space on every side so the gap between rows stays one space wide, not two.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            //每项都设左、右和底部的间距，第一项再设顶部间距
            outRect.left = space
            outRect.right = space
            outRect.bottom = space
            // With space 20, row 0 gets top 20 and bottom 20, and later rows get only bottom 20,
            // so every gap between rows is 20.
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space
            }

        }
    }

}
