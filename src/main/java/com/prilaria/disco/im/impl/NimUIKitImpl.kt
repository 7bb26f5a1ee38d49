/*
 * Holds the UI-kit options and an init flag, and wraps NIM SDK login and logout so that the
 * account cached in IMCache follows the session. init stores the context and the options. login
 * stores the account only after the SDK reports success and then forwards the result; failures and
 * exceptions go straight to the caller's callback. logout clears the cached account right after
 * asking the SDK to log out.
 */
package com.prilaria.disco.im.impl

import android.content.Context
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.prilaria.disco.im.IMCache
import com.prilaria.disco.im.api.UIKitOptions
import com.prilaria.disco.im.api.model.LoginCallback
import com.prilaria.disco.im.api.model.LoginResult
import com.prilaria.disco.im.api.model.session.CustomPushContentProvider

object NimUIKitImpl {
    private var options = UIKitOptions()
    private var initComplete = false

    fun init(context: Context, options: UIKitOptions) {
        IMCache.setContext(context)
        this.options = options
        initComplete = true
    }

    fun login(account: String?, token: String?, callback: LoginCallback) {
        NIMSDK.getAuthService().login(LoginInfo(account, token)).setCallback(object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo?) {
                IMCache.setAccount(account)
                callback.onSuccess(LoginResult(account))
            }

            override fun onFailed(code: Int) = callback.onFailed(code)

            override fun onException(exception: Throwable?) = callback.onException(exception)
        })
    }

    fun logout() {
        NIMSDK.getAuthService().logout()
        IMCache.setAccount(null)
    }

    fun getOptions() = options

    /**
     * No custom push content is supplied; callers always get null.
     */
    fun getCustomPushContentProvider(): CustomPushContentProvider? = null

    fun isInitComplete() = initComplete

    fun notifyCacheBuildComplete() {
        initComplete = true
    }
}
