/*
 * Handles a tap on a merchant marker in MapActivity. It fills the activity's bar card with that
 * merchant's logo, name and address, then slides the card's layer open. The card and its
 * navigation button get new click handlers on every tap, replacing the old ones, so they always
 * act on the latest merchant.
 */
package com.prilaria.disco.ui.main

import android.support.v7.widget.CardView
import android.widget.ImageButton
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.prilaria.disco.R
import com.prilaria.disco.data.model.HomeMerchant
import com.prilaria.disco.utils.ImageLoaderUtils
import com.ruffian.library.widget.RImageView

internal class MapActivityMarkerClickListener(private val activity: MapActivity) : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        // The marker must carry a HomeMerchant as its object. A missing or different object makes
        // this cast throw.
        val merchant = marker.getObject() as HomeMerchant
        val img = activity.findViewById<RImageView>(R.id.bar_avatar)
        activity.findViewById<CardView>(R.id.card_view).setOnClickListener { activity.startWithPop(BarHomepageFragment.newInstance(merchant.merchantId)) }
        ImageLoaderUtils.loadImage(activity, merchant.logo, img)
        val barName = activity.findViewById<TextView>(R.id.bar_name)
        barName.text = merchant.name
        val barAddress = activity.findViewById<TextView>(R.id.bar_address)
        barAddress.text = merchant.address
        activity.mSlidingLayer.openLayer(true)
        activity.findViewById<ImageButton>(R.id.navigation).setOnClickListener {
            // The picker is stored in activity.pvOptions before it is shown. Each button reads
            // that field when clicked, so it dismisses the picker built most recently. Choices are
            // made through the layout's own buttons.
            activity.pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, option2, options3, v -> }).setLayoutRes(R.layout.layout_navigation_picker,
                    { v ->
                        v?.findViewById<TextView>(R.id.baidumap)?.setOnClickListener {
                            // Code 1 goes with the baidumap entry and 2 with amap. jump2Map
                            // receives longitude before latitude.
                            activity.jump2Map(1, merchant.longitude, merchant.latitude, merchant.name)
                            activity.pvOptions.dismiss()
                        }

                        v?.findViewById<TextView>(R.id.amap)?.setOnClickListener {
                            activity.jump2Map(2, merchant.longitude, merchant.latitude, merchant.name)
                            activity.pvOptions.dismiss()
                        }

                        v?.findViewById<TextView>(R.id.cancel)?.setOnClickListener { activity.pvOptions.dismiss() }
                    }).build<Any>()
            activity.pvOptions.show()
        }
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false
    }
}
