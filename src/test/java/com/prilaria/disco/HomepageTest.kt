/*
 * Opens other users' homepages from the 发现 → 动态 feed and from the 我的关注 lists, and checks the
 * profile texts, the photo preview and the dynamics tab. The tests also follow and unfollow
 * through the homepage button, then check both users' lists in the backend store.
 */
package com.prilaria.disco

import android.support.v7.widget.RecyclerView
import android.view.View
import com.maning.imagebrowserlibrary.MNImageBrowserActivity
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.common.TaHomepageFragment
import com.prilaria.disco.ui.common.TaPhotosFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomepageTest : AppTest() {
    /** 发现 → 动态 → the avatar on the dynamic with [content]. */
    private fun openAuthorOf(activity: MainActivity, content: String) {
        click(activity, "发现")
        click(activity, "动态")
        row(activity, content).findViewById<View>(R.id.user_iv)!!.performClick()
        idle(6)
    }

    /**
     * Throws unless exactly one stored user has this id.
     */
    private fun user(id: Long) = Backend.server.store.users.single { it.id == id }

    @Test
    fun showsXiaolusAndAjiesHomepagesFromTheirDynamics() {
        val activity = launch().get()
        openAuthorOf(activity, "今晚SPACE见")
        // The homepage receives the author's id as its userId argument.
        assertEquals(10002L, top(activity).arguments!!.getLong("userId"))
        assertTrue(shown(activity).containsAll(listOf("小鹿", "一起去蹦迪", "电音", "相册", "动态")))
        // Tapping the second album cell starts the image browser. Robolectric only records the
        // started intent, so the test builds the activity from that intent.
        top(activity).childFragmentManager.fragments.first { it is TaPhotosFragment }.view!!
            .findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(1).performClick()
        val preview = Robolectric.buildActivity(MNImageBrowserActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // 2/2 shows that the browser opened the second of two photos.
        assertTrue(texts(preview.window.decorView).contains("2/2"))
        click(activity, "动态")
        assertTrue(shown(activity).contains("今晚SPACE见"))
        activity.onBackPressed()
        idle(2)
        // 阿杰's background images are emptied first, and his page is then expected to hide the
        // full-screen button.
        api("13800000003", "member/info/modify", "backgroundImage" to "[]")
        row(activity, "新歌练好了").findViewById<View>(R.id.user_iv)!!.performClick()
        idle(6)
        assertTrue(shown(activity).containsAll(listOf("阿杰", "唱K找我", "篮球")))
        assertFalse(top(activity).view!!.findViewById<View>(R.id.full_screen_btn)!!.isShown)
        click(activity, "动态")
        assertTrue(shown(activity).contains("新歌练好了"))
    }

    @Test
    fun followsAndUnfollowsAjieAfterLoggingIn() {
        val activity = launch().get()
        openAuthorOf(activity, "新歌练好了")
        // Following while logged out asks for a login, and the login returns to the same homepage.
        click(activity, "关注")
        login(activity)
        assertTrue(top(activity) is TaHomepageFragment)
        click(activity, "关注", 6)
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        // One follow updates both sides: the follower's friends and the followee's fans.
        assertTrue(10003L in user(10001).friends && 10001L in user(10003).fans)
        // The button now reads 已关注, and tapping it again unfollows.
        click(activity, "已关注", 6)
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast())
        assertTrue(10003L !in user(10001).friends && 10001L !in user(10003).fans)
        assertTrue(shown(activity).contains("关注"))
    }

    @Test
    fun listsWhomXiaoluFollowsAndWhoFollowsHerAndOpensTheirHomepages() {
        val activity = launch().get()
        loginFromDiscover(activity, "13800000002")
        click(activity, "我的")
        click(activity, "我的关注", 8)
        assertTrue(shown(activity).containsAll(listOf("我关注的", "夜行者", "周末见", "阿杰", "唱K找我")))
        click(activity, "阿杰", 6)
        assertEquals(10003L, top(activity).arguments!!.getLong("userId"))
        activity.onBackPressed()
        idle(2)
        activity.onBackPressed()
        idle(2)
        click(activity, "关注我的", 8)
        assertTrue(shown(activity).containsAll(listOf("夜行者", "阿杰")))
        click(activity, "夜行者", 6)
        // 夜行者 is user 10001, opened from 小鹿's list of fans.
        assertEquals(10001L, top(activity).arguments!!.getLong("userId"))
        assertTrue(shown(activity).contains("周末见"))
    }
}
