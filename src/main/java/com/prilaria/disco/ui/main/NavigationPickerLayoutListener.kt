/*
 * Wires the buttons of a custom picker layout for choosing a map app. The baidumap and amap
 * buttons call the fragment's jump2Map with 1 or 2 and the merchant's longitude, latitude and
 * name, then dismiss pvOptions. The iv_cancel button only dismisses it. Every handler uses !!, so
 * pvOptions must be set before any tap. The safe calls skip a null view or a missing id without
 * error.
 */
package com.prilaria.disco.ui.main

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.prilaria.disco.R
import com.prilaria.disco.data.model.MerchantDetails

class NavigationPickerLayoutListener(
    private val fragment: BarHomepageFragment,
    private val homeMerchant: MerchantDetails
) : CustomListener{

    override fun customLayout(v: View?) {
        v?.findViewById<TextView>(R.id.baidumap)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                fragment.jump2Map(1, homeMerchant!!.longitude, homeMerchant!!.latitude, homeMerchant!!.name)
                fragment.pvOptions!!.dismiss()
            }
        })

        v?.findViewById<TextView>(R.id.amap)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                fragment.jump2Map(2, homeMerchant!!.longitude, homeMerchant!!.latitude, homeMerchant!!.name)

                fragment.pvOptions!!.dismiss()
            }
        })

        v?.findViewById<TextView>(R.id.iv_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.pvOptions!!.dismiss()
            }
        })
    }
}
