/*
 * Opens a city picker when the attached view is clicked and applies the result to the home
 * fragment. A pick shows the city name in the location text view, stores it as the fragment's
 * current city and reloads the merchant list. A locate request is answered from the location data
 * held in the activity-scoped UserViewModel.
 */
package com.prilaria.disco.ui.main

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.widget.TextView
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.wrapper.citypicker.CityPicker
import com.prilaria.disco.wrapper.citypicker.adapter.OnPickListener
import com.prilaria.disco.wrapper.citypicker.model.City
import com.prilaria.disco.wrapper.citypicker.model.LocatedCity

internal class CityPickerClickListener(private val fragment: HomeFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        CityPicker.from(fragment)
                .enableAnimation(true)
                .setLocatedCity(null)
                .setOnPickListener(object : OnPickListener {
                    override fun onPick(position: Int, data: City) {
                        fragment.hideSoftInput()
                        // The !! throws if the fragment's view has already been destroyed when a
                        // city is picked.
                        val tvLocation = fragment.view!!.findViewById<TextView>(R.id.location_city_tv)
                        tvLocation.text = data.name
                        fragment.mCurrentCity = data.name
                        fragment.loadMerchantList(true)
                    }

                    // Reports the location already stored in the user view model to the picker, or a failed locating when none is stored
                    override fun onLocate() {
                        // Scoped to the host activity, so this returns the same UserViewModel
                        // instance that other components of that activity get.
                        val userViewModel = ViewModelProviders.of(fragment.hostActivity).get(UserViewModel::class.java)
                        val locationInfo = userViewModel.locationInfoValue
                        if (null != locationInfo) {
                            // The success result is posted to the text view's message queue, so it
                            // reaches the picker after this callback returns, while the failure
                            // branch reports at once.
                            fragment.view!!.findViewById<TextView>(R.id.location_city_tv).post {
                                CityPicker.from(fragment).locateComplete(
                                        LocatedCity(locationInfo.city_location, locationInfo.province_location, locationInfo.cityCode),
                                        CityPicker.SUCCESS)
                            }
                        } else {
                            CityPicker.from(fragment).locateComplete(LocatedCity(null, null, null), CityPicker.FAILURE)
                        }
                    }

                    // Cancelling leaves the shown city and the merchant list unchanged.
                    override fun onCancel() {
                    }
                })
                .show()
    }
}
