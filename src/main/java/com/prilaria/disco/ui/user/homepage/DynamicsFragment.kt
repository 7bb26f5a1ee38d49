/*
 * Shows one user's dynamics as a paged list with pull-to-refresh and load-more. Each row shows a
 * time, text and an optional grid of images, and a row can be deleted after the user confirms.
 * newInstance stores the user id, parseArguments reads it back, and initializedView builds the
 * status layout, listeners and adapter. onLazyInitView then loads the first page, so both lateinit
 * fields must already be set by then. getData requests pages with offset and limit from
 * mPagingBean, and dynamicListData points at the adapter's own list so deletions change what is on
 * screen.
 */
package com.prilaria.disco.ui.user.homepage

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
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.ArrayList
import java.util.TreeMap

class DynamicsFragment : CommonFragment() {

    companion object {
        /**
         * The "userId" key must match the key read in parseArguments.
         */
        @JvmStatic
        fun newInstance(userId: Long) =
            DynamicsFragment().apply {
                arguments = Bundle().apply {
                    putLong("userId", userId)
                }
            }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title2
    }

    private var userId = 0L
    override fun parseArguments(extras: Bundle?) {
        // This needs the arguments bundle from newInstance. A null bundle throws here, and a
        // bundle without the key gives a user id of 0.
        userId = extras!!.getLong("userId")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The status layout wraps the refresh layout. It must be built here because onLazyInitView
        // calls showLoadingLayout on it.
        mStatusLayoutManager = StatusLayoutManager.Builder(
            requireView().findViewById(R.id.mSmartRefreshLayout)
        )
            .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
            .setDefaultLoadingText("客官请稍等...")
            .build()


        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener {
                // A refresh resets paging and replaces the list.
                getData(true)
            }

        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnLoadMoreListener {
                // Load-more requests the next page and appends it.
                getData(false)
            }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(object :
            Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                // Every position gets the same translucent bottom line, including the last row.
                return Y_DividerBuilder()
                    .setBottomSideLine(true, Color.parseColor("#33A98653"), 1f, 20f, 0f)
                    .create()
            }
        })


        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide requests are paused while the list is dragged or flinging and resumed when
                // it stops, so images for rows scrolled past quickly are not started mid-scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@DynamicsFragment).resumeRequests()
                } else {
                    Glide.with(this@DynamicsFragment).pauseRequests()
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            layoutManager


        mAdapter = object :
            BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.discover_list_item2) {
            // Rows are recycled, so every branch below must set the grid's visibility explicitly,
            // or a reused row could keep the previous item's grid.
            override fun convert(helper: BaseViewHolder, item: Dynamic) {
                helper.setText(
                    R.id.user_time,
                    TimeUtil.getTimeString(_mActivity, item.createDate)
                )
                    .setText(R.id.content_tv, item.content)


                // Clicks on the delete button are reported through the item-child click listener,
                // which opens the delete dialog.
                helper.addOnClickListener(R.id.delete_btn)


                // Any exception while parsing or binding the images hides the grid instead of
                // failing the row bind.
                try {
                    if (item.images.isNotEmpty()) {
                        helper.setGone(R.id.mNineGridview, true)
                        if (TextUtils.isEmpty(item.images)) {
                            return
                        }
                        // The images field is parsed as a JSON array into an untyped list. Each
                        // element's toString is appended to the media base URL, so
                        // ["a.jpg","b.jpg"] becomes two full URLs.
                        val list = Gson().fromJson(item.images, MutableList::class.java)
                        val images = mutableListOf<String>()


                        list.forEach {
                            images.add("http://media-bucket.example/$it")
                        }

                        helper.getView<NineGridView>(R.id.mNineGridview).let {
                            it.adapter = NineImageAdapter(
                                it.context,
                                RequestOptions().centerCrop(),
                                DrawableTransitionOptions.withCrossFade(), images
                            )

                            // Tapping a grid cell opens the preview at that index. It passes
                            // item.imageList and the tapped ImageView, not the URLs built above.
                            it.setOnImageClickListener { position, _ ->
                                ImagePreviewUtil.startPreview(
                                    hostActivity,
                                    position,
                                    item.imageList!!,
                                    it.imageViews[position]
                                )
                            }
                        }
                    } else {
                        // An empty images string hides the grid.
                        helper.setGone(R.id.mNineGridview,false)
                    }
                } catch (e: Exception) {
                    helper.setGone(R.id.mNineGridview,false)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, _ ->
            jump2Page(UserProfileFragment.newInstance(), true)
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)

        }

        //动态删除
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // The delete dialog opens only when getItem returns an item for the tapped position.
            item?.let {
                showDeleteDialog(item, position)
            }

        }
    }

    private fun showDeleteDialog(
        item: Dynamic,
        position: Int
    ) {
        // Deletion is requested only after the user confirms. Cancelling the dialog does nothing.
        XPopup.get(hostActivity)
            .asConfirm("提示", "请确认是否删除?", object : OnConfirmListener {
                override fun onConfirm() {
                    showLoadingDialog("删除中...")
                    // The request is registered with addDisposable so it belongs to this
                    // fragment's subscriptions.
                    addDisposable(
                        DataManager.ins.delDynamic(item.dynamicId)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                                object : SimpleResourceObserver<ApiResponse<String>>(this@DynamicsFragment) {
                                    override fun onSuccess(t: ApiResponse<String>) {
                                        // An unsuccessful response leaves the list untouched.
                                        if (t.isSuccessful) {
                                            // dynamicListData is the same list object as the
                                            // adapter's data. Removing from it and then calling
                                            // notifyItemRemoved keeps the rows and the data in
                                            // step. The position is the one captured when the
                                            // dialog opened.
                                            dynamicListData.removeAt(position)
                                            mAdapter.notifyItemRemoved(position)
                                            this@DynamicsFragment.showToast(t.message)
                                        }
                                    }
                                }
                            )
                    )
                }
            }).show()
    }


    /**
     * Assigned in initializedView. It is used by getData and showDeleteDialog, so neither may run
     * before initializedView.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Dynamic, BaseViewHolder>

    override fun isImmersionBarEnabled() = false
    // 分页Bean
    private val mPagingBean = PagingBean()

    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The loading layout stays until a response or finish switches it to the success layout.
        mStatusLayoutManager.showLoadingLayout()
        getData(true)
    }

    private lateinit var dynamicListData: ArrayList<Dynamic>
    private fun getData(isRefresh: Boolean) {
        // Resetting before the map is built makes a refresh always request the first page.
        if (isRefresh) mPagingBean.reset()
        // TreeMap keeps the parameter keys in sorted order.
        val treemap = TreeMap<String, Any>()
        treemap["userId"] = userId
        treemap["offset"] = mPagingBean.mPageIndex
        treemap["limit"] = mPagingBean.mPageSize
        addDisposable(DataManager.ins.getDynamicList(treemap)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                }
            }.subscribeWith(object :
                SimpleResourceObserver<ApiResponse<ArrayList<Dynamic>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<Dynamic>>) {
                    if (t.isSuccessful) {
                        t.data?.let { list ->
                            if (isRefresh) {
                                // setNewData replaces the whole list. addData appends the page
                                // after the existing rows.
                                mAdapter.setNewData(list)
                            } else {
                                mAdapter.addData(list)
                            }

                            // The page index advances only when items arrived. If an empty page
                            // comes back, the next load-more asks for the same offset again.
                            if (list.isNotEmpty())
                                mPagingBean.addIndex()
                            // The success layout is shown even when the page is empty.
                            mStatusLayoutManager.showSuccessLayout()

                            // This is refreshed after every successful page, so the delete path
                            // removes from the list the adapter currently uses.
                            dynamicListData = mAdapter.data as ArrayList<Dynamic>
                        }
                    } else {
                        // Only load-more marks the adapter as failed. A failed refresh keeps the
                        // current rows and shows only the message.
                        if (!isRefresh) {
                            mAdapter.loadMoreFail()
                        }
                        this@DynamicsFragment.showToast(t.message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Switching to the success layout when the observer finishes means the loading
                    // screen is not left showing after an unsuccessful or missing response.
                    mStatusLayoutManager.showSuccessLayout()
                }
            }))
    }

    override fun onClick(v: View?) {

    }
}
