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

    @Test
    fun startsToTheHomeTabWithTheBackendsMerchants() {
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider::class.java, "com.prilaria.disco.chuck.provider")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(40) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })
        val shown = texts(activity.window.decorView)
        println("Visible: $shown")
        assertTrue(shown.containsAll(listOf("首页", "发现", "消息", "我的", "SPACE酒吧", "星聚会KTV")))
    }
}
