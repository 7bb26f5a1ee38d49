/*
 * Shows one user's photos in a two-column grid with pull-to-refresh and load-more paging. The user
 * id is put into the argument bundle by newInstance and read back in parseArguments.
 * initializedView sets up the status layout, the grid and its adapter. The first page is requested
 * only once lazy initialisation runs. getData resets or keeps the shared paging state, fetches a
 * page of image URLs, replaces or appends them in the adapter, and ends the refresh or load-more
 * animation whatever the outcome.
 */
package com.prilaria.disco.ui.common

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.dp2px
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.widgets.GridDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.TreeMap

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/**
 * 用户相册
 */
class TaPhotosFragment : CommonFragment() {

    private lateinit var mStatusLayoutManager: StatusLayoutManager

    private var userId = 0L

    private lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>

    override fun parseArguments(extras: Bundle?) {
        // The non-null assertion throws if the fragment was created without arguments; a bundle
        // that lacks the key gives userId 0.
        userId = extras!!.getLong("userId")
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title2
    }

    override fun isImmersionBarEnabled(): Boolean = false

    override fun initializedView(savedInstanceState: Bundle?) {
        mStatusLayoutManager = StatusLayoutManager.Builder(requireView().findViewById(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                .setDefaultLoadingText("客官请稍等...")
                .build()

        // A refresh starts again from a reset page, while load-more keeps the current page index.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener { getData(true) }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener { getData(false) }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide requests are paused while the grid is dragged or flung and resumed once it
                // comes to rest, so images are not fetched for rows that scroll past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //静止停滞
                    Glide.with(this@TaPhotosFragment).resumeRequests()
                } else {
                    //拖动滑动
                    Glide.with(this@TaPhotosFragment).pauseRequests()
                }
            }
        })

        // The spacing is 10dp converted to pixels for the host activity's screen density.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(GridDividerItemDecoration(
                hostActivity, hostActivity.dp2px(10), hostActivity.dp2px(10), true, true,
                0xff2b2b2b.toInt()))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(hostActivity, 2)

        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.photos_list_item) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val ivPhotoItem = helper.getView<ImageView>(R.id.ivPhotos)
                ImageLoaderUtils.loadImage2(this@TaPhotosFragment, item, ivPhotoItem)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // The preview gets the whole adapter list plus the tapped position and view, so it can
        // open on the tapped photo.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ImagePreviewUtil.startPreview(hostActivity, position, mAdapter.data, view as ImageView)
        }
    }

    /**
     * Loading waits for lazy initialisation, which runs after initializedView, so the adapter and
     * status layout already exist when the first response arrives.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {

        super.onLazyInitView(savedInstanceState)

        getData(true)
    }

    override fun onClick(v: View?) {
    }

    override fun initializedData() {
    }

    /**
     * With a page size of 3, each request asks for at most three URLs through the limit parameter.
     */
    private val mPagingBean = PagingBean(mPageSize = 3)

    private fun getData(isRef: Boolean) {

        if (isRef) {
            // The reset happens before the params are built, so a refresh always sends the first
            // page's offset.
            mPagingBean.reset()
        }

        val params = TreeMap<String, Any>()
        params["userId"] = userId
        // The offset is the page index, not an item count; it moves forward only after a non-empty
        // page comes back.
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize

        addDisposable(DataManager.ins
                .getDynamicPhotosList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after both success and error, so the refresh or load-more
                    // animation stops either way.
                    if (isRef) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<String>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<String>>) {
                        if (t.isSuccessful) {
                            // If a successful response has null data, the list and the status
                            // layout stay as they were.
                            t.data?.run {
                                if (isRef) {
                                    mAdapter.setNewData(this)
                                } else {
                                    mAdapter.addData(this)
                                }
                                // An empty page leaves the index where it is, so the next
                                // load-more asks for the same offset again.
                                if (this.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            // A failed refresh leaves the adapter unchanged, and only a failed
                            // load-more is reported to the adapter; the toast is shown in both
                            // cases.
                            if (!isRef) mAdapter.loadMoreFail()
                            this@TaPhotosFragment.showToast(t.message)
                        }
                    }
                }))
    }

    companion object {

        /**
         * JvmStatic lets Java callers call TaPhotosFragment.newInstance directly.
         */
        @JvmStatic
        fun newInstance(userId: Long) = TaPhotosFragment()
                .apply {
                    arguments = Bundle()
                            .apply {
                                putLong("userId", userId)
                            }

                }

    }
}
