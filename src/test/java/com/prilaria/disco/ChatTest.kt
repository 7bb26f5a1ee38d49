/*
 * Drives two chat flows through MainActivity: one opened from a dynamics author's homepage, and
 * one reopened from a message notification after the first activity is destroyed. receive injects
 * incoming messages with the sender's userId in remoteExtension, and sentBy10001 reads back from
 * NimServer.history what disco10001 sent.
 */
package com.prilaria.disco

import android.app.NotificationManager
import android.view.MotionEvent
import android.view.View
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.prilaria.disco.im.business.message.MessageFragment
import com.prilaria.disco.im.business.session.MessageWatchLocationFragment
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.common.TaHomepageFragment
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Another user's app sends a text to 夜行者 (disco10001), stamped with its user id as MessageFragment does. */
internal fun receive(from: String, userId: Long, text: String) {
    // The first test later expects this userId, 10003, in the arguments of the homepage opened
    // from the message's avatar.
    NimServer.sendAs(from, MessageBuilder.createTextMessage("disco10001", SessionTypeEnum.P2P, text).apply { remoteExtension = mapOf("userId" to userId) })
    idle(4)
}

class ChatTest : AppTest() {
    /**
     * Filtering on fromAccount means injected replies never count; callers use single() after the
     * first send and last() after later ones.
     */
    private fun sentBy10001(account: String) = NimServer.history(account, "disco10001").filter { it.fromAccount == "disco10001" }

    @Test
    fun chatsFromAjiesHomepageBothWaysSendsALocationAndTheReceivedAvatarOpensTheSender() {
        val activity = launch().get()
        click(activity, "发现")
        click(activity, "动态")
        row(activity, "新歌练好了").findViewById<View>(R.id.user_iv)!!.performClick()
        idle(6)
        // 聊天 is clicked once while logged out and again after login; only then is the top fragment
        // cast to MessageFragment.
        click(activity, "聊天")
        login(activity)
        click(activity, "聊天")
        val chat = top(activity) as MessageFragment
        text(chat, R.id.etContent, "今晚唱歌吗")
        click(chat, R.id.btnSend)
        receive("disco10003", 10003, "好啊，九点")
        assertTrue(shown(activity).containsAll(listOf("今晚唱歌吗", "好啊，九点")))
        // single() also fails if one send produced several messages; userId must arrive as the
        // Long 10001.
        val sent = sentBy10001("disco10003").single()
        assertEquals("今晚唱歌吗", sent.content)
        assertEquals(10001L, sent.remoteExtension["userId"])

        // Picks 北侧500米, then drags the map 200 pixels down (y 100 to 300) so that 当前位置 is the
        // checked row before sending.
        click(chat, R.id.action_location, 8)
        click(activity, "北侧500米")
        val map = view(activity, R.id.mMapView)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        idle(4)
        assertTrue("the dragged-to spot is checked", row(activity, "当前位置").findViewById<View>(R.id.checkbox)!!.isShown)
        // This btnSend belongs to the location picker now on top, not to chat.
        click(top(activity), R.id.btnSend, 8)
        val location = sentBy10001("disco10003").last()
        assertEquals(MsgTypeEnum.location, location.msgType)
        click(activity, "[位置]", 0)
        assertTrue(top(activity) is MessageWatchLocationFragment)
        activity.onBackPressed() // before its address arrives
        idle(2)

        row(activity, "好啊，九点").findViewById<View>(R.id.message_item_avatar)!!.performClick()
        idle(6)
        assertTrue(top(activity) is TaHomepageFragment)
        assertEquals(10003L, top(activity).arguments!!.getLong("userId"))
        assertTrue(shown(activity).contains("唱K找我"))
    }

    @Test
    fun theNotificationOfAMessageOpensTheChatOnAColdStart() {
        val controller = launch()
        loginFromDiscover(controller.get())
        receive("disco10002", 10002, "到门口了")
        // single() demands exactly one notification whose content intent carries the NIM
        // notify-content extra; that saved intent is what a tap would deliver.
        val intent = shadowOf(controller.get().getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it.contentIntent).savedIntent }.single { it.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") }
        controller.pause().stop().destroy()

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(40)
        // The chat must be the last ISupportFragment while MainFragment stays beneath it, so that
        // back returns to the 首页 and 消息 tabs.
        val chat = activity.supportFragmentManager.fragments.last { it is ISupportFragment }
        assertTrue("chat expected, was $chat", chat is MessageFragment)
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })
        assertTrue(shown(activity).contains("到门口了"))
        text(chat, R.id.etContent, "马上来")
        click(chat, R.id.btnSend)
        assertEquals(10001L, sentBy10001("disco10002").last().remoteExtension["userId"])
        activity.onBackPressed()
        idle(2)
        assertTrue(!chat.isAdded && shown(activity).containsAll(listOf("首页", "消息")))
    }
}
