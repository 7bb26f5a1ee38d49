/*
 * Describes one assemble's details (venue, coordinates, seat counts, members, order number and
 * status), plus a label string that a computed property turns into a string list.
 */
package com.prilaria.disco.data.model

import android.text.TextUtils
import com.prilaria.core.utils.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * labelList parses label again on each access; a null or empty label returns a new empty list
 * without calling JsonParser, which is why the non-null assertion cannot throw.
 */
data class AssembleDetails(

    val address: String? = "",
    val arrivalTime: Long? = 0,
    val assembleMembers: List<AssembleMemberXX>? = listOf(),
    val assembleSeatsCount: Int? = 0,
    val assembleSeatsSurplus: Int? = 0,
    val goodsName: String? = "",
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val merchantName: String? = "",
    val no: Long? = 0,
    val ordersId: Int? = 0,
    val status: Int? = 0,
    val logo: String? = "",
    val label: String? = "",
    val percapita : Double? = 0.0
) {

    // label holds a JSON array of strings
    val labelList: List<String>? get() = if (TextUtils.isEmpty(this.label)) ArrayList<String>() else
        JsonParser.deserializeByJson(this.label!!,  object : TypeToken<List<String>>(){}.type)
}
