package com.prilaria.disco

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilaria.disco.backend.BackendServer
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = BackendServer.start()
            System.setProperty("disco.api.host", server.url)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun idle(rounds: Int = 10) = repeat(rounds) {
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(100)
    }

    private fun launch(): org.robolectric.android.controller.ActivityController<MainActivity> {
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider::class.java, "com.prilaria.disco.chuck.provider")
        com.prilaria.disco.data.UserViewModel.clear()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(40)
        return controller
    }

    @Test
    fun logsInWithPhoneAndPasswordRefusesAWrongOneAndLogsOutFromSettings() {
        val activity = launch().get()
        activity.start(com.prilaria.disco.ui.user.login.LoginFragment.newInstance())
        idle(2)
        val login = activity.supportFragmentManager.fragments.last() as com.prilaria.disco.ui.user.login.LoginFragment
        fun tryLogin(password: String) {
            login.view!!.findViewById<android.widget.EditText>(R.id.phone_number_edt)!!.setText("13800000001")
            login.view!!.findViewById<android.widget.EditText>(R.id.password_edt)!!.setText(password)
            login.view!!.findViewById<View>(R.id.login_btn)!!.performClick()
            idle(10)
        }
        tryLogin("wrong")
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(login.isAdded)
        tryLogin("123456")
        assertTrue(com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(!login.isAdded)
        assertTrue(com.netease.nimlib.sdk.NimServer.currentAccount() == "disco10001")

        activity.start(com.prilaria.disco.ui.user.SettingsFragment.newInstance())
        idle(4)
        val settings = activity.supportFragmentManager.fragments.last()
        settings.view!!.findViewById<View>(R.id.logout)!!.performClick()
        idle(1)
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT)
        found.last().performClick()
        idle(4)
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(!settings.isAdded)
    }

    private fun text(f: android.support.v4.app.Fragment, id: Int, value: String) =
        f.view!!.findViewById<android.widget.TextView>(id)!!.setText(value)

    @Test
    fun registersWithTheSmsCodeAndIsLoggedOutOnA401() {
        val activity = launch().get()
        activity.start(com.prilaria.disco.ui.user.login.RegisterFragment.newInstance())
        idle(2)
        val register = activity.supportFragmentManager.fragments.last()
        text(register, R.id.phone_et, "13900000009")
        register.view!!.findViewById<View>(R.id.get_verify_code_btn)!!.performClick()
        idle(6)
        text(register, R.id.verify_code_et, server.smsCode("13900000009")!!)
        text(register, R.id.password_et, "secret9")
        register.view!!.findViewById<android.widget.CheckBox>(R.id.checkbox)!!.isChecked = true
        register.view!!.findViewById<View>(R.id.sure_btn)!!.performClick()
        idle(6)
        assertTrue(!register.isAdded)
        val body = com.prilaria.disco.data.DataManager.ins.login("password", "13900000009", null, "secret9", null, null, null).blockingFirst()
        assertTrue(body.has("access_token"))

        com.prilaria.disco.data.UserViewModel.saveUserInfo(com.prilaria.core.utils.JsonParser.deserializeByJson(
            body.toString().replace(body.get("access_token").asString, "expired"), com.prilaria.disco.data.model.User::class.java))
        com.prilaria.disco.data.DataManager.ins.getMeCenter().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : com.prilaria.core.rx.SimpleResourceObserver<com.prilaria.core.models.ApiResponse<com.prilaria.disco.data.model.MineCenter>>(activity) {
                override fun onSuccess(t: com.prilaria.core.models.ApiResponse<com.prilaria.disco.data.model.MineCenter>) {}
            })
        idle(6)
        assertTrue(texts(activity.window.decorView).contains("登录已过期，请重新登录"))
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT)
        found.last().performClick()
        idle(2)
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(activity.supportFragmentManager.fragments.last() is com.prilaria.disco.ui.user.login.LoginFragment)
    }

    @Test
    fun bindsAPhoneAfterAWechatAnswer() {
        val controller = launch()
        val wx = Robolectric.buildActivity(com.prilaria.disco.wxapi.WXEntryActivity::class.java).setup().get()
        wx.onResp(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().apply { code = "wx-code-1"; errCode = 0 })
        idle(6)
        val next = org.robolectric.Shadows.shadowOf(wx).nextStartedActivity
        controller.newIntent(next)
        idle(2)
        val bind = controller.get().supportFragmentManager.fragments.last()
        assertTrue(bind is com.prilaria.disco.ui.user.login.BindPhoneNumberFragment)
        text(bind, R.id.phone_number_edt, "13800000001")
        bind.view!!.findViewById<View>(R.id.send_verify_code_tv)!!.performClick()
        idle(6)
        text(bind, R.id.verify_code_edt, server.smsCode("13800000001")!!)
        bind.view!!.findViewById<View>(R.id.confirm_btn)!!.performClick()
        idle(30)
        assertTrue(com.prilaria.disco.data.UserViewModel.user?.id == 10001L)
        assertTrue(!bind.isAdded)
    }

    @Test
    fun startsToTheHomeTabWithTheBackendsMerchants() {
        val activity = launch().get()
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })
        val shown = texts(activity.window.decorView)
        println("Visible: $shown")
        assertTrue(shown.containsAll(listOf("首页", "发现", "消息", "我的", "SPACE酒吧", "星聚会KTV")))
    }
}
