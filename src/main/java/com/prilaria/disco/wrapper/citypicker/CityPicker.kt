/*
 * A builder that opens a city picker dialog in a fragment's child fragment manager. Settings are
 * kept until show, which first dismisses any picker already under TAG. With no located city, the
 * dialog starts in the LOCATING state, otherwise in SUCCESS. locateComplete later passes a
 * location result to the dialog found under TAG, and does nothing when none is shown.
 */
package com.prilaria.disco.wrapper.citypicker

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.prilaria.disco.wrapper.citypicker.adapter.OnPickListener
import com.prilaria.disco.wrapper.citypicker.model.LocatedCity

class CityPicker private constructor(private val fragmentManager: FragmentManager) {

    private var enableAnim = false
    private var locatedCity: LocatedCity? = null
    private var onPickListener: OnPickListener? = null

    companion object {
        const val TAG = "CityPicker"
        /**
         * Location state codes passed to the dialog and to locateComplete.
         */
        const val LOCATING = 123
        const val SUCCESS = 132
        const val FAILURE = 321

        @JvmStatic
        fun from(fragment: Fragment): CityPicker = CityPicker(fragment.childFragmentManager)
    }

    fun enableAnimation(enable: Boolean): CityPicker = apply { enableAnim = enable }

    fun setLocatedCity(location: LocatedCity?): CityPicker = apply { locatedCity = location }

    fun setOnPickListener(listener: OnPickListener): CityPicker = apply { onPickListener = listener }

    fun show() {
        (fragmentManager.findFragmentByTag(TAG) as? CityPickerDialogFragment)?.dismissAllowingStateLoss()
        val dialog = CityPickerDialogFragment()
        dialog.enableAnim = enableAnim
        dialog.locatedCity = locatedCity
        dialog.locateState = if (locatedCity == null) LOCATING else SUCCESS
        dialog.onPickListener = onPickListener
        dialog.show(fragmentManager, TAG)
    }

    fun locateComplete(location: LocatedCity, state: Int) {
        (fragmentManager.findFragmentByTag(TAG) as? CityPickerDialogFragment)?.locationChanged(location, state)
    }
}
