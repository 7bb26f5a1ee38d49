package com.prilaria.disco.data.model

// 成员
data class AssembleMemberXX(
    val avatar: String? = "",
    val owner: Int? = 0,
    val userId: Int? = 0
)
