/*
 * Runs a checkout screen for a payment link passed in as a "qrcode" URI string. The URI's name and
 * amount are shown, and the user picks Alipay or WeChat, which sets payType. Confirming sends the
 * link's key, optional coupon, amount and method to DataManager.payment. The returned order data
 * then goes to the matching payment SDK. Alipay's result comes back through an Rx chain in
 * alipay(), while WeChat's comes back through a PaymentManager listener registered under the tag
 * "wx" and removed in onDestroy.
 */
package com.prilaria.disco.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alipay.sdk.app.PayTask
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.PayResult
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.utils.AlipayUtil
import com.prilaria.disco.utils.IntentUtil
import com.prilaria.disco.utils.PaymentManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_pay.view.*

import java.util.TreeMap

class PayFragment : CommonFragment() {

    /**
     * Parsed from qrcode in initializedData; doPay dereferences it with !!, so it must be set
     * before the confirm button is handled.
     */
    private var uri: Uri? = null

    /**
     * Selected method: 0 means none chosen yet, 1 Alipay, 2 WeChat; doPay refuses to proceed while
     * it is 0.
     */
    private var payType = 0

    private var qrcode = ""

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            // Throws if the bundle has no "qrcode" entry; newInstance always puts one.
            qrcode = it.getString("qrcode")!!
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        requireView().back_btn.setOnClickListener {
            pop()
        }
        requireView().alipay_ryt.setOnClickListener(this)
        requireView().wepay_ryt.setOnClickListener(this)
        requireView().confirm_pay_btn.setOnClickListener(this)
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_pay
    }

    override fun initializedData() {
        uri = Uri.parse(qrcode)
        val name = uri!!.getQueryParameter("name")
        val amount = uri!!.getQueryParameter("amount")
        requireView().bar_name_tv.text = name
        requireView().price_tv.text = amount

        // Only the WeChat callback acts here, and only on ERR_OK; other codes are ignored
        // silently, and Alipay outcomes are handled in alipay() instead.
        PaymentManager.setPayResultListener("wx", object : PaymentManager.PaymentResultListener {

            override fun onWechatPayResult(tag: String, code: Int, msg: String?) {
                if (code == BaseResp.ErrCode.ERR_OK) {
                    popTo(MainFragment::class.java, false)
                }
            }

            override fun onAliPayResult(tag: String, status: String?, msg: String?) {
            }
        })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.alipay_ryt -> {
                // On a failed install check the early return leaves both icons and payType
                // unchanged, so a previous choice stays selected.
                if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                    showToast(getString(R.string.please_install_alipay_client_before_paying))
                    return
                }
                requireView().alipay_iv.setImageResource(R.mipmap.ic_selected)
                requireView().wepay_iv.setImageResource(R.mipmap.ic_unselect)
                payType = 1
            }
            R.id.wepay_ryt -> {
                if (!isWeChatAppInstalled(_mActivity)) {
                    showToast(getString(R.string.please_install_wechat_client_before_paying))
                    return
                }
                requireView().alipay_iv.setImageResource(R.mipmap.ic_unselect)
                requireView().wepay_iv.setImageResource(R.mipmap.ic_selected)
                payType = 2
            }
            R.id.confirm_pay_btn -> doPay()
            else -> {
            }
        }
    }

    private fun isWeChatAppInstalled(context: Context): Boolean {
        // Asks the WeChat API first; if that reports false, falls back to scanning installed
        // packages for the WeChat package name, ignoring case.
        if (PaymentManager.getWxApi()!!.isWXAppInstalled) {
            return true
        }
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val packageName = pinfo[i].packageName
                if (packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun doPay() {
        if (payType == 0) {
            showToast("请选择支付方式")
            return
        }
        val params = TreeMap<String, String>()
        params["key"] = uri!!.getQueryParameter("key")
        // A coupon is sent only when the raw string contains "&coupon=", i.e. when the parameter
        // follows another one.
        if (qrcode.contains("&coupon=")) {
            params["coupon"] = uri!!.getQueryParameter("coupon")
        }
        // The amount is read back from the label that initializedData filled from the URI's
        // "amount" parameter, not re-read from the URI.
        params["amount"] = requireView().price_tv.text.toString()
        // Any payType other than 1 is sent as WXPAY; the zero case has already returned above.
        params["payment"] = if (1 == payType) "ALIPAY" else "WXPAY"
        showLoadingDialog()
        addDisposable(
                DataManager.ins
                        .payment(params).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                            override fun onSuccess(t: ApiResponse<PayResult>) {
                                // An unsuccessful response falls through without any action in
                                // this method.
                                if (t.isSuccessful) {
                                    when (payType) {
                                        // Alipay needs only the signed order string, while WeChat
                                        // takes the whole PayResult to fill a PayReq.
                                        1 -> alipay(t.data!!.payInfo!!)
                                        2 -> wechatPay(t.data!!)
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }))
    }

    /**
     * Copies the server-supplied order fields into a PayReq and hands it to the WeChat API; the
     * outcome arrives later through the "wx" listener.
     */
    private fun wechatPay(payInfo: PayResult) {
        val request = PayReq()
        request.appId = payInfo.appId
        // 商家id
        request.partnerId = payInfo.partnerid
        // 预支付订单
        request.prepayId = payInfo.prepayid
        // 商家根据财付通文档填写的数据和签名
        request.packageValue = payInfo.packageStr
        // 随机串，防重发
        request.nonceStr = payInfo.nonceStr
        // 时间戳，防重发
        request.timeStamp = payInfo.timeStamp
        // 商家根据微信开放平台文档对数据做的签名
        request.sign = payInfo.paySign
        request.signType
        // 调用微信支付
        PaymentManager.getWxApi()!!.sendReq(request)
    }

    /**
     * Casts the host activity, so reading it throws if the host is not a MainActivity.
     */
    val mainActivity: MainActivity
        get() = hostActivity as MainActivity

    /**
     * PayTask.payV2 blocks until Alipay returns, so it runs on the io scheduler; the result map is
     * delivered back on the main thread.
     */
    private fun alipay(info: String) {
        Observable.just(info)
                .subscribeOn(Schedulers.io())
                .map { alipayInfo ->
                    val alipay = PayTask(activity as Activity)
                    alipay.payV2(info, true)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(result: Map<String, String>) {
                        for ((key, value) in result) {
                            if (!TextUtils.isEmpty(value)) {
                                if ("resultStatus" == key) {
                                    // The status string is converted with toInt and compared to
                                    // Configs.ALIPAY_RESULT_STATUS_9000; a match pops back to
                                    // MainFragment, any other code shows the message from
                                    // AlipayUtil.parseResultStatus.
                                    if (Configs.ALIPAY_RESULT_STATUS_9000 == value.toInt()) {
                                        this@PayFragment.showToast(getString(R.string.payment_successful))
                                        popTo(MainFragment::class.java, false)
                                    } else {
                                        this@PayFragment.showToast(AlipayUtil.parseResultStatus(value.toInt()))
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        this@PayFragment.showToast(getString(R.string.unknown_mistake))
                    }

                    override fun onComplete() {

                    }

                })
    }

    override fun onDestroy() {
        // Unregisters the same "wx" tag used in initializedData, so a later PayFragment can
        // register its own listener.
        PaymentManager.removePayResultListener("wx")
        super.onDestroy()
    }

    companion object {


        @JvmStatic
        fun newInstance(qrcode: String) = PayFragment().apply {
            arguments = Bundle().apply {
                putString("qrcode", qrcode)
            }
        }
    }
}
