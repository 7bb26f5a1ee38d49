/*
 * Screen that inflates the fragment_user_img layout and only wires its back button to pop itself;
 * argument parsing, data loading and the click handler do nothing.
 */
package com.prilaria.disco.ui.player

import android.os.Bundle
import android.view.View

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R

import kotlinx.android.synthetic.main.fragment_user_img.*

class UserImgFragment : CommonFragment() {

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_user_img

    override fun initializedView(savedInstanceState: Bundle?) {
        // back_btn is a Kotlin synthetic view reference, resolved from the inflated layout.
        back_btn.setOnClickListener{
            pop()
        }
    }

    override fun initializedData() {

    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun onClick(v: View?) {

    }

    companion object {

        /**
         * Lets Java callers write UserImgFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance(): UserImgFragment = UserImgFragment()
    }
}
