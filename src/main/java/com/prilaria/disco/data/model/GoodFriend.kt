/*
 * Has the same five fields as Friend, but none of them may be null.
 */
package com.prilaria.disco.data.model

data class GoodFriend(
    val avatar: String,
    val imAccount: String,
    val nickname: String,
    val slogan: String,
    val userId: Int
)
