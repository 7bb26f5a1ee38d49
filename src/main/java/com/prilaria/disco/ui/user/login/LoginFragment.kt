/*
 * Signs a user in with phone number and password, or starts a WeChat authorization request. Once
 * the form passes local checks, the login response carries either an error status or the user
 * record. On success the user is stored and the shared UserViewModel refetches the details. The IM
 * account is then logged in, a push alias is set from the user id and the page closes.
 */
package com.prilaria.disco.ui.user.login

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonObject
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.User
import com.prilaria.disco.im.api.model.LoginCallback
import com.prilaria.disco.im.api.model.LoginResult
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.prilaria.disco.utils.PaymentManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : CommonFragment() {

    override fun getRootViewLayoutId() = R.layout.fragment_login

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }
        login_btn.setOnClickListener { doLogin() }
        register_tv.setOnClickListener { start(RegisterFragment.newInstance()) }
        wechat_login.setOnClickListener { loginByWechat() }
    }

    override fun initializedData() {
    }

    private fun doLogin() {
        // Checks run in order and stop at the first failure: empty phone, phone length other than
        // 11, then empty password.
        if (phone_number_edt.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        val phoneNumber = phone_number_edt.text.toString()
        if (phoneNumber.length != 11) {
            showToast("请输入正确的手机号")
            return
        }
        if (password_edt.isEmpty()) {
            showToast("密码不能为空")
            return
        }
        showLoadingDialog()
        // Only the grant type, phone and password are sent; the other arguments are null for this
        // flow.
        addDisposable(DataManager.ins.login("password", phoneNumber, null, password_edt.text.toString(), null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<JsonObject>(this) {
                    override fun onSuccess(t: JsonObject) {
                        // A body with a "status" field is an error reply; only its message is
                        // shown and the page stays open.
                        if (t.has("status")) {
                            showToast(t.getAsJsonPrimitive("message").asString)
                        } else {
                            val userInfo = JsonParser.deserializeByJson<User>(t.toString(), User::class.java)!!
                            // The username is set from the entered phone rather than from the
                            // response.
                            userInfo.username = phoneNumber
                            UserViewModel.saveUserInfo(userInfo)
                            ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).fetchUser()
                            loginIM(userInfo)
                            JPushInterface.setAlias(context, userInfo.id.toInt(), userInfo.id.toString())
                            pop()
                        }
                    }

                    override fun customErrorHandler(errorCode: Int, message: String?) {
                        showToast(message)
                    }
                }))
    }

    private fun loginIM(user: User) {
        val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        // The IM login runs separately from the app login; its failure is only logged and does not
        // undo the app login.
        NimUIKitImpl.login(user.im_account, user.im_password, object : LoginCallback {
            override fun onSuccess(result: LoginResult?) {
                // postValue can be called from any thread, so this line does not depend on which
                // thread runs the callback.
                model.mIMLogin.postValue(true)
            }

            override fun onFailed(code: Int) {
                println("***登录失败 code:$code")
            }

            override fun onException(exception: Throwable?) {
                exception?.printStackTrace()
            }
        })
    }

    private fun loginByWechat() {
        val api = PaymentManager.registerApp()
        // The request cannot be sent without the WeChat app, so the user is asked to install it
        // first.
        if (!api.isWXAppInstalled) {
            showToast("请先安装微信客户端")
            return
        }
        api.sendReq(SendAuth.Req().apply {
            // Requests the user-info scope; state is a fixed tag sent with the request and
            // returned with the reply.
            scope = "snsapi_userinfo"
            state = "disco_login"
        })
    }

    override fun onClick(v: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }
}
