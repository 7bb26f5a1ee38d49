/*
 * Collects an Alipay account, the holder's real name and an SMS code, checks that each is filled
 * in, and sends them to DataManager.ins.bindBank. The verification button starts a 60-second
 * countdown on itself and asks the server for a code. The name field is prefilled from the
 * UserViewModel shared with the host activity. A successful bind sets RESULT_OK as the fragment
 * result and then pops back, so the caller can react to the new account.
 */
package com.prilaria.disco.ui.user.mypurse

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.utils.CountDownUtil
import io.reactivex.android.schedulers.AndroidSchedulers

class AddAlipayFragment : CommonFragment() {

    override fun getRootViewLayoutId(): Int = R.layout.fragment_add_alipay

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view.findViewById<SuperButton>(R.id.confirm_add).setOnClickListener { doPost() }


        // Each click builds a CountDownUtil on this same button with 60 * 1000L = 60000 ms and two
        // ARGB colours. It hands that util a listener that also calls getVerificationCode, then
        // requests a code right away.
        view.findViewById<Button>(R.id.get_verify_code).setOnClickListener {
            //开始倒计时
            CountDownUtil(view.findViewById<Button>(R.id.get_verify_code))
                    .setCountDownMillis(60 * 1000L)
                    .setCountDownColor(0xffc18d14.toInt(),0xccffffff.toInt())
                    .setOnClickListener(View.OnClickListener { getVerificationCode() }).start()


            getVerificationCode()

        }

        // Falls back to an empty string when either the user value or its realname is null.
        view.findViewById<EditText>(R.id.real_name).setText(userViewModel.userValue?.realname ?: "");
    }

    /**
     * 提交保存
     */
    private fun doPost() {

        // The checks run in field order and return at the first failure, so each tap shows at most
        // one toast.
        if (view.findViewById<EditText>(R.id.alipay_account).isEmpty()) {
            showToast("支付宝账户不能为空")
            return
        }

        if (view.findViewById<EditText>(R.id.real_name).isEmpty()) {
            showToast("真实姓名不能为空")
            return
        }

        // The code is trimmed before the blank test, so a field holding only spaces counts as
        // empty.
        if (view.findViewById<EditText>(R.id.verify_code).text.toString().trim().isBlank()) {
            showToast("验证码不能为空")
            return
        }

        // Every value is trimmed, and type is always ALIPAY on this screen.
        val params = mapOf(
                "type" to "ALIPAY",
                "cardNo" to view.findViewById<EditText>(R.id.alipay_account).text.toString().trim(),
                "cardholder" to view.findViewById<EditText>(R.id.real_name).text.toString().trim(),
                "smsCode" to view.findViewById<EditText>(R.id.verify_code).text.toString().trim()
        )

        showLoadingDialog()

        addDisposable(DataManager.ins.bindBank(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    // The server message is toasted whether or not the bind succeeded. The result
                    // is set before pop so it is in place before this fragment leaves.
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        if (t.isSuccessful) {
                            setFragmentResult(Activity.RESULT_OK, null)
                            pop()
                        }
                    }
                }))
    }

    //获取验证码
    fun getVerificationCode() {
        addDisposable(
                DataManager.ins.getVerificationCode()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                            // The returned message is only logged, and only on success; this
                            // override does nothing else when the response is not successful.
                            override fun onSuccess(t: ApiResponse<String>) {
                                if (t.isSuccessful) {
                                    Log.e("tag", t.message)
                                }
                            }
                        })
        )
    }

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        /**
         * 添加支付宝账户
         */
        @JvmStatic
        fun newInstance(): AddAlipayFragment {
            return AddAlipayFragment()
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * 使用此viewModel从Activity里获取用户信息
     */
    private val userViewModel: UserViewModel by lazy {
        // Scoped to hostActivity, so it returns the same instance the activity and its other
        // fragments get. It is built lazily on first access, which happens in initializedView.
        ViewModelProviders
                .of(hostActivity)
                .get(UserViewModel::class.java)
    }

}
