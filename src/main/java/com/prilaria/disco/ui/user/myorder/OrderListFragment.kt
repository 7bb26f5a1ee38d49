/*
 * Shows the user's orders filtered by one status string, reloads them on demand, and lets an
 * unpaid order be paid through Alipay or WeChat Pay. initializedView registers the fragment on the
 * activity-scoped event bus, wraps the refresh layout in a status layout and binds each order row
 * to a label and button set chosen by its status. Lazy init, becoming visible, pull-to-refresh, a
 * RESULT_OK return from the details page and a RefreshData event all reload page one through
 * getData(true). Payment runs showPaymentDialog, then doPay, which asks the server for payment
 * parameters and hands them to alipay or wechatPay; iwxapi is shared state that wechatPay needs
 * set beforehand.
 */
package com.prilaria.disco.ui.user.myorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.net.CommonObserver
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.event.RefreshData
import com.prilaria.disco.data.model.OrderStatus
import com.prilaria.disco.data.model.Orders
import com.prilaria.disco.data.model.PayResult
import com.prilaria.disco.utils.AlipayUtil
import com.prilaria.disco.utils.IntentUtil
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.views.PaymentView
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
import kotlinx.android.synthetic.main.fragment_list_no_title.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe

class OrderListFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(status: String): OrderListFragment {
            // The status goes into the arguments under "status", the same key parseArguments reads
            // back, so the two must stay in step.
            return OrderListFragment().apply {
                val bundle = Bundle()
                bundle.putString("status", status)
                arguments = bundle
            }
        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_no_title
    override fun isImmersionBarEnabled(): Boolean = false

    override fun onClick(v: View?) {}

    override fun initializedData() {

    }

    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Holds the next page index; getData resets it to 1 on refresh and advances it only after a
     * page that returned rows.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mAdapter: BaseQuickAdapter<Orders, BaseViewHolder>

