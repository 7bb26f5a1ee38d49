/*
 * Receives WeChat SDK callbacks: each launch or new intent is handed to the API, and the activity
 * closes if the API did not handle it. A pay response forwards its error code and text to
 * PaymentManager, and every request or response then finishes the activity.
 */
package com.prilaria.disco.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilaria.disco.utils.PaymentManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!PaymentManager.registerApp().handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current for the new launch.
        setIntent(intent)
        if (!PaymentManager.registerApp().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PaymentManager.notifyWechatPayResult(resp.errCode, resp.errStr)
        }
        finish()
    }
}
