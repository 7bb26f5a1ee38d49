/*
 * Holds two image strings and a play flag, all defaulted, so `AdPlay()` builds with no arguments.
 */
package com.prilaria.disco.data.model

data class AdPlay(
    val popupsImg: String = "",
    val adImg: String = "",
    val playFlag: Boolean = false
)
