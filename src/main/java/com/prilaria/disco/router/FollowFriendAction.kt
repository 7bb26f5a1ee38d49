/*
 * Starts the followed-friends fragment when invoked from MainActivity; it reads nothing from the
 * request data and always returns "success".
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.FollowedFriendsFragment

class FollowFriendAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            context.start(FollowedFriendsFragment.newInstance())
        }
        return "success"
    }
}
