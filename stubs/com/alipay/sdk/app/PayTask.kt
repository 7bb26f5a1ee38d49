// Stand-in for Alipay's PayTask (no Alipay client here): payV2 answers unpaid, resultStatus 6001 (user cancelled),
// unless a test has set PayTask.nextResult, which answers the next payment once.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity?) {
    companion object {
        @JvmStatic
        @Volatile
        var nextResult: Map<String, String>? = null
    }

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        val set = synchronized(PayTask::class.java) { nextResult.also { nextResult = null } }
        return set ?: mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
    }
}
