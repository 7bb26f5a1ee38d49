/*
 * Shows a searchable, paged three-column grid of VIP members, opening a member's home page when
 * one is tapped. initializedView wires the back and search buttons, refresh handlers, scroll
 * listeners and adapter. onLazyInitView then shows the loading view and starts the first fetch, so
 * it relies on initializedView having already built mStatusLayoutManager. Every request goes
 * through loadData, which sends the trimmed search text with the current offset and limit. On the
 * main thread it replaces or appends rows, advances the page and switches the status layout.
 */
package com.prilaria.disco.ui.player

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.dp2px
import com.prilaria.core.ext.showToast
import com.prilaria.core.ext.invisiable
import com.prilaria.core.ext.visiable
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.VipMember
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.widgets.GridDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.TreeMap

import kotlinx.android.synthetic.main.fragment_search.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class SearchPlayerFragment : CommonFragment() {
    /**
     * Holds the paging position shared by every loadData call: it is reset on refresh and advanced
     * only when a page comes back with rows.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mAdapter: BaseQuickAdapter<VipMember, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_search

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener {
            pop()
        }
        // Wraps the refresh layout so loading, error and success views can take the list's place;
        // it must exist before onLazyInitView calls showLoadingLayout.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        // Pull-to-refresh restarts from the first page, while load-more keeps the current paging
        // position and appends.
        mSmartRefreshLayout.setOnRefreshListener {
            loadData()
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            loadData(false)
        }
        mRecyclerView.addItemDecoration(
                GridDividerItemDecoration(
                        this.hostActivity,
                        this.hostActivity.dp2px(10),
                        this.hostActivity.dp2px(10),
                        true, true)
        )
        mRecyclerView.setHasFixedSize(true)
        // Pauses Glide requests while the list is dragged or settling and resumes them once it
        // goes idle, so images are not fetched for rows that only flash past.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchPlayerFragment).resumeRequests()
                } else {
                    Glide.with(this@SearchPlayerFragment).pauseRequests()
                }
            }
        })
        mRecyclerView.layoutManager = GridLayoutManager(this.hostActivity, 3)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchPlayerFragment).resumeRequests()
                } else {
                    Glide.with(this@SearchPlayerFragment).pauseRequests()
                }
            }
        })
        mAdapter = object : BaseQuickAdapter<VipMember, BaseViewHolder>(R.layout.player_list_item) {
            override fun convert(helper: BaseViewHolder, item: VipMember) {
                ImageLoaderUtils.loadWithImageWithPlaceholder2(this@SearchPlayerFragment,
                        item.avatar,
                        helper.getView(R.id.img),
                        R.mipmap.friend_img_loading)
                helper.setText(R.id.name, item.nickname)
                // A coordinate of exactly 0.0 on either axis counts as no location. For example,
                // latitude 0.0 with longitude 12.5 shows the fallback text instead of a distance.
                if (0.0 != item.latitude && 0.0 != item.longitude) {
                    helper.setText(R.id.area, item.formatDistance(hostActivity))
                } else {
                    helper.setText(R.id.area, "未知")
                }
                // Only the first formatted label is shown. When there is none, the view is made
                // invisible rather than removed, so the row keeps its layout.
                with(helper.getView<TextView>(R.id.label_tv)) {
                    if (item.formatLabel().isNotEmpty()) {
                        text = item.formatLabel().first()
                        visiable()
                    } else {
                        invisiable()
                    }
                }
                // A gender of 1 gets one icon; any other value, including 0, gets the other.
                helper.getView<TextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(if (item.gender == 1) R.mipmap.ic_sex_man else R.mipmap.ic_sex_woman, 0, 0, 0)
                helper.setVisible(R.id.auth, item.recommend == 1)
            }
        }
        mRecyclerView.adapter = mAdapter
        // The item is cast as nullable, so a position with no item does nothing.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as VipMember?
            if (item != null) {
                SimpleRouter.navigation(this.hostActivity, RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME).data("userId", item.userId))
            }
        }
        // Searching always starts over from the first page with whatever text is in the field.
        search.setOnClickListener { loadData(true) }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()
        loadData()
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean = false

    /**
     * Without an argument this does a refresh: it resets paging and replaces the list.
     */
    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            mPagingBean.reset()
        }
        // TreeMap keeps the query keys sorted by name, giving limit, nickname, offset.
        val map = TreeMap<String, Any>()
        map["nickname"] = search_content.text.toString().trim()
        map["offset"] = mPagingBean.mPageIndex
        map["limit"] = mPagingBean.mPageSize
        addDisposable(DataManager.ins.getVipMemberList(map).observeOn(AndroidSchedulers.mainThread())
                .doOnError { mStatusLayoutManager.showErrorLayout() }
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }.subscribeWith(object : CommonObserver<ApiResponse<ArrayList<VipMember>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<VipMember>>) {
                        if (response.isSuccessful) {
                            // A successful response with null data leaves the list unchanged but
                            // still shows the success layout.
                            response.data?.let {
                                if (refresh) {
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                // An empty page leaves the index where it is, so the next
                                // load-more asks for the same offset again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                            mStatusLayoutManager.showSuccessLayout()
                        } else {
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }
                }))
    }

    /**
     * Every click, whatever its id and even with a null view, shows the same toast.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            else -> showToast("敬请期待")
        }
    }

    companion object {
        /**
         * Lets Java callers use SearchPlayerFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): SearchPlayerFragment = SearchPlayerFragment()
    }
}
