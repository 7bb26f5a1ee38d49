/*
 * Member entry whose nullable avatar, owner and userId default to empty or zero.
 */
package com.prilaria.disco.data.model

data class AssembleMember(
    val avatar: String? = "",
    val owner: Int? = 0,
    val userId: Int? = 0
)
