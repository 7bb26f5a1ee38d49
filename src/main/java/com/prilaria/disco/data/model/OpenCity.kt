/*
 * Immutable city record; only page and rows lack defaults, so callers must pass both.
 */
package com.prilaria.disco.data.model

data class OpenCity(
    val cityname: String = "",
    val createDate: Long = -1,
    val id: Int = -1,
    val page: Any,
    val provinces: String = "",
    val relatedCompany: String = "",
    val rows: Any,
    val status: String = ""
)
