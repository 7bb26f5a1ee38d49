package com.prilaria.disco.ui.main

import android.view.View

internal object PredetermineFragmentOnClickPvTimeClosure3 : View.OnClickListener {
    override fun onClick(v: View?) {}

}
