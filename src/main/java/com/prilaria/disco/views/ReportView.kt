/*
 * Shows a bottom-sheet menu with cancel, report and shield entries, built and shown through XPopup
 * by the companion show(). Each button except cancel passes a fixed view id to the caller's
 * callback and then dismisses the sheet.
 */
package com.prilaria.disco.views

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.prilaria.disco.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class ReportView(val ctx: Context, val block: (Int) -> Unit) : BottomPopupView(ctx) {

    companion object {

        @SuppressLint("ResourceType")
        fun show(ctx: Context, block: (action: Int) -> Unit) {
            XPopup.get(ctx).asCustom(ReportView(ctx, block)).show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.action_menu_layout

    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<TextView>(R.id.cancel_action).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.report_btn).setOnClickListener {
            // The callback gets a view id rather than a label, so callers must compare against
            // R.id.report_iv or R.id.shield_i. It runs before dismiss().
            block.invoke(R.id.report_iv)
            dismiss()
        }

        findViewById<TextView>(R.id.shield_btn).setOnClickListener {
            block.invoke(R.id.shield_i)
            dismiss()
        }
    }
}
