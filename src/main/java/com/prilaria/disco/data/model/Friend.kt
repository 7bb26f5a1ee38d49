/*
 * Immutable value compared by all five fields, where avatar, nickname and slogan may be null.
 */
package com.prilaria.disco.data.model

data class Friend(
    val avatar: String?,
    val imAccount: String,
    val nickname: String?,
    val slogan: String?,
    val userId: Int
)
