/*
 * Keeps one shared WeChat API handle and a set of payment result listeners keyed by tag. The
 * object's init registers the WeChat API, so the handle exists before any member is used. A WeChat
 * result passed to notifyWechatPayResult goes to every registered listener. Each listener is
 * removed once it has been called.
 */
package com.prilaria.disco.utils

import android.app.Activity

import com.prilaria.disco.App
import com.prilaria.disco.data.Configs
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

object PaymentManager{

    private val PAY_TYPE_WECHAT =0
    private var PAY_TYPE_ALIPAY =1

    private var mListeners = HashMap<String,PaymentResultListener>()

    private var msgApi:IWXAPI?=null

    /**
     * Creates and registers the API only on the first call; later calls return the same instance.
     */
    fun registerApp(): IWXAPI {//注册微信
        if(msgApi==null){
            msgApi = WXAPIFactory.createWXAPI(App.app, Configs.WECHATAPP_ID)
            msgApi?.registerApp(Configs.WECHATAPP_ID)
        }
        return msgApi!!
    }

    fun getWxApi():IWXAPI?{
        return msgApi
    }

    fun notifyWechatPayResult(resultCode:Int ,msg: String?){
        // The code is turned into a string here and parsed back in the WeChat branch, e.g. -2
        // becomes "-2" and then -2 again.
        notifyListener(PAY_TYPE_WECHAT,""+resultCode,msg)
    }

    // 通知所有监听者后将其移除
    private fun notifyListener(payType:Int,resultStatus: String, resultInfo: String?){
            if(mListeners.isNotEmpty()) {
                // Iterates a copy, so removing entries from mListeners inside the loop does not
                // disturb the iteration.
                val iterator = HashMap(mListeners).entries.iterator()
                while (iterator.hasNext()){
                    val entry = iterator.next()
                    if (payType == PAY_TYPE_ALIPAY) {
                        entry.value.onAliPayResult(entry.key, resultStatus, resultInfo)
                    } else if (payType == PAY_TYPE_WECHAT) {
                        entry.value.onWechatPayResult(entry.key, resultStatus.toInt(), resultInfo)
                    }
                    mListeners.remove(entry.key)
                }
            }
    }

    fun setPayResultListener(tag:String ,listener: PaymentResultListener) {
        mListeners.put(tag,listener)
    }

    fun removePayResultListener(tag:String) {
        if(mListeners.containsKey(tag)){
            mListeners.remove(tag)
        }
    }


    fun payByAlipay(activity: WeakReference<Activity>, payInfo: String) {
    }

    init {
        registerApp()
    }

    fun release() {
        mListeners.clear()
    }

    fun isWXAppInstalledAndSupported():Boolean {
        // Relies on init having already set msgApi.
        return msgApi!!.isWXAppInstalled
    }

    interface PaymentResultListener{
        fun onAliPayResult(tag: String,status: String?, msg: String?)
        fun onWechatPayResult(tag: String,code:Int, msg: String?)
    }

}
