/*
 * Sets up process-wide services when the application starts. attachBaseContext stores an early
 * context and installs MultiDex. onCreate then publishes the instance and configures networking,
 * UI fragments, the IM manager, router actions, push and analytics, in that order. The companion's
 * static references are only readable after those callbacks have run.
 */
package com.prilaria.disco

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import cn.jpush.android.api.JPushInterface
import com.pelnotix.basic.router.SimpleRouter
import com.prilaria.core.app.Spirit
import com.prilaria.disco.data.net.HeaderInterceptor
import com.prilaria.disco.im.IMInitializeManager
import com.prilaria.disco.router.BrowserAction
import com.prilaria.disco.router.ChatAction
import com.prilaria.disco.router.FollowFriendAction
import com.prilaria.disco.router.MerchantAction
import com.prilaria.disco.router.TableDetailsAction
import com.prilaria.disco.router.UserHomeAction
import com.prilaria.disco.ui.MainActivity
import com.readystatesoftware.chuck.ChuckInterceptor
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import me.jessyan.autosize.AutoSizeConfig
import me.yokeyword.fragmentation.Fragmentation

class App : Application() {


    override fun onCreate() {
        super.onCreate()
        // Until this runs, reading app throws UninitializedPropertyAccessException because
        // INSTANCE is lateinit.
        INSTANCE = this
        // Replaces the base context stored in attachBaseContext with the application context for
        // the rest of the process.
        context = applicationContext
        initHttp()
        initUI()
        IMInitializeManager.ins.init(applicationContext, MainActivity::class.java)
        initRouter()
        initJpush()
        initUMeng()
    }

    private fun initRouter() {
        // Each action is registered under a SimpleRouter constant key, so routing by that key
        // reaches the matching action instance.
        SimpleRouter.registerAction(SimpleRouter.ACTION_FOLLOW_FRIEND, FollowFriendAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_DISCO_MERCHANT, MerchantAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_DISCO_USER_HOME, UserHomeAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_DISCO_CHAT, ChatAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_BROWSER, BrowserAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_DISCO_TABLE_DETAILS, TableDetailsAction())
    }


    private fun initHttp() {
        val context: Context = this
        // The API host comes from the disco.api.host system property, or the fixed default URL
        // when that property is unset. Both interceptors are added before configure is called.
        Spirit.init(context)
                .withApiHost(System.getProperty("disco.api.host", "http://api.host.example/"))
                .withInterceptor(HeaderInterceptor())
                .withInterceptor(ChuckInterceptor(context))
                .configure()
    }


    private fun initUI() {
        AutoSizeConfig.getInstance().setCustomFragment(true)
        Fragmentation.builder()
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(false)
                .install()

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        context = base
        // Android calls attachBaseContext before onCreate, so MultiDex is installed before
        // onCreate's initialisers load their classes.
        MultiDex.install(this)
    }

    private fun initJpush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }

    private fun  initUMeng(){
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(applicationContext,UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var INSTANCE: App
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        /**
         * Read-only accessor, so callers outside the companion cannot reassign the stored
         * instance.
         */
        val app: App get() = INSTANCE
    }


}
