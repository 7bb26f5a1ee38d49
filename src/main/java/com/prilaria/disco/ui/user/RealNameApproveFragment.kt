/*
 * Runs the real-name verification screen, where the user enters a name, an ID card number and a
 * verification code. The code button starts a 60-second countdown on itself and asks the server
 * for a code. Submit checks the three inputs in order and stops at the first failure with a toast.
 * Only when all pass does realNameVerified read the same three fields again and send them. A
 * successful reply refreshes the user held by the activity-scoped UserViewModel and closes the
 * screen.
 */
package com.prilaria.disco.ui.user

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.utils.CountDownUtil
import com.prilaria.disco.utils.IDCardValidator
import com.ralrevel.core.net.AppException
import io.reactivex.android.schedulers.AndroidSchedulers

class RealNameApproveFragment :CommonFragment(){


    companion object {
        @JvmStatic
        fun newInstance(): RealNameApproveFragment {
            return RealNameApproveFragment()
        }
    }
    /**
     * The ViewModel is fetched through the host activity, so fetchUser refreshes the one instance
     * that other screens of that activity also get.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_real_name_approve
    }

    override fun initializedData() {

    }

    override fun parseArguments(extras: Bundle?) {
    }

    @SuppressLint("SetTextI18n")
    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<Button>(R.id.get_verify_code)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The first click hands the button to CountDownUtil for 60 * 1000 = 60000 ms
                    // and registers, through it, a listener that requests another code. The
                    // request for this click is made directly below.
                    CountDownUtil(view!!.findViewById(R.id.get_verify_code))
                        .setCountDownMillis((60 * 1000L))
                        .setCountDownColor(0xFFC18D14.toInt(), 0xCCFFFFFF.toInt())
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                getVerificationCode()
                            }
                        })
                        .start()
                    getVerificationCode()

                }
            })
        view!!.findViewById<SuperButton>(R.id.submit)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val realName =view!!.findViewById<EditText>(R.id.real_name).text.toString()
                // The first check is that the name contains something other than whitespace.
                if (realName.trim().isBlank()){
                    this@RealNameApproveFragment.showToast("请输入姓名")
                    return
                }
                // IDCardValidate returns null for an acceptable number, or a message that is shown
                // as it is.
                val idCardError =IDCardValidator.getInstance().IDCardValidate(view!!.findViewById<EditText>(R.id.IDCard_num).text.toString())
                if (idCardError!=null){
                    this@RealNameApproveFragment.showToast(idCardError)
                    return
                }
                val verifyCode =view!!.findViewById<EditText>(R.id.verify_code).text.toString()
                if  (verifyCode.trim().isBlank()){
                    this@RealNameApproveFragment.showToast("请输入验证码")
                    return
                }
                // All three checks passed, and realNameVerified reads the EditTexts again rather
                // than receiving these values.
                realNameVerified()
            }
        })

        view!!.findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    pop()
                }
            })
    }
    override fun onClick(v: View?) {

    }



    /**
     * The reply is only logged when successful; nothing on screen changes. Failures go to
     * SimpleResourceObserver's default handling.
     */
    fun getVerificationCode(){
        addDisposable(DataManager.ins
            .getVerificationCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :SimpleResourceObserver<ApiResponse<String>>(this){
                override fun onSuccess(t: ApiResponse<String>) {
                    if (t.isSuccessful){
                        Log.e("tag",t.message)
                    }
                }
            })
        )
    }


    /**
     * The raw, untrimmed field texts are sent. Both a successful and an unsuccessful reply show
     * the server's message, but only success refreshes the user and pops.
     */
    fun realNameVerified(){
        addDisposable(DataManager.ins
            .realNameVerified(view!!.findViewById<EditText>(R.id.real_name).text.toString(),
                 view!!.findViewById<EditText>(R.id.IDCard_num).text.toString(),
                 view!!.findViewById<EditText>(R.id.verify_code).text.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :SimpleResourceObserver<ApiResponse<String>>(this){
                override fun onSuccess(t: ApiResponse<String>) {
                    if (t.isSuccessful){
                        this@RealNameApproveFragment.showToast(t.message)
                        userViewModel.fetchUser()
                        pop()
                    }else{
                        this@RealNameApproveFragment.showToast(t.message)
                    }
                }

                // A 403 shows the exception's own message, and every other code falls back to the
                // default handling.
                override fun errorHandler(exception: AppException) {
                    if (exception.code==403){
                        this@RealNameApproveFragment.showToast(exception.msg)
                    }else{
                        super.errorHandler(exception)
                    }
                }
            })
        )
    }
}
