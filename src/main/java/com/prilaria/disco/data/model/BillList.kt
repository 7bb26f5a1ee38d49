package com.prilaria.disco.data.model

// 账单
data class BillList(
    val amount: Double? = 0.0,
    val createDate: Long? = 0,
    val remark: String? = "",
    val serialNo: String? = "",
    val source: String? = "",
    val tradeType: Int? = 0,
    val type: Int? = 0
)
