package com.pelnotix.basic.router

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SimpleRouterTest {
    private class Recording : RAction() {
        val calls = ArrayList<HashMap<String, Any>>()
        override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
            calls.add(HashMap(requestData))
            return "done"
        }
    }

    @Test
    fun schemesAndLinksReachTheirActionsWithTheirParameters() {
        val context = RuntimeEnvironment.getApplication()
        val merchant = Recording()
        val browser = Recording()
        SimpleRouter.registerAction(SimpleRouter.ACTION_DISCO_MERCHANT, merchant)
        SimpleRouter.registerAction(SimpleRouter.ACTION_BROWSER, browser)

        val hit = SimpleRouter.navigation(context, RRequest.create().action("disco://merchant?id=12&tag=a&tag=b").data("from", "push"))
        assertTrue(hit.isSuccess)
        assertEquals("done", hit.result)
        val params = merchant.calls.single()
        assertEquals("12", params["id"])
        assertEquals("push", params["from"])
        assertEquals(listOf("a", "b"), (params["tag"] as Array<*>).toList())

        SimpleRouter.navigation(context, RRequest.create().action("https://m.example/page?x=1"))
        assertEquals("https://m.example/page?x=1", browser.calls.single()["url"])
        assertEquals("1", browser.calls.single()["x"])

        val miss = SimpleRouter.navigation(context, RRequest.create().action("disco://nowhere"))
        assertFalse(miss.isSuccess)
        assertEquals("未匹配到对应的响应事件", miss.msg)
    }
}
