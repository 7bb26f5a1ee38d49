/*
 * Shows the "me" tab: a header with the logged-in user's name and avatar, entries that open
 * sub-pages, and badges counted from shared preferences. The header follows the user detail live
 * data in the shared UserViewModel. It is refetched when the page becomes visible or when a
 * broadcast asks for it, and every broadcast also recounts the badges. The receiver is registered
 * in initializedData and unregistered in onDestroy, so these two calls must stay paired. Every
 * entry checks login first and opens the login page instead when no one is logged in.
 */
package com.prilaria.disco.ui.user

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.basic.BaseFragment
import com.prilaria.disco.App
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.ui.user.guide.GuidePerformanceFragment
import com.prilaria.disco.ui.user.homepage.MeHomepageFragment
import com.prilaria.disco.ui.user.initialtable.MyTableFragment
import com.prilaria.disco.ui.user.invite.InviteFragmentReForm
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.ui.user.myinformation.MyInformationFragment
import com.prilaria.disco.ui.user.myorder.MyOrderFragment
import com.prilaria.disco.ui.user.mypurse.MyPurseFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.stepon.smartoffice.utils.SharedPreferencesUtil
import kotlinx.android.synthetic.main.fragment_me.*
import q.rorbin.badgeview.QBadgeView

/**
 * 我的
 */
class MeFragment : CommonFragment() {

    private val userViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    /**
     * Each value is a JSON array string kept in preferences; the default "[]" makes a missing key
     * count as zero.
     */
    private val followFriendList by SharedPreferencesUtil(App.context, "follow_friend_list", "[]")
    private val followMeList by SharedPreferencesUtil(App.context, "follow_me_list", "[]")
    private val followStoreList by SharedPreferencesUtil(App.context, "follow_store_list", "[]")
    private val scoreList by SharedPreferencesUtil(App.context, "score_list", "[]")
    /**
     * Boolean stored under "table"; it drives the badge on the table entry and is cleared when
     * that entry is opened.
     */
    private var tableFlag by SharedPreferencesUtil(App.context, "table", false)

    /**
     * Order matters: refreshBadges pairs the first four badges with the four JSON lists by index
     * and uses index 4 for the table flag.
     */
    private val badges by lazy {
        listOf(followed_friends, followed_me, followed_merchants, guide_performance, my_table)
            .map { QBadgeView(hostActivity).bindTarget(it) }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Flag 900 refetches the user when logged in, and 999 resets the header to the
            // logged-out state. Any flag, including the default 0, recounts the badges.
            when (intent.getIntExtra("flag", 0)) {
                900 -> if (UserViewModel.isLogin()) userViewModel.fetchUser()
                999 -> showUser(null)
            }
            refreshBadges()
        }
    }

    override fun getRootViewLayoutId() = R.layout.fragment_me

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        listOf(user_avatar, user_name, my_order, my_purse, my_table, invite, followed_friends, followed_me,
            followed_merchants, guide_performance, emergency_contact, my_information, settings)
            .forEach { it.setOnClickListener(this) }
        userViewModel.userDetail.observe(this, Observer<MineCenter?> { showUser(it) })
    }

    override fun initializedData() {
        hostActivity.registerReceiver(receiver, IntentFilter("ME_FRAGMENT_FRIEND_RECEIVER_FILTER"))
        refreshBadges()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserViewModel.isLogin()) userViewModel.fetchUser()
    }

    private fun showUser(mineCenter: MineCenter?) {
        // A detail left over after logout is also treated as logged out, so it is not shown.
        if (mineCenter == null || !UserViewModel.isLogin()) {
            user_name.text = "登录/注册"
            user_avatar.setImageResource(R.mipmap.default_avatar)
            return
        }
        user_name.text = mineCenter.nickname
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, mineCenter.avatar, user_avatar)
    }

    private fun refreshBadges() {
        listOf(followFriendList, followMeList, followStoreList, scoreList).forEachIndexed { i, json ->
            badges[i].setBadgeNumber(Gson().fromJson(json, Set::class.java).size)
        }
        // The badge number is -1 while the flag is set and 0 otherwise.
        badges[4].setBadgeNumber(if (tableFlag) -1 else 0)
    }

    override fun onClick(view: View?) {
        if (!UserViewModel.isLogin()) {
            jump2Page(LoginFragment.newInstance(), true)
            return
        }
        val page: BaseFragment = when (view?.id) {
            R.id.my_order -> MyOrderFragment.newInstance(0)
            R.id.my_purse -> MyPurseFragment.newInstance()
            R.id.my_table -> {
                // The flag is cleared and the badges redrawn before the page opens.
                tableFlag = false
                refreshBadges()
                MyTableFragment.newInstance(0)
            }
            R.id.invite -> InviteFragmentReForm.newInstance()
            R.id.followed_friends -> FollowedFriendsFragment.newInstance()
            R.id.followed_me -> FollowedMeFragment.newInstance()
            R.id.followed_merchants -> FollowedMerchantsFragment.newInstance()
            R.id.guide_performance -> GuidePerformanceFragment.newInstance()
            R.id.emergency_contact -> EmergencyContactFragment.newInstance()
            R.id.my_information -> MyInformationFragment.newInstance()
            R.id.settings -> SettingsFragment.newInstance()
            else -> MeHomepageFragment.newInstance(UserViewModel.getUser()!!.id)
        }
        jump2Page(page, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        hostActivity.unregisterReceiver(receiver)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MeFragment()
    }
}
