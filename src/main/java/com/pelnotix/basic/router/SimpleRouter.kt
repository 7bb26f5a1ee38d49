package com.pelnotix.basic.router

import android.content.Context
import android.net.Uri

object SimpleRouter {

    /**
     * Keyed by the reduced action URL; the "http" key holds the shared browser handler.
     */
    private val mActions = HashMap<String, RAction>()

    /**
     * bind the action
     */
    fun registerAction(action: String, iaction: RAction) {
        // The first registration for a key wins; later ones with the same key are ignored.
        if (!mActions.containsKey(action)) {
            mActions[action] = iaction
        }

    }

    var ACTION_FOLLOW_FRIEND = "disco://follow_friend_action"
        private set

    var ACTION_DISCO_MERCHANT = "disco://merchant"
        private set

    var ACTION_DISCO_USER_HOME = "disco://userhome"
        private set

    var ACTION_DISCO_CHAT = "disco://chat_message"
        private set

    var ACTION_DISCO_TABLE_DETAILS = "disco://table_details"
        private set

    var AGREEMENT_URL = "http://www.sample-site.example/#/agreement?from=android"
        private set

    var ACTION_BROWSER = "http"
        private set

    /**
     * navigation
     */
    fun navigation(ctx: Context, request: RRequest): RResponse {
        val response = RResponse()
        val action = matcherScheme(request)
        if (action != null) {
            // The value returned by startAction becomes the success payload; the error branch
            // covers URLs with no registered handler.
            response.simpleSuccess(action.startAction(ctx, request.data))
        } else {
            response.simpleError("未匹配到对应的响应事件")
        }
        return response
    }

    /**
     * 避免 http  和https 协议 每次都得注册导致 扩展性
     */
    private fun matcherScheme(request: RRequest): RAction? {

        val schemeUrl = request.action
        val uri = Uri.parse(schemeUrl)

        var action: RAction? = null

        // "https" also starts with "http", so both protocols reach the one handler under
        // ACTION_BROWSER and need no per-URL registration.
        if (schemeUrl.startsWith("http")) {
            if (mActions.containsKey(ACTION_BROWSER)) {
                action = mActions[ACTION_BROWSER]
                request.data("url", schemeUrl)
                request.data(parseParams(uri))
            }
        } else {
            var realScheme: String = parseRealUrl(uri)

            if (mActions.containsKey(realScheme)) {

                action = mActions[realScheme]

                request.data(parseParams(uri))
            }

        }

        return action
    }

    private fun parseRealUrl(uri: Uri): String {
        return uri.scheme + "://" + uri.authority + uri.path
    }

    private fun parseParams(uri: Uri): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // Without a query string the map stays empty.
        if (uri.query != null) {
            uri.queryParameterNames.forEach {
                val values = uri.getQueryParameters(it)

                if (values != null && values.isNotEmpty()) {

                    // A single value is stored as a String and a repeated key as an Array<String>,
                    // so "?a=1&a=2" gives a -> ["1", "2"].
                    if (values.size == 1) {
                        params[it] = values.first()
                    } else {
                        params[it] = values.toTypedArray()
                    }
                }

            }
        }
        return params
    }

}
