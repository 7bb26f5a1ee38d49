/*
 * Listens for JPush broadcast intents. It first starts the SDK's PushService if no running service
 * matches that class name. It then logs the title, message and extras of received custom messages
 * and notifications, and ignores opened notifications.
 */
package com.prilaria.disco.jpush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.service.PushService

class MyJPushReceiver : BroadcastReceiver() {
    val TAG = javaClass.simpleName

    /**
     * A null context fails at context!!, while a null intent still passes the service check and
     * then matches no action.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        //若极光服务未被唤醒,则唤醒(启动)极光服务
        if (!isServiceRunning(context!!, "cn.jpush.android.service.PushService")) {
            context.startService(Intent(context, PushService::class.java))
        }
        when (intent?.action) {
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                val title = intent?.extras?.getString("cn.jpush.android.TITLE")
                val message = intent?.extras?.getString("cn.jpush.android.MESSAGE")
                val extra = intent?.extras?.getString("cn.jpush.android.EXTRA")
                Log.i(TAG, "自定义消息  title: " + title + "  message: " + message + "  extra: " + extra)
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                //接收到通知
                val title = intent?.extras?.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
                val message = intent?.extras?.getString("cn.jpush.android.ALERT")
                val extra = intent?.extras?.getString("cn.jpush.android.EXTRA")
                Log.i(TAG, "通知消息  title: " + title + "  content: " + message + " extra: " + extra)
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                //点击通知,不做处理
            }
        }
    }

    /**
     * description:判断服务是否运行
     *@param  className：所运行的不同服务名，如极光的服务名是：cn.jpush.android.service.PushService
     */
    fun isServiceRunning(mContext: Context, className:String):Boolean{
        var isRunning = false;
        val activityManager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;
        // Only the first 30 running services are examined, so a match further down the list is
        // missed and the check returns false.
        val serviceList =
            activityManager.getRunningServices(30);
        // An empty list reports the service as not running, which makes onReceive start it.
        if (!(serviceList.size > 0)) {
            return false;
        }
        Log.e("OnlineService：",className);
        val size = serviceList.size;
        for (i in 0 until size)
        {
            Log.e("serviceName：",serviceList[i].service.className);
            // This is a substring match, so any service class name that contains className counts,
            // such as a longer name that includes it.
            if (serviceList[i].service.className.contains(className))
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
