/*
 * Shows a paged three-column grid of member cards loaded from a remote list request and narrowed
 * by four popup filter tabs. A tab choice arrives in onPopTabSet, which stores it in one of the
 * current* fields and calls loadData. loadData sends those fields, the last known location and the
 * paging cursor, then either replaces or appends the adapter's list. Location comes from the host
 * activity's UserViewModel and is observed in onLazyInitView, so each new location reloads the
 * first page. initializedView has to run before loadData, because loadData uses the lateinit
 * status manager and adapter.
 */
package com.prilaria.disco.ui.player

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ccj.poptabview.base.BaseFilterTabBean
import com.ccj.poptabview.bean.FilterGroup
import com.ccj.poptabview.bean.FilterTabBean
import com.ccj.poptabview.listener.OnPopTabSetListener
import com.ccj.poptabview.loader.PopEntityLoaderImp
import com.ccj.poptabview.loader.ResultLoaderImp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.dp2px
import com.prilaria.core.ext.invisiable
import com.prilaria.core.ext.visiable
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.VipMember
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.widgets.GridDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_player.*
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.ArrayList
import java.util.TreeMap
import kotlin.jvm.JvmStatic

/**
 * Also receives the filter bar's selection callbacks, typed on String, so each choice arrives as
 * text.
 */
