/*
 * Collects an emergency contact's name and phone number and saves them through
 * DataManager.ins.createEmergencyContact. The save button runs doPost, which validates the fields,
 * shows a loading dialog and hands the request's subscription to addDisposable. The response is
 * handled on the main thread, and a successful one sets RESULT_OK as the fragment result and pops
 * back to the caller.
 */
package com.prilaria.disco.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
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
import io.reactivex.android.schedulers.AndroidSchedulers

class AddEmergencyContactFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AddEmergencyContactFragment()
    }

    override fun getRootViewLayoutId() = R.layout.fragment_add_emergency_contact

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        requireView().findViewById<SuperButton>(R.id.save).setOnClickListener {
            doPost()
        }
    }

    /**
     * Checks run in order (name empty, phone empty, phone over 15 characters), and the first
     * failure shows a toast and returns before any request is made.
     */
    private fun doPost() {
        val nameEt = requireView().findViewById<EditText>(R.id.name)
        if (nameEt.isEmpty()) {
            showToast("紧急联系人姓名不能为空")
            return
        }

        val phoneNumberEt = requireView().findViewById<EditText>(R.id.phone_number)
        if (phoneNumberEt.isEmpty()) {
            showToast("紧急联系人手机号码不能为空")
            return
        }
        // The length counts the untrimmed text, but the trimmed value is sent, so 14 digits plus 2
        // spaces (16) is rejected even though the sent value would be 14 long.
        if (phoneNumberEt.text.length > 15) {
            showToast("请输入正确的手机号")
            return
        }

        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .createEmergencyContact(
                    (requireView().findViewById<EditText>(R.id.name)).text.toString().trim(),
                    (requireView().findViewById<EditText>(R.id.phone_number)).text.toString().trim()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The server message is shown for both outcomes; only a successful one
                        // sets the result and closes the form.
                        showToast(t.message)
                        if (t.isSuccessful) {
                            // No data bundle is sent, so the caller only learns that the save
                            // succeeded.
                            setFragmentResult(Activity.RESULT_OK, null)
                            pop()
                        }
                    }
                })
        )
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {

        }
    }
}
