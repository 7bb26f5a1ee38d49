/*
 * Shows a searchable, paged list of assemble entries, fetched from DataManager.ins.getAssembleList
 * with the text typed in search_content. initializedView wires the refresh, load-more and search
 * triggers, builds the list adapter and routes item clicks. onLazyInitView shows the loading
 * layout and makes the first request. loadData shares mPagingBean and mAdapter with those
 * callbacks: a refresh resets paging and replaces the rows, while a load-more appends them.
 * mStatusLayoutManager switches between the loading, error and success layouts around each
 * request.
 */
package com.prilaria.disco.ui.table

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.AssembleList
import com.prilaria.disco.data.model.AssembleMember
import com.prilaria.disco.utils.ImageLoaderUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_search.view.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class SearchTableFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): SearchTableFragment {
            return SearchTableFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun initializedData() {

    }

    /**
     * 接收到的启动参数
     */
    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.back_btn.setOnClickListener {
            pop()
        }
        // This lateinit field is assigned here and later read by onLazyInitView and loadData. If
        // either ran before this line, reading it would throw.
        mStatusLayoutManager = StatusLayoutManager.Builder(view!!.mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()
        view!!.mSmartRefreshLayout.setOnRefreshListener {
            loadData()
        }
        // Passing false keeps the current page index and appends results, and doFinally then calls
        // finishLoadMore instead of finishRefresh.
        view!!.mSmartRefreshLayout.setOnLoadMoreListener {
            loadData(false)
        }
        view!!.mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Glide requests are paused while the list is moving and resumed once it settles to idle.
        view!!.mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchTableFragment).resumeRequests()
                } else {
                    Glide.with(this@SearchTableFragment).pauseRequests()
                }
            }

        })
        // Each row shows the remaining seats and merchant name. Its owner avatar comes from a
        // member whose owner flag is 1; if several members match, the last one loaded wins.
        mAdapter = object : BaseQuickAdapter<AssembleList, BaseViewHolder>(R.layout.initiate_table_list_item) {
            override fun convert(helper: BaseViewHolder, item: AssembleList) {
                helper.setText(R.id.seat_tv, String.format("座位剩余：%s", item.assembleSeatsSurplus))
                        .setText(R.id.des_tv, item.merchantName)
                item.assembleMembers?.forEach { assembleMember ->
                    if (assembleMember!!.owner == 1) {
                        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@SearchTableFragment, assembleMember.avatar, helper.getView(R.id.owner_avatar_iv))
                    }
                }
                helper.addOnClickListener(R.id.owner_avatar_iv)
                // The nested horizontal list gets a fresh layout manager and adapter every time a
                // row is bound.
                helper.getView<RecyclerView>(R.id.recyclerview).apply {
                    layoutManager = LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
                    adapter = object : BaseQuickAdapter<AssembleMember, BaseViewHolder>(R.layout.avatar_list_item) {
                        override fun convert(helper: BaseViewHolder, item: AssembleMember) {
                            ImageLoaderUtils.loadImageDEmpty(this@SearchTableFragment, item.avatar, helper.getView(R.id.avatar_iv))
                        }
                    }
                    @Suppress("UNCHECKED_CAST")
                    (adapter as BaseQuickAdapter<AssembleMember, BaseViewHolder>).apply {
                        // Non-owner members come first, followed by blank placeholders. For
                        // example, 2 non-owners and assembleSeatsSurplus 3 give 5 avatar cells,
                        // the last three built from empty AssembleMember objects.
                        val users = arrayListOf<AssembleMember>()
                        item.assembleMembers?.forEach { assembleMember ->
                            if (assembleMember!!.owner != 1) {
                                users.add(assembleMember)
                            }
                        }
                        // Empty placeholders for the remaining free seats
                        if (item.assembleSeatsSurplus!! > 0) {
                            repeat(item.assembleSeatsSurplus!!) {
                                users.add(AssembleMember())
                            }
                        }
                        // The recycled adapter's old rows are cleared, and the list built above
                        // replaces them.
                        data.clear()
                        setNewData(users)
                    }
                }
            }
        }
        view!!.mRecyclerView.adapter = mAdapter
        // A row tap opens the table details screen, passing that row's ordersId.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            val l = adapter.getItem(i) as AssembleList
            SimpleRouter.navigation(hostActivity, RRequest.create()
                    .action(SimpleRouter.ACTION_DISCO_TABLE_DETAILS)
                    .data("ordersId", l.ordersId!!))
        }
        // A tap on the owner avatar opens a user home screen for each member whose owner flag is
        // 1, so it navigates once per matching member.
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.owner_avatar_iv -> {
                    val item = mAdapter.getItem(i)
                    if (item != null) {
                        item.assembleMembers?.forEach {
                            if (it!!.owner == 1) {
                                SimpleRouter.navigation(hostActivity, RRequest.create()
                                        .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                                        .data("userId", it.userId!!))
                            }
                        }
                    }
                }
            }
        }
        // Search runs as a refresh, so paging resets and the new results replace the current rows.
        view!!.search.setOnClickListener {
            loadData(true)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        loadData()
    }

    /**
     * With the default refresh=true this serves the first load, pull-to-refresh and search; false
     * is used only for load-more.
     */
    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            // Reset happens before the request reads mPageIndex, so a refresh always queries with
            // the index that reset leaves.
            mPagingBean.reset()
        }
        addDisposable(DataManager.ins
                .getAssembleList(
                        view!!.search_content.text.toString().trim(),
                        mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // On a failed request the error layout is shown; doFinally still stops
                    // whichever indicator matches this call.
                    mStatusLayoutManager.showErrorLayout()
                }
                .doFinally {
                    if (refresh) {
                        view!!.mSmartRefreshLayout?.finishRefresh()
                    } else {
                        view!!.mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : CommonObserver<ApiResponse<ArrayList<AssembleList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<AssembleList>>) {
                        // Only a successful response touches the adapter. An unsuccessful one
                        // shows the error layout and leaves the rows and page index unchanged.
                        if (t.isSuccessful) {
                            val assembleList = t.data
                            if (assembleList != null) {
                                if (refresh) {
                                    mAdapter.setNewData(assembleList)
                                } else {
                                    mAdapter.addData(assembleList)
                                }
                                // The index advances only on a non-empty page. After an empty
                                // page, the next load-more requests the same index again.
                                if (assembleList.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                            // The success layout is shown even when data is null, and the rows are
                            // then left as they were.
                            mStatusLayoutManager.showSuccessLayout()
                        } else {
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }

                })
        )
    }

    /**
     * This paging state is shared by every loadData call. Refresh resets it, and non-empty
     * responses advance it.
     */
    private val mPagingBean: PagingBean = PagingBean()

    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun onClick(v: View?) {

    }

    /**
     * This lateinit field is assigned in initializedView, and the click listeners and loadData
     * read it afterwards.
     */
    private lateinit var  mAdapter: BaseQuickAdapter<AssembleList, BaseViewHolder>
}
