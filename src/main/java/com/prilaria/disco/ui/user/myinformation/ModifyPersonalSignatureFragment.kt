/*
 * Lets the user edit their personal signature. On load, it fills an edit box from the user detail
 * held by the activity-scoped UserViewModel. On save, it sends the trimmed text to the server
 * through DataManager. On a successful reply, it writes the new slogan into the cached user value,
 * publishes it back to the model and closes the page.
 */
package com.prilaria.disco.ui.user.myinformation

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter

import io.reactivex.android.schedulers.AndroidSchedulers

class ModifyPersonalSignatureFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ModifyPersonalSignatureFragment = ModifyPersonalSignatureFragment()
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_information_modify_personal_signature

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.save).setOnClickListener { doPost() }
    }

    override fun initializedData() {
        // The model comes from the host activity, not this fragment, so this page reads and
        // updates the same user data as other pages in that activity.
        val model = ViewModelProviders.of(this.hostActivity)[UserViewModel::class.java]
        // Only a non-null detail fills the box; a null emission leaves the current text alone.
        model.userDetail.observe(this, Observer<MineCenter?> {
            if (it != null) {
                requireView().findViewById<EditText>(R.id.personal_signature)
                        .setText(it.slogan)
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    private fun doPost() {
        val ps = requireView().findViewById<EditText>(R.id.personal_signature)
        // An empty box stops here with a toast, and no request is sent.
        if (ps.isEmpty()) {
            showToast("个人签名不能为空")
            return
        }

        // The request carries one field, "slogan", with outer whitespace trimmed, so "  hi " is
        // sent as "hi".
        val map = mapOf(Pair("slogan", ps.text.toString().trim()))
        showLoadingDialog()
        // Results are observed on the main thread, so the toast and view access in onSuccess run
        // on the UI thread.
        addDisposable(DataManager
                .ins
                .modifyInfo(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The server message is shown whether or not the request succeeded.
                        this@ModifyPersonalSignatureFragment.showToast(t.message)
                        if (t.isSuccessful) {
                            val model = ViewModelProviders.of(this@ModifyPersonalSignatureFragment.hostActivity)[UserViewModel::class.java]
                            // This requires the shared model to already hold a user value; a null
                            // here throws.
                            val userValue = model.userValue!!
                            // The text is read from the box again and trimmed the same way as the
                            // request body.
                            userValue.slogan = ps.text.toString().trim()
                            model.setUserDetail(userValue)
                            this@ModifyPersonalSignatureFragment.pop()
                        }
                    }
                }))
    }

}
