/*
 * Opens a user's homepage for the request's "userId": the own-profile fragment when that id is the
 * logged-in user's, otherwise the other-user fragment. Only a MainActivity context starts
 * anything.
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.common.TaHomepageFragment
import com.prilaria.disco.ui.user.homepage.MeHomepageFragment

class UserHomeAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            val userId = requestData["userId"].toString().toLong()
            // isLogin comes first, so the && stops before getUser()!! is reached when no user is
            // logged in.
            if (UserViewModel.isLogin() && UserViewModel.getUser()!!.id == userId) {
                context.start(MeHomepageFragment.newInstance(userId))
            } else {
                context.start(TaHomepageFragment.newInstance(userId))
            }
        }
        return "success"
    }
}
