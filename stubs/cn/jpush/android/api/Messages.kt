// Stand-in for JPush's message types: NotificationMessage, CustomMessage, JPushMessage.
package cn.jpush.android.api

class NotificationMessage(@JvmField val notificationTitle: String?, @JvmField val notificationContent: String?, @JvmField val notificationExtras: String?) {
    override fun toString() = "NotificationMessage{title=$notificationTitle, content=$notificationContent, extras=$notificationExtras}"
}

class CustomMessage(@JvmField val title: String?, @JvmField val message: String?, @JvmField val extra: String?)

class JPushMessage(@JvmField val alias: String?, @JvmField val sequence: Int, @JvmField val errorCode: Int)
