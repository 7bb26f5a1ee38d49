/*
 * Click listener that dismisses the given MyDialog on any click.
 */
package com.prilaria.disco.ui.main

import android.view.View

class ShareDialogBackClickListener(private val myDialog: MyDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        myDialog.dismiss()
    }
}
