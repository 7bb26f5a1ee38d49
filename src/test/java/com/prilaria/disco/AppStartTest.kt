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

    private fun launch(): MainActivity {
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider::class.java, "com.prilaria.disco.chuck.provider")
        com.prilaria.disco.data.UserViewModel.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(40)
        return activity
    }

    @Test
    fun logsInWithPhoneAndPasswordAndRefusesAWrongOne() {
        val activity = launch()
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
    }

    @Test
    fun startsToTheHomeTabWithTheBackendsMerchants() {
        val activity = launch()
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })
        val shown = texts(activity.window.decorView)
        println("Visible: $shown")
        assertTrue(shown.containsAll(listOf("首页", "发现", "消息", "我的", "SPACE酒吧", "星聚会KTV")))
    }
}
