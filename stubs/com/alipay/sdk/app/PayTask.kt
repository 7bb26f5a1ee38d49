// Stand-in for Alipay's PayTask (no Alipay client here): payV2 answers unpaid, resultStatus 6001 (user cancelled),
// unless a test has set PayTask.nextResult, which answers the next payment once. lastOrderInfo keeps the order string
// handed over, as Alipay's server would know it (its out_trade_no is what the merchant's backend is told was paid).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity?) {
    companion object {
        @JvmStatic
        @Volatile
        var nextResult: Map<String, String>? = null

        @JvmStatic
        @Volatile
        var lastOrderInfo: String? = null
    }

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        lastOrderInfo = orderInfo
        val preset = synchronized(PayTask::class.java) { nextResult.also { nextResult = null } }
        // isShowPayLoading is ignored, though Alipay shows loading for true.
        return preset ?: mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
    }
}
