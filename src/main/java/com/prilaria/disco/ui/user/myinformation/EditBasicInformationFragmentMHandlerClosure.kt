/*
 * Handles the fragment's messages on the thread that created this handler, and every message first
 * closes the loading dialog. A load request parses the JSON on a background thread through
 * initJsonData. Success marks the data as loaded and opens the city picker, and failure shows a
 * toast.
 */
package com.prilaria.disco.ui.user.myinformation

import android.os.Handler
import android.os.Message

import com.prilaria.core.ext.showToast

class EditBasicInformationFragmentMHandlerClosure(
    private val fragment: EditBasicInformationFragment
) : Handler() {

    override fun handleMessage(msg: Message) {
        fragment.closeLoadingDialog()
        when (msg.what) {
            fragment.MSG_LOAD_DATA -> if (fragment.thread == null) {//如果已创建就不再重新创建子线程了

                fragment.thread = Thread(Runnable { fragment.initJsonData() })
                fragment.thread!!.start()
            }

            fragment.MSG_LOAD_SUCCESS -> {
                fragment.isLoaded = true
                if (fragment.isLoaded)
                    fragment.cityPicker()
                else
                    fragment.showToast("Please waiting until the data is parsed")
            }

            fragment.MSG_LOAD_FAILED -> fragment.showToast("Parse Failed")
        }
    }

}
