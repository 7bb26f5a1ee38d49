/*
 * Shows one user's posts in a paged list that supports pull-to-refresh and load-more, each row
 * showing time, text and an optional image grid. newInstance stores the user id in the arguments,
 * parseArguments reads it back, initializedView wires the status layout, listeners and adapter,
 * and onLazyInitView triggers the first fetch. Every fetch goes through getData, which shares
 * mPagingBean with both list gestures: a refresh resets paging and replaces the list, while
 * load-more appends. mStatusLayoutManager switches between the loading, error and content layouts
 * around those requests.
 */
package com.prilaria.disco.ui.common

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.pelnotix.basic.widgets.ninegrid.NineGridView
import com.pelnotix.basic.widgets.ninegrid.NineImageAdapter
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.Dynamic
import com.prilaria.disco.ui.discover.UserProfileFragment
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.utils.TimeUtil
import com.google.gson.Gson
import com.ralrevel.core.net.AppException
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.TreeMap

import kotlinx.android.synthetic.main.fragment_list_no_title2.*

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/**
 * <pre>
 *     desc   : 他的主页-动态
 * </pre>
 */
class TaDynamicsFragment : CommonFragment() {

    companion object {

        @JvmStatic
        fun newInstance(userId: Long): TaDynamicsFragment {

            val fragment = TaDynamicsFragment()
            val bundle = Bundle()
            // Putting the id in the arguments bundle lets it survive when the framework recreates
            // the fragment.
            bundle.putLong("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        // The `!!` throws if the fragment has no arguments, so any creation path other than
        // newInstance must also supply a bundle; a bundle without "userId" yields 0.
        userId = extras!!.getLong("userId")
    }

    private lateinit var mAdapter: BaseQuickAdapter<Dynamic, BaseViewHolder>

    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Holds the page index sent as "offset" and the page size sent as "limit"; a refresh resets
     * it, and only a non-empty page advances it.
     */
    private val mPagingBean = PagingBean()

    /**
     * Stays 0 until parseArguments runs, and is sent as the "userId" request parameter.
     */
    private var userId: Long = 0

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title2
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)//设置SmartRefreshLayout
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Tapping the error layout shows the loading layout again and reruns a full
                    // refresh, the same path as the first load.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        getData(true)
                    }
                })
                .build()

        //列表下拉刷新事件
        mSmartRefreshLayout.setOnRefreshListener { getData(true) }
        // Load-more does not reset paging, so it requests the page after the last non-empty one.
        mSmartRefreshLayout.setOnLoadMoreListener { getData(false) } // 列表加载更多事件

        // Every row gets the same bottom divider line, whatever its position.
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder()
                        .setBottomSideLine(true, Color.parseColor("#33A98653"), 1f, 20f, 0f)
                        .create()
            }
        })

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image requests are paused while the list scrolls and resumed once it stops, so
                // rows that only pass by do not start loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止滑动
                    Glide.with(this@TaDynamicsFragment).resumeRequests()
                } else {
                    //正在滑动
                    Glide.with(this@TaDynamicsFragment).pauseRequests()
                }
            }
        })

        mRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        mRecyclerView.layoutManager = layoutManager
        mAdapter = object : BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.discover_list_item2) {
            override fun convert(helper: BaseViewHolder, item: Dynamic) {
                val nineGridview: NineGridView
                // The delete button is hidden on every row in this list.
                helper.setGone(R.id.delete_btn,false)
                        .setText(R.id.user_time, TimeUtil.getTimeString(this@TaDynamicsFragment._mActivity, item.createDate))
                        .setText(R.id.content_tv, item.content)
                try {
                    // images holds a JSON array string; when it is empty the grid is hidden and
                    // convert returns early, after the time and text have already been set.
                    if (item.images.isEmpty()) {
                        helper.setGone(R.id.mNineGridview, false)
                        return
                    }
                    helper.setGone(R.id.mNineGridview, true)

                    val jsonArray = item.images
                    if (TextUtils.isEmpty(jsonArray)) {
                        return
                    }
                    // The array is parsed as a raw List and each entry is cast to String and given
                    // a fixed host prefix, so ["a.jpg","b.jpg"] becomes two full URLs; malformed
                    // JSON or a non-string entry throws and lands in the catch below.
                    val imageUrls = Gson().fromJson(jsonArray, List::class.java)
                    val finalImageUrls = ArrayList<String>()
                    for (imageUrl in imageUrls) {
                        finalImageUrls.add("http://images.example/" + imageUrl as String)
                    }
                    nineGridview = helper.getView(R.id.mNineGridview)
                    val requestOptions = RequestOptions().centerCrop()
                    val options = DrawableTransitionOptions.withCrossFade()
                    // A new grid adapter is built on every bind, because a recycled holder may
                    // still show another post's images.
                    val nineImageAdapter = NineImageAdapter(nineGridview.context, requestOptions, options, finalImageUrls)
                    nineGridview.adapter = nineImageAdapter
                    nineGridview.setOnImageClickListener(object : NineGridView.OnImageClickListener {
                        override fun onImageClick(position: Int, imageView: View) {
                            // The preview opens at the tapped index using item.imageList, not
                            // finalImageUrls, and receives the tapped ImageView from the grid.
                            ImagePreviewUtil.startPreview(this@TaDynamicsFragment.hostActivity, position, item.imageList!!, nineGridview.imageViews[position])
                        }
                    })
                } catch (e: Exception) {
                    // Any failure while parsing or binding the images hides the grid for this row
                    // instead of breaking the whole list.
                    helper.setGone(R.id.mNineGridview, false)
                }

            }
        }
        mRecyclerView.adapter = mAdapter
        // Any child click opens a new UserProfileFragment; the clicked position is not used.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            this.jump2Page(UserProfileFragment.newInstance(), true)
        }
        mAdapter.setOnItemClickListener { adapter, view, position -> val dynamic = mAdapter.getItem(position) }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first request runs on lazy init, when the fragment is first shown, and the loading
        // layout stays visible until a response arrives.
        mStatusLayoutManager.showLoadingLayout()
        getData(true)
    }

    /**
     * 接口请求网络数据
     */
    private fun getData(refresh: Boolean) {

        if (refresh) {
            // Paging is reset before the parameters are built, so a refresh always asks for the
            // first page.
            mPagingBean.reset()
        }

        val params = TreeMap<String, Any>()
        params["userId"] = userId
        // The offset sent is mPagingBean.mPageIndex itself, not a product of page index and page
        // size.
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize

        addDisposable(DataManager.ins.getDynamicList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<Dynamic>>>(this@TaDynamicsFragment) {
                    override fun onSuccess(t: ApiResponse<ArrayList<Dynamic>>) {
                        if (t.isSuccessful) {
                            val data = t.data
                            if (data != null) {
                                // A refresh replaces the adapter contents, while load-more appends
                                // the new page after the existing rows.
                                if (refresh) {
                                    mAdapter.setNewData(data)
                                } else {
                                    mAdapter.addData(data!!)
                                }
                                // Only a non-empty page advances the index; after an empty page,
                                // the next load-more asks for the same offset again.
                                if (!data.isEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                            // The content layout is shown even when data is null or empty.
                            mStatusLayoutManager.showSuccessLayout()
                        } else {
                            // For a response the server marks as failed, load-more tells the
                            // adapter that loading more failed, while a refresh only shows the
                            // toast and leaves the status layout as it was.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            this@TaDynamicsFragment.showToast(t.message)
                        }
                    }

                    override fun errorHandler(exception: AppException) {
                        super.errorHandler(exception)
                        // The error layout replaces the list only for a refresh, so rows already
                        // loaded stay visible when a load-more fails.
                        if (refresh) {
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }
                }))
    }

    override fun initializedData() {

    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun onClick(v: View?) {

    }
}
