/*
 * Category entry whose id and name have defaults, while selected and unselected stay reassignable.
 */
package com.prilaria.disco.data.model

data class Classify(
    val id: Long = 0,
    val name: String = "",
    var selected: String,
    var unselected: String
)
