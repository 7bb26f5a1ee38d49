// Stand-in for JPush's JPushMessageReceiver: a BroadcastReceiver that turns JPush's broadcast intents
// (cn.jpush.android.intent.* with the cn.jpush.android.* extras) into the callbacks. JPush hands the app's receiver
// one action, cn.jpush.android.intent.RECEIVE_MESSAGE, whose extra cn.jpush.android.EVENT names the event's action.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras
        fun s(k: String) = extras?.getString("cn.jpush.android.$k")
        val note = { NotificationMessage(s("NOTIFICATION_CONTENT_TITLE"), s("ALERT"), s("EXTRA")) }
        val event = if (intent.action == "cn.jpush.android.intent.RECEIVE_MESSAGE") s("EVENT") else intent.action
        when (event) {
            "cn.jpush.android.intent.CONNECTION" -> onConnected(context, extras?.getBoolean("cn.jpush.android.CONNECTION_CHANGE") ?: false)
            "cn.jpush.android.intent.REGISTRATION" -> onRegister(context, s("REGISTRATION_ID") ?: "")
            "cn.jpush.android.intent.ALIAS_RESULT" -> onAliasOperatorResult(context, JPushMessage(s("ALIAS"), extras?.getInt("cn.jpush.android.SEQUENCE") ?: 0, extras?.getInt("cn.jpush.android.ERROR_CODE") ?: 0))
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> onNotifyMessageArrived(context, note())
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> onNotifyMessageOpened(context, note())
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> onMessage(context, CustomMessage(s("TITLE"), s("MESSAGE"), s("EXTRA")))
        }
    }

    open fun onConnected(context: Context, connected: Boolean) {}
    open fun onRegister(context: Context, registrationId: String) {}
    open fun onAliasOperatorResult(context: Context, message: JPushMessage) {}
    open fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {}
    open fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {}
    open fun onMessage(context: Context, message: CustomMessage) {}
}
