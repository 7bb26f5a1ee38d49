/*
 * Shows another user's profile page. initializedData fetches a TaCenter record for the userId
 * taken from the arguments, and updateUserInfo then fills the header, labels, background and
 * follow state and stores the record in taCenter. The chat and follow clicks read that field, so
 * they do nothing until the fetch succeeds. addFriend and removeFriend update the cached friended
 * flag, both button texts and the shared UserViewModel's friend count and list. Scrolling the app
 * bar recomputes the status bar alpha, which is kept across instance state and reapplied whenever
 * the page becomes visible.
 */
package com.prilaria.disco.ui.common

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.gone
import com.prilaria.core.ext.invisiable
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.Dynamic
import com.prilaria.disco.data.model.Friend
import com.prilaria.disco.data.model.TaCenter
import com.prilaria.disco.router.ChatAction
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.views.CornerLabelView
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.RImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_user_homepage.*

import java.util.ArrayList

class TaHomepageFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance(userId: Long): TaHomepageFragment {
            val fragment = TaHomepageFragment()
            val args = Bundle()
            args.putLong("userId", userId)
            fragment.arguments = args
            return fragment
        }
    }


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_user_homepage
    }

    /**
     * The fragment configures ImmersionBar itself, in onSupportVisible and in the app bar offset
     * listener.
     */
    override fun isImmersionBarEnabled(): Boolean = false
    /**
     * Assigned in initView; updateUserInfo calls setNewData on it, so initView must run before the
     * profile data arrives.
     */
    lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Stays 0 until parseArguments runs; it is used for the profile request, both pager tabs and
     * the follow calls.
     */
    private var userId: Long = 0
    /**
     * Status bar alpha in the range 0..1 derived from the app bar offset; restored from saved
     * state and reapplied in onSupportVisible.
     */
    private var mCurrentAlpha: Float = 1f
    /**
     * Set to 1 only when the app bar is fully collapsed, otherwise 0.
     */
    private var mCurrentToolbarAlpha: Float = 1f
    /**
     * Null until a successful fetch; while it is null the chat, follow and full-screen clicks do
     * nothing.
     */
    private var taCenter: TaCenter? = null

    override fun parseArguments(extras: Bundle?) {
        // Throws if the fragment has no arguments; newInstance always sets them.
        userId = extras!!.getLong("userId")
    }


    override fun initializedView(savedInstanceState: Bundle?) {
        // Restores the alphas so that onSupportVisible reapplies the same status bar transparency
        // after recreation.
        savedInstanceState?.let {
            mCurrentAlpha = it.getFloat("mCurrentAlpha")
            mCurrentToolbarAlpha = it.getFloat("mCurrentToolbarAlpha")
        }
        back_btn.setOnClickListener { pop() }
        full_screen_btn.setOnClickListener {
            taCenter?.let { it1 -> jump2Page(FullScreenFragment.newInstance(it1)) }
        }
        // These views share onClick, which first requires a login.
        follow_btn.setOnClickListener(this)
        chat_btn.setOnClickListener(this)
        report_btn.setOnClickListener(this)
        attention.setOnClickListener(this)
        private_chat.setOnClickListener(this)
        report.setOnClickListener(this)
        shield.setOnClickListener(this)
        initView()
    }

    override fun initializedData() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getTaCenter(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<TaCenter>>(this) {
                    override fun onSuccess(t: ApiResponse<TaCenter>) {
                        // A failed response or null data leaves the page unfilled and taCenter
                        // null.
                        if (t.isSuccessful) {
                            t.data?.let { updateUserInfo(it) }
                        }
                    }
                }))
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateUserInfo(taCenter: TaCenter) {
        this.taCenter = taCenter
        // friended 1 checks the attention toggle and 2 unchecks it; any other value leaves it as
        // it is.
        when (taCenter.friended) {
            1 -> {
                attention.isChecked = true
            }
            2 -> {
                attention.isChecked = false
            }
        }
        val img = findViewById(R.id.img) as ImageView
        val userAvatar = findViewById(R.id.user_avatar) as RImageView

        val mLabelView = findViewById(R.id.mLabelView) as CornerLabelView
        val gson = Gson()
        // label holds a JSON array of strings, for example ["a","b"], which yields two labels for
        // both the corner view and the list. An empty or null label hides both.
        if (!TextUtils.isEmpty(taCenter.label)) {
            val labels = gson.fromJson(taCenter.label, List::class.java) as List<String>
            mLabelView.initData(labels)
            adapter.setNewData(labels)
        }else{
            mLabelView.invisiable()
            label_recyclerview.visibility=View.GONE
        }

        // backgroundImage is also a JSON array; only its first entry is shown.
        val backgrounds = if (TextUtils.isEmpty(taCenter.backgroundImage)) emptyList() else gson.fromJson(taCenter.backgroundImage, List::class.java) as List<String>
        if (backgrounds.isNotEmpty()) {
            ImageLoaderUtils.loadImage2(this, backgrounds[0], img)
        } else {
            // Without a background, the bundled image is cropped to the header's measured size.
            Glide.with(this)
                    .asBitmap()
                    .load(R.mipmap.ta_home_page_top_bg)
                    .apply(RequestOptions.centerCropTransform().override(img.measuredWidth, img.measuredHeight))
                    .into(img)
        }
        toolbar_title.text = taCenter.nickname
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, taCenter.avatar, userAvatar)
        userAvatar.setOnClickListener {
            ImagePreviewUtil.startPreview(hostActivity, 0, listOf(taCenter.avatar), userAvatar)
        }
        name.text = taCenter.nickname
        // Gender 1 puts the man icon at the end of the name; any other value shows the woman icon.
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (taCenter.gender == 1) R.mipmap.man else R.mipmap.woman, 0)
        slogan.text = taCenter.slogan
        // 1 shows "已关注" (following) and 2 shows "关注" (follow), matching the texts that addFriend
        // and removeFriend set.
        when (taCenter.friended) {
            1 -> {
                follow_btn.text = "已关注"
            }
            2 -> {
                follow_btn.text = "关注"
            }
        }
        // Full-screen view is only offered when at least one background image exists.
        if (backgrounds.isEmpty()) {
            full_screen_btn.gone()
        }
    }

    override fun onClick(v: View?) {
        // Every click routed here goes to the login page first when no user is logged in.
        if (!UserViewModel.isLogin()) {
            jump2Page(LoginFragment.newInstance())
            return
        }
        when (v?.id) {
            R.id.report_btn -> {

            }
            R.id.chat_btn -> {
                taCenter?.let {
                    SimpleRouter.navigation(hostActivity, ChatAction.createRequest(it.imAccount))
                }
            }
            // friended decides between removing (1) and adding (2); any other value does nothing.
            R.id.follow_btn -> {
                taCenter?.let {
                    when (it.friended) {
                        1 -> removeFriend(userId.toInt())
                        2 -> addFriend(userId.toInt())
                    }
                } ?: return
            }

            // Same toggle as follow_btn, reached from the attention view.
            R.id.attention -> {
                taCenter?.let {
                    when (it.friended) {
                        1 -> removeFriend(userId.toInt())

                        2 -> addFriend(userId.toInt())
                    }
                } ?: return
            }
            R.id.report -> {

            }

            R.id.private_chat -> {
                taCenter?.let {
                    SimpleRouter.navigation(hostActivity, ChatAction.createRequest(it.imAccount))
                }
            }

            else -> {
            }
        }
    }


    private fun showReportDialog(dynamic: Dynamic): XPopup {
        return XPopup.get(hostActivity)
                .asConfirm("提示", "请确认是否举报?", ReportConfirmListener(this, dynamic))
    }

    /**
     * On success, marks the user as followed and updates both button texts. It then adds one to
     * the shared user's friendCount, appends a Friend built from taCenter, and publishes the value
     * through setUserDetail so other observers see the change.
     */
    private fun addFriend(himUserId: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.addFriend(himUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The server message is shown whether or not the call succeeded.
                        showToast(t.message)
                        if (t.isSuccessful) {
                            // taCenter is non-null here because onClick only calls this method
                            // from inside taCenter?.let.
                            taCenter!!.friended = 1
                            follow_btn.text = "已关注"
                            attention.text = "已关注"
                            val userViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val userValue = userViewModel?.userValue
                            userValue?.let {
                                it.friendCount += 1
                                // With no list yet, a new one-element list is created; otherwise
                                // the friend is appended to the existing list.
                                if (it.friends == null) {
                                    taCenter?.apply {
                                        it.friends = arrayListOf(Friend(avatar, imAccount, nickname, slogan, id))
                                    }
                                } else {
                                    val myFriends = it.friends ?: arrayListOf()
                                    taCenter?.let { center ->
                                        myFriends.add(Friend(center.avatar, center.imAccount, center.nickname, center.slogan, center.id))
                                        it.friends = myFriends
                                    }
                                }
                            }
                            // Requires the view model to hold a user value; a null value throws
                            // here.
                            userViewModel?.setUserDetail(userValue!!)
                        }
                    }
                }
                ))
    }


    /**
     * Mirrors addFriend: on success it marks the user as not followed, lowers the shared friend
     * count and removes the matching friend before publishing the change.
     */
    private fun removeFriend(himUserId: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.removeFriend(himUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        if (t.isSuccessful) {
                            taCenter!!.friended = 2
                            follow_btn.text = "关注"
                            attention.text = "关注"
                            val userViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val userValue = userViewModel?.userValue
                            userValue?.let {
                                it.friendCount -= 1
                                // The count never goes below zero: 0 - 1 = -1 is reset to 0.
                                if (it.friendCount < 0) it.friendCount = 0
                                // Matches friends by userId against taCenter.id, the same id that
                                // addFriend stores as the Friend's last argument.
                                it.friends?.removeAll { friend -> friend.userId == taCenter?.id }
                            }
                            userViewModel?.setUserDetail(userValue!!)
                        }
                    }
                }))
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplied on each show using the stored alpha, so returning to the page keeps the
        // transparency derived from scrolling.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .titleBar(R.id.toolbar) //解决状态栏和布局重叠问题
                .keyboardEnable(false) //解决软键盘与底部输入框冲突问题
                .addTag("PicAndColor")  //给以上设置的参数打标记
                .statusBarAlpha(mCurrentAlpha)
                .init()
        // The toolbar title is kept hidden; the offset listener also resets it to 0.
        toolbar_title.alpha = 0f
    }

    private fun initView() {
        // Tabs take their titles from PagerAdapter.getPageTitle.
        viewPager.adapter = PagerAdapter(childFragmentManager, userId)
        tabLayout.setupWithViewPager(viewPager)
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            val totalScrollRange = appBarLayout!!.totalScrollRange
            // Expanded (offset 0) gives 1 and fully collapsed (offset -range) gives 0; for example
            // a range of 300 with offset -150 gives 0.5.
            val currentAlpha = 1.0f * (totalScrollRange + verticalOffset) / totalScrollRange
            // verticalOffset is negative while collapsing, so its absolute value is compared with
            // the range.
            if (totalScrollRange == Math.abs(verticalOffset)) {
                mCurrentToolbarAlpha = 1f
            } else {
                mCurrentToolbarAlpha = 0f
            }
            toolbar_title.alpha = 0f
            // Inverted so that the status bar becomes more opaque as the header collapses: 0.5
            // stays 0.5, and a full collapse gives 1.
            mCurrentAlpha = 1 - currentAlpha
            ImmersionBar.with(this)
                    .statusBarColorTransform(R.color.color_FFEDCA58) //状态栏变色后的颜色
                    .navigationBarColorTransform(R.color.color_FFEDCA58) //导航栏变色后的颜色
                    .addViewSupportTransformColor(toolbar)  //支持View变色
                    .statusBarAlpha(mCurrentAlpha) //状态栏透明度
                    .init()
        })
        // Labels scroll in a single horizontal row.
        label_recyclerview.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
        adapter = TaLabelAdapter(R.layout.palyer_label_list_item_reform)
        label_recyclerview.adapter = adapter
        // Starts empty until updateUserInfo supplies the parsed labels.
        adapter.setNewData(listOf())
    }

    /**
     * Saves both alphas for initializedView to restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat("mCurrentAlpha", mCurrentAlpha)
        outState.putFloat("mCurrentToolbarAlpha", mCurrentToolbarAlpha)
    }

    /**
     * Two fixed pages, photos ("相册") and dynamics ("动态"), both created up front in init for the
     * same userId; getItem returns these same instances.
     */
    class PagerAdapter(fm: FragmentManager, userId: Long) : FragmentPagerAdapter(fm) {

        val data: ArrayList<Pair<String, Fragment>> = arrayListOf<Pair<String, Fragment>>()

        init {
            data.add(Pair("相册", TaPhotosFragment.newInstance(userId)))
            data.add(Pair("动态", TaDynamicsFragment.newInstance(userId)))
        }

        /**
         * position ranges over 0..1, the indices of data.
         */
        override fun getItem(position: Int): Fragment {
            return data[position].second
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return data[position].first
        }
    }

}
