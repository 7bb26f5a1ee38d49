/*
 * Wraps a single nullable string that defaults to empty when omitted.
 */
package com.prilaria.disco.data.model

data class Payment(val payInfo: String? = "")
