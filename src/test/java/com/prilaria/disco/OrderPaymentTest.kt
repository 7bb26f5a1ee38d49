package com.prilaria.disco

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alipay.sdk.app.PayTask
import com.prilaria.disco.backend.Order
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.myorder.MyOrderFragment
import com.prilaria.disco.ui.user.myorder.OrderListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Booking a package, the order list, paying, the voucher, refunds and launching a table share (user 13800000001). */
class OrderPaymentTest : AppTest() {

    private fun orders() = synchronized(Backend.server.store) { Backend.server.store.orders.filter { it.userId == 10001L }.toList() }

    private fun installAlipay(activity: MainActivity) {
        val alipay = ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(alipay)
        shadowOf(activity.packageManager).addIntentFilterForActivity(alipay,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("alipays") })
    }

    /** Picks Alipay in the shown payment popup and pays; a paid answer reaches the backend as Alipay's server would. */
    private fun payWithAlipay(activity: MainActivity, paid: Boolean) {
        val before = orders().filter { it.paymentWay != 0 }.map { it.no }
        click(activity, "支付宝", 0)
        if (paid) PayTask.nextResult = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        click(activity, "确认支付", 0)
        if (paid) {
            var o: Order? = null
            repeat(50) { if (o == null) o = orders().firstOrNull { it.paymentWay != 0 && it.status == 1 && it.no !in before } ?: null.also { Thread.sleep(100) } }
            Backend.server.payOrder(o!!.no)
        }
        idle(12)
    }

    /** From the main shell: 首页 → SPACE酒吧 → 预定 (卡座A), fills the form for tomorrow and confirms. */
    private fun openBooking(activity: MainActivity) {
        click(activity, "首页")
        click(activity, "SPACE酒吧", 8)
        val goods = ArrayList<View>()
        activity.window.decorView.findViewsWithText(goods, "卡座A", View.FIND_VIEWS_WITH_TEXT)
        (goods.first { it.isShown }.parent as View).findViewById<View>(R.id.btn_predetermine)!!.performClick()
        idle(6)
    }

    private fun fillBooking(activity: MainActivity) {
        val form = top(activity)
        form.view!!.findViewById<RecyclerView>(R.id.day_recyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click(form, R.id.arrival_time, 2)
        click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        text(form, R.id.user_name, "夜行者")
        text(form, R.id.phone_tv, "13800000001")
        text(form, R.id.people_num_tv, "4")
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The list page of the shown 我的订单 for [status] (ALL, PENDING, USABLE, REFUND). */
    private fun page(activity: MainActivity, status: String) = (top(activity) as MyOrderFragment).childFragmentManager.fragments
        .first { it is OrderListFragment && it.arguments!!.getString("status") == status }

    @Test
    fun booksAPackageAndPaysTheDepositWithAlipay() {
        val activity = launch().get()
        openBooking(activity)
        assertTrue(shown(activity).containsAll(listOf("SPACE酒吧", "卡座A(4-6人)", "订金 ¥200")))
        click(top(activity), R.id.sure_btn)
        login(activity)
        click(top(activity), R.id.sure_btn)
        assertEquals("请选择到店时间", toast())
        fillBooking(activity)
        click(top(activity), R.id.sure_btn, 6)
        click(activity, "确认支付", 2)
        assertEquals("请选择支付方式", toast())
        click(activity, "支付宝", 2)
        click(activity, "确认支付", 2)
        assertEquals("请先安装支付宝客户端", toast())

        installAlipay(activity)
        payWithAlipay(activity, false)
        assertEquals("用户中途取消", toast())
        val pending = orders().last()
        assertEquals(listOf(1, 1, 200.0, 4, "夜行者", "男士"), listOf(pending.status, pending.paymentWay, pending.totalMoney, pending.number, pending.fullname, pending.salutation))

        click(top(activity), R.id.sure_btn, 6)
        payWithAlipay(activity, true)
        val paid = orders().last()
        assertEquals(2, paid.status)
        assertEquals(2, (top(activity) as MyOrderFragment).view!!.findViewById<ViewPager>(R.id.viewpager)!!.currentItem)
        val usable = texts(page(activity, "USABLE").view!!)
        assertTrue(usable.toString(), usable.containsAll(listOf("订单号：${paid.no}", "可使用", "SPACE酒吧", "卡座A(4-6人)", "人数：4", "¥200.00", "发起拼桌")))
        assertTrue(usable.none { it.contains(pending.no) })
    }
}
