/*
 * Makes a title-less dialog with a transparent window background. Its width wraps content, or
 * fills the parent after matchParent(true); its height always wraps content. The size is applied
 * at construction and again on each matchParent call. A null context throws at construction.
 */
package com.prilaria.disco.ui.main

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

class MyDialog(context: Context?) : Dialog(context!!) {

    private var matchParent = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        applySize()
    }

    fun matchParent(match: Boolean) {
        matchParent = match
        applySize()
    }

    fun setGravity(gravity: Int) {
        window?.setGravity(gravity)
    }

    private fun applySize() {
        window?.setLayout(if (matchParent) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
