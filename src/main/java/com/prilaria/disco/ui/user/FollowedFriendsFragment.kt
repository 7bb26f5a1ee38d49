/*
 * Shows a paged, pull-to-refresh list of the users the current user follows, and marks rows whose
 * ids are in a saved set with a dot badge. Refresh and load-more gestures call getData, which
 * fetches one page from DataManager, then replaces or appends the adapter data. The badge id set
 * is parsed from a JSON string in shared preferences in onLazyInitView. Tapping a badged row opens
 * that user's home page, clears the badge and removes the id, then writes the set back and sends a
 * broadcast. convert reads badgedIds, so rows must not bind before onLazyInitView assigns it.
 */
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

/*
 *  文件介绍:关注的人列表
 */
class FollowedFriendsFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<GoodFriend, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Paging state shared by both gestures: it is reset on refresh and advanced only after a
     * non-empty page.
     */
    private val mPagingBean: PagingBean = PagingBean()
    /**
     * Delegates reads and writes to SharedPreferencesUtil under the key "follow_friend_list", with
     * the default "[]", the JSON form of an empty set.
     */
    private var followFriendList by SharedPreferencesUtil(App.context, "follow_friend_list", "[]")

    private lateinit var badgedIds: HashSet<Double>

    companion object {
        @JvmStatic
        fun newInstance(): FollowedFriendsFragment {
            return FollowedFriendsFragment()
        }
    }

    override fun onClick(v: View?) {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun parseArguments(bundle: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<TextView>(R.id.title).text = "我关注的"
        mStatusLayoutManager = StatusLayoutManager.Builder(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        //刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener { getData(true) }
        //加载
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener { getData(false) }


        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)

        mAdapter = object : BaseQuickAdapter<GoodFriend, BaseViewHolder>(R.layout.followed_friends_list_item) {
            override fun convert(helper: BaseViewHolder, item: GoodFriend) {
                val userAvatar = helper.getView<RImageView>(R.id.user_avatar)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@FollowedFriendsFragment, item.avatar, userAvatar)
                // After the text is set, a badge is created once per avatar view and cached in the
                // view's tag under R.id.user_avatar, so recycled holders reuse it. Badge number -1
                // shows a dot without a count and 0 hides it.
                helper.setText(R.id.user_name, item.nickname)
                        .setText(R.id.user_signature, item.slogan)

                // 标记有新动态的关注好友
                (userAvatar.getTag(R.id.user_avatar) as? Badge ?: QBadgeView(context).bindTarget(userAvatar).setBadgePadding(3.0f, true).also { userAvatar.setTag(R.id.user_avatar, it) })
                        .setBadgeNumber(if (badgedIds.contains(item.userId.toDouble())) -1 else 0)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // getItem can return null for a position outside the data, so the body runs only
                // for a real item.
                val item = mAdapter.getItem(position)
                item?.let {
                    SimpleRouter.navigation(hostActivity, RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME).data("userId", it.userId))
                    // Only badged users need clearing; other taps just navigate.
                    if (badgedIds.contains(it.userId.toDouble())) {
                        (view?.findViewById<View>(R.id.user_avatar)?.getTag(R.id.user_avatar) as? Badge)?.setBadgeNumber(0)
                        badgedIds.remove(it.userId.toDouble())
                        // The whole remaining set is saved again; for example, {42.0, 7.0} with
                        // 42.0 removed is written as "[7.0]".
                        followFriendList = Gson().toJson(badgedIds)

                        // Notifies any receiver registered for this action that a badge was
                        // cleared.
                        context?.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 600))
                    }
                }
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The refresh fires before badgedIds is assigned on the next line, and the list rows read
        // that set when they bind.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        badgedIds = Gson().fromJson<Set<Double>>(followFriendList, Set::class.java).toHashSet()
    }

    private fun getData(refresh: Boolean) {
        // Resetting makes a refresh fetch the first page again, so setNewData can replace the
        // whole list.
        if (refresh) mPagingBean.reset()

        addDisposable(DataManager.ins
                .getFriendList(mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after success or error, stopping whichever indicator matches the
                    // request type.
                    if (refresh) {
                        (view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))?.finishRefresh()
                    } else {
                        (view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<java.util.ArrayList<GoodFriend>>>(this) {
                    override fun onSuccess(t: ApiResponse<java.util.ArrayList<GoodFriend>>) {
                        if (t.isSuccessful) {
                            // If data is null, the list, paging and status layout stay unchanged.
                            t.data?.let {
                                if (refresh) {
                                    mAdapter.setNewData(it)
                                } else {
                                    mAdapter.addData(it)
                                }
                                // An empty page leaves the index as it is, so the next load-more
                                // asks for the same page again.
                                if (it.isNotEmpty()) mPagingBean.addIndex()
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            // On an unsuccessful response, paging is not advanced; the load-more
                            // state is marked failed only for load-more requests, and the server
                            // message is shown.
                            if (!refresh) mAdapter.loadMoreFail()
                            showToast(t.message)
                        }
                    }

                }))
    }
}
