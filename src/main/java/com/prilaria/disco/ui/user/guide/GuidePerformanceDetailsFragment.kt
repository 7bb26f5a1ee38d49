/*
 * A details screen whose only behaviour is a back button that pops it; its data, argument and
 * click hooks are empty overrides.
 */
package com.prilaria.disco.ui.user.guide

import android.os.Bundle
import android.view.View
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import kotlinx.android.synthetic.main.fragment_performance_details.view.*

class GuidePerformanceDetailsFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = run {
            GuidePerformanceDetailsFragment()
        }
    }

    // The listener is attached through the fragment's view, so it needs that view to exist when
    // this runs.
    override fun initializedView(savedInstanceState: Bundle?) {
        view.run {
            back_btn.setOnClickListener { pop() }
        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_performance_details

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun onClick(view: View?) {
    }

    override fun parseArguments(extras: Bundle?) {
    }
}