    /**
     * Replaced in parseArguments by the "status" argument; getData unwraps it with !!, so the
     * fragment has to be created through newInstance or otherwise given that key.
     */
    private var status: String? = ""
    override fun parseArguments(extras: Bundle?) {
        status = extras!!.getString("status")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The check is there because greenrobot EventBus rejects a second registration of the same
        // subscriber, which would happen if the view were initialized again.
        if (!EventBusActivityScope.getDefault(_mActivity).isRegistered(this))
            EventBusActivityScope.getDefault(_mActivity).register(this)

        // The status layout wraps the refresh layout; getData switches it to the success layout
        // once a page with non-null data arrives.
        mStatusLayoutManager =
                StatusLayoutManager.Builder(mSmartRefreshLayout)
                        .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                        .setDefaultLoadingText("客官请稍等...")
                        .build()
        mSmartRefreshLayout.run {
            // Pull-to-refresh always reloads from page one; with load-more disabled, nothing in
            // this class calls getData with false.
            setOnRefreshListener { getData(true) }
            setEnableLoadMore(false)
        }
        mRecyclerView.run {
            layoutManager = LinearLayoutManager(hostActivity)
            mAdapter = object : BaseQuickAdapter<Orders, BaseViewHolder>(R.layout.my_order_list_item) {
                override fun convert(helper: BaseViewHolder, item: Orders) {
                    helper.run {
                        // The total goes through BigDecimal at scale 2 with half-up rounding, so a
                        // total of 12.5 is shown as the currency sign followed by 12.50.
                        setText(R.id.order_number_tv, String.format(getString(R.string.order_number_colon), item.no))
                                .setText(R.id.merchant_name_tv, item.merchantName)
                                .setText(R.id.num_people_tv, "人数：${item.number}")
                                .setText(R.id.time, TimeUtil.millis2String(item.createDate, SimpleDateFormat("yyyy.MM.dd")))
                                .setText(R.id.consumer_content, item.goodsName)
                                .setText(R.id.arrival_time_tv, String.format(getString(R.string.arrival_time_colon),  TimeUtil.longToTimeStr(item.arrivalTime, "MM.dd HH:mm")))
                                .setText(R.id.total_price_tv, "${getString(R.string.rmb)}${BigDecimal(item.totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP)}")
                        val operateBtn = getView<SuperButton>(R.id.operate_btn)
                        val refundBtn = getView<SuperButton>(R.id.refund_btn)
                        val evaluationBtn = getView<SuperButton>(R.id.evaluation_btn)
                        val initialTableLyt = getView<LinearLayout>(R.id.initial_table_lyt)
                        // These ids are registered so that taps on them go to the
                        // onItemChildClickListener set after the adapter is built, not to the row
                        // click handler.
                        addOnClickListener(R.id.operate_btn)
                        addOnClickListener(R.id.refund_btn)
                        addOnClickListener(R.id.evaluation_btn)
                        addOnClickListener(R.id.refund_btn2)
                        addOnClickListener(R.id.initial_table_btn)
                        // Each branch sets all four button views, since a recycled holder
                        // otherwise keeps the visibility from the row it showed before.
                        when {
                            item.status == OrderStatus.WAIT_PAYMENT.type -> {
                                setText(R.id.status_name_tv, "待付款")
                                operateBtn.visibility = View.VISIBLE
                                refundBtn.visibility = View.GONE
                                evaluationBtn.visibility = View.GONE
                                initialTableLyt.visibility = View.GONE
                            }
                            item.status == OrderStatus.WAIT_CONSUMPTION.type -> {
                                // Within the waiting-for-consumption status, 1 labels the order as
                                // table sharing in progress with no buttons, and 2 labels it
                                // usable and shows only the initial-table layout.
                                when (item.assembleSeats) {
                                    1 -> {
                                        setText(R.id.status_name_tv, "拼桌中")
                                        operateBtn.visibility = View.GONE
                                        refundBtn.visibility = View.GONE
                                        evaluationBtn.visibility = View.GONE
                                        initialTableLyt.visibility = View.GONE
                                    }
                                    2 -> {
                                        setText(R.id.status_name_tv, "可使用")
                                        operateBtn.visibility = View.GONE
                                        refundBtn.visibility = View.GONE
                                        evaluationBtn.visibility = View.GONE
                                        initialTableLyt.visibility = View.VISIBLE
                                    }
                                }
                            }
                            item.status == OrderStatus.WAIT_EVALUATE.type -> {
                                setText(R.id.status_name_tv, "已完成")
                                operateBtn.visibility = View.GONE
                                refundBtn.visibility = View.GONE
                                evaluationBtn.visibility = View.GONE
                                initialTableLyt.visibility = View.GONE
                            }
                            item.status == OrderStatus.REFUND.type -> {
                                setText(R.id.status_name_tv, "已退款")
                                operateBtn.visibility = View.GONE
                                refundBtn.visibility = View.GONE
                                evaluationBtn.visibility = View.GONE
                                initialTableLyt.visibility = View.GONE
                            }
                            item.status == OrderStatus.COMPLETE.type -> {
                                setText(R.id.status_name_tv, "完成")
                                operateBtn.visibility = View.GONE
                                refundBtn.visibility = View.GONE
                                evaluationBtn.visibility = View.GONE
                                initialTableLyt.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            adapter = mAdapter
        }
        // Opening the details page with request code 100 pairs with onFragmentResult, which
        // reloads the list when that page returns RESULT_OK.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val order = adapter.getItem(position) as Orders
            jump2Page(OrderDetailsFragment.newInstance(order.ordersId, order.paymentWay), true, 100)
        }
        // All five child ids registered in convert are handled by this one listener, which is
        // given the fragment itself.
        mAdapter.onItemChildClickListener = OrderButtonClickListener(this@OrderListFragment)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load happens here, once the fragment is lazily initialized, by starting the
        // refresh animation, which fires the refresh listener.
        mSmartRefreshLayout.autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible again the list is reloaded from page one, so
        // changes made on other screens appear.
        mSmartRefreshLayout.autoRefresh()
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh)
            // For example, a refresh resets the index to 1; a page of ten rows then advances it to
            // 2, while an empty page leaves it where it is.
            mPagingBean.mPageIndex = 1

        val disposable =
                DataManager.ins.getOrdersList(status!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            if (isRefresh)
                                mSmartRefreshLayout?.finishRefresh()
                            else
                                mSmartRefreshLayout?.finishLoadMore()
                        }
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<Orders>>>(
                                this@OrderListFragment
                        ) {
                            override fun onSuccess(t: ApiResponse<ArrayList<Orders>>) {
                                if (t.isSuccessful) {
                                    val data = t.data
                                    // When the response succeeds but carries null data, the list
                                    // and status layout are left as they were.
                                    if (data != null) {
                                        if (isRefresh) {
                                            mAdapter.setNewData(data)
                                        } else {
                                            mAdapter.addData(data)
                                        }
                                        if (data.isNotEmpty()) {
                                            mPagingBean.addIndex()
                                        }
                                        mStatusLayoutManager.showSuccessLayout()
                                    }
                                } else {
                                    // On a failed response only a non-refresh load marks load-more
                                    // as failed; both kinds show the server message.
                                    if (!isRefresh)
                                        mAdapter.loadMoreFail()
                                    this@OrderListFragment.showToast(t.message)
                                }
                            }
                        })

        addDisposable(disposable)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only the details page opened with code 100 triggers a reload, and only if it reported
        // success.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getData(true)
        }
    }

    /**
     * The dialog shows the price and reports the chosen way as "ALIPAY" or "WXPAY"; any other
     * value does nothing. The client app is checked first, so no payment request reaches the
     * server when the matching app is missing.
     */
    fun showPaymentDialog(orderId: Long, goodsPrice: String) {
        PaymentView.create(hostActivity)
                .setData(goodsPrice)
                .setPayWayListener {
                    when (it) {
                        "ALIPAY" -> {
                            if (IntentUtil.checkAliPayInstalled(this@OrderListFragment._mActivity))
                                doPay(orderId, it)
                            else
                                this@OrderListFragment.showToast(getString(R.string.please_install_alipay_client_before_paying))
                        }
                        "WXPAY" -> {
                            if (isWeChatAppInstalled(_mActivity))
                                doPay(orderId, it)
                            else
                                this@OrderListFragment.showToast(getString(R.string.please_install_wechat_client_before_paying))
                        }
                    }
                }
                .show()
    }

    private fun doPay(orderId: Long, payWay: String) {
        showLoadingDialog()
        PaymentView.create(hostActivity).dissmis()
        val disposable =
                DataManager.ins.ordersPayment(orderId, payWay)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CommonObserver<ApiResponse<PayResult>>(
                                this@OrderListFragment
                        ) {
                            // The server's answer decides the client call: Alipay needs the
                            // payInfo string, WeChat the whole PayResult; both are unwrapped with
                            // !!.
                            override fun onSuccess(t: ApiResponse<PayResult>) {
                                if (t.isSuccessful) {
                                    when (payWay) {
                                        "ALIPAY" -> {
                                            //支付宝支付
                                            alipay(t.data!!.payInfo!!)
                                        }
                                        "WXPAY" -> {
                                            //微信支付
                                            iwxapi = WXAPIFactory.createWXAPI(_mActivity, Configs.WECHATAPP_ID)
                                            wechatPay(t.data!!)
                                        }
                                    }
                                    // This broadcast goes out as soon as the server returns
                                    // payment parameters, before the payment app reports any
                                    // result.
                                    refreshMeFragment()
                                }
                            }
                        })
        addDisposable(disposable)
    }

