/*
 * Hosts the app's fragment stack: on creation it requests runtime permissions, loads
 * LauncherFragment as the root and calls PaymentManager.registerApp, then registers a logout
 * receiver and checks the server for a newer version. The launcher and sign-in callbacks swap the
 * root fragment for LoginFragment or MainFragment. Push intents are routed to a fragment by a
 * "type" code, and IM notification intents open a chat. A local action_logout broadcast reaches
 * start2Login through a weakly held receiver, which shows one expiry dialog at a time and resets
 * cached values before returning to login. Update downloads go through the DownloadManager
 * singleton, with this activity as the listener.
 */
package com.prilaria.disco.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import com.pelnotix.basic.ILauncherCallback
import com.pelnotix.basic.ISignCallback
import com.prilaria.core.R
import com.prilaria.core.basic.BaseActivity
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.App
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.VersionModel
import com.prilaria.disco.im.business.message.MessageFragment
import com.prilaria.disco.ui.common.TaHomepageFragment
import com.prilaria.disco.ui.launcher.LauncherFragment
import com.prilaria.disco.ui.main.BarHomepageFragment
import com.prilaria.disco.ui.player.DiscoverFragment
import com.prilaria.disco.ui.user.FollowedMeFragment
import com.prilaria.disco.ui.user.guide.GuidePerformanceFragment
import com.prilaria.disco.ui.user.initialtable.MyTableFragment
import com.prilaria.disco.ui.user.login.BindPhoneNumberFragment
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.ui.user.myorder.OrderDetailsFragment
import com.prilaria.disco.utils.PackageUtil
import com.prilaria.disco.utils.PaymentManager
import com.gyf.barlibrary.ImmersionBar
import com.lxj.xpopup.XPopup
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.stepon.smartoffice.utils.SharedPreferencesUtil
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.lang.ref.WeakReference

import me.yokeyword.fragmentation.ISupportFragment

class MainActivity : BaseActivity(), ISignCallback, ILauncherCallback, OnDownloadListener {
    private var disposable: Disposable? = null
    private lateinit var rx: RxPermissions
    /**
     * Guard so only one expiry dialog is pending at a time; it is set in start2Login and cleared
     * after the dialog is confirmed and in initializedData.
     */
    @Volatile
    private var logout: Boolean = false

    /**
     * Each of these properties is delegated to SharedPreferencesUtil under the quoted key with the
     * listed default, and start2Login writes those defaults back on logout.
     */
    private var followFriendList:String by SharedPreferencesUtil(App.context,"follow_friend_list","[]")
    private var followStoreList:String by SharedPreferencesUtil(App.context,"follow_store_list","[]")
    private var tableFlag:Boolean by SharedPreferencesUtil(App.context,"table",false)
    private var scoreFlag:Boolean by SharedPreferencesUtil(App.context,"score",false)
    private var orderMap:String by SharedPreferencesUtil(App.context,"order","{}")

    /**
     * The receiver registered in initializedData listens only for this action, so senders of the
     * local logout broadcast must use the same string.
     */
    private val ACTION_LOGOUT = "action_logout"

