/*
 * Exercises the wallet screens: the balance, the bill list, binding and unbinding Alipay accounts,
 * and withdrawal. purse() logs a seeded mobile in from the Me tab and opens MyPurseFragment; some
 * tests first set up backend state through api() calls. Accounts without real-name verification
 * are sent to RealNameApproveFragment from both the withdraw entry and the add button. SMS codes
 * are read back from Backend.server rather than typed.
 */
package com.prilaria.disco

import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.RealNameApproveFragment
import com.prilaria.disco.ui.user.mypurse.AddAlipayFragment
import com.prilaria.disco.ui.user.mypurse.BillFragment
import com.prilaria.disco.ui.user.mypurse.BoundAlipayFragment
import com.prilaria.disco.ui.user.mypurse.MyPurseFragment
import com.prilaria.disco.ui.user.mypurse.WithdrawFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PurseTest : AppTest() {
    private fun purse(mobile: String): MainActivity {
        val activity = loginFromMe(mobile, "我的钱包")
        click(activity, "我的钱包")
        assertTrue(top(activity) is MyPurseFragment)
        return activity
    }

    @Test
    fun purseShowsTheBalanceAndSendsAnUnverifiedUserToRealName() {
        val activity = purse("13800000001")
        // The seeded balance 200.0 must be shown, and there must be no 冻结金额 row for this account.
        assertTrue(shown(activity).toString(), shown(activity).contains("200.0"))
        assertTrue(!shown(activity).contains("冻结金额"))
        click(activity, "提现")
        assertEquals(listOf("去实名认证"), texts(dialog()))
        click(dialog(), "去实名认证")
        assertTrue(top(activity) is RealNameApproveFragment)
    }

    @Test
    fun billsListTheCommissionsThatOthersPaid() {
        // Two payments by another user create the commissions. Each payInfo string is searched for
        // out_trade_no (a&out_trade_no=N42&b gives N42), and that order is then marked paid on the
        // server.
        repeat(2) {
            val pay = api("13800000003", "sweep/payment", "key" to "KEY-SPACE", "amount" to "88", "coupon" to "VIP10002", "payment" to "ALIPAY")
            val no = Regex("out_trade_no=([^&]+)").find(pay["data"].asJsonObject["payInfo"].asString)!!.groupValues[1]
            assertTrue(Backend.server.payOrder(no))
        }
        val activity = purse("13800000002")
        click(activity, "账单", 8)
        assertTrue(top(activity) is BillFragment)
        val shown = shown(activity)
        // Each paid amount of 88 must appear as one +8.8 row, a tenth of it, so two payments give
        // exactly two such rows.
        assertEquals(shown.toString(), 2, shown.count { it == "+8.8" })
        // The expected date formats the first bill's createDate as MM-dd HH:mm in the default time
        // zone, the same form the list shows.
        val paid = java.text.SimpleDateFormat("MM-dd HH:mm").format(java.util.Date(user("13800000002").bills.first().createDate))
        assertTrue(shown.toString(), shown.containsAll(listOf("导购佣金", "SPACE酒吧", paid)))
    }

    @Test
    fun alipayAccountsNeedRealNameAreAddedWithTheSmsCodeAndUnbound() {
        // One account is bound through the API first, so the list is not empty when the UI flow
        // starts.
        api("13800000003", "member/bank/sendCode")
        api("13800000003", "member/bank/bind", "type" to "ALIPAY", "cardNo" to "ajie@old.example", "cardholder" to "李杰",
            "smsCode" to Backend.server.smsCode("13800000003")!!)
        val activity = purse("13800000003")
        click(activity, "支付宝账户", 8)
        val list = top(activity)
        assertTrue(list is BoundAlipayFragment)
        assertTrue(shown(activity).contains("ajie@old.example"))
        click(list, R.id.add_btn)
        assertEquals(listOf("去实名认证"), texts(dialog()))
        click(dialog(), "去实名认证")
        val form = top(activity)
        assertTrue(form is RealNameApproveFragment)
        text(form, R.id.real_name, "李杰")
        text(form, R.id.IDCard_num, "510107198808084566")
        click(form, R.id.get_verify_code, 6)
        text(form, R.id.verify_code, Backend.server.smsCode("13800000003")!!)
        click(form, R.id.submit, 8)
        // The identity check requires verification to return to the very same list fragment, not a
        // new one.
        assertTrue(top(activity) === list)

        click(list, R.id.add_btn)
        val add = top(activity)
        assertTrue(add is AddAlipayFragment)
        assertTrue(shown(activity).contains("李杰"))
        click(add, R.id.confirm_add)
        assertEquals("支付宝账户不能为空", toast())
        text(add, R.id.alipay_account, "ajie@example.com")
        click(add, R.id.get_verify_code, 6)
        text(add, R.id.verify_code, Backend.server.smsCode("13800000003")!!)
        click(add, R.id.confirm_add, 8)
        assertEquals("绑定成功", toast())
        assertTrue(top(activity) === list)
        // The new account is appended after the one bound earlier.
        assertEquals(listOf("ajie@old.example", "ajie@example.com"), user("13800000003").banks.map { it.cardNo })
        assertTrue(shown(activity).containsAll(listOf("ajie@old.example", "ajie@example.com")))

        // Long-pressing row 0, the older account, and then confirming unbinds it.
        list.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.mRecyclerView)!!.getChildAt(0).performLongClick()
        idle(2)
        click(activity, "确定", 8)
        assertEquals("解绑成功", toast())
        assertEquals(listOf("ajie@example.com"), user("13800000003").banks.map { it.cardNo })
        assertTrue(!shown(activity).contains("ajie@old.example"))
    }

    @Test
    fun withdrawRefusesLessThanADimeAndTakesTheAmountFromTheBalance() {
        val activity = purse("13800000002")
        val before = user("13800000002").balance
        click(activity, "提现", 8)
        val withdraw = top(activity)
        assertTrue(withdraw is WithdrawFragment)
        assertTrue(shown(activity).contains("xiaolu@example.com"))
        // 0.05 is below the 0.1 minimum. A lone "." is not a number and is treated as no amount at
        // all.
        text(withdraw, R.id.withdraw_amount, "0.05")
        click(withdraw, R.id.withdraw)
        assertEquals("单笔最低转账金额0.1元", toast())
        text(withdraw, R.id.withdraw_amount, ".")
        click(withdraw, R.id.withdraw)
        assertEquals("请输入提现金额", toast())
        text(withdraw, R.id.withdraw_amount, "10")
        click(withdraw, R.id.withdraw, 8)
        assertEquals("提现申请已提交", toast())
        // The balance must drop by exactly 10; 0.001 is the tolerance for double arithmetic.
        assertEquals(before - 10, user("13800000002").balance, 0.001)
        assertTrue(top(activity) is MyPurseFragment)
        // The screen shows the Double text of the new balance, so a balance of 25.5 before would
        // show 15.5.
        assertTrue(shown(activity).contains((before - 10).toString()))
        // The newest bill comes first, so bills.first() is this withdrawal.
        assertEquals("提现", user("13800000002").bills.first().source)
    }
}
