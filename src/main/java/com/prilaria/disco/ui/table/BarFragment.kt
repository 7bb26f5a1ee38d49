/*
 * Shows a pull-to-refresh list of AssembleList entries fetched page by page from DataManager, with
 * each row showing remaining seats, merchant name, per-capita price, the owner's avatar and a
 * horizontal strip of the other members' avatars padded with empty seats. Pulling to refresh, or
 * the autoRefresh calls made when the fragment first loads or becomes visible again, runs
 * getData(true). That call resets the page index, fetches a page and replaces the adapter's data.
 * Tapping a row or its table_sb button opens the details page for the row's ordersId, and tapping
 * the owner avatar opens that owner's home page.
 */
package com.prilaria.disco.ui.table

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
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
import com.prilaria.disco.data.model.AssembleList
import com.prilaria.disco.data.model.AssembleMember
import com.prilaria.disco.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_list_bar_layout.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class BarFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<AssembleList, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Tracks the page index and size sent to getAssembleList; a refresh resets the index to 1 and
     * any non-empty response advances it.
     */
    private val mPagingBean = PagingBean()
    private var mClassify: Long = 0

    companion object {
        @JvmStatic
        fun newInstance(): BarFragment {
            return BarFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_bar_layout
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        search_btn.setOnClickListener(this)

        // Wraps the refresh layout so a loading view can cover it until showSuccessLayout is
        // called after data arrives.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
            .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
            .setDefaultLoadingText("客官请稍等...")
            .build()

        mSmartRefreshLayout.setOnRefreshListener { getData(true) }
        // With load-more turned off, only the refresh listener starts a fetch here, and it always
        // passes true.
        mSmartRefreshLayout.setEnableLoadMore(false)

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Pauses Glide requests while the list is dragged or flinging and resumes them once
        // scrolling stops, so avatars load only when the list is still.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@BarFragment).resumeRequests()
                } else {
                    Glide.with(this@BarFragment).pauseRequests()
                }
            }
        })

        mAdapter = object : BaseQuickAdapter<AssembleList, BaseViewHolder>(R.layout.initiate_table_list_item) {
            override fun convert(helper: BaseViewHolder, item: AssembleList) {
                // For example, assembleSeatsSurplus 3 and a null percapita give "座位剩余：3" and
                // "¥--".
                helper.setText(R.id.seat_tv, String.format("座位剩余：%s", item.assembleSeatsSurplus.toString()))
                    .setText(R.id.initiate_tv, item.merchantName)
                    .setText(R.id.mPriceView, String.format("¥%s", item.percapita?:"--"))

                // A member with owner == 1 supplies the avatar in initiate_iv; a null entry in
                // assembleMembers makes the !! throw.
                item.assembleMembers?.forEach {
                    if (it!!.owner == 1) {
                        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@BarFragment, it.avatar, helper.getView(R.id.initiate_iv))
                    }
                }
                helper.addOnClickListener(R.id.initiate_iv)
                helper.addOnClickListener(R.id.table_sb)
                // Every bind gives the nested list a new layout manager and adapter, so a recycled
                // row view never keeps the previous row's avatars.
                val recyclerView: RecyclerView = helper.getView(R.id.recyclerview)
                recyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = object :BaseQuickAdapter<AssembleMember, BaseViewHolder>(R.layout.avatar_list_item){
                    override fun convert(helper: BaseViewHolder, item: AssembleMember) {
                        ImageLoaderUtils.loadImageDEmpty(this@BarFragment, item.avatar, helper.getView(R.id.avatar_iv))
                    }
                }

                val avatarAdapter: BaseQuickAdapter<AssembleMember, BaseViewHolder> = recyclerView.adapter as BaseQuickAdapter<AssembleMember,BaseViewHolder >
                // The strip holds the non-owner members first, followed by one blank
                // AssembleMember per free seat.
                val list = mutableListOf<AssembleMember>()
                item.assembleMembers?.forEach {
                    if(it?.owner != 1){
                        list.add(it!!)
                    }

                }

                // Fill the remaining free seats with empty placeholder members
                if(item.assembleSeatsSurplus!!>0) {
                    // For example, two non-owner members and a surplus of 3 give five entries, and
                    // the last three load through loadImageDEmpty with no avatar; a null surplus
                    // makes the !! throw.
                    for(i in 1..item.assembleSeatsSurplus!!){
                        list.add(AssembleMember())
                    }
                }

                // Empties the adapter's existing list before handing it the newly built one.
                avatarAdapter.data.clear()

                avatarAdapter.setNewData(list)
            }

        }
        mRecyclerView.adapter = mAdapter

        // Row clicks open table details; a null ordersId makes the !! throw.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as AssembleList
            SimpleRouter.navigation(hostActivity, RRequest.create().action(
                SimpleRouter.ACTION_DISCO_TABLE_DETAILS).data("ordersId", item.ordersId!!))
        }


        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens the user home page for each member marked owner == 1 in the tapped row.
                if(view.id == R.id.initiate_iv){
                    val osTablePersonItem = mAdapter.getItem(position)
                    osTablePersonItem?.assembleMembers?.forEach {
                        if (it!!.owner == 1) {
                            SimpleRouter.navigation(hostActivity, RRequest.create().action(
                                SimpleRouter.ACTION_DISCO_USER_HOME).data("userId", it.userId!!))
                        }
                    }
                }

                // The table_sb button goes to the same details page as a tap on the whole row.
                if (view.id == R.id.table_sb) {
                    val item = mAdapter.getItem(position)
                    item?.run {
                        SimpleRouter.navigation(hostActivity, RRequest.create().action(
                            SimpleRouter.ACTION_DISCO_TABLE_DETAILS).data("ordersId", ordersId!!))
                    }
                }
            }
        })

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the refresh animation, which fires the refresh listener and so getData(true).
        mSmartRefreshLayout.autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs again each time the fragment becomes visible, so returning to it reloads the first
        // page.
        mSmartRefreshLayout.autoRefresh()
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The search button pushes SearchTableFragment on top of this fragment.
            R.id.search_btn -> jump2Page(SearchTableFragment.newInstance(), true)
        }
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            mPagingBean.mPageIndex = 1
        }

        // The page index is read when the request is built, so it reflects the reset above.
        addDisposable(DataManager.ins.getAssembleList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                if(isRefresh){
                    mSmartRefreshLayout?.finishRefresh()
                }else{
                    mSmartRefreshLayout?.finishLoadMore()
                }
            }
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<AssembleList>>>(this@BarFragment) {
                override fun onSuccess(response: ApiResponse<ArrayList<AssembleList>>) {
                    // On success a refresh replaces the rows and any other call appends them; an
                    // empty page leaves the index unchanged, so the next call asks for the same
                    // page again.
                    if(response.isSuccessful){
                        response.data?.run {
                            if (isRefresh) {
                                mAdapter.setNewData(this)
                            } else {
                                mAdapter.addData(this)
                            }

                            if (isNotEmpty()) {
                                mPagingBean.addIndex()
                            }

                            mStatusLayoutManager.showSuccessLayout()

                        }

                    }else{
                        // On failure, only a non-refresh call marks load-more as failed, and in
                        // both cases the server's message is shown as a toast.
                        if (!isRefresh) {
                            mAdapter.loadMoreFail()
                        }
                        this@BarFragment.showToast(response.message)
                    }

                }
            }))

    }
}
