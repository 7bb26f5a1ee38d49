/*
 * Does the same marker-tap handling as the activity version, but inside MapFragment. It fills the
 * fragment's bar card from the tapped HomeMerchant and opens the sliding layer. A card tap pushes
 * the merchant's homepage with start, so the map stays underneath.
 */
package com.prilaria.disco.ui.main

import android.support.v7.widget.CardView
import android.util.Log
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

internal class MapFragmentMarkerClickListener(private val fragment: MapFragment) : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        // This cast throws unless the marker's object is a HomeMerchant.
        val merchant = marker.getObject() as HomeMerchant
        val img = fragment.findViewById(R.id.bar_avatar) as RImageView
        (fragment.findViewById(R.id.card_view) as CardView).setOnClickListener {
            Log.e("tag", "ttttttttttttttttttt")
            fragment.start(BarHomepageFragment.newInstance(merchant.merchantId))
        }
        ImageLoaderUtils.loadImage(fragment, merchant.logo, img)
        // view!! throws if the fragment has no view yet or has already destroyed it. So this
        // handler relies on the fragment's view being alive.
        val barName = fragment.view!!.findViewById<TextView>(R.id.bar_name)
        barName.text = merchant.name
        val barAddress = fragment.view!!.findViewById<TextView>(R.id.bar_address)
        barAddress.text = merchant.address
        fragment.mSlidingLayer.openLayer(true)
        fragment.view!!.findViewById<ImageButton>(R.id.navigation).setOnClickListener {
            // The fragment's context is passed to the builder. Each tap of the navigation button
            // builds a new picker and stores it in fragment.pvOptions, and the dismiss calls below
            // read that field.
            fragment.pvOptions = OptionsPickerBuilder(fragment.context, OnOptionsSelectListener { options1, option2, options3, v -> }).setLayoutRes(R.layout.layout_navigation_picker, { v ->
                v?.findViewById<TextView>(R.id.baidumap)?.setOnClickListener {
                    // Code 1 pairs with the baidumap entry and 2 with amap. The coordinates are
                    // passed as longitude then latitude.
                    fragment.jump2Map(1, merchant.longitude, merchant.latitude, merchant.name)
                    fragment.pvOptions.dismiss()
                }

                v?.findViewById<TextView>(R.id.amap)?.setOnClickListener {
                    fragment.jump2Map(2, merchant.longitude, merchant.latitude, merchant.name)
                    fragment.pvOptions.dismiss()
                }

                v?.findViewById<TextView>(R.id.cancel)?.setOnClickListener { fragment.pvOptions.dismiss() }
            }).build<Any>()
            fragment.pvOptions.show()
        }
        // Returning false leaves the event unconsumed for the map's default marker handling.
        return false
    }
}
