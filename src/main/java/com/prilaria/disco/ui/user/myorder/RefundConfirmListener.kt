/*
 * Runs the refund after the user confirms the refund-rule dialog, using the order id and payment
 * way held by the OrderDetailsFragment reached through the RefundRuleClickListener. It shows a
 * loading dialog, calls DataManager.ins.refundOrders, observes the answer on the main thread and
 * registers the subscription with the fragment through addDisposable.
 */
package com.prilaria.disco.ui.user.myorder

import android.app.Activity

import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.event.RefreshData
import com.lxj.xpopup.interfaces.OnConfirmListener

import io.reactivex.android.schedulers.AndroidSchedulers

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

internal class RefundConfirmListener(private val ruleListener: RefundRuleClickListener) : OnConfirmListener {
    override fun onConfirm() {
        ruleListener.fragment.showLoadingDialog("退款中...")
        ruleListener.fragment.addDisposable(DataManager.ins
                .refundOrders(ruleListener.fragment.ordersId, ruleListener.fragment.paymentWay)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(ruleListener.fragment) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The server message is shown whatever the outcome; the steps below run
                        // only when isSuccessful is true.
                        ruleListener.fragment.showToast(t.message)
                        if (t.isSuccessful) {
                            // RefreshData goes to the activity-scoped bus so other screens in the
                            // same activity can reload, and the OK result is set before pop() so
                            // it is in place when the fragment closes.
                            EventBusActivityScope.getDefault(ruleListener.fragment._mActivity).post(RefreshData())
                            ruleListener.fragment.setFragmentResult(Activity.RESULT_OK, null)
                            ruleListener.fragment.pop()
                            ruleListener.fragment.refreshMeFragment()
                        }
                    }
                }))
    }
}
