/*
 * Shows one order fetched by its id, lays out the screen according to the order status, and drives
 * payment through Alipay or WeChat Pay. The order id and payment type come from the arguments.
 * onLazyInitView shows the loading layout and calls getData. A successful response goes to
 * bindData, and each status branch there decides which rows, buttons and QR code are visible. The
 * pay button opens showPaymentDialog, which calls doPay, which calls alipay or wechatPay. iwxapi
 * is shared by isWeChatAppInstalled, doPay and wechatPay, so it must be created before wechatPay
 * runs. A successful Alipay payment or a returned evaluation re-runs getData.
 */
package com.prilaria.disco.ui.user.myorder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.OrderStatus
import com.prilaria.disco.data.model.OrdersDetails
import com.prilaria.disco.data.model.PayResult
import com.prilaria.disco.utils.AlipayUtil
import com.prilaria.disco.utils.IntentUtil
import com.prilaria.disco.utils.QRCode
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.views.PaymentView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.SimpleDateFormat
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class OrderDetailsFragment : CommonFragment() {

    /**
     * Wraps the refresh layout to switch between loading, error and content views. It is lateinit
     * and assigned in initializedView, which must run before onLazyInitView or any getData
     * callback touches it.
     */
    private lateinit var mStatusLayoutManager: StatusLayoutManager


    /**
     * Read from the "ordersId" argument. Bundle.getInt yields 0 when the key is absent. Used for
     * the detail request and for the evaluation page.
     */
    var ordersId = 0
    /**
     * Starts from the "paymentWay" argument and is overwritten with the server's value after each
     * successful load.
     */
    var paymentWay = 0 //支付类型

    companion object {

        /**
         * Stores both values under the same keys that parseArguments reads back, so the two must
         * stay in sync.
         */
        @JvmStatic
        fun newInstance(ordersId: Int, paymentWay: Int): OrderDetailsFragment {
            val args = Bundle()
            args.putInt("ordersId", ordersId)
            args.putInt("paymentWay", paymentWay)
            val fragment = OrderDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        // extras!! throws when the fragment was built without arguments, so instances should come
        // from newInstance.
        ordersId = extras!!.getInt("ordersId")
        paymentWay = extras.getInt("paymentWay")
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }


    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }


        // Tapping the error view shows loading again and repeats getData, so a failed load can be
        // retried without leaving the page.
        mStatusLayoutManager = StatusLayoutManager.Builder(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultErrorImg(R.mipmap.error_img)
                .setDefaultLoadingText("客官请稍等...")
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        getData()
                    }
                }).build()
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Loading is shown before the request so the spinner stays up until getData swaps in the
        // success or error layout.
        mStatusLayoutManager.showLoadingLayout()
        getData()


    }

    private fun getData() {

        // Results are observed on the main thread because every callback touches views. doOnError
        // covers failed requests, while a response that arrives but is not successful is handled
        // inside onSuccess. Successful but empty data shows the content layout with a toast and
        // leaves the views unbound.
        addDisposable(DataManager.ins.getOrdersDetails(ordersId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    mStatusLayoutManager.showErrorLayout()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<OrdersDetails>>(this) {
                    override fun onSuccess(t: ApiResponse<OrdersDetails>) {
                        if (t.isSuccessful) {
                            mStatusLayoutManager.showSuccessLayout()
                            if (!t.dataNotNull()) {
                                this@OrderDetailsFragment.showToast("未找到对应数据")
                            } else {
                                // Keeps paymentWay matching the server on every reload, including
                                // reloads after payment or evaluation.
                                paymentWay = t.data!!.paymentWay //支付方式
                                bindData(t.data!!)
                            }
                        } else {
                            this@OrderDetailsFragment.showToast(t.message)
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }
                }))

    }

    @SuppressLint("SetTextI18n")
    private fun bindData(details: OrdersDetails) {
        view!!.findViewById<RelativeLayout>(R.id.refund_amount_lyt).visibility = View.GONE
        view!!.findViewById<View>(R.id.refund_amount_view).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.payment_time_lyt).visibility = View.GONE
        view!!.findViewById<View>(R.id.payment_time_view).visibility = View.GONE
        when {
            // Unpaid orders get a pink pay button that opens the payment dialog with the order id
            // and the total as the price string.
            details.status == OrderStatus.WAIT_PAYMENT.type -> {//待支付
                view!!.findViewById<TextView>(R.id.order_status).text = getString(R.string.pending_payment)
                view!!.findViewById<SuperButton>(R.id.operation_btn).text = getString(R.string.pay_immediately)
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeSolidColor(Color.parseColor("#F050AA"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeStrokeColor(Color.parseColor("#F050AA"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientStartColor(Color.parseColor("#FFFFFF"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientEndColor(Color.parseColor("#FFFFFF"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setOnClickListener { _ ->
                    //付款
                    showPaymentDialog(details.ordersId.toLong(), details.totalMoney.toString())
                }
            }
            // Paid but unused orders show the payment time, the QR code with its hint, and a
            // refund button.
            details.status == OrderStatus.WAIT_CONSUMPTION.type -> {//待消费
                view!!.findViewById<RelativeLayout>(R.id.payment_time_lyt).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.payment_time_view).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.order_status).text = getString(R.string.be_usable)
                view!!.findViewById<SuperButton>(R.id.operation_btn).text = getString(R.string.refund)
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeSolidColor(Color.parseColor("#979797"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeStrokeColor(Color.parseColor("#606060"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientStartColor(Color.parseColor("#FFFFFF"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientEndColor(Color.parseColor("#FFFFFF"))

                //展示二维码
                view!!.findViewById<LinearLayout>(R.id.qrcode_lyt).visibility = View.VISIBLE
                // The bitmap is built inside post, so it runs on the UI thread after the current
                // pass. The QR code encodes details.qrcode at size 400.
                view!!.findViewById<ImageView>(R.id.qr_code).post { view!!.findViewById<ImageView>(R.id.qr_code).setImageBitmap(QRCode.createQRCode(details.qrcode, 400)) }
                view!!.findViewById<TextView>(R.id.show_qr_code_to).visibility = View.VISIBLE


                // The refund tap is handled by RefundRuleClickListener, which receives this
                // fragment.
                view!!.findViewById<SuperButton>(R.id.operation_btn).setOnClickListener(RefundRuleClickListener(this))

                // This check must stay after the generic setup above, because it hides the button
                // and replaces the status text set there.
                if (details.assembleSeats == 1) {//拼桌状态中
                    view!!.findViewById<SuperButton>(R.id.operation_btn).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.order_status).text = "拼桌中"
                }

            }
            // Evaluation-pending orders show as completed with the QR code. The button's click
            // opens the evaluation page with request code 100, which onFragmentResult listens for.
            details.status == OrderStatus.WAIT_EVALUATE.type -> { //待评价
                view!!.findViewById<RelativeLayout>(R.id.payment_time_lyt).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.payment_time_view).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.order_status).text = getString(R.string.completed)
                view!!.findViewById<SuperButton>(R.id.operation_btn).visibility = View.GONE
                view!!.findViewById<SuperButton>(R.id.operation_btn).text = getString(R.string.evaluate)
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeSolidColor(Color.parseColor("#F050AA"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeStrokeColor(Color.parseColor("#F050AA"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientStartColor(Color.parseColor("#FFFFFF"))
                view!!.findViewById<SuperButton>(R.id.operation_btn).setShapeGradientEndColor(Color.parseColor("#FFFFFF"))

                //展示二维码
                view!!.findViewById<LinearLayout>(R.id.qrcode_lyt).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.qr_code).post { view!!.findViewById<ImageView>(R.id.qr_code).setImageBitmap(QRCode.createQRCode(details.qrcode, 400)) }


                view!!.findViewById<SuperButton>(R.id.operation_btn).setOnClickListener {
                    jump2Page(PostEvaluationFragment.newInstance(ordersId), false, 100)
                }
            }
            // Refunded orders show both tips and a refund amount equal to the full totalMoney,
            // with no rounding applied.
            details.status == OrderStatus.REFUND.type -> { //已退款
                view!!.findViewById<RelativeLayout>(R.id.payment_time_lyt).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.payment_time_view).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.order_status).text = getString(R.string.refunded)
                view!!.findViewById<SuperButton>(R.id.operation_btn).visibility = View.GONE

                view!!.findViewById<TextView>(R.id.tips1).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tips2).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tips1).text = getString(R.string.refunded_to_payment_account)
                view!!.findViewById<TextView>(R.id.tips2).text = getString(R.string.i_look_forward_to_your_re_use)
                view!!.findViewById<TextView>(R.id.refund_amount).text = getString(R.string.rmb) + details.totalMoney.toString()
                view!!.findViewById<RelativeLayout>(R.id.refund_amount_lyt).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.refund_amount_view).visibility = View.VISIBLE
            }
            // Completed orders show a thank-you tip and the QR code, and no action button.
            details.status == OrderStatus.COMPLETE.type -> {//已完成
                view!!.findViewById<RelativeLayout>(R.id.payment_time_lyt).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.payment_time_view).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.order_status).text = getString(R.string.completed)
                view!!.findViewById<SuperButton>(R.id.operation_btn).visibility = View.GONE

                view!!.findViewById<TextView>(R.id.tips2).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tips2).text = getString(R.string.thank_you_for_your_use)

                //展示二维码
                view!!.findViewById<LinearLayout>(R.id.qrcode_lyt).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.qr_code).post { view!!.findViewById<ImageView>(R.id.qr_code).setImageBitmap(QRCode.createQRCode(details.qrcode, 400)) }

            }
        }

        // The fields below are bound for every status, whichever branch ran above.
        view!!.findViewById<TextView>(R.id.store_name).text = details.merchantName
        view!!.findViewById<TextView>(R.id.store_address).text = details.address
        view!!.findViewById<TextView>(R.id.store_telephone).text = details.tel
        view!!.findViewById<TextView>(R.id.consumer_num_tv).text = details.number.toString()
        view!!.findViewById<TextView>(R.id.goods_name).text = details.goodsName
        // Arrival time omits the year ("MM.dd HH:mm"), while order and payment times include it.
        view!!.findViewById<TextView>(R.id.arrival_time).text = String.format(getString(R.string.arrival_time_colon), TimeUtil.longToTimeStr(details.arrivalTime, "MM.dd HH:mm"))
        view!!.findViewById<TextView>(R.id.order_number).text = details.no
        view!!.findViewById<TextView>(R.id.order_time).text = TimeUtil.millis2String(details.createDate, SimpleDateFormat("yyyy.MM.dd HH:mm"))
        // Rounds to two decimals half-up for display; for example, a total of 99.5 is shown as
        // 99.50.
        view!!.findViewById<TextView>(R.id.deposit_amount).text = getString(R.string.rmb) + BigDecimal(details.totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP)

        // Set even when the payment-time row is hidden, so it is already filled if a later status
        // shows the row.
        view!!.findViewById<TextView>(R.id.payment_time).text = TimeUtil.longToTimeStr(details.paymentDate, "yyyy.MM.dd HH:mm")
        view!!.findViewById<TextView>(R.id.remark_content).text = details.remark
    }


    /**
     * Created in isWeChatAppInstalled and again in doPay before wechatPay, which dereferences it
     * with !!.
     */
    private var iwxapi: IWXAPI? = null

    /**
     * The listener receives the chosen channel as a string, and only "ALIPAY" and "WXPAY" are
     * acted on. The client app is checked before doPay, so no payment request reaches the server
     * when the matching app is missing.
     */
    private fun showPaymentDialog(orderId: Long, goodsPrice: String) {
        val paymentView = PaymentView.create(hostActivity)
                .setData(goodsPrice)
                .setPayWayListener({
                    when (it) {
                        "ALIPAY" -> {
                            if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                                showToast(getString(R.string.please_install_alipay_client_before_paying))
                                return@setPayWayListener
                            }
                            doPay(orderId, it)
                        }
                        "WXPAY" -> {
                            if (!isWeChatAppInstalled(_mActivity)) {
                                showToast(getString(R.string.please_install_wechat_client_before_paying))
                                return@setPayWayListener
                            }
                            doPay(orderId, it)
                        }
                    }
                })
        paymentView.show()
    }

    /**
     * Shows a loading dialog and asks the server to create a payment for the chosen channel. On a
     * successful response it hands the returned data to the matching SDK; on an unsuccessful one
     * this method does nothing further.
     */
    private fun doPay(orderId: Long, payWay: String) {
        showLoadingDialog()
        PaymentView.create(hostActivity).dissmis()
        addDisposable(DataManager.ins.ordersPayment(orderId, payWay)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        if (t.isSuccessful) {
                            when (payWay) {
                                "ALIPAY" -> {
                                    // Alipay needs only the signed order string in payInfo.
                                    alipay(t.data!!.payInfo!!)
                                }
                                "WXPAY" -> {
                                    // Recreates the API with the configured app id immediately
                                    // before wechatPay needs it.
                                    iwxapi = WXAPIFactory.createWXAPI(_mActivity, Configs.WECHATAPP_ID)
                                    wechatPay(t.data!!)
                                }
                            }
                            // Broadcasts right after the payment SDK is launched, before the
                            // payment outcome is known.
                            refreshMeFragment()
                        }
                    }
                }))
    }

    /**
     * Copies the server-signed fields into a PayReq and hands it to the WeChat client with
     * sendReq. The payment result is not received anywhere in this class.
     */
    private fun wechatPay(payInfo: PayResult) {
        val req = PayReq()
        req.appId = payInfo.appId
        req.partnerId = payInfo.partnerid
        req.prepayId = payInfo.prepayid
        req.packageValue = payInfo.packageStr
        req.nonceStr = payInfo.nonceStr
        req.timeStamp = payInfo.timeStamp
        req.sign = payInfo.paySign
        iwxapi!!.sendReq(req)
    }

    /**
     * Asks the WeChat SDK first. If that reports no app, it falls back to scanning installed
     * packages for the WeChat package name, ignoring case. As a side effect, it leaves iwxapi set
     * for later use.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        //参数二:   微信appId   需要申请
        iwxapi = WXAPIFactory.createWXAPI(context, Configs.WECHATAPP_ID)
        if (iwxapi!!.isWXAppInstalled) {
            return true
        }
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on the io scheduler. The result
     * map is then delivered on the main thread. The true argument lets the SDK show its own
     * loading UI.
     */
    private fun alipay(info: String) {
        Observable.just(info)
                .subscribeOn(Schedulers.io())
                .map {
                    val alipay = PayTask(activity)
                    alipay.payV2(info, true)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    // Any failure in the chain, including one thrown by payV2, ends in the same
                    // generic toast.
                    override fun onError(e: Throwable) {
                        this@OrderDetailsFragment.showToast(getString(R.string.unknown_mistake))
                    }

                    override fun onComplete() {

                    }

                    // Registered through addDisposable together with the fragment's other
                    // subscriptions.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // Only the "resultStatus" entry is examined; other keys in the map are
                    // skipped. A value equal to Configs.ALIPAY_RESULT_STATUS_9000 counts as
                    // success and reloads the order, and any other code is turned into a message
                    // by AlipayUtil.parseResultStatus.
                    override fun onNext(map: Map<String, String>) {
                        val iterator = map.entries.iterator()
                        while (iterator.hasNext()) {
                            val (k, v) = iterator.next()
                            if (!TextUtils.isEmpty(v) && "resultStatus" == k) {
                                if (Configs.ALIPAY_RESULT_STATUS_9000 == v.toInt()) {
                                    this@OrderDetailsFragment.showToast(getString(R.string.payment_successful))
                                    getData()
                                } else
                                    this@OrderDetailsFragment.showToast(AlipayUtil.parseResultStatus(v.toInt()))
                            }
                        }
                    }


                })
    }

    /**
     * Request code 100 matches the evaluation page launched from bindData. Only RESULT_OK reloads,
     * so the status updates after an evaluation is posted.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getData()
        }
    }


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_order_details
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {

    }

    /**
     * Sends a broadcast with the action "ME_FRAGMENT_FRIEND_RECEIVER_FILTER" and the extra flag
     * 900 for whichever receiver registers that action.
     */
    fun refreshMeFragment() {
        //发送广播以便让MeFragment刷新下数据
        val frintent = Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 900)
        // When the fragment is detached, context is null and no broadcast is sent.
        context?.sendBroadcast(frintent)
    }
}
