/*
 * Covers the invite poster and its records for 13800000002, and a guide application by 13800000001
 * that is refused, then reapplied and approved before commissions appear. Setup runs through api
 * calls that read the texted code back with Backend.server.smsCode, so each code request must come
 * before its read.
 */
package com.prilaria.disco

import android.view.View
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.main.HomeFragmentRefrom
import com.prilaria.disco.ui.user.guide.ApplyGuideFragment
import com.prilaria.disco.ui.user.guide.ApplyingFragment
import com.prilaria.disco.ui.user.guide.GuidePerformanceFragment
import com.prilaria.disco.ui.user.guide.WebFragment
import com.prilaria.disco.ui.user.invite.InviteFragment
import com.prilaria.disco.ui.user.invite.InviteFragmentReForm
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideInviteTest : AppTest() {
    @Test
    fun inviteShowsTheQrCodeTheRecordsAndSavesThePoster() {
        val mobile = "13900000021"
        // Registers 13900000021 with invite code D10002, so 13800000002's records gain it, masked
        // as 139****0021.
        api(null, "sms/code", "mobile" to mobile, "smsType" to "REG")
        api(null, "member/register", "mobile" to mobile, "loginPassword" to "secret21", "inviteCode" to "D10002",
            "digit" to Backend.server.smsCode(mobile)!!)
        val activity = loginFromMe("13800000002")
        click(activity, "邀请好友")
        val poster = top(activity)
        assertTrue(poster is InviteFragmentReForm)
        assertTrue(shown(activity).contains("小鹿"))

        // A plain file named DCIM blocks creation of DCIM/Camera, so the first save must fail with
        // the save button still shown; deleting the file lets the second save succeed.
        val dcim = java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").apply { writeText("") }
        click(poster, R.id.save, 8)
        assertEquals("图片保存失败", toast())
        assertTrue(poster.view!!.findViewById<View>(R.id.save)!!.isShown)
        dcim.delete()
        click(poster, R.id.save, 8)
        assertEquals("图片保存成功", toast())
        // Exactly one non-empty file whose name starts with share_merchant_ must be there.
        val saved = java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!
        assertTrue(saved.single().name.startsWith("share_merchant_") && saved.single().length() > 0)

        click(poster, R.id.invitation_record, 8)
        val records = top(activity)
        assertTrue(records is InviteFragment)
        assertTrue(shown(activity).toString(), shown(activity).containsAll(listOf("139****0021", "138****0003")))
        click(records, R.id.invite_btn)
        assertTrue(shown(activity).contains("D10002"))
        // The close button is looked up from the window's decor view, not from the records view,
        // and closing must hide D10002 again.
        activity.window.decorView.findViewById<View>(R.id.close_btn)!!.performClick()
        idle(2)
        assertTrue(!shown(activity).contains("D10002"))
    }

    @Test
    fun guideApplicationIsRefusedThenReappliedAndShowsThePerformance() {
        // Real-name verification as 张夜行 comes first; the application as 张三 is then refused for the
        // name mismatch, and the one as 张夜行 is approved.
        api("13800000001", "member/bank/sendCode")
        api("13800000001", "member/improve/realname", "realname" to "张夜行", "idNumber" to "51010719900101123X",
            "smsCode" to Backend.server.smsCode("13800000001")!!)
        val activity = loginFromMe("13800000001")
        click(activity, "首页")
        val home = (activity.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment).mTabFragments[0] as HomeFragmentRefrom
        // Reloads the home tab so advertising_space follows the latest application status; it is
        // called before each check of that view.
        fun refresh() {
            home.view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!.autoRefresh()
            idle(10)
        }
        refresh()
        click(home, R.id.advertising_space)
        assertTrue(top(activity) is WebFragment)
        click(activity, "立即申请")
        val apply = top(activity)
        assertTrue(apply is ApplyGuideFragment)
        click(apply, R.id.submit)
        assertEquals("姓名不能为空", toast())
        text(apply, R.id.name, "张三")
        click(apply, R.id.submit, 8)
        assertEquals("申请已提交", toast())
        assertTrue(top(activity) is MainFragment)
        // The store holds vipApplyStatus 3 right after submitting, and the next refresh shows 未通过
        // with the refusal reason.
        assertEquals(3, user("13800000001").vipApplyStatus)

        refresh()
        click(home, R.id.advertising_space)
        val applying = top(activity)
        assertTrue(applying is ApplyingFragment)
        assertTrue(shown(activity).containsAll(listOf("未通过", "姓名与实名认证信息不一致")))
        click(applying, R.id.reapply)
        text(top(activity), R.id.name, "张夜行")
        click(top(activity), R.id.submit, 8)
        assertTrue(top(activity) is MainFragment)
        assertEquals(1, user("13800000001").vip)
        refresh()
        assertTrue(home.view!!.findViewById<View>(R.id.advertising_space)!!.visibility == View.GONE)

        // Each round pays 50 as 13800000003 with coupon VIP10001, pulls out_trade_no from payInfo
        // (for "a=1&out_trade_no=X9&b=2" the group is X9) and marks that order paid. Two rounds
        // must give two +5.0 lines.
        repeat(2) {
            val pay = api("13800000003", "sweep/payment", "key" to "KEY-XJH", "amount" to "50", "coupon" to "VIP10001", "payment" to "ALIPAY")
            Backend.server.payOrder(Regex("out_trade_no=([^&]+)").find(pay["data"].asJsonObject["payInfo"].asString)!!.groupValues[1])
        }
        click(activity, "我的")
        click(activity, "导购业绩", 8)
        assertTrue(top(activity) is GuidePerformanceFragment)
        assertEquals(2, shown(activity).count { it == "+5.0" })
    }
}
