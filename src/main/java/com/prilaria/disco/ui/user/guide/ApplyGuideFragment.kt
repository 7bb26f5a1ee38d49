/*
 * A form screen for applying with a name: the back button pops this fragment, and submit runs
 * doPost. doPost refuses an empty name field with a toast, then shows a loading dialog and sends
 * the trimmed name through DataManager.ins.applyVip. The ApiResponse is handled on the Android
 * main thread, and the subscription is passed to addDisposable.
 */
package com.prilaria.disco.ui.user.guide

import android.os.Bundle
import android.view.View
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.ui.MainFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_apply_to_become_a_guide.view.*

class ApplyGuideFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ApplyGuideFragment()
    }

    // The trailing Unit makes the view.run block, and so this expression body, evaluate to Unit.
    override fun initializedView(savedInstanceState: Bundle?) = view.run {
        back_btn.setOnClickListener { pop() }
        submit.setOnClickListener { doPost() }
        Unit
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    private fun doPost() {
        // The check runs before the loading dialog, so an empty field never starts a request.
        if (view.name.isEmpty()) {
            showToast("姓名不能为空")
            return
        }

        showLoadingDialog()
        addDisposable(
                DataManager.ins
                        .applyVip(view.name.text.toString().trim())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                            // The server message is toasted whether or not the response is
                            // successful; only a successful one pops back to MainFragment.
                            override fun onSuccess(t: ApiResponse<String>) = run {
                                showToast(t.message)
                                if (t.isSuccessful){
                                    popTo(MainFragment::class.java,false)
                                }
                                Unit
                            }
                        }))
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_apply_to_become_a_guide
}
