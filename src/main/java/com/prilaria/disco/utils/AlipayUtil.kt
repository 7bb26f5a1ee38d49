/*
 * Maps the Alipay status constants from Configs to messages for the user. The processing and
 * unknown-result cases tell the user to check the order list, and any value not listed gives a
 * generic payment-failure message.
 */
package com.prilaria.disco.utils

import com.prilaria.disco.data.Configs

object AlipayUtil {

    fun parseResultStatus(status: Int): String {
        return when (status) {
            Configs.ALIPAY_RESULT_STATUS_9000 -> "订单支付成功"
            Configs.ALIPAY_RESULT_STATUS_8000 -> "正在处理中，请查询订单列表中订单的支付状态"
            Configs.ALIPAY_RESULT_STATUS_4000 -> "订单支付失败"
            Configs.ALIPAY_RESULT_STATUS_5000 -> "重复请求"
            Configs.ALIPAY_RESULT_STATUS_6001 -> "用户中途取消"
            Configs.ALIPAY_RESULT_STATUS_6002 -> "网络连接出错"
            Configs.ALIPAY_RESULT_STATUS_6004 -> "支付结果未知，请查询订单列表中订单的支付状态"
            else -> "支付失败"
        }
    }
}
