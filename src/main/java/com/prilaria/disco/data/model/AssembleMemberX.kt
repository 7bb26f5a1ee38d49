/*
 * Like AssembleMember plus invitation id, nickname and status; all fields are nullable with zero
 * or empty defaults.
 */
package com.prilaria.disco.data.model

data class AssembleMemberX(
    val ordersInvitationId: Int? = 0,
    val userId: Int? = 0,
    val avatar: String? = "",
    val owner: Int? = 0,
    val nickname: String? = "",
    val status: Int? = 0
)
