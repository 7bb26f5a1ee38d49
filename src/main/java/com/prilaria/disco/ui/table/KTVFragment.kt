/*
 * Shows a refreshable list of tables being assembled, each row with its owner's avatar, a
 * horizontal strip of the other members' avatars and the number of free seats. Every time the
 * fragment becomes visible, a refresh reloads page 1 through getData, whose result replaces the
 * adapter data. Taps on a row open the table's details, and taps on the owner avatar open that
 * owner's home page. Glide requests pause while the list scrolls.
 */
package com.prilaria.disco.ui.table

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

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
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.AssembleList
import com.prilaria.disco.data.model.AssembleMember
import com.prilaria.disco.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_list_no_title.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class KTVFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): KTVFragment = KTVFragment()
    }

    /**
     * Row adapter for mRecyclerView. Its data is replaced or appended only in getData.
     */
    private lateinit var mAdapter: BaseQuickAdapter<AssembleList, BaseViewHolder>
    /**
     * Stays 0 unless the shared classify list has at least two entries.
     */
    private var mClassify: Long = 0
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Holds the next page index to request. getData resets it to 1 on refresh and advances it
     * after each non-empty page.
     */
    private val mPagingBean = PagingBean()

    /**
     * Copies the id of the entry at index 1 of the activity-scoped UserViewModel's classify list.
     * The loop visits every entry, but only index 1 is used, so a shorter or null list leaves
     * mClassify at 0.
     */
    override fun parseArguments(extras: Bundle?) {
        val userViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        userViewModel.classifyValue?.forEachIndexed { index, classify ->
            if (index == 1) {
                mClassify = classify.id
            }
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Wraps the refresh layout so a loading view shows until getData calls showSuccessLayout.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()
        // This is the only path into getData here, so every load is a page-1 refresh.
        mSmartRefreshLayout.setOnRefreshListener { getData(true) }

        //设置禁止加载
        mSmartRefreshLayout.setEnableLoadMore(false)

        //滑动时停止加载图片
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loading resumes only when scrolling stops, and every other scroll state
                // pauses it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@KTVFragment).resumeRequests()
                } else {
                    Glide.with(this@KTVFragment).pauseRequests()
                }
            }
        })


        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<AssembleList, BaseViewHolder>(R.layout.initiate_table_list_item) {
            override fun convert(helper: BaseViewHolder, item: AssembleList) {
                helper
                        .setText(R.id.seat_tv, String.format("座位剩余：%s", "${item.assembleSeatsSurplus}"))
                        .setText(R.id.content_tv, item.merchantName)

                item.assembleMembers?.forEach {
                    // A member counts as the owner only when owner is exactly 1. A null owner
                    // makes the comparison null, so that member is treated as a non-owner. A null
                    // member throws.
                    if (it!!.owner?.compareTo(1) == 0) {
                        val imageView = helper.getView<ImageView>(R.id.avatar_iv)
                        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@KTVFragment, it.avatar, imageView)
                    }
                }
                helper.addOnClickListener(R.id.avatar_iv)
                val recyclerView: RecyclerView = helper.getView(R.id.recyclerview)
                recyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext, RecyclerView.HORIZONTAL, false)
                // A new inner adapter is built on every bind, so the strip never keeps members
                // from a recycled row.
                recyclerView.adapter = object : BaseQuickAdapter<AssembleMember, BaseViewHolder>(R.layout.avatar_list_item) {
                    override fun convert(helper: BaseViewHolder, item: AssembleMember) {
                        val imageView = helper.getView<ImageView>(R.id.avatar_iv)
                        ImageLoaderUtils.loadImageDEmpty(this@KTVFragment, item.avatar, imageView)
                    }
                }

                val avatarAdapter = recyclerView.adapter as BaseQuickAdapter<AssembleMember, BaseViewHolder>
                avatarAdapter.data.clear()
                // Fills the strip with non-owner members, then one empty member per free seat. For
                // example, 2 non-owners and 3 surplus seats give 5 entries, the last 3 with no
                // avatar. A null assembleSeatsSurplus throws.
                avatarAdapter.setNewData(ArrayList<AssembleMember>().apply {
                    item.assembleMembers?.forEach {
                        if (it!!.owner?.compareTo(1) != 0) {
                            this.add(it)
                        }
                    }
                    //剩余座位用空成员填充
                    item.assembleSeatsSurplus!!.let {
                        if (it > 0) {
                            (1..it).forEachIndexed { index, i ->
                                this.add(AssembleMember())
                            }
                        }
                    }
                })
            }
        }
        mRecyclerView.adapter = mAdapter
        // Opens the table details for the tapped row. A null ordersId throws.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val listData = adapter.getItem(position) as AssembleList
            SimpleRouter.navigation(hostActivity,
                    RRequest.create()
                            .action(SimpleRouter.ACTION_DISCO_TABLE_DETAILS)
                            .data("ordersId", listData.ordersId!!)
            )
        }
        // Navigates once for each member whose owner is 1, so a row with several such members
        // starts several navigations. A row with none does nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.avatar_iv) {
                val listData = mAdapter.getItem(position)
                listData?.let {
                    it.assembleMembers?.forEach {
                        if (it!!.owner?.compareTo(1) == 0) {
                            SimpleRouter.navigation(hostActivity,
                                    RRequest.create()
                                            .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                                            .data("userId", it.userId!!))
                        }
                    }
                }
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the refresh listener, and with it the first load.
        mSmartRefreshLayout.autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads page 1 every time the fragment becomes visible again, which discards any earlier
        // list.
        mSmartRefreshLayout.autoRefresh()
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_no_title

    override fun initializedData() {
    }

    override fun isImmersionBarEnabled(): Boolean = false

    override fun onClick(v: View?) {
    }

    /**
     * Loads one page of tables. The refresh flag decides whether the page replaces or extends the
     * list, and which indicator is closed afterwards.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            // A refresh always starts again from the first page.
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins
                .getAssembleList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after success, error or disposal, so the refresh spinner never stays
                    // open.
                    if (refresh) mSmartRefreshLayout?.finishRefresh()
                    else mSmartRefreshLayout?.finishLoadMore()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<AssembleList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<AssembleList>>) {
                        if (t.isSuccessful) {
                            t.data?.let {
                                if (refresh) {
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                // An empty page leaves the index unchanged, so the same page would
                                // be asked for again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                // Runs only when the response is successful and carries data. A
                                // successful response with null data leaves the current status
                                // layout showing.
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            // A failed refresh shows only the toast and keeps the old rows.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }
                }))
    }

}
