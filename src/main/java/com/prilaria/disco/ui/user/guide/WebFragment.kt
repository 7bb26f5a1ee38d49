/*
 * Shows a fixed guide page in an embedded web view inside the container layout, with a back button
 * that pops this fragment and an apply button that opens ApplyGuideFragment. initializedView wires
 * the buttons and initializedData loads the page, and both dereference the fragment's view with
 * !!.
 */
package com.prilaria.disco.ui.user.guide

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.just.agentweb.AgentWeb

import kotlin.jvm.JvmStatic

/**
 * Shows the guide web page and opens the apply guide page.
 */
class WebFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): WebFragment {
            return WebFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // view!! throws if the root view from getRootViewLayoutId has not been inflated yet.
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        view!!.findViewById<SuperButton>(R.id.apply_btn).let { applyBtn: SuperButton ->
            applyBtn.setOnClickListener {
                jump2Page(ApplyGuideFragment.newInstance(), false)
            }
        }
    }

    override fun initializedData() {
        // The web view fills the container, shows a progress indicator in the given color, and
        // loads the guide address once ready.
        AgentWeb.with(this)
                .setAgentWebParent(view!!.findViewById<LinearLayout>(R.id.container), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#FFF872AF"))
                .createAgentWeb()
                .ready()
                .go("http://www.webguide.example/#/guide");
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_web
    }

    override fun isStatusBarDarkFont(): Boolean = true
}
