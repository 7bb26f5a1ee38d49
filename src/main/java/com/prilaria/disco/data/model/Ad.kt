/*
 * Holds two image strings and two integers, all defaulted so `Ad()` needs no arguments.
 */
package com.prilaria.disco.data.model

data class Ad(
    val popupsImg: String = "",
    val adImg: String = "",
    val expired: Int = 2,
    val play: Int = 2
)
