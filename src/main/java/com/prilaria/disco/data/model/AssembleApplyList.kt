/*
 * Describes one assemble list entry (order, merchant, arrival time, launcher, status), each field
 * nullable with an empty or zero default.
 */
package com.prilaria.disco.data.model

data class AssembleApplyList(

    val ordersId: Int? = 0,
    val merchantName: String? = "",
    val address: String? = "",
    val arrivalTime: Long? = 0,
    val launchUserAvatar: String? = "",
    val logo: String? = "",
    val status: Int? = 0,
    val launchUserId: Int? = 0,
    val percapita : Double? = 0.0
)
