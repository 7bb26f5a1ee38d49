/*
 * Shows the signed-in user's real name and ID number, taken from the UserViewModel shared through
 * the host activity, with a back button that pops the screen.
 */
package com.prilaria.disco.ui.user

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel

import kotlinx.android.synthetic.main.fragment_real_name_approve_detail.view.*

class RealNameApproveDetailFragment : CommonFragment() {

    // Scoped to hostActivity, so it returns the activity-wide instance that other fragments of
    // that activity also see.
    private val userViewModel: UserViewModel by lazy { ViewModelProviders.of(hostActivity).get(UserViewModel::class.java) }

    @SuppressLint("SetTextI18n")
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().back_btn.setOnClickListener(this)
        // When userValue is null both labels keep their layout text.
        userViewModel.userValue?.run {
            requireView().name.text = "姓名:$realname"
            requireView().IDCard_num.text = "身份证号码:$idNumber"
        }
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {

        // Matches by view identity against the back button; other clicks are ignored.
        when (view) {
            requireView().back_btn -> pop()
            else -> {

            }
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_real_name_approve_detail
    }

    override fun parseArguments(extras: Bundle?) {

    }

    companion object {

        @JvmStatic
        fun newInstance() =
                RealNameApproveDetailFragment()
    }
}
