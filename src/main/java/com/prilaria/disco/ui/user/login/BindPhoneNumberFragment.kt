/*
 * Binds a phone number to an account identified by the openId and accessToken passed in arguments:
 * the user requests an SMS code, then logs in with phone number plus code. A successful login
 * saves the returned user, asks the activity-scoped UserViewModel to refresh it, logs into the IM
 * service and registers a push alias. Only IM login success moves on to MainFragment. The
 * send-code button stays disabled from the moment a request starts until it fails or the countdown
 * ends.
 */
package com.prilaria.disco.ui.user.login

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.User
import com.prilaria.disco.im.api.model.LoginCallback
import com.prilaria.disco.im.api.model.LoginResult
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.prilaria.disco.ui.MainFragment
import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_bind_phone_number.*

import me.yokeyword.fragmentation.ISupportFragment

class BindPhoneNumberFragment : CommonFragment() {
    private var openId: String? = null
    private var accessToken: String? = null

    override fun parseArguments(extras: Bundle?) {
        // The !! throws if the fragment has no arguments bundle; newInstance always attaches one
        // with these same keys.
        openId = extras!!.getString("openId")
        accessToken = extras.getString("accessToken")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }
        send_verify_code_tv.setOnClickListener { getVerCode() }
        confirm_btn.setOnClickListener { doLogin(openId) }
    }


    private fun getVerCode() {
        if (phone_number_edt.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        val phoneNumber = phone_number_edt.text.toString()
        // Only the length is checked, so any 11 characters pass; the same rule repeats in doLogin.
        if (phoneNumber.length != 11) {
            showToast("请输入正确的手机号")
            return
        }
        showLoadingDialog()
        // Disabled before the request so repeated taps cannot send several codes;
        // customErrorHandler or the countdown's doFinally turns it back on.
        send_verify_code_tv.isEnabled = false
        DataManager.ins.getVerifyCodeWeChat(phoneNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleResourceObserver<ApiResponse<String>>(this) {

                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        startCountDown(60L, send_verify_code_tv)
                    }

                    override fun customAuthErrorHandler(errorCode: Int, message: String?) {
                        super.customAuthErrorHandler(errorCode, message)
                    }

                    override fun customErrorHandler(errorCode: Int, message: String?) {
                        super.customErrorHandler(errorCode, message)
                        send_verify_code_tv?.isEnabled = true
                    }

                })
    }

    @SuppressLint("SetTextI18n")
    private fun startCountDown(time: Long, view: TextView) {
        // With time = 60, interval emits 0, 1, 2… each second, map turns these into 60, 59 … 0 and
        // take(61) stops after 0. The label shows "60s" down to "0s", then reverts to the prompt
        // text, and doFinally re-enables the view.
        addDisposable(Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { time - it }
                .take(time + 1)
                .doFinally { view.isEnabled = true }
                .subscribe({ view.text = "${it}s" }, {
                    it.printStackTrace()
                }, { view.text = "获取验证码" }))
    }

    private fun doLogin(openId: String? = null) {
        if (phone_number_edt.isEmpty()) {
            showToast("手机号不能为空")
            return
        }

        val phoneNumber = phone_number_edt.text.toString()
        if (phoneNumber.length != 11) {
            showToast("请输入正确的手机号")
            return
        }

        if (verify_code_edt.isEmpty()) {
            showToast("验证码不能为空")
            return
        }
        // The 11-character check guarantees the substring range is valid; for example 13812345678
        // gives the nickname D2345678.
        showLoadingDialog()
        // nickname is "D" followed by the last seven digits of the phone number; the password is the SMS code
        addDisposable(DataManager.ins.login("password",phoneNumber, "D" + phoneNumber.substring(phoneNumber.length - 7, phoneNumber.length), verify_code_edt.text.toString(),"wx", openId,accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<JsonObject>(this) {
                    override fun onSuccess(t: JsonObject) {
                        // A body containing "status" is treated as an error carrying a "message"
                        // field; any other body is parsed as a User, and the !! throws if parsing
                        // yields null.
                        if (t.has("status")) {
                            showToast(t.getAsJsonPrimitive("message").asString)
                        } else {
                            val userInfo = JsonParser.deserializeByJson<User>(t.toString(), User::class.java)!!
                            // The phone number replaces whatever username the server sent before
                            // the user is stored.
                            userInfo.username = phoneNumber
                            UserViewModel.saveUserInfo(userInfo)
                            // saveUserInfo must run first because loginIM reads the stored user
                            // via UserViewModel.getUser().
                            fetchUserInfo()
                            loginIM()
                            // The user id is passed both as the numeric sequence and, as a string,
                            // as the alias.
                            JPushInterface.setAlias(getContext(), userInfo.id.toInt(), userInfo.id.toString())
                        }
                    }

                    // Unlike the handler in getVerCode, this does not call super; the only
                    // feedback is the toast.
                    override fun customErrorHandler(errorCode: Int, message: String?) {
                        showToast(message)
                    }
                }))
    }

    fun loginIM() {
        val user = UserViewModel.getUser()
        // With no stored user, the method does nothing: no navigation and no error toast.
        if (user != null) {
            NimUIKitImpl.login(user.im_account, user.im_password, object : LoginCallback {
                override fun onSuccess(result: LoginResult?) {
                    println("***登录成功：" + result)
                    // The activity-scoped view model lets other fragments of the host activity
                    // observe that IM login succeeded.
                    ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).mIMLogin.postValue(true)
                    // SINGLETASK reuses an existing MainFragment in the stack, popping fragments
                    // above it, instead of pushing a new one.
                    this@BindPhoneNumberFragment.start(MainFragment.newInstance(), ISupportFragment.SINGLETASK)
                }

                override fun onFailed(code: Int) {
                    println("***登录失败 code:" + code)
                    showToast("登录失败")
                }

                override fun onException(exception: Throwable?) {
                    println("***登录失败")
                    exception?.printStackTrace()
                    showToast("登录失败")
                }
            })
        }
    }

    private fun fetchUserInfo() {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).fetchUser()
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_bind_phone_number
    }

    override fun initializedData() {

    }

    companion object {

        @JvmStatic
        fun newInstance(openId: String?, accessToken: String?) = BindPhoneNumberFragment().apply {
            arguments = Bundle().apply {
                putString("openId", openId)
                putString("accessToken", accessToken)
            }
        }
    }

    /**
     * Requests dark status-bar icons for this screen.
     */
    override fun isStatusBarDarkFont() = true

    override fun onClick(v: View?) {

    }
}
