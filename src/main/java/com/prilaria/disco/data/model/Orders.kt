/*
 * Holds one order as an immutable value, with money fields as Double and times as Long.
 */
package com.prilaria.disco.data.model

/**
 * Equality and copy use every field; number defaults to 0 when omitted.
 */
data class Orders (
	val ordersId : Int,
	val no : String,
	val status : Int,
	val arrivalTime : Long,
	val tailMoney : Double,
	val totalMoney : Double,
	val createDate : Long,
	val merchantName : String,
	val goodsName : String,
	val address : String,
	val logo : String,
	val assembleSeats : Int,
	val number : Int = 0,
	val paymentWay : Int
)
