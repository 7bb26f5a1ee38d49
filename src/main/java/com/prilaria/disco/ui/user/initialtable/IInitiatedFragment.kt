/*
 * Lists the tables the current user has initiated, with pull-to-refresh and pull-up paging, and
 * acts on them. The first lazy display calls autoRefresh, which goes through the refresh listener
 * into getData(true). Row listeners call agree, refuse and cancelTable, which all go through
 * submit. Submit shows a loading dialog, runs the request and toasts its message. A successful
 * result reloads page one so the list reflects the change.
 */
package com.prilaria.disco.ui.user.initialtable

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.AssembleLaunchList
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_no_title.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class IInitiatedFragment : CommonFragment() {
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    /**
     * Page index; it is set to 1 on refresh and advanced only after a non-empty page.
     */
    private val mPagingBean = PagingBean()

    private lateinit var mAdapter: InitiatedTableAdapter

    companion object {
        @JvmStatic
        fun newInstance(): IInitiatedFragment {
            return IInitiatedFragment()
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs through the refresh listener, so no direct getData call is needed here.
        mSmartRefreshLayout.autoRefresh()
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        mSmartRefreshLayout.setOnRefreshListener {
            getData(true)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            getData(false)
        }

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Receives this fragment; row listeners reach it through the adapter's fragment property
        // to call agree, refuse and cancelTable.
        mAdapter = InitiatedTableAdapter(this, R.layout.initiated_table_list_item)
        mRecyclerView.adapter = mAdapter
    }

    override fun onClick(view: View?) {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title
    }

    fun agree(ordersInvitationId: Int) {
        submit("同意中...", DataManager.ins.assembleAgree(ordersInvitationId.toString()))
    }

    fun refuse(ordersInvitationId: Int) {
        submit("拒绝中...", DataManager.ins.assembleRefuse(ordersInvitationId.toString()))
    }

    fun cancelTable(item: AssembleLaunchList) {
        submit(if (item.status == 4) "删除中..." else "取消中...",
                DataManager.ins.cancelTable(item.ordersId!!.toLong(), UserViewModel.getUser()?.id ?: -1))
    }

    private fun submit(msg: String, request: Observable<ApiResponse<String>>) {
        showLoadingDialog(msg)
        addDisposable(request
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        // A failure keeps the list as it is; only the toast shows the server
                        // message.
                        if (t.isSuccessful) {
                            getData(true)
                        }
                    }
                }))
    }

    fun getData(refresh: Boolean) {
        if (refresh) {
            // Paging for this endpoint starts at 1.
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins.getAssembleLaunchList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops whichever indicator started this load; the null check covers a view
                    // that is already gone.
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<AssembleLaunchList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<AssembleLaunchList>>) {
                        if (t.isSuccessful) {
                            t.data?.let {
                                if (refresh) {
                                    // A refresh replaces the rows and a load-more appends them. An
                                    // empty page leaves the index alone, so the next pull asks for
                                    // that page again.
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                            // Leaves the loading state; a failed response keeps the current layout
                            // and only shows a toast.
                            mStatusLayoutManager.showSuccessLayout()
                        } else {
                            showToast(t.message)
                        }
                    }
                }))
    }
}
