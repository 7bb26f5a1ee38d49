/*
 * Order record of AssembleMember entries and seat counts; percapita alone has no default, so
 * callers must pass it, possibly null.
 */
package com.prilaria.disco.data.model

data class AssembleList(
    val assembleMembers: List<AssembleMember>? = listOf(),
    val assembleSeatsCount: Int? = 0,
    val assembleSeatsSurplus: Int? = 0,
    val merchantName: String? = "",
    val ordersId: Int? = 0,
    val percapita: Double?
)
