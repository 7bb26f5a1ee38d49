/*
 * Shows the review state of a VIP application, driven by the userDetail LiveData of a
 * UserViewModel scoped to the host activity. A vipApplyStatus of 1 sets the reviewing icon and
 * label straight away. A status of 3 calls getData, which fetches the ApplyInfo and switches the
 * screen to the rejected state: fail icon, audit opinion and a visible reapply button. Any other
 * status leaves the layout as inflated.
 */
package com.prilaria.disco.ui.user.guide

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.ApplyInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_applying.view.*

class ApplyingFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = run {
            ApplyingFragment()
        }
    }

    // The expression body must evaluate to Unit, which is why view.run ends with an explicit Unit.
    override fun initializedView(savedInstanceState: Bundle?) = view.run {
        back_btn.setOnClickListener { pop() }
        reapply.setOnClickListener { jump2Page(ApplyGuideFragment.newInstance()) }

        Unit
    }

    // The when has no branches, so nothing is handled here; both buttons use the listeners set in
    // initializedView.
    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    override fun initializedData() {
        // Taking the ViewModel from hostActivity shares one userDetail with other screens of that
        // activity, and observing with this ties updates to the fragment's lifecycle.
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java).userDetail.observe(this, Observer {
            it?.let {
                when (it.vipApplyStatus) {
                    1 -> {
                        view.review_status_iv.setImageResource(R.mipmap.ic_reviewing)
                        view.review_status_tv.text = "审核中"
                    }
                    // The userDetail status alone gives no audit opinion, so status 3 needs a
                    // separate request.
                    3 -> {
                        getData()
                    }
                }
                Unit
            }
        })
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    private fun getData() {
        showLoadingDialog()
        addDisposable(
                DataManager.ins
                        .getApplyInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<ApplyInfo>>(this) {
                            override fun onSuccess(t: ApiResponse<ApplyInfo>) = t.run {
                                when (isSuccessful) {
                                    true -> {
                                        // When data is null, the status label and opinion keep
                                        // their old text, but the fail icon and reapply button are
                                        // still shown below.
                                        data?.let {applyInfo->
                                            view.run {
                                                review_status_tv.text = "未通过"
                                                review_result_tv.text = applyInfo.auditOpinion
                                            }
                                            Unit
                                        }
                                        view.run {
                                            review_status_iv.setImageResource(R.mipmap.ic_review_fail)
                                            reapply.visibility = View.VISIBLE
                                        }
                                    }
                                    // An unsuccessful response only toasts the server message and
                                    // leaves the views untouched.
                                    false -> {
                                        showToast(message)
                                    }
                                }
                                Unit
                            }
                        }))
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_applying
}
