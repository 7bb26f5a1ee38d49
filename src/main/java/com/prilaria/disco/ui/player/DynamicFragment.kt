/*
 * Shows a paged, pull-to-refresh feed of Dynamic posts in a RecyclerView, each row with avatar,
 * nickname, relative time, text and an optional nine-image grid. All loading goes through getData:
 * the first lazy init, the error-layout retry, pull-to-refresh, a RefreshDiscover event and a
 * RESULT_OK result with request code 100 pass refresh=true, and load-more passes false. The shared
 * mPagingBean supplies offset and limit, and mStatusLayoutManager switches between the loading,
 * error and content views. Avatar taps route to a user home page. The report icon opens
 * ReportView, which can start a report screen or a shield request, and a successful shield
 * refreshes the list.
 */
package com.prilaria.disco.ui.player

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.pelnotix.basic.widgets.ninegrid.NineGridView
import com.pelnotix.basic.widgets.ninegrid.NineImageAdapter
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.event.RefreshDiscover
import com.prilaria.disco.data.model.Dynamic
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.common.ReportFragment
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.views.ReportView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TreeMap
import kotlinx.android.synthetic.main.fragment_list_no_title.*
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe

class DynamicFragment : CommonFragment() {
    /**
     * Paging state shared by every getData call; it is reset on refresh and advanced only after a
     * non-empty page.
     */
    private val mPagingBean = PagingBean()
    /**
     * Built in initializedView; onLazyInitView and getData use it, so the view setup must have run
     * before either.
     */
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    private lateinit var mAdapter: BaseQuickAdapter<Dynamic, BaseViewHolder>

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Registers for RefreshDiscover events on the activity-scoped bus; onDestroy unregisters
        // the same instance.
        EventBusActivityScope.getDefault(_mActivity).register(this)
        // Wraps the refresh layout so it can be swapped for loading, error or content views.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                .setDefaultLoadingText("客官请稍等...")
                .setDefaultErrorImg(R.mipmap.error_img)
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Retrying from the error view shows the loading view again and reloads from
                    // the first page.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        getData(true)
                    }
                })
                .build()
        mSmartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData(true)
            }
        })
        mSmartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getData(false)
            }
        })
        // Glide requests are paused while the list is dragged or flinging and resumed once it
        // settles, so images are not fetched for rows that scroll past.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@DynamicFragment).resumeRequests()
                } else {
                    Glide.with(this@DynamicFragment).pauseRequests()
                }
            }
        })

        // Gives every row the same one-pixel bottom line with a 20 left inset; itemPosition is
        // ignored.
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {

            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder()
                        .setBottomSideLine(true, Color.parseColor("#33A98653"), 1f, 20f, 0f)
                        .create()
            }
        })

        mRecyclerView.setHasFixedSize(true)

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        // Binds one Dynamic per row from R.layout.discover_list_item; avatar and report clicks are
        // registered as child clicks and handled by the listener set below.
        mAdapter = object : BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.discover_list_item) {

            override fun convert(helper: BaseViewHolder, item: Dynamic) {
                val ivUserIcon = helper.getView<ImageView>(R.id.user_iv)
                //给头像设置点击事件
                helper.setText(R.id.user_name, item.nickname)
                        .setText(R.id.user_time, TimeUtil.getTimeString(_mActivity, item.createDate))
                        .setText(R.id.content_tv, item.content)
                        .addOnClickListener(R.id.user_iv)
                        .addOnClickListener(R.id.report_iv)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicFragment, item.avatar, ivUserIcon)
                // Any exception while building the image grid is caught and only hides the grid,
                // so one bad row does not break binding.
                try {
                    if (item.images.isEmpty()) {
                        // setGone with false hides the grid entirely for posts without images, so
                        // no empty space is left.
                        helper.setGone(R.id.mNineGridview, false)
                    } else {
                        helper.setGone(R.id.mNineGridview, true)
                        val nineGridview = helper.getView<NineGridView>(R.id.mNineGridview)
                        // A new NineImageAdapter is set on every bind, because recycled holders
                        // would otherwise keep the previous post's images; it loads from
                        // item.imageList, not the images collection checked above.
                        nineGridview.setAdapter(NineImageAdapter(nineGridview.context, RequestOptions().centerCrop().placeholder(R.mipmap.default_loading).error(R.mipmap.default_loading), DrawableTransitionOptions.withCrossFade(), item.imageList, "http://media.disco.example/"))
                        nineGridview.setOnImageClickListener(object : NineGridView.OnImageClickListener {
                            override fun onImageClick(position: Int, view: View) {
                                // Preview opens at the tapped position, using that cell's
                                // ImageView from the grid.
                                ImagePreviewUtil.startPreview(hostActivity, position, item.imageList!!, nineGridview.imageViews[position])
                            }
                        })
                    }
                } catch (e: Exception) {
                    helper.setGone(R.id.mNineGridview, false)
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        /**设置条目监听*/
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // getItem can return null for a stale position, in which case the click is ignored.
            if (item != null) {
                when (view.id) {
                    // Routes to the poster's home page, passing userId in the request data.
                    R.id.user_iv -> SimpleRouter.navigation(hostActivity, RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME).data("userId", item.userId))
                    R.id.report_iv -> {
                        // ReportView reports the id of the option chosen; the report icon id
                        // doubles as the report option here.
                        ReportView.show(hostActivity) { viewId ->
                            when (viewId) {
                                R.id.report_iv -> (hostActivity as MainActivity).start(ReportFragment.newInstance(item.dynamicId))
                                R.id.shield_i -> {
                                    // Shielding needs a logged-in user; otherwise the login screen
                                    // is pushed instead and nothing is sent.
                                    if (!UserViewModel.isLogin()) {
                                        (hostActivity as MainActivity).start(LoginFragment.newInstance())
                                    } else {
                                        shieldUser(item.userId)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the shield request for userId behind a loading dialog; the disposable is tracked by
     * the fragment so it is cleared with it.
     */
    internal fun shieldUser(userId: Long) {
        showLoadingDialog("提交中...")
        addDisposable(DataManager.ins.shield(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // Only a successful response shows the server message and triggers
                        // autoRefresh, which fires the refresh listener and so reloads from the
                        // first page.
                        if (t.isSuccessful) {
                            this@DynamicFragment.showToast(t.message)
                            mSmartRefreshLayout.autoRefresh()
                        }
                    }
                }))
    }

    /**
     * The first load happens here rather than in initializedView, showing the loading view until
     * getData answers.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //默认先显示加载中布局
        mStatusLayoutManager.showLoadingLayout()
        getData(true)
    }


    /**
     * Loads one page; refresh=true restarts paging and replaces the list, false appends the next
     * page.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            // Reset comes before the params are built so a refresh asks for the first page.
            mPagingBean.reset()
        }
        val params = TreeMap<String, Any>()
        // The page index is sent as offset and the page size as limit.
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize
        addDisposable(DataManager.ins.getDynamicList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs on success, error or disposal, so the matching refresh or
                    // load-more spinner always stops; the safe call tolerates a null view lookup.
                    if (refresh)
                        mSmartRefreshLayout?.finishRefresh()
                    else
                        mSmartRefreshLayout?.finishLoadMore()
                }.doOnError {
                    // A stream error turns to the error view only on refresh; a failed load-more
                    // just stops via doFinally.
                    if (refresh)
                        mStatusLayoutManager?.showErrorLayout()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<Dynamic>>>(this@DynamicFragment) {
                    override fun onSuccess(t: ApiResponse<ArrayList<Dynamic>>) {
                        // When the response is unsuccessful, a refresh shows the error view and a
                        // load-more calls loadMoreFail; a successful response with null data
                        // changes nothing.
                        if (t.isSuccessful) {
                            var data = t.data
                            if (data != null) {
                                if (refresh) {
                                    // setNewData replaces the rows, addData appends after the
                                    // existing ones.
                                    mAdapter.setNewData(data)
                                } else {
                                    mAdapter.addData(data)
                                }
                                // An empty page does not advance the index, so the next load-more
                                // asks for the same offset again; for example, after a reset and
                                // two non-empty pages the index has advanced twice.
                                if (data.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                //无论走不走这里都切换成功界面，有数据就显示数据，没数据就显示空布局
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            //失败就显示失败布局
                            if (refresh) mStatusLayoutManager.showErrorLayout()
                            else mAdapter.loadMoreFail()
                        }
                    }
                }))
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only request code 100 with RESULT_OK reloads; other results are ignored.
                100 -> {
                    getData(true)
                }
            }
        }
    }

    /**
     * Any RefreshDiscover posted on this activity's bus reloads the list from the first page.
     */
    @Subscribe
    fun onRefreshDiscover(refreshDiscover: RefreshDiscover) {
        getData(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the same activity-scoped bus used for registration, so no events reach
        // the destroyed fragment.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    companion object {
        /**
         * Takes no arguments, so parseArguments has nothing to read.
         */
        @JvmStatic
        fun newInstance(): DynamicFragment {
            return DynamicFragment()
        }
    }

}
