/*
 * Acts as an entry menu for the user's own information and loads no data. The back button pops the
 * page, and taps on four text entries are routed through onClick to the matching editing page.
 */
package com.prilaria.disco.ui.user.myinformation

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R

class MyInformationFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MyInformationFragment = MyInformationFragment()
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_information

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        // These four entries pass the fragment itself as the listener, so every tap arrives in
        // onClick below.
        requireView().findViewById<TextView>(R.id.tv_edit_basic_information).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_edit_personality_tag).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_modify_personal_signature).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_upload_background_image).setOnClickListener(this)
    }

    /**
     * Nothing is loaded here, since this page shows only fixed entries.
     */
    override fun initializedData() {

    }

    /**
     * Dispatches on the tapped view's id; a null view or an unlisted id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_edit_basic_information -> {
                // Each branch opens a fresh instance from the target's newInstance factory through
                // jump2Page, with the same false flag in all four.
                jump2Page(EditBasicInformationFragment.newInstance(), false)
            }
            R.id.tv_edit_personality_tag -> {
                jump2Page(EditPersonalityTagFragment.newInstance(), false)
            }
            R.id.tv_modify_personal_signature -> {
                jump2Page(ModifyPersonalSignatureFragment.newInstance(), false)
            }
            R.id.tv_upload_background_image -> {
                jump2Page(UploadBackgroundImageFragment.newInstance(), false)
            }
        }
    }

}
