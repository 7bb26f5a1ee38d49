/*
 * Holds app-wide constants in a companion object: client credentials, two WeChat app ids, and the
 * Alipay payment result status codes.
 */
package com.prilaria.disco.data

class Configs {
    companion object {

        val CLIENT_ID: String = "YOUR_CLIENT_ID"
        val CLIENT_SECRET: String = "YOUR_CLIENT_SECRET"

        val WECHATAPP_ID: String = "YOUR_WECHAT_APP_ID"
        val WECHATAPP_ID_LOGIN: String = "YOUR_WECHAT_LOGIN_APP_ID"

        /**
         * Codes are Int values while the notes quote them as strings, so a string result must be
         * parsed before comparing.
         */
        val ALIPAY_RESULT_STATUS_9000 = 9000//"9000"	订单支付成功
        val ALIPAY_RESULT_STATUS_8000 = 8000//"8000"	正在处理中，支付结果未知（有可能已经支付成功）,请查询商户订单列表中订单的支付状态
        val ALIPAY_RESULT_STATUS_4000 = 4000//"4000"	订单支付失败
        val ALIPAY_RESULT_STATUS_5000 = 5000//"5000"	重复请求
        val ALIPAY_RESULT_STATUS_6001 = 6001//"6001"	用户中途取消
        val ALIPAY_RESULT_STATUS_6002 = 6002//"6002"	网络连接出错
        val ALIPAY_RESULT_STATUS_6004 = 6004//"6004"	支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态

    }
}
