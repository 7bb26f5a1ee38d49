/*
 * Exercises the 发现 tab through the UI against Backend.server, checking the screen and often
 * Backend.server.store after each action. Drop-down choices go through pick, which reads the
 * latest popup, so each pick must come right after the click that opened it. Filter choices
 * accumulate across the filter test, and only gender is reset.
 */
package com.prilaria.disco

import android.support.v4.view.ViewPager
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.player.PlayerFragment3
import com.prilaria.disco.ui.user.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast

/** The 发现 tab: E1 its pages, E2 player filters, E3 player search, E4 the dynamics feed, E5 report, E6 shield. */
class DiscoverTest : AppTest() {
    /** Picks [option] in the drop-down a filter tab opened. */
    private fun pick(option: String) {
        // Searches the newest popup's content for views whose text matches option and clicks the
        // first one; first() throws if the popup has no such option.
        val found = ArrayList<View>()
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
        idle(6)
    }

    /** The players' nicknames in the filtered grid, in order. */
    private fun players(a: MainActivity) = texts(view(a, R.id.expandpop).parent as View).filter { it in setOf("小鹿", "阿杰", "夜行者") }

    @Test
    fun showsPlayerCardsThePlayerGridAndTheDynamics() {
        val a = launch().get()
        click(a, "发现")
        assertTrue(shown(a).containsAll(listOf("玩家", "动态", "小鹿", "阿杰")))
        val cards = ((a.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment).mTabFragments[1]!!)
            .childFragmentManager.fragments.first { it is PlayerFragment3 }.view!!
        // The nickname of 13800000002 is changed, the cards are refreshed, and the old nickname is
        // restored before asserting, so a failing assertion does not leave 鹿鹿 behind for other
        // tests.
        api("13800000002", "member/info/modify", "nickname" to "鹿鹿")
        cards.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!.autoRefresh()
        idle(6)
        val refreshed = texts(cards)
        api("13800000002", "member/info/modify", "nickname" to "小鹿")
        assertTrue(refreshed.toString(), refreshed.contains("鹿鹿"))
        // cutover_glide shows the player grid at pager item 2; after it is clicked again, 动态
        // selects item 1.
        click(a, R.id.cutover_glide)
        assertEquals(2, (view(a, R.id.viewpager) as ViewPager).currentItem)
        assertEquals(setOf("小鹿", "阿杰"), players(a).toSet())
        click(a, R.id.cutover_glide)
        click(a, "动态")
        assertEquals(1, (view(a, R.id.viewpager) as ViewPager).currentItem)
        assertTrue(shown(a).containsAll(listOf("第一次来成都", "新歌练好了")))
    }

    @Test
    fun eachPlayerFilterChangesTheGrid() {
        val a = launch().get()
        click(a, "发现")
        click(a, R.id.cutover_glide)
        // Unfiltered order is 阿杰 then 小鹿. 由远到近 reverses it, 男 keeps only 阿杰, 推荐 keeps only 小鹿, and
        // 1km on top of those leaves nothing.
        assertEquals(listOf("阿杰", "小鹿"), players(a))
        click(a, "离我最近")
        pick("由远到近")
        assertEquals(listOf("小鹿", "阿杰"), players(a))
        click(a, "性别不限")
        pick("男")
        assertEquals(listOf("阿杰"), players(a))
        // The gender tab now carries its choice 男 as its label, so it is clicked by that text to
        // reset it to 不限.
        click(a, "男")
        pick("不限")
        click(a, "全部")
        pick("推荐")
        assertEquals(listOf("小鹿"), players(a))
        click(a, "全城")
        pick("1km")
        assertEquals(emptyList<String>(), players(a))
    }

    @Test
    fun searchesPlayersByNicknameAndOpensTheirHomepage() {
        val a = launch().get()
        click(a, "发现")
        click(a, R.id.right_btn)
        assertTrue(shown(a).containsAll(listOf("小鹿", "阿杰")))
        text(a, R.id.search_content, "鹿")
        click(a, R.id.search)
        assertTrue(shown(a).contains("小鹿"))
        assertFalse(shown(a).contains("阿杰"))
        click(a, "小鹿")
        assertTrue(shown(a).contains("一起去蹦迪"))
    }

    @Test
    fun publishingADynamicRefreshesTheFeed() {
        val a = loginFromMe("13800000001")
        click(a, "发现")
        click(a, "动态")
        click(a, R.id.right_btn)
        // The first 发布 has neither text nor image and is refused with 图片不能为空; the second, with
        // text only, succeeds.
        click(a, "发布")
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast())
        text(a, R.id.content, "周五玉林路见")
        click(a, "发布", 10)
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(a).containsAll(listOf("周五玉林路见", "第一次来成都")))
        assertTrue(Backend.server.store.dynamics.any { it.userId == 10001L && it.content == "周五玉林路见" })
    }

    @Test
    fun reportsADynamicWithAReason() {
        val a = launch().get()
        click(a, "发现")
        click(a, "动态")
        clickInRow(a, "新歌练好了", R.id.report_iv)
        click(a, "举报")
        // The first 提交 comes before login; after logging in, submitting without a reason gives
        // 请选择举报类型.
        click(a, "提交")
        login(a)
        click(a, "提交")
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast())
        click(a, "营销广告")
        click(a, "提交")
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        // The store keeps each report as one colon-joined string that starts with the reporter's
        // id 10001 and ends with the reason.
        assertTrue(Backend.server.store.reports.contains("10001:502:营销广告"))
    }

    @Test
    fun shieldsAUserAfterLoggingInButNotOneself() {
        val a = launch().get()
        click(a, "发现")
        click(a, "动态")
        clickInRow(a, "新歌练好了", R.id.report_iv)
        // Shielding while logged out must push LoginFragment and lay it out with a non-zero
        // height.
        click(a, "屏蔽此人")
        assertTrue(top(a) is LoginFragment)
        assertTrue(top(a).view!!.height > 0)
        login(a)
        // 第一次来成都 is the logged-in user's own dynamic, so shielding its author is refused.
        clickInRow(a, "第一次来成都", R.id.report_iv)
        click(a, "屏蔽此人")
        assertEquals("不能屏蔽自己", ShadowToast.getTextOfLatestToast())
        clickInRow(a, "新歌练好了", R.id.report_iv)
        click(a, "屏蔽此人", 8)
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast())
        // Once 10003 is shielded, that user's dynamic leaves the feed while the user's own stays,
        // and the store lists 10003 in user 10001's shielded set.
        assertFalse(shown(a).contains("新歌练好了"))
        assertTrue(shown(a).contains("第一次来成都"))
        assertTrue(Backend.server.store.users.first { it.id == 10001L }.shielded.contains(10003L))
    }
}
