/*
 * Nullable order record with merchant, goods, seat counts and AssembleMemberX entries; every field
 * has a default, so a no-argument instance is valid.
 */
package com.prilaria.disco.data.model

data class AssembleLaunchList(
    val ordersId: Int? = 0,
    val merchantName: String? = "",
    val goodsName: String? = "",
    val status: Int? = 0,
    val percapita: Double? = 0.0,
    val arrivalTime: Long? = 0,
    val assembleSeatsCount: Int? = 0,
    val assembleSeatsSurplus: Int? = 0,
    val assembleMembers: List<AssembleMemberX>? = listOf()
)
