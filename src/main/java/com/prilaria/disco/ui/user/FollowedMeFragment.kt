package com.prilaria.disco.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.App
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.GoodFriend
import com.prilaria.disco.utils.ImageLoaderUtils
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stepon.smartoffice.utils.SharedPreferencesUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class FollowedMeFragment : CommonFragment() {
	private var followMeList by SharedPreferencesUtil(App.context, "follow_me_list", "[]")
	private val mPagingBean = PagingBean()
	private lateinit var mStatusLayoutManager: StatusLayoutManager
	private lateinit var mAdapter: BaseQuickAdapter<GoodFriend, BaseViewHolder>
	// ids of followers still marked with a badge, stored as doubles by Gson
	private lateinit var badgedIds: HashSet<Double>

	override fun parseArguments(extras: Bundle?) {

	}

	override fun isStatusBarDarkFont(): Boolean {
		return true
	}

	override fun initializedData() {

	}

	override fun initializedView(savedInstanceState: Bundle?) {
		requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
		requireView().findViewById<TextView>(R.id.title).text = "关注我的"
		mStatusLayoutManager = StatusLayoutManager.Builder(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
			.setDefaultLayoutsBackgroundColor(Color.WHITE)
			.setDefaultLoadingText("客官请稍等...")
			.build()


		requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
			getData(true)
		}
		requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
			getData(false)
		}

		val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
		recyclerView.layoutManager = LinearLayoutManager(hostActivity)
		mAdapter = object : BaseQuickAdapter<GoodFriend, BaseViewHolder>(R.layout.followed_friends_list_item) {
			override fun convert(helper: BaseViewHolder, item: GoodFriend) {
				val avatarIv = helper.getView<RImageView>(R.id.avatar_iv)
				ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@FollowedMeFragment, item.avatar,
					avatarIv)
				helper.setText(R.id.user_name, item.nickname)
					.setText(R.id.user_signature, item.slogan)
				(avatarIv.getTag(R.id.avatar_iv) as? Badge ?: QBadgeView(context).bindTarget(avatarIv)
					.setBadgePadding(3f, true).also { avatarIv.setTag(R.id.avatar_iv, it) })
					.setBadgeNumber(if (badgedIds.contains(item.userId.toDouble())) -1 else 0)
			}
		}
		recyclerView.adapter = mAdapter
		mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
			val item = mAdapter.getItem(position)
			item?.let {
				SimpleRouter.navigation(hostActivity, RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME)
					.data("userId", item.userId))
				if (badgedIds.contains(item.userId.toDouble())) {
					(view?.findViewById<View>(R.id.avatar_iv)?.getTag(R.id.avatar_iv) as? Badge)?.setBadgeNumber(0)
					badgedIds.remove(item.userId.toDouble())
					followMeList = Gson().toJson(badgedIds)
					context?.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER")
						.putExtra("flag", 601))
				}

			}
		}
	}

	override fun onLazyInitView(savedInstanceState: Bundle?) {
		super.onLazyInitView(savedInstanceState)
		requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
		badgedIds = Gson().fromJson<Set<Double>>(followMeList, Set::class.java).toHashSet()
	}

	override fun getRootViewLayoutId(): Int {
		return R.layout.fragment_list_with_title
	}

	override fun onClick(v: View?) {
	}

	private fun getData(isRefresh: Boolean) {
		if (isRefresh)
			mPagingBean.reset()
		addDisposable(
			DataManager.ins.getFollowMeList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally {
					if (isRefresh) {
						requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
					} else {
						requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
					}
				}
				.subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<GoodFriend>>>(this@FollowedMeFragment) {
					override fun onSuccess(t: ApiResponse<ArrayList<GoodFriend>>) {
						if (t.isSuccessful) {
							t.data?.let {
								if (isRefresh) {
									mAdapter.setNewData(it)
								} else {
									mAdapter.addData(it)
								}
								if (!it.isEmpty())
									mPagingBean.addIndex()
								mStatusLayoutManager.showSuccessLayout()
							}
						} else {
							if (!isRefresh)
								mAdapter.loadMoreFail()
							this@FollowedMeFragment.showToast(t.message)
						}
					}
				})

		)
	}

	companion object {
		@JvmStatic
		fun newInstance(): FollowedMeFragment {
			return FollowedMeFragment()

		}
	}
}
