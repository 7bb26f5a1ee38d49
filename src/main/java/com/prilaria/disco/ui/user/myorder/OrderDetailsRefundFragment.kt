/*
 * Shows the details of one order and lets the user submit a refund for it. newInstance stores
 * ordersId and paymentWay in the arguments, and parseArguments reads them back into fields.
 * initializedView builds the status layout, and onLazyInitView then shows loading and calls
 * getData. On a successful response bindData fills the views and wires the confirm button to
 * refund. A successful refund posts RefreshData, sets RESULT_OK and pops, and tapping the error
 * layout retries the fetch.
 */
package com.prilaria.disco.ui.user.myorder

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.event.RefreshData
import com.prilaria.disco.data.model.OrdersDetails
import com.prilaria.disco.utils.TimeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import me.yokeyword.eventbusactivityscope.EventBusActivityScope

class OrderDetailsRefundFragment : CommonFragment() {

    companion object {
        /**
         * 创建退款信息页面
         */
        @JvmStatic
        fun newInstance(ordersId: Int, paymentWay: Int): OrderDetailsRefundFragment {
            val args = Bundle()

            // These keys must match the ones read in parseArguments.
            args.putInt("ordersId", ordersId)
            args.putInt("paymentWay", paymentWay)

            val fragment = OrderDetailsRefundFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both fields stay 0 until parseArguments copies them from the arguments bundle.
     */
    private var ordersId: Int = 0
    private var paymentWay: Int = 0

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_order_details_refund
    }

    override fun initializedData() {}

    override fun parseArguments(bundle: Bundle?) {
        // The bundle is force-unwrapped, so a fragment built without arguments (not via
        // newInstance) throws here.
        ordersId = bundle!!.getInt("ordersId")
        paymentWay = bundle.getInt("paymentWay")
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Assigned in initializedView, which must run before onLazyInitView and any getData callback
     * touches this field.
     */
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    override fun initializedView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }

        mStatusLayoutManager = StatusLayoutManager.Builder(findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultErrorImg(R.mipmap.error_img)
                .setDefaultLoadingText("客官请稍等...")
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Retrying from the error view shows the loading layout again and repeats the
                    // same request.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        getData()
                    }

                })
                .build()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The first fetch waits until lazy init rather than running at view creation.
        mStatusLayoutManager.showLoadingLayout()
        getData()
    }

    /**
     * 获取订单详情
     */
    private fun getData() {
        addDisposable(DataManager.ins.getOrdersDetails(ordersId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // This side effect switches to the error layout when the stream errors, ahead
                    // of the observer's own handling.
                    mStatusLayoutManager.showErrorLayout()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<OrdersDetails>>(this) {
                    override fun onSuccess(t: ApiResponse<OrdersDetails>) {
                        if (t.isSuccessful) {
                            mStatusLayoutManager.showSuccessLayout()
                            // A successful response is assumed to carry data; a null payload would
                            // throw at this force-unwrap.
                            bindData(t.data!!)
                        } else {
                            this@OrderDetailsRefundFragment.showToast(t.message)
                            // An unsuccessful response both toasts its message and leaves the
                            // error layout visible, so the user can tap to retry.
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }
                }))
    }

    /**
     * 绑定订单详情数据
     */
    private fun bindData(ordersDetails: OrdersDetails) {

        // 退款信息
        findViewById<TextView>(R.id.refund_amount1).text =
                getString(R.string.rmb) + ordersDetails.totalMoney.toString()

        // The confirm listener is attached only after the details load, so a refund cannot be
        // submitted before a successful fetch; it uses the fields read from the arguments.
        findViewById<SuperButton>(R.id.confirm_refund).setOnClickListener {
            refund(ordersId, paymentWay)
        }

        // 门店信息
        findViewById<TextView>(R.id.store_name).text = ordersDetails.merchantName

        findViewById<TextView>(R.id.store_address).text = ordersDetails.address

        findViewById<TextView>(R.id.store_telephone).text = ordersDetails.tel

        findViewById<TextView>(R.id.goods_name).text = ordersDetails.goodsName

        // The arrival time is formatted as month.day hour:minute, e.g. 03.07 18:30, and inserted
        // into the arrival_time_colon template.
        findViewById<TextView>(R.id.arrival_time).text =
                String.format(
                        getString(R.string.arrival_time_colon),
                        TimeUtil.longToTimeStr(ordersDetails.arrivalTime, "MM.dd HH:mm")
                )

        // 订单基本信息
        findViewById<TextView>(R.id.order_number).text = ordersDetails.no

        // Order and payment times use the full year.month.day hour:minute pattern.
        findViewById<TextView>(R.id.order_time).text = TimeUtil.longToTimeStr(ordersDetails.createDate, "yyyy.MM.dd HH:mm")

        findViewById<TextView>(R.id.deposit_amount).text =
                getString(R.string.rmb) + ordersDetails.totalMoney.toString()

        findViewById<TextView>(R.id.payment_time).text =
                TimeUtil.longToTimeStr(ordersDetails.paymentDate, "yyyy.MM.dd HH:mm")

        // 退款信息
        findViewById<RelativeLayout>(R.id.refund_amount_lyt).visibility = View.GONE
        // The refund amount row and its view are hidden because the amount is already shown in the
        // top refund section.
        findViewById<View>(R.id.refund_amount_view).visibility = View.GONE
    }

    /**
     * 提交退款申请
     */
    private fun refund(ordersId: Int, paymentWay: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.refundOrders(ordersId, paymentWay)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        this@OrderDetailsRefundFragment.showToast(t.message)
                        if (t.isSuccessful) {
                            // RefreshData goes to the bus scoped to this activity, and
                            // setFragmentResult hands RESULT_OK back to the fragment that opened
                            // this page before pop removes it.
                            EventBusActivityScope.getDefault(_mActivity).post(RefreshData())
                            setFragmentResult(RESULT_OK, null)
                            pop()
                        }
                    }
                }))
    }

    /**
     * Clicks here go through the listeners set in initializedView and bindData, so this override
     * does nothing.
     */
    override fun onClick(v: View?) {
    }
}
