/*
 * Shows the settings screen and routes its rows to account, feedback and real-name pages. Logout
 * resets the preference-backed fields, sends a broadcast, removes the push alias and clears the
 * user, then starts MainFragment. The real-name label follows the user detail LiveData, with a
 * placeholder when no name is set.
 */
package com.prilaria.disco.ui.user

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.disco.App
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.utils.PackageUtil
import com.lxj.xpopup.XPopup
import com.stepon.smartoffice.utils.SharedPreferencesUtil

import kotlinx.android.synthetic.main.fragment_settings.*

import me.yokeyword.fragmentation.ISupportFragment

import cn.jpush.android.api.JPushInterface

class SettingsFragment : CommonFragment() {

    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId() = R.layout.fragment_settings

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }
        logout.setOnClickListener {
            XPopup.get(context)
                .asConfirm("提示", "您确定退出登录吗？") {
                    // Assigning through the SharedPreferencesUtil delegates writes each key back
                    // to the same default its declaration uses.
                    followFriendList = "[]"
                    followStoreList = "[]"
                    tableFlag = false
                    scoreFlag = false
                    orderMap = "{}"
                    context?.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 999))
                    // This must run before UserViewModel.clear(), because it reads the current
                    // user's id; the !! throws if no user is stored.
                    JPushInterface.deleteAlias(context, UserViewModel.getUser()!!.id.toInt())
                    UserViewModel.clear()
                    val bundle = Bundle()
                    bundle.putBoolean("jumpMain", true)
                    // SINGLETASK together with the jumpMain argument sends the stack back to
                    // MainFragment.
                    start(MainFragment.newInstance(), bundle, ISupportFragment.SINGLETASK)
                }.show()
        }
        // Clicks on these rows are handled by onClick below, which dispatches on the view id.
        account_info.setOnClickListener(this)
        version_update.setOnClickListener(this)
        about_us.setOnClickListener(this)
        feedback.setOnClickListener(this)
        real_name_rl.setOnClickListener {
            // A null or blank realname opens the approval form; any other value opens the detail
            // page.
            if (userViewModel.userValue?.realname.isNullOrBlank()) {
                jump2Page(RealNameApproveFragment.newInstance(), false)
            } else {
                jump2Page(RealNameApproveDetailFragment.newInstance(), false)
            }
        }
    }

    override fun initializedData() {
        version_update_tv.text = PackageUtil.getAppVersionName(context)
        // The observer is bound to this fragment's lifecycle, and null emissions leave the label
        // unchanged.
        userViewModel.userDetail.observe(this, Observer {
            it?.run {
                if (this.realname.isNullOrBlank()) {
                    real_name.text = "未填写"
                } else {
                    real_name.text = this.realname
                }
            }
        })
    }

    /**
     * The ViewModel is scoped to hostActivity, so other fragments of that activity get the same
     * instance.
     */
    private val userViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    /**
     * Each delegate reads and writes its named preference key and falls back to the given default.
     */
    private var followFriendList by SharedPreferencesUtil(App.context, "follow_friend_list", "[]")

    private var followStoreList by SharedPreferencesUtil(App.context, "follow_store_list", "[]")

    private var tableFlag by SharedPreferencesUtil(App.context, "table", false)

    private var scoreFlag by SharedPreferencesUtil(App.context, "score", false)

    private var orderMap by SharedPreferencesUtil(App.context, "order", "{}")

    override fun onClick(p0: View?) {
        // The !! throws if the click arrives with a null view; ids without a matching branch do
        // nothing.
        when (p0!!.id) {
            R.id.account_info -> jump2Page(AccountInfoFragment.newInstance(), false)
            R.id.about_us -> showToast("敬请期待")
            R.id.feedback -> jump2Page(FeedbackFragment.newInstance(), false)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
