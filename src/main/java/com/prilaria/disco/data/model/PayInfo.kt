/*
 * Wraps a single payInfo string as an immutable value.
 */
package com.prilaria.disco.data.model

data class PayInfo (
    val payInfo : String
)
