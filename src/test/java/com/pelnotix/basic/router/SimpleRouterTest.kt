/*
 * Checks that SimpleRouter hands a registered scheme's query parameters and extra data to its
 * action and returns the action's result. It also checks that an unregistered scheme fails with a
 * message.
 */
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
            // The map is copied so the recorded entry stays as it was when the action ran.
            calls.add(HashMap(requestData))
            return "done"
        }
    }

    @Test
    fun schemesReachTheirActionsWithTheirParameters() {
        val context = RuntimeEnvironment.getApplication()
        val merchant = Recording()
        SimpleRouter.registerAction("disco://test_merchant", merchant)

        // Query parameters and data() entries end up in the same map.
        val hit = SimpleRouter.navigation(context, RRequest.create().action("disco://test_merchant?id=12&tag=a&tag=b").data("from", "push"))
        assertTrue(hit.isSuccess)
        assertEquals("done", hit.result)
        val params = merchant.calls.single()
        assertEquals("12", params["id"])
        assertEquals("push", params["from"])
        // A repeated query key arrives as an array holding each value in order.
        assertEquals(listOf("a", "b"), (params["tag"] as Array<*>).toList())

        val miss = SimpleRouter.navigation(context, RRequest.create().action("disco://nowhere"))
        assertFalse(miss.isSuccess)
        assertEquals("未匹配到对应的响应事件", miss.msg)
    }
}
