/*
 * Books a visit for one goods item and collects a deposit for it. The user picks one of seven days
 * and an arrival hour and minute, fills in contact details, places the order and then pays through
 * Alipay or WeChat. Arguments from newInstance fill the fields, initializedView builds the
 * horizontal day strip, and onLazyInitView fills that strip from serverTime. The sure button
 * checks login, then submitOrderPre validates the form and calls ordersPurchase; the returned
 * order id opens the payment dialog, and doPay fetches payment parameters for the chosen SDK.
 * selectTime is shared by the adapter, the time picker and the order request, and WeChat results
 * come back through the "wx" listener registered in initializedData and removed in onDestroy.
 */
package com.prilaria.disco.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MerchantDayModel
import com.prilaria.disco.data.model.PayResult
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.ui.user.myorder.MyOrderFragment
import com.prilaria.disco.utils.AlipayUtil
import com.prilaria.disco.utils.IntentUtil
import com.prilaria.disco.utils.MobileRegularUtil
import com.prilaria.disco.utils.PaymentManager
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.views.PaymentView
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 预定到店管理
 */
class PredetermineFragment : CommonFragment(),View.OnClickListener{

    /**
     * Base timestamp given to every MerchantDayModel, so the day strip follows the passed-in value
     * rather than the device clock.
     */
    private var serverTime = 0L
    private var merchantName = ""
    private var goodsId = 0L
    private var goodsName:String=""
    /**
     * Arrival value sent to ordersPurchase. It is item.fullData alone, or followed by " HH:mm:00"
     * once a time is picked; choosing 20:30 gives fullData + " 20:30:00". It is rewritten by the
     * adapter's convert for the selected row and by the picker listener.
     */
    private var selectTime = ""
    private var goodsPrice: String = ""
    /**
     * Index into the seven-day list, where 0 is the day built from serverTime itself. It also
     * decides whether submitOrderPre runs the same-day time check.
     */
    private var mCurrentSelectDayPos = 0
    /**
     * Assigned in initializedView; buildDayModel uses it, so initializedView must run before
     * onLazyInitView fills the list.
     */
    private lateinit var mDayInfoAdapter: BaseQuickAdapter<MerchantDayModel,BaseViewHolder>

    override fun getRootViewLayoutId() = R.layout.fragment_online_booking

    override fun isStatusBarDarkFont() = true

    override fun isKeyboardEnable() = true

