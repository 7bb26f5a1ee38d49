/*
 * Opens a chat screen through the router. createRequest packs the chat id and the logged-in user's
 * id under "imId" and "userId", and startAction reads those same keys back to start the message
 * fragment inside MainActivity.
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.User
import com.prilaria.disco.im.business.message.MessageFragment
import com.prilaria.disco.ui.MainActivity

class ChatAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            val imId = requestData["imId"].toString()
            // A missing key gives "null", and a non-numeric value also fails, so toLong throws
            // NumberFormatException.
            val userId = requestData["userId"].toString().toLong()
            context.start(MessageFragment.newInstance(imId, currentUserId = userId))
        }
        return "success"
    }

    companion object {
        @JvmStatic
        fun createRequest(imId: String): RRequest {
            val current: User? = UserViewModel.getUser()
            return if (current != null) {
                RRequest
                    .create()
                    .action(SimpleRouter.ACTION_DISCO_CHAT)
                    .data("imId", imId)
                    .data("userId", current.id)


            } else {
                // With no logged-in user, the request carries no action and no data.
                RRequest.create()
            }
        }
    }
}
