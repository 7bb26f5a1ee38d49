/*
 * Sets up the NIM IM SDK and its UI kit in two stages. init stores the context and configures the
 * SDK with no login info. initIMSdk then starts the SDK and, if a context was stored, sets up the
 * UI kit, online-state provider, notification toggle and message reminders. init must run first,
 * or the UI kit step is skipped.
 */
package com.prilaria.disco.im

import android.app.Activity
import android.content.Context
import com.prilaria.disco.im.api.NimUIKit
import com.prilaria.disco.im.api.UIKitOptions
import com.prilaria.disco.im.business.preference.UserPreferences
import com.prilaria.disco.im.event.DemoOnlineStateContentProvider
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo

class IMInitializeManager private constructor() {

    companion object {
        /**
         * The only instance, since the constructor is private.
         */
        val ins = IMInitializeManager()
    }

    /**
     * Set by init and read by initIMSdk; null means init has not run yet.
     */
    private var ctx: Context? = null

    fun init(ctx: Context, notificationEntranceActivity: Class<out Activity>) {
        this.ctx = ctx
        IMCache.setContext(ctx)
        // SDK初始化（启动后台服务，若已经存在用户登录信息， SDK将完成自动登录）
        NIMClient.config(ctx, getLoginInfo(), NimSDKOptionConfig.getSDKOptions(ctx, notificationEntranceActivity))
    }

    private fun initUIKit(ctx: Context) {
        // 初始化
        NimUIKit.init(ctx, buildUIKitOptions(ctx))
        // 在线状态Content提供者。如果需要在最近联系人界面和会话界面需要展示自定义内容时，需要设置该选项
        NimUIKit.setOnlineStateContentProvider(DemoOnlineStateContentProvider())

        // 通知栏开启/关闭状态同步到SDK
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle())
        // 初始化消息提醒
        NIMInitManager.getInstance().init(true)
    }

    private fun getLoginInfo(): LoginInfo? {
        // 托管给云信
        return null
    }

    private fun buildUIKitOptions(ctx: Context): UIKitOptions {
        val options = UIKitOptions()
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(ctx) + "/" + "app"
        return options
    }

    fun initIMSdk() {
        NIMClient.initSDK()
        if (ctx != null) {
            initUIKit(ctx!!)
            // The cache-complete notice is sent only when the UI kit reports its init as done.
            if (NimUIKitImpl.isInitComplete()) {
                NimUIKitImpl.notifyCacheBuildComplete()
            }
        }
    }

}
