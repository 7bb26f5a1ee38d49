/*
 * Builds table-share state through the API before the UI starts. 小鹿 then applies to 夜行者's KTV
 * share and works through her 我的拼桌 lists, and the test checks application statuses in the backend
 * store.
 */
package com.prilaria.disco

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** D5 我的 → 我的拼桌: the launcher agrees to one applicant and refuses another, and cancels her own application. */
class MyTablesTest : AppTest() {
    @Test
    fun agreesRefusesApplicantsAndCancelsOwnApplication() {
        // 夜行者 shares his KTV order and applies to 小鹿's SPACE share; a new user registers and applies too
        api("13800000001", "orders/assemble/launch", "ordersId" to 602, "assembleSeatsCount" to 2, "percapita" to 120)
        api("13800000001", "orders/assemble/apply", "ordersId" to 601)
        api(null, "sms/code", "mobile" to "13900000016", "smsType" to "REG")
        // Registration needs the SMS code that the backend just issued to that number.
        api(null, "member/register", "mobile" to "13900000016", "loginPassword" to "secret6", "digit" to Backend.server.smsCode("13900000016")!!)
        // The new account uses its own password.
        api("13900000016", "orders/assemble/apply", "ordersId" to 601, password = "secret6")

        val a = loginFromMe("13800000002", "我的拼桌")
        tab(a, 2)
        click(a, "星聚会KTV")
        click(a, "申请拼桌")
        click(a, "我的")
        click(a, "我的拼桌")
        assertTrue(shown(a).containsAll(listOf("我发起的", "SPACE酒吧", "正在拼桌", "夜行者", "D0000016", "阿杰", "已同意")))
        clickInRow(a, "夜行者", R.id.agree_btn)
        clickInRow(a, "D0000016", R.id.refuse_btn)
        assertTrue(shown(a).contains("已拒绝"))
        val apps = Backend.server.store.shares.first { it.ordersId == 601 }.apps
        // In order: 阿杰's earlier agreed application, then 夜行者 agreed (2), then the new user
        // refused (3).
        assertEquals(listOf(2, 2, 3), apps.map { it.status })

        click(a, "我申请的")
        assertTrue(shown(a).containsAll(listOf("星聚会KTV", "等待接受")))
        clickInRow(a, "星聚会KTV", R.id.cancel_table)
        assertTrue(shown(a).contains("您确定取消本次拼桌吗？"))
        click(a, "取消")
        // Answering 取消 keeps her application at 1, waiting.
        val mine = Backend.server.store.shares.first { it.ordersId == 602 }.apps.single()
        assertEquals(1, mine.status)
        clickInRow(a, "星聚会KTV", R.id.cancel_table)
        click(a, "确定")
        assertEquals("已取消", ShadowToast.getTextOfLatestToast())
        // The same application object now holds 4, so the backend changes it in place.
        assertEquals(4, mine.status)
        assertTrue(shown(a).contains("拼座结束或取消"))
    }
}
