/*
 * Drives the home toolbar's two buttons in the running app. The scan button takes a scanned code
 * to a payment page and pays it through Alipay's PayTask, and the test then checks that the
 * backend credited the guide whose coupon the code carried. The QR button, shown to a guide only,
 * opens that guide's coupon page with its code image. Each test logs in through the login-gated
 * advert, then checks toasts, the fragment on top, the shown texts and the backend store.
 */
package com.prilaria.disco

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.alipay.sdk.app.PayTask
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.user.CouponFragmentReForm
import com.prilaria.disco.ui.user.PayFragment
import com.prilaria.disco.ui.user.ScanCodeFragment
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home toolbar's scan button (pay a merchant's bill) and QR button (a guide's coupon code). */
class HomeToolbarTest : AppTest() {

    /** Logs in from the home page's guide advert, a login-gated button. */
    private fun loginFromHome(activity: MainActivity, mobile: String) {
        activity.findViewById<View>(R.id.advertising_space)!!.performClick()
        idle(2)
        login(activity, mobile)
        idle(6)
    }

    @Test
    fun scansAMerchantCodeAndPaysTheBillWithAGuidesCoupon() {
        val activity = launch().get()
        loginFromHome(activity, "13800000001")
        activity.findViewById<View>(R.id.toolbar_sweep_btn)!!.performClick()
        idle(4)
        val scan = top(activity) as ScanCodeFragment
        // A code outside the app's own scheme is refused with a toast, and the scanner stays on
        // top.
        scan.onScanQRCodeSuccess("https://shop.example/pay?amount=300")
        idle(2)
        assertEquals("非法二维码", ShadowToast.getTextOfLatestToast())
        assertTrue(top(activity) is ScanCodeFragment)
        // The app accepts this code: its name and amount fill the pay page, and its coupon decides
        // which guide gets the commission.
        scan.onScanQRCodeSuccess("disco://sweep/payment?name=SPACE酒吧&amount=300&key=KEY-SPACE&coupon=VIP10002")
        idle(4)
        val pay = top(activity) as PayFragment
        assertTrue(shown(activity).containsAll(listOf("SPACE酒吧", "300")))
        click(pay, R.id.confirm_pay_btn)
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        // WeChat is not installed, so choosing it only toasts and selects nothing; the next
        // confirm is still refused.
        click(pay, R.id.wepay_ryt)
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        click(pay, R.id.confirm_pay_btn)
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())

        // Registers an activity that answers VIEW intents with the alipays scheme, which is what
        // makes Alipay count as installed here.
        val alipay = ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(alipay)
        shadowOf(activity.packageManager).addIntentFilterForActivity(alipay,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("alipays") })
        click(pay, R.id.alipay_ryt)
        // The app treats a resultStatus of 9000 as a completed payment.
        PayTask.nextResult = mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        click(pay, R.id.confirm_pay_btn, 8)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.last { it is ISupportFragment } is MainFragment)
        // The order string passed to PayTask is a query string, and the prefix lets Uri parse its
        // parameters.
        val no = Uri.parse("alipay://pay?" + PayTask.lastOrderInfo).getQueryParameter("out_trade_no")!!
        assertEquals("300.00", Uri.parse("alipay://pay?" + PayTask.lastOrderInfo).getQueryParameter("total_amount"))
        // The backend marks the order paid, as Alipay's server would, and answers true.
        assertTrue(Backend.server.payOrder(no))
        // The store is read under its lock because the backend may change it from another thread.
        val guide = synchronized(Backend.server.store) { Backend.server.store.users.first { it.coupon == "VIP10002" } }
        assertEquals(118.5, guide.balance, 0.001)
        // The guide's commission is 30.0, a tenth of the 300 bill. It is booked under the
        // merchant's name and the order number.
        assertEquals(listOf(30.0, "导购佣金", "SPACE酒吧", no), guide.vipBills.first().let { listOf(it.amount, it.source, it.remark, it.serialNo) })
    }

    @Test
    fun showsTheCouponQrToAGuideOnly() {
        val plain = launch().get()
        loginFromHome(plain, "13800000001")
        // The first account is no guide, so its QR button stays hidden.
        assertTrue(!plain.findViewById<View>(R.id.toolbar_QR_btn)!!.isShown)

        val activity = launch().get()
        loginFromHome(activity, "13800000002")
        activity.findViewById<View>(R.id.toolbar_QR_btn)!!.performClick()
        idle(6)
        val coupon = top(activity) as CouponFragmentReForm
        assertTrue(texts(coupon.view!!).containsAll(listOf("小鹿", "VIP10002")))
        val qr = coupon.view!!.findViewById<ImageView>(R.id.QR_code)!!
        for (i in 0 until 20) if (qr.drawable == null) idle(1) // Glide decodes the code off the main thread
        assertTrue(qr.drawable != null)
    }
}
