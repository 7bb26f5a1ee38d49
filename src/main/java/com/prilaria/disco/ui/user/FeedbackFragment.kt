/*
 * Collects free-text feedback and shows a live character count against 500. On submit, the text is
 * sent through DataManager.feedback. Empty input is rejected with a toast before any request is
 * made. The server message is always shown, and the fragment pops only when the response reports
 * success, so after a failure the typed text stays on screen for another try.
 */
package com.prilaria.disco.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Wires the back button, the submit button and the character counter in initializedView.
 * doFeedback performs the whole submit flow.
 */
class FeedbackFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = FeedbackFragment()
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<SuperButton>(R.id.submit_btn).setOnClickListener { doFeedback() }

        view!!.findViewById<EditText>(R.id.feedback_edt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The counter is recomputed after every edit from the current length. For example,
                // 12 characters shows "12/500".
                view!!.findViewById<TextView>(R.id.words_count_tv).text = "${s.length}/500"

                if (s.length > 500) {

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    private fun doFeedback() {
        // This check runs before the loading dialog, so empty input never starts a request.
        if (view!!.findViewById<EditText>(R.id.feedback_edt).isEmpty()) {
            showToast("意见反馈不能为空")
            return
        }

        showLoadingDialog()
        addDisposable(
            DataManager.ins.feedback(view!!.findViewById<EditText>(R.id.feedback_edt).text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The message is shown whether or not the request succeeded.
                        this@FeedbackFragment.showToast(t.message)

                        if (t.isSuccessful) {
                            // The screen closes only on success. On failure the user stays on this
                            // screen and the text is kept.
                            pop()
                        }
                    }
                })
        )
    }
}
