package com.prilaria.disco.data.model

data class VipBillModel(var amount: Double? = null, var serialNo: String? = null, var createDate: Long = 0)
