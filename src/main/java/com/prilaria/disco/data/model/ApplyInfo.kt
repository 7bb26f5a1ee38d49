/*
 * Holds four nullable fields defaulting to empty strings or 0, so an explicit null stays distinct
 * from an omitted value.
 */
package com.prilaria.disco.data.model

data class ApplyInfo(
        val auditOpinion: String? = "",
        val cardNo: String? = "",
        val fullname: String? = "",
        val status: Int? = 0
)
