package com.prilaria.disco.ui.main

class HomeFragmentRefromShowAdvertisingDialogClosure3(private val myDialog: MyDialog) : Runnable {

    override fun run() {
        myDialog.dismiss()
    }
}
