/*
 * Runnable wrapper that dismisses the held dialog when run.
 */
package com.prilaria.disco.ui.main

class AdvertisingDialogDismissTask(private val myDialog: MyDialog) : Runnable {

    override fun run() {
        myDialog.dismiss()
    }
}
