/*
 * Base for dialogs that inflate their layout in onCreate and then let the subclass bind views, so
 * getContentViewResId always runs before initView.
 */
package com.pelnotix.basic.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

abstract class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    abstract fun initView()

    abstract fun getContentViewResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewResId())
        initView()
    }

    /**
     * Sets full width with the height wrapping the content; does nothing when the dialog has no
     * window.
     */
    fun fullScreenWidth() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