    /**
     * LauncherFragment becomes the root in R.id.container; the launcher and sign-in callbacks
     * later replace it with startWithPop.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requestPermission()
        ImmersionBar.with(this).init()
        loadRootFragment(R.id.container,LauncherFragment.newInstance())

        PaymentManager.registerApp()
    }

    override fun onClick(v: View?) {

    }

    override fun getLayoutResId(): Int = com.prilaria.disco.R.layout.activity_main

    override fun initializedData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_LOGOUT)
        // The receiver is registered with the application context's LocalBroadcastManager, and
        // onDestroy unregisters it from that same instance.
        LocalBroadcastManager.getInstance(App.app.applicationContext).registerReceiver(mLoginReceiver, intentFilter)

        // Reset so that a fresh activity can prompt again even if a dialog was never confirmed.
        logout = false

        checkNewVersion()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first because parseIntent reads the activity's intent, not the
        // argument.
        setIntent(intent)
        parseIntent()

        // 推送回调处理
        intent?.extras?.let {
            // Codes without a case do nothing; for example, type "9" with uid 42 opens
            // OrderDetailsFragment.newInstance(42, 0), and "3", "4", "5" and "8" all open
            // MyTableFragment page 1.
            when (it.getString("type")) {
                "0" -> start(FollowedMeFragment.newInstance())
                "1" -> {
                    // Returns from onNewIntent when no MainFragment is attached; otherwise it
                    // selects bottom tab 1 and then page 1 of that tab's pager, and the cast
                    // assumes tab 1 holds a DiscoverFragment.
                    val mainFragment = supportFragmentManager.fragments.firstOrNull { it is MainFragment } as? MainFragment ?: return
                    mainFragment.mBottomBar?.setSelect(1)
                    (mainFragment.mTabFragments[1] as DiscoverFragment).viewpager.currentItem = 1
                }
                "2" -> start(BarHomepageFragment.newInstance(it.getLong("uid")))
                "3" -> start(MyTableFragment.newInstance(1))
                "4" -> start(MyTableFragment.newInstance(1))
                "5" -> start(MyTableFragment.newInstance(1))
                "8" -> start(MyTableFragment.newInstance(1))
                "9" -> start(OrderDetailsFragment.newInstance(it.getLong("uid").toInt(), 0))
                "10" -> start(OrderDetailsFragment.newInstance(it.getLong("uid").toInt(), 0))
                "20" -> start(BarHomepageFragment.newInstance(it.getLong("uid")))
                "21" -> start(GuidePerformanceFragment.newInstance())
                "22" -> start(TaHomepageFragment.newInstance(it.getLong("uid")))
                "wx_bind" -> start(BindPhoneNumberFragment.newInstance(it.getString("openId"), it.getString("accessToken")))
                "wx_login" -> start(MainFragment.newInstance(), ISupportFragment.SINGLETASK)
            }
        }
    }

    /**
     * Only the first message of the notification list is used, and only P2P sessions open a
     * MessageFragment; the current user id falls back to 0 when no user is stored.
     */
    private fun parseIntent() {
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            val messages = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<IMMessage>
            if (messages.isNotEmpty()) {
                // Removing the extra keeps a later call, such as the one in onSignInSuccess, from
                // opening the same chat again.
                intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                val imMessage = messages.first()
                val sessionType = imMessage.sessionType
                if (null != sessionType) {
                    when (sessionType) {
                        SessionTypeEnum.P2P -> {
                            // The peer id comes from the message's remote extension; an absent or
                            // non-numeric "userId" makes toLong throw NumberFormatException.
                            val ta = imMessage.remoteExtension.get("userId").toString().toLong()
                            val sessionId = imMessage.sessionId
                            start(MessageFragment.newInstance(sessionId, ta, currentUserId = UserViewModel.getUser()?.id ?: 0), ISupportFragment.SINGLETASK)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onSignUpSuccess() {
    }

    /**
     * parseIntent runs again after sign-in, so a notification that launched the app before login
     * still opens its chat once MainFragment is in place.
     */
    override fun onSignInSuccess() {
        startWithPop(MainFragment.newInstance())
        parseIntent()
    }

    override fun onLauncherFinish() {
        startWithPop(LoginFragment.newInstance())
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * This teardown releases everything set up earlier: the logout receiver, the status-bar
     * helper, any running update download and the permission subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(App.app.applicationContext).unregisterReceiver(mLoginReceiver)
        ImmersionBar.with(this).destroy()
        manager?.cancel()
        manager = null
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Unlike start2Login, this clears the user and opens login with no dialog and no reset of the
     * cached lists or flags.
     */
    fun jump2Login() {
        UserViewModel.clear()
        start(LoginFragment.newInstance())
    }

    @Synchronized
    fun start2Login() {
        if (isFinishing || logout) {
            return
        } else {
            logout = true
        }

        XPopup.get(this)
            .asConfirm("提示","登录已过期，请重新登录") {
                try {
                    // The push alias is removed by user id converted to Int; any exception,
                    // including one from a missing user, is caught and printed so that logout
                    // continues.
                    JPushInterface.deleteAlias(applicationContext,UserViewModel.getUser()!!.id.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                followFriendList = "[]"
                followStoreList = "[]"
                tableFlag = false
                scoreFlag = false
                orderMap = "{}"
                // This goes through App.context.sendBroadcast as a global broadcast, not through
                // the LocalBroadcastManager used for logout, carrying flag 999.
                App.context.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 999))

                UserViewModel.clear()
                start(LoginFragment.newInstance())
                // Clears the guard only after confirmation, so a later expiry can prompt again.
                logout = false
            }.show()
    }

    /**
     * Holding the activity weakly keeps the registered receiver from pinning it; once the activity
     * is collected, onReceive does nothing.
     */
    private val mLoginReceiver: LogoutBroadcastReceiver = LogoutBroadcastReceiver(
        WeakReference(this)
    )

    /**
     * Delivers each logout broadcast to start2Login on the activity, if it is still reachable.
     */
    private class LogoutBroadcastReceiver constructor
        (val act: WeakReference<MainActivity>) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            act.get()?.start2Login()
        }
    }

    /**
     * Sends the installed version name with platform "AOS"; the result is handled on the main
     * thread and tracked by addDisposable. An update is offered only when upgrade is 1, and it is
     * forced when compulsion is 1.
     */
    private fun checkNewVersion() {
        addDisposable(DataManager.ins
            .checkVersion(PackageUtil.getAppVersionName(this),"AOS")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<VersionModel>>(this){
                override fun onSuccess(t: ApiResponse<VersionModel>) {
                    if (t.isSuccessful) {
                        t.data?.let {versionModel->
                            if (1 == versionModel.upgrade) {
                                // The download URL is the host from the system property
                                // "disco.download.host", or the built-in default, followed by the
                                // file name the server returned.
                                showUpdate("${System.getProperty("disco.download.host", "https://downloads.oss.example/")}${versionModel.file}",1 == versionModel.compulsion)
                            }
                        }
                    }
                }
            })
        )
    }

    /**
     * Kept so that onDestroy can cancel an update still in progress.
     */
    private var manager: DownloadManager? = null
    /**
     * Releases any earlier DownloadManager singleton before taking a new one bound to this
     * activity, so settings from a previous call do not carry over. The APK is named after
     * app_name, with resumable download and a notification.
     */
    private fun showUpdate(url: String, isForce: Boolean) {
        try {
            DownloadManager.getInstance().release()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        val manager = DownloadManager.getInstance(this)
        val configuration = UpdateConfiguration()
            .setEnableLog(true)
            .setJumpInstallPage(true)
            .setDialogButtonTextColor(Color.WHITE)
            .setBreakpointDownload(true)
            .setForcedUpgrade(isForce)
            .setShowNotification(true)
            .setOnDownloadListener(this)
        this.manager = manager
        manager.setApkName("${getString(com.prilaria.disco.R.string.app_name)}.apk")
            .setApkUrl(url)
            .setSmallIcon(com.prilaria.disco.R.mipmap.ic_launcher)
            .setShowNewerToast(true)
            .setConfiguration(configuration)
            .setApkVersionCode(PackageUtil.getAppVersionCode(this) + 1)
            .setAuthorities(packageName)
            .setApkDescription("1.新增功能\n2.优化显示\n3.修复已知bug")
            .download()
    }

    override fun downloading(max: Int, progress: Int) {
    }

    override fun error(e: java.lang.Exception?) {

    }

    /**
     * Finishes the activity only when a file was delivered; the configuration turns on the jump to
     * the install page.
     */
    override fun done(apk: File?) {
        if (apk != null) {
            finish()
        }
    }

    override fun cancel() {

    }

    /**
     * requestEach emits one Permission per name. For a denied one whose rationale can still be
     * shown, the whole set is requested again and a toast is shown; if it is permanently denied,
     * only the toast is shown. Each call reassigns disposable.
     */
    private fun requestPermission() {
        rx = RxPermissions(this)
        disposable = rx.requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
            .subscribe(object : Consumer<Permission> {
                override fun accept(t: Permission) {
                    if (!t.granted) {
                        if (t.shouldShowRequestPermissionRationale) {
                            requestPermission()
                            this@MainActivity.showToast("请授予相关权限以便更好地为您提供服务")
                        } else {
                            this@MainActivity.showToast("请授予相关权限以便更好地为您提供服务")
                        }
                    }
                }
            })
    }

    override fun start() {

    }
}
