/*
 * Shows the text of a scanned code on a screen with a back button. newInstance stores the text in
 * the arguments Bundle under "result", parseArguments copies it into a field, and initializedData
 * writes that field into the result TextView.
 */
package com.prilaria.disco.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R

class ScanCodeResultFragment : CommonFragment() {
    private var result = ""
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            // The !! throws if the bundle has no "result" string, while a null bundle leaves
            // result as the empty default.
            this.result = extras.getString("result")!!
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(result: String): ScanCodeResultFragment {
            return ScanCodeResultFragment().apply {
                arguments = Bundle().apply {
                    putString("result", result)
                }
            }
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_scan_code_result
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pop()
                }
            })
    }

    override fun initializedData() {
        view!!.findViewById<TextView>(R.id.scan_result_tv).text = result
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        v!!.id
    }
}
