/*
 * Shows the current user's username in the phone number text view, with a back button that pops
 * this fragment.
 */
package com.prilaria.disco.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel

class AccountInfoFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = AccountInfoFragment()
    }

    override fun getRootViewLayoutId() = R.layout.fragment_account_info

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
    }

    /**
     * Returning true asks the base class for a dark status bar font on this screen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {
        // The !! throws NullPointerException if getUser returns null, so this screen assumes a
        // user is present.
        val user = UserViewModel.getUser()!!
        requireView().findViewById<TextView>(R.id.phone_number_tv).text = user.username
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {

        }
    }

}
