package com.prilaria.disco

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.user.myorder.MyOrderFragment
import com.prilaria.disco.ui.user.myorder.OrderListFragment
import com.prilaria.disco.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Booking a package, the order list, paying, the voucher, refunds and launching a table share (user 13800000001). */
class OrderPaymentTest : AppTest() {

    private fun orders() = synchronized(Backend.server.store) { Backend.server.store.orders.filter { it.userId == 10001L }.toList() }

    private fun installAlipay(activity: MainActivity) {
        val alipay = ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(alipay)
        shadowOf(activity.packageManager).addIntentFilterForActivity(alipay,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("alipays") })
    }

    /**
     * Picks Alipay in the shown payment popup and pays. With a paid answer, Alipay's server tells the backend once the
     * app has asked it for the payment (the order gets its payment way), before the app, idle until then, reads the answer.
     */
    private fun payWithAlipay(activity: MainActivity, paid: Boolean) {
        val before = orders().filter { it.paymentWay != 0 }.map { it.no }
        click(activity, "支付宝", 0)
        if (paid) PayTask.nextResult = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        click(activity, "确认支付", 0)
        if (paid) {
            fun asked() = orders().firstOrNull { it.paymentWay != 0 && it.status == 1 && it.no !in before }
            val until = System.currentTimeMillis() + 5000
            while (asked() == null && System.currentTimeMillis() < until) Thread.sleep(100)
            Backend.server.payOrder(asked()!!.no)
        }
        idle(12)
    }

    /** From the main shell: 首页 → SPACE酒吧 → 预定 of 卡座A. */
    private fun openBooking(activity: MainActivity) {
        click(activity, "首页")
        click(activity, "SPACE酒吧", 8)
        val goods = ArrayList<View>()
        activity.window.decorView.findViewsWithText(goods, "卡座A", View.FIND_VIEWS_WITH_TEXT)
        (goods.first { it.isShown }.parent as View).findViewById<View>(R.id.btn_predetermine)!!.performClick()
        idle(6)
    }

    /** Fills the booking form: tomorrow, the time the picker offers, name, phone and 4 people. */
    private fun fillBooking(activity: MainActivity) {
        val form = top(activity)
        form.view!!.findViewById<RecyclerView>(R.id.day_recyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        click(form, R.id.arrival_time, 2)
        click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        text(form, R.id.user_name, "夜行者")
        text(form, R.id.phone_tv, "13800000001")
        text(form, R.id.people_num_tv, "4")
    }

    /** Books with the form filled; a logged-out user logs in on the way. Leaves the payment popup open. */
    private fun book(activity: MainActivity) {
        openBooking(activity)
        if (!UserViewModel.isLogin()) {
            click(top(activity), R.id.sure_btn)
            login(activity)
        }
        fillBooking(activity)
        click(top(activity), R.id.sure_btn, 6)
    }

    /** A tap on the dimmed area around the shown popup closes it. */
    private fun closePopup(activity: MainActivity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        content.getChildAt(content.childCount - 1).performClick()
        idle(1)
    }

    /** 我的 → 我的订单, after logging in from the home page's guide advert (a login-gated button) if needed. */
    private fun openOrders(activity: MainActivity) {
        if (!UserViewModel.isLogin()) {
            activity.findViewById<View>(R.id.advertising_space)!!.performClick()
            idle(2)
            login(activity)
        }
        click(activity, "我的")
        click(activity, "我的订单", 8)
    }

    private fun tab(activity: MainActivity, title: String) = click(top(activity).view!!.findViewById<View>(R.id.magic_indicator)!!, title, 8)

    /** The row of order [no] on a list page, scrolling down to it as a user would, or null. */
    private fun find(page: Fragment, no: String): View? {
        val list = page.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idle(1)
            val found = ArrayList<View>().also { list.findViewsWithText(it, "订单号：$no", View.FIND_VIEWS_WITH_TEXT) }
            if (found.isNotEmpty()) return list.findContainingItemView(found.first())
        }
        return null
    }

    private fun row(page: Fragment, no: String) = find(page, no) ?: throw AssertionError("no order $no in ${texts(page.view!!)}")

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

    @Test
    fun listsOrdersByStatus() {
        val activity = launch().get()
        book(activity)
        closePopup(activity)
        val pending = orders().last()
        assertEquals(1, pending.status)
        activity.onBackPressed(); activity.onBackPressed(); idle(4)
        openOrders(activity)
        val all = page(activity, "ALL")
        assertTrue(texts(row(all, pending.no)).containsAll(listOf("待付款", "SPACE酒吧", "卡座A(4-6人)", "人数：4", "¥200.00", "立即支付")))
        assertTrue(texts(row(all, "1700800000000602")).containsAll(listOf("星聚会KTV", "中包(6人)", "人数：6", "¥100.00")))
        tab(activity, "待支付")
        assertTrue(find(page(activity, "PENDING"), pending.no) != null && find(page(activity, "PENDING"), "1700800000000602") == null)
        tab(activity, "待使用")
        assertTrue(find(page(activity, "USABLE"), pending.no) == null && find(page(activity, "USABLE"), "1700800000000602") != null)
        tab(activity, "退款")
        assertTrue(find(page(activity, "REFUND"), pending.no) == null && find(page(activity, "REFUND"), "1700800000000602") == null)
    }

    @Test
    fun paysAPendingOrderFromTheListAndFromTheDetails() {
        val activity = launch().get()
        installAlipay(activity)
        book(activity)
        closePopup(activity)
        click(top(activity), R.id.sure_btn, 6)
        closePopup(activity)
        val (first, second) = orders().takeLast(2)
        activity.onBackPressed(); activity.onBackPressed(); idle(4)
        openOrders(activity)
        tab(activity, "待支付")
        row(page(activity, "PENDING"), first.no).findViewById<View>(R.id.operate_btn)!!.performClick()
        idle(2)
        payWithAlipay(activity, true)
        assertEquals("支付成功", toast())
        assertEquals(2, orders().first { it.no == first.no }.status)
        assertTrue(find(page(activity, "PENDING"), first.no) == null)

        row(page(activity, "PENDING"), second.no).performClick()
        idle(6)
        val details = top(activity)
        assertTrue(texts(details.view!!).containsAll(listOf("待支付", "立即支付", second.no)))
        assertTrue(!details.view!!.findViewById<View>(R.id.qrcode_lyt)!!.isShown)
        click(details, R.id.operation_btn, 2)
        payWithAlipay(activity, true)
        assertEquals(2, orders().first { it.no == second.no }.status)
        assertTrue(texts(details.view!!).containsAll(listOf("待使用", "退款", "请向商家出示二维码")))
    }

    @Test
    fun showsAnOrdersDetailsWithItsQrVoucher() {
        val activity = launch().get()
        openOrders(activity)
        row(page(activity, "ALL"), "1700800000000602").performClick()
        idle(6)
        val details = top(activity).view!!
        assertTrue(texts(details).containsAll(listOf("星聚会KTV", "成都市青羊区人民中路二段6号", "028-86660003", "6", "中包(6人)",
            "1700800000000602", "¥100.00", "请向商家出示二维码")))
        val qr = (details.findViewById<ImageView>(R.id.qr_code)!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val bits = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))
        assertEquals("disco://orders/verify?no=1700800000000602", QRCodeReader().decode(bits).text)
    }

    @Test
    fun refundsFromTheListAndFromTheDetails() {
        val activity = launch().get()
        installAlipay(activity)
        book(activity)
        payWithAlipay(activity, true)
        activity.onBackPressed(); idle(4)
        book(activity)
        payWithAlipay(activity, true)
        val (first, second) = orders().takeLast(2)
        row(page(activity, "USABLE"), first.no).findViewById<View>(R.id.refund_btn2)!!.performClick()
        idle(1)
        click(activity, "确定", 8)
        assertEquals("退款申请成功", toast())
        assertEquals(5, orders().first { it.no == first.no }.status)

        row(page(activity, "USABLE"), second.no).performClick()
        idle(6)
        click(top(activity), R.id.operation_btn, 1)
        click(activity, "确定", 8)
        assertEquals(5, orders().first { it.no == second.no }.status)
        assertTrue(top(activity) is MyOrderFragment)
        tab(activity, "退款")
        assertTrue(texts(row(page(activity, "REFUND"), first.no)).contains("已退款") && find(page(activity, "REFUND"), second.no) != null)
    }

    @Test
    fun launchesATableShareFromAPaidOrder() {
        val activity = launch().get()
        openOrders(activity)
        tab(activity, "待使用")
        row(page(activity, "USABLE"), "1700800000000602").findViewById<View>(R.id.initial_table_btn)!!.performClick()
        idle(4)
        val form = top(activity)
        assertTrue(texts(form.view!!).containsAll(listOf("星聚会KTV", "成都市青羊区人民中路二段6号")))
        click(form, R.id.confirm_tv)
        assertEquals("请选择拼桌人数", toast())
        click(form, R.id.select_rlyt, 2)
        val four = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "4", View.FIND_VIEWS_WITH_TEXT) }
        four.first { (it as TextView).text == "4" }.performClick()
        idle(2)
        text(form, R.id.consume_et, "300")
        click(form, R.id.confirm_tv, 8)
        val share = synchronized(Backend.server.store) { Backend.server.store.shares.last() }
        assertEquals(listOf(602, 10001L, 4, 300.0, 2), listOf(share.ordersId, share.launcher, share.seats, share.percapita, share.status))
        assertTrue(top(activity) is MyOrderFragment)
        assertTrue(texts(row(page(activity, "USABLE"), "1700800000000602")).contains("拼桌中"))
    }

    @Test
    fun wechatPayResultReturnsFromTheBookingToTheMainScreen() {
        val activity = launch().get()
        book(activity)
        click(activity, "微信支付", 0)
        click(activity, "确认支付", 2)
        assertEquals("请先安装微信客户端", toast())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(activity, "确认支付", 6)
        val order = orders().last()
        assertEquals(2, order.paymentWay)
        Backend.server.payOrder(order.no)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = 0 })
        idle(4)
        assertTrue(activity.supportFragmentManager.fragments.last { it is ISupportFragment } is MainFragment)
        assertEquals(2, orders().last().status)
    }
}
