// Stand-in for JPush's JCommonService and PushService: idle services (no push connection here).
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
