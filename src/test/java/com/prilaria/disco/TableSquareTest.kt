/*
 * Exercises the square on tab index 2 with two shares: the seeded SPACE share and the KTV share
 * that @Before launches through the API as user 10001. The first two tests browse without logging
 * in. The third logs in as 13800000002, user 10002, and checks the applications held in the
 * backend's stored shares.
 */
package com.prilaria.disco

import android.support.v4.view.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The table-share square (拼桌 tab): D1 browse, D2 search, D3 apply to join. */
class TableSquareTest : AppTest() {
    /** 夜行者 (10001) shares his paid KTV order 602 for two, as he would from his own app; the seed holds 小鹿's SPACE share. */
    @Before
    fun otherUsersShare() {
        // Order 602 with 2 seats at 120 per person appears as ¥120.0 and 座位剩余：2 in the list below.
        api("13800000001", "orders/assemble/launch", "ordersId" to 602, "assembleSeatsCount" to 2, "percapita" to 120)
    }

    @Test
    fun listsSharesOnBothTabsAndOpensTheDetailsAndTheLaunchersHomepage() {
        val a = launch().get()
        tab(a, 2)
        assertTrue(shown(a).containsAll(listOf("星聚会KTV", "¥120.0", "座位剩余：2", "SPACE酒吧", "¥300.0", "座位剩余：3")))
        views(view(a, R.id.magic_indicator)).first { (it as? ClipPagerTitleView)?.text == "KTV" }.performClick()
        idle(4)
        assertEquals(1, (view(a, R.id.viewpager) as ViewPager).currentItem)
        assertEquals(2, shown(a).count { it == "星聚会KTV" })
        click(a, "星聚会KTV")
        // Nobody has joined yet, so the details read 已拼0人 next to the 2 seats.
        assertTrue(shown(a).containsAll(listOf("拼桌详情", "星聚会KTV", "成都市青羊区人民中路二段6号", "已拼0人", "2人")))
        assertFalse(shown(a).contains("申请拼桌"))
        click(a, R.id.back_btn)
        // Tapping the avatar in the SPACE row opens that launcher's homepage, which shows the
        // launcher's nickname.
        clickInRow(a, "SPACE酒吧", R.id.avatar_iv)
        assertTrue(shown(a).contains("小鹿"))
    }

    @Test
    fun searchesSharesByMerchantName() {
        val a = launch().get()
        tab(a, 2)
        click(a, "搜索拼桌")
        assertTrue(texts(view(a, R.id.mSmartRefreshLayout)).containsAll(listOf("星聚会KTV", "SPACE酒吧")))
        // Searching KTV keeps the matching merchant and drops SPACE酒吧, so results are filtered by
        // merchant name.
        text(a, R.id.search_content, "KTV")
        click(a, R.id.search)
        val found = texts(view(a, R.id.mSmartRefreshLayout))
        assertTrue(found.contains("星聚会KTV"))
        assertFalse(found.contains("SPACE酒吧"))
    }

    @Test
    fun appliesOnceToAnotherUsersShareAndNotToOnesOwn() {
        val a = loginFromMe("13800000002")
        tab(a, 2)
        click(a, "SPACE酒吧")
        // User 10002 launched the SPACE share, so its details offer no apply button.
        assertFalse(shown(a).contains("申请拼桌"))
        click(a, R.id.back_btn)
        click(a, "星聚会KTV")
        click(a, "申请拼桌")
        assertEquals("申请成功，等待发起人同意", ShadowToast.getTextOfLatestToast())
        // A successful apply stores exactly one application, from user 10002, with status 1.
        assertTrue(Backend.server.store.shares.first { it.ordersId == 602 }.apps.single().let { it.userId == 10002L && it.status == 1 })
        click(a, "星聚会KTV")
        click(a, "申请拼桌")
        // A second apply is refused with its own toast and adds no application.
        assertEquals("您已申请过该拼桌", ShadowToast.getTextOfLatestToast())
        assertEquals(1, Backend.server.store.shares.first { it.ordersId == 602 }.apps.size)
    }
}
