/*
 * Carries nine string values, each nullable but defaulting to an empty string when the caller
 * omits it.
 */
package com.prilaria.disco.data.model

data class PayResult(val appId: String? = "",
                     val nonceStr: String? = "",
                     val packageStr: String? = "",
                     val partnerid: String? = "",
                     val paySign: String? = "",
                     val prepayid: String? = "",
                     val timeStamp: String? = "",

                     val payInfo: String? = "")
