package com.prilaria.disco.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.App
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.CollectMerchant
import com.prilaria.disco.ui.main.BarHomepageFragment
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stepon.smartoffice.utils.SharedPreferencesUtil
import com.willy.ratingbar.ScaleRatingBar

import io.reactivex.android.schedulers.AndroidSchedulers

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class FollowedMerchantsFragment : CommonFragment() {
    private var followStoreList: String by SharedPreferencesUtil(App.context,"follow_store_list","[]")
    private lateinit var badgedIds:HashSet<Double>
    private lateinit var mAdapter: BaseQuickAdapter<CollectMerchant, BaseViewHolder>
    private val mPagingBean = PagingBean()
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.title).setText(R.string.followed_merchants)

        mStatusLayoutManager =
            StatusLayoutManager.Builder(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            setOnRefreshListener {
                getData(true)
            }
            setOnLoadMoreListener {
                getData(false)
            }
        }


        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(hostActivity)

            mAdapter =object : BaseQuickAdapter<CollectMerchant, BaseViewHolder>(R.layout.followed_merchants_list_item){
                override fun convert(helper: BaseViewHolder, item: CollectMerchant) {
                    var avatar = helper.getView<RImageView>(R.id.avatar)

                    Glide.with(this@FollowedMerchantsFragment)
                        .asBitmap()
                        .load("http://mlfl.oss-cn-shenzhen.aliyuncs.com/"+item.logo)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(12)))
                        .into(avatar)
                    var rb = helper.getView<ScaleRatingBar>(R.id.rb_merchant)
                    rb.rating = item.score
                    helper.setText(R.id.name_tv,item.name)
                        .setText(R.id.address,item.address)
                    (avatar.getTag(R.id.avatar) as? Badge ?: QBadgeView(this@FollowedMerchantsFragment.context).bindTarget(avatar).setBadgePadding(3F, true).also { avatar.setTag(R.id.avatar, it) })
                        .setBadgeNumber(if (badgedIds.contains(item.merchantId.toDouble())) -1 else 0)
                }
            }
            adapter = mAdapter
            mAdapter.setOnItemClickListener { _, view, position ->
                mAdapter.getItem(position)?.let {
                    jump2Page(BarHomepageFragment.newInstance(it.merchantId.toLong()))
                    //点击清除标签
                    if (badgedIds.contains(it.merchantId.toDouble())){
                        (view.findViewById<View>(R.id.avatar).getTag(R.id.avatar) as? Badge)?.setBadgeNumber(0)
                        badgedIds.remove(it.merchantId.toDouble())
                        followStoreList = Gson().toJson(badgedIds)
                        this@FollowedMerchantsFragment.context?.sendBroadcast(
                            Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER")
                                .putExtra("flag", 700))
                    }
                }
            }
        }
    }


    override fun initializedData() {
    }

    override fun isStatusBarDarkFont() = true

    override fun onClick(v: View?) {
    }

    override fun getRootViewLayoutId() = R.layout.fragment_list_with_title
    override fun parseArguments(extras: Bundle?) {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        badgedIds = Gson().fromJson<Set<Double>>(followStoreList, Set::class.java).toHashSet()
    }

    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.reset()
        }
        addDisposable(
            DataManager.ins.getCollectMerchantList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread()).doFinally {
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<CollectMerchant>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<CollectMerchant>>) {
                        if (t.isSuccessful) {
                            t.data?.let { list ->
                                if (refresh) {
                                    mAdapter.setNewData(list)
                                } else {
                                    mAdapter.addData(list)
                                }

                                if (list.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }
                })
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): FollowedMerchantsFragment {
            return FollowedMerchantsFragment()
        }
    }

}
