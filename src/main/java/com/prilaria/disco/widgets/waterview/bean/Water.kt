/*
 * Value holding an optional avatar string and a user id.
 */
package com.prilaria.disco.widgets.waterview.bean

data class Water(val avatar: String?, val userId: Int)