class PlayerFragment : CommonFragment(), OnPopTabSetListener<String> {
    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_player
    }

    override fun initializedData() {

    }

    /**
     * index follows the order of the addFilterItem calls in initFilter: 0 is the all/recommend
     * group, 1 gender, 2 area distance, 3 sort.
     */
    override fun onPopTabSet(index: Int, lable: String?, params: String?, value: String?) {
        // An empty value leaves every filter as it was and sends no request.
        if (TextUtils.isEmpty(value)) {
            return
        }
        when (index) {
            0 -> {
                // params must be non-null once value is non-empty, because !! throws otherwise.
                currentRecommend = params!!
            }
            1 -> {
                currentGender = params!!
            }
            2 -> {
                currentDistance = params!!
                //获取地址
                val viewModel = ViewModelProviders.of(this.hostActivity).get(UserViewModel::class.java)
                viewModel.locationInfoValue?.let {
                    currentLongitude = it.longitude.toString()
                    currentLatitude = it.latitude.toString()
                    currentCity = it.city_location!!
                }
            }
            3 -> {
                currentSort = params!!
                //获取地址
                val viewModel = ViewModelProviders.of(this.hostActivity).get(UserViewModel::class.java)
                viewModel.locationInfoValue?.let {
                    currentLongitude = it.longitude.toString()
                    currentLatitude = it.latitude.toString()
                    currentCity = it.city_location!!
                }
            }
        }
        // Any accepted choice reloads from the first page, since refresh defaults to true.
        loadData()
    }

    companion object {
        @JvmStatic
        fun newInstance() = PlayerFragment()
    }

    /**
     * The empty string matches the id of the first gender tab built in getGenderData.
     */
    private var currentGender: String = ""
    private var currentNickname: String = ""
    /**
     * The empty string matches the id of the first tab built in getAllData.
     */
    private var currentRecommend: String = ""
    /**
     * "-1" matches the id of the first tab in getAreaData, so the initial state equals that tab
     * being chosen.
     */
    private var currentDistance: String = "-1"
    /**
     * These coordinates and the city below are sent until the location LiveData or a distance/sort
     * choice overwrites them.
     */
    private var currentLongitude: String = "104.068937"
    private var currentLatitude: String = "30.554947"
    private var currentCity: String = "成都市"
    /**
     * Equals the id of the first tab in getSortData.
     */
    private var currentSort: String = "DISTANCE_NEAR_TO_FAR"
    /**
     * Paging cursor: reset on every refresh and advanced only after a non-empty page. Its index is
     * sent as "offset" and its size as "limit".
     */
    private val mPagingBean = PagingBean()
    private var filterAllGroup: FilterGroup? = null
    private var filterGenderGroup: FilterGroup? = null
    private var filterAreaGroup: FilterGroup? = null
    private var filterSortGroup: FilterGroup? = null

    /**
     * Assigned in initializedView. Used in loadData and onLazyInitView, so neither may run
     * earlier.
     */
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    private lateinit var mAdapter: BaseQuickAdapter<VipMember, BaseViewHolder>
    /**
     * Wires the status overlay, the refresh and load-more gestures, the grid and its adapter, then
     * the filter bar.
     */
    override fun initializedView(savedInstanceState: Bundle?) {


        // 状态管理类
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .setDefaultErrorImg(R.mipmap.error_img)
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Retrying from the error view shows the spinner again and requests the first
                    // page.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        loadData()
                    }
                }).build()

        // A pull reloads page one, resetting paging. Load-more keeps the cursor and appends.
        mSmartRefreshLayout.setOnRefreshListener { _ -> loadData() }
        mSmartRefreshLayout.setOnLoadMoreListener { _ -> loadData(false) }

        // 10dp gaps in both directions. The two true flags are passed through to
        // GridDividerItemDecoration as they stand.
        mRecyclerView.addItemDecoration(GridDividerItemDecoration(this.hostActivity, this.hostActivity.dp2px(10), this.hostActivity.dp2px(10), true, true))
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loads are paused while the list scrolls or flings and resumed once it
                // settles, so scrolling does not start loads for cells passing by.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //重新连接恢复加载图片
                    Glide.with(this@PlayerFragment).resumeRequests()
                } else {
                    //列表滚动的时候停止加载图片
                    Glide.with(this@PlayerFragment).pauseRequests()
                }
            }
        })
        mRecyclerView.layoutManager = GridLayoutManager(this.hostActivity, 3)
        mAdapter = object : BaseQuickAdapter<VipMember, BaseViewHolder>(R.layout.player_list_item) {
            // Binds one member. The label shows only the first entry of formatLabel. With no
            // labels it is made invisible, which keeps its space so cell heights stay equal.
            override fun convert(helper: BaseViewHolder, item: VipMember) {
                ImageLoaderUtils.loadWithImageWithPlaceholder2(this@PlayerFragment,item.avatar, helper.getView(R.id.mAvatarIv), R.mipmap.friend_img_loading)
                helper.setText(R.id.mNicknameTv, item.nickname)
                helper.setText(R.id.mDistanceTv, item.formatDistance(this@PlayerFragment.hostActivity))
                val labelTv = helper.getView<TextView>(R.id.label_tv)
                if (item.formatLabel().isNotEmpty()) {
                    labelTv.text = item.formatLabel().first()
                    labelTv.visiable()
                } else {
                    labelTv.invisiable()
                }
                // gender 1 gets the male icon; every other value, 0 included, gets the female
                // icon.
                helper.getView<TextView>(R.id.mNicknameTv).setCompoundDrawablesWithIntrinsicBounds(
                        if (item.gender == 1) R.mipmap.ic_sex_man else R.mipmap.ic_sex_woman, 0, 0, 0
                )
                // The recommend badge appears only when recommend is exactly 1.
                helper.setVisible(R.id.recommend_iv, item.recommend == 1)
            }
        }
        mRecyclerView.adapter = mAdapter

        initFilter()
    }

    /**
     * Builds the four groups, each with type 1 and single_or_multi 1. Their order here fixes the
     * index values onPopTabSet switches on.
     */
    private fun initFilter() {
        filterAllGroup = getAllData("全部", 1, 1)
        filterGenderGroup = getGenderData("性别不限", 1, 1)
        filterAreaGroup = getAreaData("全城", 1, 1)
        filterSortGroup = getSortData("离我最近", 1, 1)

        expandpop.setOnPopTabSetListener(this) // 监听
                .setPopEntityLoader(PopEntityLoaderImp()) // 加载弹窗tab筛选实体类
                .setResultLoader(ResultLoaderImp()) // 加载结果
                .addFilterItem(
                        filterAllGroup!!.tab_group_name,
                        filterAllGroup!!.filter_tab, filterAllGroup!!.tab_group_type,
                        filterAllGroup!!.single_or_mutiply
                )
                .addFilterItem(
                        filterGenderGroup!!.tab_group_name,
                        filterGenderGroup!!.filter_tab, filterGenderGroup!!.tab_group_type,
                        filterGenderGroup!!.single_or_mutiply
                )
                .addFilterItem(
                        filterAreaGroup!!.tab_group_name,
                        filterAreaGroup!!.filter_tab, filterAreaGroup!!.tab_group_type,
                        filterAreaGroup!!.single_or_mutiply
                ).addFilterItem(
                        filterSortGroup!!.tab_group_name,
                        filterSortGroup!!.filter_tab, filterSortGroup!!.tab_group_type,
                        filterSortGroup!!.single_or_mutiply
                )
    }


    /**
     * Shows the spinner before any request. Observes location, and each non-null value overwrites
     * the coordinates and city and reloads page one. It also loads at once with the current
     * coordinates. If the LiveData already holds a value, that value is delivered on start, so two
     * first-page requests may be sent.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mStatusLayoutManager.showLoadingLayout()

        //获取地址
        val viewModel = ViewModelProviders.of(this.hostActivity).get(UserViewModel::class.java)
        viewModel.locationInfo.observe(this, Observer {
            it?.let {
                currentLongitude = it.longitude.toString()
                currentLatitude = it.latitude.toString()
                currentCity = it.city_location!!
                loadData(refresh = true)
            }
        })
        loadData()
    }

    /**
     * 请求数据
     */
    private fun loadData(refresh: Boolean = true) {
        // Without the reset, a refresh would ask for the offset reached by earlier load-more
        // calls.
        if (refresh) {
            mPagingBean.reset()
        }
        // TreeMap keeps the keys in alphabetical order, so the parameters go out in a fixed order
        // whatever order they are written in here.
        val params = TreeMap<String, Any>(mapOf(
                "gender" to currentGender,
                "nickname" to currentNickname,
                "recommend" to currentRecommend,
                "distance" to currentDistance,
                "longitude" to currentLongitude,
                "latitude" to currentLatitude,
                "currentCity" to currentCity,
                "sort" to currentSort,
                "offset" to mPagingBean.mPageIndex,
                "limit" to mPagingBean.mPageSize
        ))
        // Results are observed on the main thread because the callbacks touch the adapter, the
        // status layout and the refresh layout.
        addDisposable(DataManager.ins
                .getVipMemberList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { _ ->
                    if (refresh) {
                        mStatusLayoutManager?.showErrorLayout()
                    }
                }
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(
                        object : CommonObserver<ApiResponse<ArrayList<VipMember>>>(this) {
                            override fun onSuccess(t: ApiResponse<ArrayList<VipMember>>) {
                                // On success, page one replaces the list and later pages are
                                // appended. The content layout is shown even when data is null.
                                if (t.isSuccessful) {
                                    t.data?.let {
                                        if (refresh) {
                                            mAdapter.setNewData(it)
                                        } else {
                                            mAdapter.addData(it)
                                        }
                                        if (it.isNotEmpty()) {
                                            // An empty page leaves the index unchanged, so the
                                            // next load-more asks for the same offset again.
                                            mPagingBean.addIndex()
                                        }
                                    }
                                    mStatusLayoutManager.showSuccessLayout()
                                } else if (refresh) {
                                    mStatusLayoutManager.showErrorLayout()
                                }
                            }
                        })
        )
    }


    override fun onClick(view: View?) {
        // No ids are handled yet. !! throws if a null view is passed.
        when (view!!.id) {
        }
    }

    /**
     * 全部
     *
     * @param group_name      组名
     */
    private fun getAllData(group_name: String, group_type: Int, single_or_multi: Int): FilterGroup {
        val group = FilterGroup()
        group.tab_group_name = group_name
        group.tab_group_type = group_type
        group.single_or_mutiply = single_or_multi
        val filter_tab = arrayListOf<BaseFilterTabBean>()
        val arr_all = resources.getStringArray(R.array.arr_all)
        var tabBean1 = FilterTabBean()
        tabBean1.tab_name = arr_all[0]
        tabBean1.tab_id = ""
        filter_tab.add(tabBean1)

        var tabBean2 = FilterTabBean()
        tabBean2.tab_name = arr_all[1]
        tabBean2.tab_id = "1"
        filter_tab.add(tabBean2)

        group.filter_tab = filter_tab
        return group
    }

    /**
     * 性别数据
     *
     * @param group_name      组名
     */
    private fun getGenderData(group_name: String, group_type: Int, single_or_multi: Int): FilterGroup {
        val group = FilterGroup()
        group.tab_group_name = group_name
        group.tab_group_type = group_type
        group.single_or_mutiply = single_or_multi
        val filter_tab = arrayListOf<BaseFilterTabBean>()
        val arr_gender = resources.getStringArray(R.array.arr_gender)
        var tabBean1 = FilterTabBean()
        tabBean1.tab_name = arr_gender[0]
        tabBean1.tab_id = ""
        filter_tab.add(tabBean1)

        var tabBean2 = FilterTabBean()
        tabBean2.tab_name = arr_gender[1]
        tabBean2.tab_id = "1"
        filter_tab.add(tabBean2)

        var tabBean3 = FilterTabBean()
        tabBean3.tab_name = arr_gender[2]
        tabBean3.tab_id = "2"
        filter_tab.add(tabBean3)

        group.filter_tab = filter_tab
        return group
    }

    /**
     * 区域数据
     *
     * @param group_name      组名
     */
    private fun getAreaData(group_name: String, group_type: Int, single_or_multi: Int): FilterGroup {
        val group = FilterGroup()
        group.tab_group_name = group_name
        group.tab_group_type = group_type
        group.single_or_mutiply = single_or_multi
        val filter_tab = arrayListOf<BaseFilterTabBean>()
        val arr_area = resources.getStringArray(R.array.arr_area)
        var tabBean1 = FilterTabBean()
        tabBean1.tab_name = arr_area[0]
        tabBean1.tab_id = "-1"
        filter_tab.add(tabBean1)

        var tabBean2 = FilterTabBean()
        tabBean2.tab_name = arr_area[1]
        tabBean2.tab_id = "1"
        filter_tab.add(tabBean2)

        var tabBean3 = FilterTabBean()
        tabBean3.tab_name = arr_area[2]
        tabBean3.tab_id = "5"
        filter_tab.add(tabBean3)

        var tabBean4 = FilterTabBean()
        tabBean4.tab_name = arr_area[3]
        tabBean4.tab_id = "10"
        filter_tab.add(tabBean4)

        group.filter_tab = filter_tab
        return group
    }

    /**
     * 排序规则数据
     *
     * @param group_name      组名
     */
    private fun getSortData(group_name: String, group_type: Int, single_or_multi: Int): FilterGroup {
        val group = FilterGroup()
        group.tab_group_name = group_name
        group.tab_group_type = group_type
        group.single_or_mutiply = single_or_multi
        val filter_tab = arrayListOf<BaseFilterTabBean>()
        val arr_sort = resources.getStringArray(R.array.arr_sort)
        var tabBean1 = FilterTabBean()
        tabBean1.tab_name = arr_sort[0]
        tabBean1.tab_id = "DISTANCE_NEAR_TO_FAR"
        filter_tab.add(tabBean1)

        var tabBean2 = FilterTabBean()
        tabBean2.tab_name = arr_sort[1]
        tabBean2.tab_id = "DISTANCE_FAR_TO_NEAR"
        filter_tab.add(tabBean2)

        group.filter_tab = filter_tab
        return group
    }
}
