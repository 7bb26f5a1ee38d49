/*
 * Immutable record of one goods item; equality and copy() cover all eight fields.
 */
package com.prilaria.disco.data.model

data class MerchantGoods(
    val goodsId: Long,
    val images: String,
    val merchantId: Int,
    val minimumCharge: Float,
    val name: String,
    val price: String,
    val standard: String,
    val shopIntroduction: String?
)
