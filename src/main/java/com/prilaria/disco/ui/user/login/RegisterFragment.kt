/*
 * Implements a phone-number registration screen on top of CommonFragment. initializedView wires
 * the buttons, and initializedData builds the styled agreement line with two clickable links. Taps
 * on the code button and the confirm button both go through onClick. The code request disables its
 * button and, on success, starts a 60-second countdown that re-enables it. The register request
 * sends the trimmed phone, code, invite code and password through DataManager.ins, and leaves the
 * screen only when the response reports success.
 */
package com.prilaria.disco.ui.user.login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.customspan.CustomClickableSpan
import cn.iwgang.simplifyspan.other.OnClickableSpanListener
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class RegisterFragment : CommonFragment() {

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_register
    }

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    /**
     * The fragment itself is the click listener for the confirm and verification-code buttons, and
     * onClick dispatches on view id. The back button gets its own listener that only pops this
     * fragment.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.sure_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.get_verify_code_btn)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun initializedData() {
        // The agreement line is built from four text units. The plain units use a translucent
        // white colour, and the two link units use an opaque yellow. Each link unit is bound to
        // the same user_agreement TextView so the span library can handle its taps there. Both
        // links route through SimpleRouter with hostActivity and SimpleRouter.AGREEMENT_URL as the
        // action.
        requireView().findViewById<TextView>(R.id.user_agreement).text = SimplifySpanBuild()
            .append(
                SpecialTextUnit("我已阅读并同意")
                    .setTextSize(12f)
                    .setTextColor(Color.parseColor("#99ffffff"))
            )
            .append(
                SpecialTextUnit("用户协议")
                    .setTextSize(12f)
                    .setTextColor(Color.parseColor("#FFFFE413"))
                    .setClickableUnit(
                        SpecialClickableUnit(
                            requireView().findViewById(R.id.user_agreement),
                            object : OnClickableSpanListener {
                                override fun onClick(tv: TextView?, span: CustomClickableSpan?) {
                                    SimpleRouter.navigation(
                                        hostActivity,
                                        RRequest.create()
                                            .action(SimpleRouter.AGREEMENT_URL)
                                    )
                                }
                            }
                        )
                    )
            )
            .append(
                SpecialTextUnit("和")
                    .setTextSize(12f)
                    .setTextColor(Color.parseColor("#99ffffff"))
            )
            .append(
                SpecialTextUnit("隐私政策")
                    .setTextSize(12f)
                    .setTextColor(Color.parseColor("#FFFFE413"))
                    .setClickableUnit(
                        SpecialClickableUnit(
                            requireView().findViewById(R.id.user_agreement),
                            object : OnClickableSpanListener {
                                override fun onClick(tv: TextView?, span: CustomClickableSpan?) {
                                    SimpleRouter.navigation(
                                        hostActivity,
                                        RRequest.create()
                                            .action(SimpleRouter.AGREEMENT_URL)
                                    )
                                }
                            }
                        )
                    )
            )
            .build()
    }

    /**
     * Any other view id, or a null view, falls through the when and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.get_verify_code_btn -> getVerCode()
            R.id.sure_btn -> doRegister()
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, showing one toast per
     * failure. The order is: phone present, phone exactly 11 characters, code present, password
     * present, agreement checkbox ticked. The invite code is not checked, so an empty string may
     * be sent.
     */
    private fun doRegister() {
        if (requireView().findViewById<EditText>(R.id.phone_et).isEmpty()) {
            showToast("手机号码不能为空")
            return
        }
        // The length check uses the untrimmed text, while the request below trims it.
        if (requireView().findViewById<EditText>(R.id.phone_et).text.toString().length != 11) {
            showToast("请输入正确的手机号码")
            return
        }
        if (requireView().findViewById<EditText>(R.id.verify_code_et).isEmpty()) {
            showToast("验证码不能为空")
            return
        }
        if (requireView().findViewById<EditText>(R.id.password_et).isEmpty()) {
            showToast("密码不能为空")
            return
        }
        if (!requireView().findViewById<CheckBox>(R.id.checkbox).isChecked) {
            showToast("您还未同意用户协议")
            return
        }
        showLoadingDialog()
        // The disposable is registered with the fragment so the request can be disposed along with
        // it. The result is delivered on the main thread because the success handler pops the
        // fragment.
        addDisposable(
            DataManager.ins.register(
                requireView().findViewById<EditText>(R.id.phone_et).text.toString().trim(),
                requireView().findViewById<EditText>(R.id.verify_code_et).text.toString().trim(),
                requireView().findViewById<EditText>(R.id.invite_code_edt).text.toString().trim(),
                requireView().findViewById<EditText>(R.id.password_et).text.toString().trim()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // When the response reports failure, the screen stays open and no extra
                        // handling happens here.
                        if (t.isSuccessful) {
                            pop()
                        }
                    }
                })
        )
    }

    /**
     * The same two phone checks as doRegister run first, so an invalid number never reaches the
     * network or disables the button.
     */
    private fun getVerCode() {
        if (requireView().findViewById<EditText>(R.id.phone_et).isEmpty()) {
            showToast("手机号码不能为空")
            return
        }
        val phone = requireView().findViewById<EditText>(R.id.phone_et).text.toString()
        if (phone.length != 11) {
            showToast("请输入正确的手机号码")
            return
        }
        showLoadingDialog()
        val tv = requireView().findViewById<TextView>(R.id.get_verify_code_btn)
        // The button is disabled before the request so that repeated taps cannot send duplicate
        // code requests. It is enabled again either by the countdown or by customErrorHandler.
        tv.isEnabled = false
        // "REG" is passed as the second argument to DataManager.ins.getVerifyCode alongside the
        // phone.
        DataManager.ins.getVerifyCode(phone, "REG")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    showToast(t.message)
                    startCountDown(
                        60,
                        requireView().findViewById(R.id.get_verify_code_btn)
                    )
                }

                override fun customAuthErrorHandler(code: Int, message: String?) {
                    super.customAuthErrorHandler(code, message)
                }

                // After the base error handling, the button is enabled again so the user can
                // retry.
                override fun customErrorHandler(errorCode: Int, message: String?) {
                    super.customErrorHandler(errorCode, message)
                    requireView().findViewById<TextView>(R.id.get_verify_code_btn)?.isEnabled = true
                }
            })
    }

    /**
     * interval emits 0, 1, 2 and so on, one second apart, and map turns these into the remaining
     * seconds. With time = 60 the emitted values run 60, 59, down to 0, and take(time + 1) stops
     * after those 61 values. The button therefore reads "60s" at once and "0s" about 60 seconds
     * later. On completion the label is reset to the get-code text. doFinally re-enables the
     * button whether the stream completes, fails or is disposed through addDisposable.
     */
    @SuppressLint("SetTextI18n")
    private fun startCountDown(time: Long, tv: TextView) {
        addDisposable(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    time - it
                }
                .take(time + 1)
                .doFinally {
                    tv.isEnabled = true
                }
                .subscribe(
                    {
                        tv.text = "${it}s"
                    },
                    {
                        it.printStackTrace()
                    }, {
                        tv.text = "获取验证码"
                    })
        )
    }
}
