/*
 * Receives WeChat SDK callbacks and turns a successful SendAuth answer into an app login. The auth
 * code is exchanged through DataManager.loginByWechat. A result with hasBond is then logged in
 * with its openId and access token, while any other result goes straight on. Both paths end in
 * openMain, which opens MainActivity with a type, the openId and the access token, then finishes.
 * A response that is unsuccessful or has no data finishes this activity without opening anything.
 */
package com.prilaria.disco.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.WeChatLoginResult
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.User
import com.prilaria.core.utils.JsonParser
import com.google.gson.JsonObject
import cn.jpush.android.api.JPushInterface
import com.prilaria.disco.utils.PaymentManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 微信登录回调：用code换取openId，未绑定手机号时去绑定
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the launching intent to the WeChat handler, which calls back onReq or onResp on
        // this activity.
        PaymentManager.registerApp().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest callback intent.
        setIntent(intent)
        PaymentManager.registerApp().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Cancelled, denied or non-auth responses are dropped without contacting the server.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        DataManager.ins.loginByWechat(resp.code)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleResourceObserver<ApiResponse<WeChatLoginResult>>(this) {
                override fun onSuccess(t: ApiResponse<WeChatLoginResult>) {
                    val result = t.data
                    if (!t.isSuccessful || result == null) {
                        finish()
                    } else if (result.hasBond) {
                        loginByOpenId(result)
                    } else {
                        // With no bound phone yet, MainActivity gets type wx_bind. AppStartTest
                        // expects this to lead to the phone-binding page.
                        openMain("wx_bind", result)
                    }
                }
            })
    }

    private fun loginByOpenId(result: WeChatLoginResult) {
        // This is the same login call that phone login uses, with the phone and password arguments
        // left null and wx, openId and the access token filled in.
        DataManager.ins.login("password", null, null, null, "wx", result.openId, result.accessToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleResourceObserver<JsonObject>(this) {
                override fun onSuccess(t: JsonObject) {
                    // A body with a status field is treated as a failure. Anything else is parsed
                    // as the User.
                    if (!t.has("status")) {
                        val userInfo = JsonParser.deserializeByJson<User>(t.toString(), User::class.java)!!
                        UserViewModel.saveUserInfo(userInfo)
                        // Registers the user id as the push alias before leaving.
                        JPushInterface.setAlias(this@WXEntryActivity, userInfo.id.toInt(), userInfo.id.toString())
                        openMain("wx_login", result)
                    } else {
                        finish()
                    }
                }
            })
    }

    private fun openMain(type: String, result: WeChatLoginResult) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("type", type)
            .putExtra("openId", result.openId).putExtra("accessToken", result.accessToken))
        finish()
    }
}
