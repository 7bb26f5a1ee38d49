package com.prilaria.disco.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.im.business.recent.RecentMessageFragment
import com.prilaria.disco.im.business.reminder.ReminderManager
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.prilaria.disco.ui.main.HomeFragmentRefrom
import com.prilaria.disco.ui.player.DiscoverFragment
import com.prilaria.disco.ui.table.TableFragment
import com.prilaria.disco.ui.user.MeFragment
import com.prilaria.disco.widgets.tab.CenterSpecialTab
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_main.*
import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.item.NormalItemView
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener
import me.yokeyword.fragmentation.SupportFragment

/**
 * 主页：底部导航 首页 / 发现 / 拼桌 / 消息 / 我的
 */
class MainFragment : CommonFragment() {

    var mBottomBar: NavigationController? = null
    /**
     * Slots 0 to 4 follow the bottom bar order below; slot 2 belongs to the center special tab.
     */
    val mTabFragments = arrayOfNulls<SupportFragment>(5)

    private val messageObserver = Observer<List<RecentContact>> { queryUnreadCount() }

    /**
     * The unread count badge goes on tab 3, the message tab.
     */
    private val unreadNumChangedCallback = ReminderManager.UnreadNumChangedCallback { mBottomBar?.setMessageNumber(3, it) }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The flag extra puts a dot on tab 4; a jump extra of 200 opens the dynamic page.
            if (intent.getBooleanExtra("flag", false)) mBottomBar?.setHasMessage(4, true)
            if (intent.getIntExtra("jump", 0) == 200) showDynamic()
        }
    }

    override fun getRootViewLayoutId() = R.layout.fragment_main

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isImmersionBarEnabled() = false

    override fun initializedView(savedInstanceState: Bundle?) {
        // An existing home child means the tab fragments already exist, so they are looked up
        // instead of being added a second time.
        val home = findChildFragment(HomeFragmentRefrom::class.java)
        if (home == null) {
            mTabFragments[0] = HomeFragmentRefrom.newInstance()
            mTabFragments[1] = DiscoverFragment.newInstance().apply { arguments = Bundle() }
            mTabFragments[2] = TableFragment.newInstance()
            mTabFragments[3] = RecentMessageFragment.newInstance()
            mTabFragments[4] = MeFragment.newInstance()
            // Tab 0 is shown first; requireNoNulls throws if any slot was left empty.
            loadMultipleRootFragment(R.id.fl_tab_container, 0, *mTabFragments.requireNoNulls())
        } else {
            mTabFragments[0] = home
            mTabFragments[1] = findChildFragment(DiscoverFragment::class.java)
            mTabFragments[2] = findChildFragment(TableFragment::class.java)
            mTabFragments[3] = findChildFragment(RecentMessageFragment::class.java)
            mTabFragments[4] = findChildFragment(MeFragment::class.java)
        }
        // The order of addItem calls fixes the indexes used by setMessageNumber, setHasMessage and
        // setSelect.
        mBottomBar = bottom_bar.custom()
            .addItem(newItem(R.mipmap.tab_home, R.mipmap.tab_home_selected, "首页"))
            .addItem(newItem(R.mipmap.tab_discover, R.mipmap.tab_discover_selected, "发现"))
            .addItem(CenterSpecialTab(hostActivity))
            .addItem(newItem(R.mipmap.tab_message, R.mipmap.tab_message_selected, "消息"))
            .addItem(newItem(R.mipmap.tab_me, R.mipmap.tab_me_selected, "我的"))
            .build()
        mBottomBar?.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onSelected(index: Int, old: Int) {
                // Opening tab 4 clears the dot the receiver set on it.
                if (index == 4) mBottomBar?.setHasMessage(4, false)
                showHideFragment(mTabFragments[index], mTabFragments[old])
            }

            override fun onRepeat(index: Int) {
            }
        })
    }

    private fun newItem(drawable: Int, checkedDrawable: Int, title: String) = NormalItemView(hostActivity).apply {
        initialize(drawable, checkedDrawable, title)
        setTextDefaultColor(0xFF999999.toInt())
        setTextCheckedColor(0xFFFFE413.toInt())
    }

    override fun initializedData() {
        // The receiver, the callback and the observer registered here are all released in
        // onDestroy.
        hostActivity.registerReceiver(receiver, IntentFilter("MAIN_FRAGMENT_RECEIVER_FILTER"))
        ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChangedCallback)
        // The unread query and the recent contact observer wait until IM login reports true, and
        // run again on each true value.
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).mIMLogin.observe(this, android.arch.lifecycle.Observer<Boolean> {
            if (it == true) {
                queryUnreadCount()
                registerObservers(true)
            }
        })
        loginIM()
    }

    private fun loginIM() {
        // Without a stored user no login is attempted.
        UserViewModel.getUser()?.let { user ->
            NimUIKitImpl.login(user.im_account, user.im_password, MainFragmentLoginCallback(user, this))
        }
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        // jumpMain returns to the home tab; login is tried again on every new bundle.
        if (args?.getBoolean("jumpMain") == true) mBottomBar?.setSelect(0)
        loginIM()
    }

    private fun showDynamic() {
        mBottomBar?.setSelect(1)
        (mTabFragments[1] as? DiscoverFragment)?.viewpager?.currentItem = 1
    }

    fun queryUnreadCount() {
        // With no subscribeOn the count is read on the subscribing thread; only the result is
        // moved to the main thread.
        addDisposable(Observable.fromCallable { NIMClient.getService(MsgService::class.java).totalUnreadCount }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UnreadCountConsumer))
    }

    fun registerObservers(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, register)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in the same set as initializedData registered, so callbacks stop once the
        // fragment is gone.
        registerObservers(false)
        ReminderManager.getInstance().unregisterUnreadNumChangedCallback(unreadNumChangedCallback)
        hostActivity.unregisterReceiver(receiver)
    }

    override fun onClick(view: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance() = MainFragment()
    }
}
