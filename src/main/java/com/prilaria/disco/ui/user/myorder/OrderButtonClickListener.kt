/*
 * Handles taps on the action buttons inside an order-list row. Taps on any other child view are
 * ignored, and the row's item is treated as an Orders. Each button id leads to one action: the
 * payment dialog, a detail page (refund, evaluation or initial table), or a refund confirmation
 * popup. After confirmation that popup submits the refund from the list itself. On success it
 * posts RefreshData on the activity-scoped bus, sets the fragment result, pops and refreshes the
 * host, then reloads the list.
 */
package com.prilaria.disco.ui.user.myorder

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.event.RefreshData
import com.prilaria.disco.data.model.Orders
import com.prilaria.disco.ui.user.initialtable.InitialTableFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope

/**
 * 订单列表中各操作按钮的点击处理
 */
internal class OrderButtonClickListener(val fragment: OrderListFragment) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The check runs before the cast so taps on other child views never reach it; the cast
        // assumes every row carrying these buttons holds an Orders.
        if (view.id != R.id.operate_btn
                && view.id != R.id.refund_btn
                && view.id != R.id.evaluation_btn
                && view.id != R.id.refund_btn2
                && view.id != R.id.initial_table_btn
        ) return
        val orders = adapter.getItem(position) as Orders

        when (view.id) {
            R.id.operate_btn -> {
                // The Int ordersId is widened to Long, and totalMoney is passed as its string
                // form.
                fragment.showPaymentDialog(orders.ordersId.toLong(), orders.totalMoney.toString())
            }
            R.id.refund_btn -> {
                fragment.jump2Page(OrderDetailsRefundFragment.newInstance(orders.ordersId, orders.paymentWay), true)
            }
            R.id.evaluation_btn -> {
                // Unlike the other page jumps, this one also passes 100 as a third argument.
                fragment.jump2Page(PostEvaluationFragment.newInstance(orders.ordersId), true, 100)
            }
            R.id.initial_table_btn -> {
                fragment.jump2Page(
                        InitialTableFragment.newInstance(orders.ordersId, orders.logo, orders.merchantName, orders.address, orders.arrivalTime), true
                )
            }
            R.id.refund_btn2 -> {
                // The refund request is sent only from onConfirm, so dismissing the rules popup
                // sends nothing.
                XPopup.get(fragment.hostActivity)
                        .asConfirm("退款规则", fragment.getString(R.string.refund_rule), object : OnConfirmListener {
                            override fun onConfirm() {
                                fragment.showLoadingDialog("退款中...")
                                // The subscription is registered with the fragment through
                                // addDisposable, and it observes on the main thread because the
                                // callback touches views and the toast.
                                fragment.addDisposable(DataManager.ins.refundOrders(orders.ordersId, orders.paymentWay)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(fragment) {
                                            override fun onSuccess(t: ApiResponse<String>) {
                                                // The server message is shown whether or not the
                                                // refund succeeded.
                                                fragment.showToast(t.message)
                                                if (t.isSuccessful) {
                                                    EventBusActivityScope.getDefault(fragment.activity).post(RefreshData())
                                                    fragment.setFragmentResult(Activity.RESULT_OK, null)
                                                    fragment.pop()

                                                    fragment.refreshMeFragment()
                                                }
                                                // This runs for failed refunds too, so the list
                                                // reloads after every response that reaches
                                                // onSuccess.
                                                fragment.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
                                            }
                                        })
                                )
                            }

                        }).show()
            }
        }
    }
}
