/*
 * Sends a report for one dynamic when the user confirms the popup, then shows the server's reply
 * message as a toast. The subscription is registered through the fragment's addDisposable, so it
 * is tracked with the fragment's other requests.
 */
package com.prilaria.disco.ui.common

import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.Dynamic
import com.lxj.xpopup.interfaces.OnConfirmListener

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * <pre>
 *     desc   : 举报确认按钮回调事件
 * </pre>
 */
class ReportConfirmListener(private val fragment: TaHomepageFragment, private val dynamic: Dynamic) : OnConfirmListener {


    override fun onConfirm() {
        // The reason argument is always the same fixed string. Results are observed on the main
        // thread because onSuccess shows a toast.
        fragment.addDisposable(DataManager.ins.reportDynamic(dynamic.dynamicId, "其他")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(fragment) {

                    override fun onSuccess(t: ApiResponse<String>) {
                        fragment.showToast(t.message)
                    }
                }))
    }
}