    private var iwxapi: IWXAPI? = null

    /**
     * 微信支付
     */
    private fun wechatPay(payInfo: PayResult) {
        // Every field of the request is copied from the server's PayResult; this code computes
        // none of them.
        val req = PayReq().apply {
            appId = payInfo.appId
            partnerId = payInfo.partnerid
            prepayId = payInfo.prepayid
            packageValue = payInfo.packageStr
            nonceStr = payInfo.nonceStr
            timeStamp = payInfo.timeStamp
            sign = payInfo.paySign
        }
        iwxapi!!.sendReq(req)
    }

    /**
     * Besides answering, this sets iwxapi as a side effect. If the WeChat SDK reports no app, the
     * installed package list is searched for the WeChat package name, ignoring case; a null list
     * counts as not installed.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        iwxapi = WXAPIFactory.createWXAPI(context, Configs.WECHATAPP_ID)
        if (iwxapi!!.isWXAppInstalled) return true
        val packageInfoList = context.packageManager.getInstalledPackages(0) ?: return false
        return packageInfoList.map { it.packageName }.any { it.equals("com.tencent.mm", true) }
    }

    /**
     * 支付宝支付
     */
    private fun alipay(info: String) {
        // payV2 blocks until the Alipay client returns, so it runs on the io scheduler and its
        // result map is delivered on the main thread.
        Observable.just(info)
                .subscribeOn(Schedulers.io())
                .map {
                    PayTask(activity)
                            .payV2(info, true)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is passed to addDisposable, the same as the network
                        // calls in getData and doPay.
                        addDisposable(d)
                    }

                    override fun onNext(t: Map<String, String>) {
                        // Only the "resultStatus" entry is acted on, and only when it is
                        // non-empty; other keys in the map are ignored.
                        for ((key, value) in t) {
                            if (!TextUtils.isEmpty(value) && "resultStatus" == key) {
                                when (value.toInt()) {
                                    // The success status shows a toast, posts RefreshData to the
                                    // activity scope and reloads the list; any other status is
                                    // turned into a message by AlipayUtil.
                                    Configs.ALIPAY_RESULT_STATUS_9000 -> {
                                        this@OrderListFragment.showToast(getString(R.string.payment_successful))
                                        EventBusActivityScope.getDefault(_mActivity).post(RefreshData())
                                        getData(true)
                                    }
                                    else -> {
                                        this@OrderListFragment.showToast(AlipayUtil.parseResultStatus(value.toInt()))
                                    }
                                }
                            }
                        }
                    }

                    // Any error from the payment call, for example an exception thrown by PayTask,
                    // ends up here with a generic message instead of a status-specific one.
                    override fun onError(e: Throwable) {
                        this@OrderListFragment.showToast(getString(R.string.unknown_mistake))
                    }
                })
    }

    @Subscribe
    fun onRefreshData(refreshData: RefreshData) {
        getData(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initializedView; it is done in onDestroy, not when the
        // view is destroyed, so the fragment still gets events while its view is being rebuilt.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    fun refreshMeFragment() {
        // Receivers registered for this action get an extra "flag" of 900; when the fragment has
        // no context nothing is sent.
        context?.sendBroadcast(Intent("ME_FRAGMENT_FRIEND_RECEIVER_FILTER").putExtra("flag", 900))
    }
}
