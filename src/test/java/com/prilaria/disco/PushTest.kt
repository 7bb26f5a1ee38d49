/*
 * Feeds JPush broadcasts to the app and checks their effects. A received notification sets a dot
 * badge on the home screen, and each opened notification type routes to its own fragment. push()
 * sends the event with an EXTRA JSON holding type and uid, then idles the looper.
 */
package com.prilaria.disco

import android.content.Intent
import com.prilaria.disco.ui.common.TaHomepageFragment
import com.prilaria.disco.ui.main.BarHomepageFragment
import com.prilaria.disco.ui.user.FollowedMeFragment
import com.prilaria.disco.ui.user.guide.GuidePerformanceFragment
import com.prilaria.disco.ui.user.initialtable.MyTableFragment
import com.prilaria.disco.ui.user.myorder.OrderDetailsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /** A notification event as JPush hands it to the app's receiver. */
    private fun push(event: String, extras: String) {
        // The package and the category limit delivery to this app's own receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
            .setPackage("com.prilaria.disco").addCategory("com.prilaria.disco")
            .putExtra("cn.jpush.android.EVENT", "cn.jpush.android.intent.$event")
            .putExtra("cn.jpush.android.ALERT", "夜行通知").putExtra("cn.jpush.android.EXTRA", extras))
        idle(2)
    }

    @Test
    fun anArrivalBadgesTheMeTabAndOpeningsLandOnTheirScreens() {
        val controller = launch()
        val activity = controller.get()
        click(activity, "我的")
        click(activity, "登录/注册")
        login(activity, "13800000001")
        click(activity, "首页")
        // ● is the badge; it must be absent before the first push and present after a RECEIVED
        // event.
        assertTrue(!shown(activity).contains("●"))
        push("NOTIFICATION_RECEIVED", """{"type":"0","uid":10002}""")
        assertTrue(shown(activity).contains("●"))

        // Each case pairs the type and uid sent with the expected fragment and a text that must be
        // shown; null checks only the fragment. For example, type 9 with uid 602 must open
        // OrderDetailsFragment showing 星聚会KTV.
        listOf(Triple("0", 0, FollowedMeFragment::class.java) to "小鹿", Triple("2", 1, BarHomepageFragment::class.java) to "SPACE酒吧",
            Triple("3", 0, MyTableFragment::class.java) to null, Triple("9", 602, OrderDetailsFragment::class.java) to "星聚会KTV",
            Triple("21", 0, GuidePerformanceFragment::class.java) to null, Triple("22", 10002, TaHomepageFragment::class.java) to "一起去蹦迪"
        ).forEach { (open, text) ->
            push("NOTIFICATION_OPENED", """{"type":"${open.first}","uid":${open.second}}""")
            // Opening a notification starts an activity, and that intent is passed back into the
            // running activity through newIntent.
            controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
            idle(8)
            assertTrue("type ${open.first}: ${top(activity)}", open.third.isInstance(top(activity)))
            assertTrue("type ${open.first}: ${shown(activity)}", text == null || shown(activity).contains(text))
            // Backing out before the next case stops top() from still showing the previous screen.
            activity.onBackPressed()
            idle(2)
        }
    }
}
