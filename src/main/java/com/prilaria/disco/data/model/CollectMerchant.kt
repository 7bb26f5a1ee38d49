/*
 * Holds a merchant's address, logo, id, name and float score as read-only values.
 */
package com.prilaria.disco.data.model

data class CollectMerchant(
    val address: String,
    val logo: String,
    val merchantId: Int,
    val name: String,
    val score: Float
)
