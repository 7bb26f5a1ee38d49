/*
 * Checks recent conversations after login. Two IM messages from different senders raise the 消息
 * badge to 2, and each row shows its own unread count. Opening one conversation lowers the badge
 * to 1 and clears that row's count. A long-press delete removes the conversation from the list and
 * from NimServer's recent contacts.
 */
package com.prilaria.disco

import android.view.View
import com.netease.nimlib.sdk.NimServer
import com.prilaria.disco.im.business.message.MessageFragment
import com.prilaria.disco.ui.MainActivity
import me.majiajie.pagerbottomtabstrip.item.NormalItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RecentMessageTest : AppTest() {
    /** What the 消息 tab shows besides its title: the unread badge. */
    private fun messageTab(activity: MainActivity): List<String> {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, "消息", View.FIND_VIEWS_WITH_TEXT)
        // The title and badge sit in one NormalItemView two levels above the title view.
        // Subtracting the title leaves the badge text, or an empty list when there is no badge.
        return texts(found.first { it.parent?.parent is NormalItemView }.parent.parent as View) - "消息"
    }

    @Test
    fun aMessageAfterLoginShowsTheBadgeListsUnreadConversationsAndOpeningOrDeletingClearsThem() {
        val activity = launch().get()
        loginFromDiscover(activity)
        receive("disco10002", 10002, "在吗")
        receive("disco10003", 10003, "唱歌去")
        assertEquals(listOf("2"), messageTab(activity))

        click(activity, "消息")
        assertTrue(shown(activity).containsAll(listOf("disco10002", "在吗", "disco10003", "唱歌去")))
        // Each unread row carries its own count of 1 next to the sender.
        assertTrue(texts(row(activity, "唱歌去")).containsAll(listOf("disco10003", "1")))
        click(activity, "在吗")
        assertTrue(top(activity) is MessageFragment)
        activity.onBackPressed()
        idle(4)
        assertEquals(listOf("1"), messageTab(activity))
        assertTrue(!texts(row(activity, "在吗")).contains("1"))

        row(activity, "唱歌去").performLongClick()
        idle(2)
        click(activity, "确定")
        assertTrue(!shown(activity).contains("唱歌去"))
        assertTrue(NimServer.recentContacts().none { it.contactId == "disco10003" })
    }
}
