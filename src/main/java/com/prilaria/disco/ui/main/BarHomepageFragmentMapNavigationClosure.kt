package com.prilaria.disco.ui.main

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

object BarHomepageFragmentMapNavigationClosure : OnOptionsSelectListener{

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
    }
}