    override fun parseArguments(extras: Bundle?) {
        // Arguments are required here, and a fragment built without them throws at this line.
        // Missing strings fall back to "".
        serverTime = extras!!.getLong("serverTime")
        merchantName = extras.getString("merchantName") ?: ""
        goodsId = extras.getLong("goodsId")
        goodsName = extras.getString("goodsName") ?: ""
        goodsPrice = extras.getString("goodsPrice") ?: ""
        // Day highlighted when the strip is first bound.
        mCurrentSelectDayPos = extras.getInt("selectDay")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.arrival_time).setOnClickListener(this)
        requireView().findViewById<SuperButton>(R.id.sure_btn).setOnClickListener(this)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.day_recyclerView)
        // The strip is horizontal, and the snap helper settles the nearest item into place after a
        // fling.
        recyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        val helper = LinearSnapHelper()
        helper.attachToRecyclerView(requireView().findViewById(R.id.day_recyclerView))
        mDayInfoAdapter = object : BaseQuickAdapter<MerchantDayModel, BaseViewHolder>(R.layout.merchant_info_day_item) {
            override fun convert(helper: BaseViewHolder, item: MerchantDayModel) {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.day_recyclerView)
                // Each item takes one fifth of the recycler width, so five days show at once and
                // the rest scroll.
                helper.itemView.layoutParams.width = recyclerView.width / 5
                // Position 0 gets a fixed label instead of its week name.
                helper.setText(R.id.item_name_tv, if (helper.adapterPosition == 0) "今天" else item.week)
                        .setText(R.id.item_day_tv, item.formatDay())
                // Binding the selected row also writes selectTime. While the arrival label still
                // shows the click_to_select placeholder, only the date is stored; otherwise the
                // label's HH:mm plus ":00" is appended.
                if (helper.adapterPosition == mCurrentSelectDayPos) {
                    selectTime=if (requireView().findViewById<TextView>(R.id.arrival_time).text.toString()==getString(R.string.click_to_select)){
                        item.fullData
                    }else{
                        item.fullData + " " +requireView().findViewById<TextView>(R.id.arrival_time).text.toString()+":00"
                    }
                    helper.setTextColor(R.id.item_name_tv, Color.parseColor("#EDCA58"))
                    helper.setTextColor(R.id.item_day_tv, Color.parseColor("#EDCA58"))
                } else {
                    helper.setTextColor(R.id.item_name_tv, Color.WHITE)
                    helper.setTextColor(R.id.item_day_tv, Color.WHITE)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.day_recyclerView).adapter = mDayInfoAdapter
        // Redrawing every row makes convert run again, which moves the highlight and recomputes
        // selectTime for the new day.
        mDayInfoAdapter.setOnItemClickListener { adapter, view, position ->
            mCurrentSelectDayPos = position
            mDayInfoAdapter.notifyDataSetChanged()
        }
    }

    override fun initializedData() {
        // Only WeChat outcomes are handled through this listener, and code 0 pops back to
        // MainFragment. Alipay outcomes are handled inside alipay() instead.
        PaymentManager.setPayResultListener("wx", object : PaymentManager.PaymentResultListener {
            override fun onWechatPayResult(tag: String, code: Int, msg: String?) {
                if (code == 0) popTo(MainFragment::class.java, false)
            }

            override fun onAliPayResult(tag: String, status: String?, msg: String?) {

            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Must run before the texts are set because it needs the adapter created in
        // initializedView.
        buildDayModel(serverTime)
        requireView().findViewById<TextView>(R.id.name).text = merchantName
        requireView().findViewById<TextView>(R.id.goods_name_tv).text = goodsName
        // The price string is shown exactly as passed, with a deposit prefix here and bare in the
        // price view.
        requireView().findViewById<TextView>(R.id.predetermine_price_tv).text = "订金 ¥$goodsPrice"
        requireView().findViewById<TextView>(R.id.price).text = goodsPrice
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by comparing it with views looked up again on each click.
        when (v) {
            requireView().findViewById<TextView?>(R.id.arrival_time) -> {
                // The callback's view is the one passed to show(), the arrival_time TextView, so
                // the cast holds. It writes HH:mm into the label and rebuilds selectTime from the
                // currently selected day.
                val timeSelectListener = OnTimeSelectListener { date, v ->
                    (v as TextView).text = TimeUtil.dateToString(date, SimpleDateFormat("HH:mm"))
                    selectTime = mDayInfoAdapter.data[mCurrentSelectDayPos].fullData+" " + TimeUtil.dateToString(date, SimpleDateFormat("HH:mm"))+":00"
                }
                // The type array enables only the hour and minute columns, so the picker returns
                // just a time of day.
                val pvTime: TimePickerView = TimePickerBuilder(_mActivity, timeSelectListener)
                    .setTimeSelectChangeListener(ArrivalTimeSelectChangeListener)
                    .setType(booleanArrayOf(false, false, false, true, true, false))
                    .isDialog(true)
                    .addOnCancelClickListener(ArrivalTimeCancelClickListener)
                    .build()

                // The dialog is restyled to sit at the bottom at full width with no side margins,
                // using a slide animation and a light dim.
                pvTime.dialog?.apply {
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
                        leftMargin = 0
                        rightMargin = 0
                    }

                    pvTime.dialogContainerLayout.layoutParams = params
                    window?.apply {
                        setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                        setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                        setDimAmount(0.1f)
                    }
                }
                pvTime.show(findViewById(R.id.arrival_time))
            }
            requireView().findViewById<SuperButton?>(R.id.sure_btn) -> {
                // Without login it only opens the login page and returns, so the user must tap
                // again afterwards to submit.
                if (!UserViewModel.isLogin()) {
                    jump2Page(LoginFragment.newInstance())
                    return
                }
                submitOrderPre()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun submitOrderPre() {
        // The checks run in order, and any failure shows a toast and returns before any network
        // call.
        if (TextUtils.equals(requireView().findViewById<TextView>(R.id.arrival_time).text.toString(), getString(R.string.click_to_select))) {
            showToast("请选择到店时间")
            return
        }
        // Only hour and minute are compared, against the device clock. With the clock at 14:20,
        // picking 14:10 fails the minute check and 13:50 fails the hour check, while 15:00 passes.
        // Later days skip this block.
        if (mCurrentSelectDayPos==0) {//如果是当天，不能小于当前时间
            val dateFormat = SimpleDateFormat("HH:mm")
            Log.e("到店时间", requireView().findViewById<TextView>(R.id.arrival_time).text.toString())
            val date = dateFormat.parse(requireView().findViewById<TextView>(R.id.arrival_time).text.toString())
            val calendarNow = Calendar.getInstance()
            val hourNow = calendarNow[Calendar.HOUR_OF_DAY]
            val minuteNow = calendarNow[Calendar.MINUTE]
            // Current hour and minute are read before calendarNow is reused to hold the parsed
            // label time.
            calendarNow.time = date
            val hour = calendarNow[Calendar.HOUR_OF_DAY]
            val minute = calendarNow[Calendar.MINUTE]
            if (hour < hourNow) {
                showToast("请选择正确的到店时间")
                return
            }
            if (hour == hourNow && minute < minuteNow) {
                showToast("请选择正确的到店时间")
                return
            }
        }

        val userName = requireView().findViewById<EditText>(R.id.user_name).text.toString()
        if (userName.trim().isEmpty()) {
            showToast("联系人姓名不能为空")
            return
        }
        val phoneNum = requireView().findViewById<EditText>(R.id.phone_tv).text.toString()
        if (phoneNum.isEmpty()) {
            showToast("联系人电话不能为空")
            return
        }
        // The format check runs only after the number is known to be non-empty.
        if (!MobileRegularUtil.isMobile(phoneNum)) {
            showToast("请输入正确的手机号")
            return
        }
        val numberText = requireView().findViewById<EditText>(R.id.people_num_tv).text.toString()
        if (numberText.isEmpty()) {
            showToast("请输入预定人数")
            return
        }
        // The count must be at least 1, so "0" is rejected.
        val number = numberText.toInt()
        if (number<=0) {
            showToast("预定人数不能小于1")
            return
        }
        val remark = requireView().findViewById<EditText>(R.id.remark).text.toString()
        // With no radio button checked the title is "", which is rejected below.
        val sex = when (requireView().findViewById<RadioGroup>(R.id.sex_rg).checkedRadioButtonId) {
            R.id.sex_man -> "男士"
            R.id.sex_woman -> "女士"
            else -> ""
        }
        if (sex.isEmpty()) {
            showToast("请选择称谓")
            return
        }

        Log.e("换算后的到店时间", selectTime)
        showLoadingDialog()
        // The request uses selectTime as last computed by the adapter or the picker. Results are
        // observed on the main thread, and addDisposable ties the subscription to the fragment.
        // Only a successful response with a non-null order id opens the payment dialog.
        addDisposable(DataManager.ins.ordersPurchase(goodsId, selectTime, userName, sex, phoneNum, number, remark)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CommonObserver<ApiResponse<Long>>(this) {
                override fun onSuccess(t: ApiResponse<Long>) {
                    if (t.isSuccessful) {
                        t.data?.let { showPaymentDialog(it) }
                    }
                }
            })
        )
    }

    /**
     * The dialog shows goodsPrice. Each pay way checks that its client is installed before calling
     * doPay, and any other payWay value does nothing.
     */
    private fun showPaymentDialog(orderId: Long) {
        PaymentView.create(hostActivity)
            .setData(goodsPrice)
            .setPayWayListener { payWay ->
                when(payWay) {
                    "ALIPAY" -> {
                        if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                            showToast(getString(R.string.please_install_alipay_client_before_paying))
                            return@setPayWayListener
                        }
                        doPay(orderId, payWay)
                    }
                    "WXPAY" -> {
                        if (!isWeChatAppInstalled(_mActivity)) {
                            showToast(getString(R.string.please_install_wechat_client_before_paying))
                            return@setPayWayListener
                        }
                        doPay(orderId, payWay)
                    }
                }
            }
            .show()
    }

    /**
     * payType is sent to the server and also picks the SDK path once the parameters return.
     */
    private fun doPay(orderId: Long, payType: String) {
        showLoadingDialog()
        PaymentView.create(hostActivity).dissmis()
        addDisposable(
            DataManager.ins.ordersPayment(orderId, payType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CommonObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        if (t.isSuccessful) {
                            // Alipay needs only the payInfo string, while WeChat takes the whole
                            // PayResult. Both paths require the response to carry data.
                            when(payType) {
                                "ALIPAY" -> { alipay(t.data!!.payInfo!!) }
                                "WXPAY" -> { wechatPay(t.data!!) }
                            }
                        }
                    }
                })
        )
    }

    /**
     * Builds seven models for offsets 0 to 6 from serverTime. setNewData replaces the list and
     * triggers binding, which sets selectTime for the selected day.
     */
    private fun buildDayModel(serverTime: Long) {
        val models = ArrayList<MerchantDayModel>()
        for (i in 0..6) {
            val model = MerchantDayModel(serverTime, i)
            models.add(model)
        }
        mDayInfoAdapter.setNewData(models)
    }

    /**
     * 微信支付
     */
    private fun wechatPay(payInfo: PayResult) {
        // Copies the server-provided fields, including the signature, into PayReq. The result
        // arrives later through the "wx" listener.
        val payReq = PayReq()
            .apply {
                appId = payInfo.appId
                partnerId = payInfo.partnerid
                prepayId = payInfo.prepayid
                packageValue = payInfo.packageStr
                nonceStr = payInfo.nonceStr
                timeStamp = payInfo.timeStamp
                sign = payInfo.paySign
            }
        PaymentManager.getWxApi()!!.sendReq(payReq)
    }

    /**
     * Asks the WeChat API first. If that reports no app, it scans installed packages for the
     * WeChat package name, ignoring case.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        val iwxApi = PaymentManager.getWxApi()
        if (iwxApi!!.isWXAppInstalled) {
            return true
        } else {
            val packageInfos = context.packageManager.getInstalledPackages(0)
            if (null != packageInfos) {
                for (i in packageInfos.indices) {
                    val pn = packageInfos[i].packageName
                    if (pn.equals("com.tencent.mm", true)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 支付宝支付
     */
    private fun alipay(info: String) {
        // payV2 blocks until the Alipay flow finishes, so it runs on the io scheduler and the
        // result map is read on the main thread.
        Observable.just(info)
            .subscribeOn(Schedulers.io())
            .map { PayTask(activity).payV2(info, true) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Map<String, String>> {
                override fun onNext(result: Map<String, String>) {
                    // Only the resultStatus entry is acted on. A value equal to
                    // Configs.ALIPAY_RESULT_STATUS_9000 shows success and opens MyOrderFragment,
                    // popping back to MainFragment; any other value shows the message from
                    // AlipayUtil.
                    for (key in result.keys) {
                        val value = result[key]
                        if (!value.isNullOrEmpty()) {
                            if ("resultStatus" == key) {
                                if (Configs.ALIPAY_RESULT_STATUS_9000 == value.toInt()) {
                                    this@PredetermineFragment.showToast(getString(R.string.payment_successful))
                                    startWithPopTo(MyOrderFragment.newInstance(2), MainFragment::class.java, false)
                                } else {
                                    this@PredetermineFragment.showToast(AlipayUtil.parseResultStatus(value.toInt()))
                                }
                            }
                        }
                    }
                }

                // Tracking the subscription lets it end with the fragment.
                override fun onSubscribe(d: Disposable) { addDisposable(d) }

                override fun onError(e: Throwable) { this@PredetermineFragment.showToast(getString(R.string.unknown_mistake)) }

                override fun onComplete() { }
        })
    }

    override fun onDestroy() {
        // Uses the same tag as initializedData, so this fragment's listener is removed before
        // teardown.
        PaymentManager.removePayResultListener("wx")
        super.onDestroy()
    }

    companion object {
        /**
         * The bundle keys must match those read in parseArguments, and day becomes the initially
         * selected index.
         */
        fun newInstance(serverTime: Long, merchantName: String, goodsId: Long, goodsName: String, goodsPrice: String, day: Int): PredetermineFragment {
            val fragment = PredetermineFragment()
            val bundle = Bundle()
            bundle.putLong("serverTime", serverTime)
            bundle.putString("merchantName", merchantName)
            bundle.putLong("goodsId", goodsId)
            bundle.putString("goodsName", goodsName)
            bundle.putString("goodsPrice", goodsPrice)
            bundle.putInt("selectDay", day)
            fragment.arguments = bundle
            return fragment
        }
    }

}
