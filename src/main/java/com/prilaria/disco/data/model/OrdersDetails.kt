/*
 * Holds a fuller record of one order: most Orders fields plus coordinates, payment and refund
 * data, phone, qrcode and remark.
 */
package com.prilaria.disco.data.model

/**
 * refundDate is typed Any, so callers must cast it before use; number defaults to 0.
 */
data class OrdersDetails (
	val address : String,
	val arrivalTime : Long,
	val createDate : Long,
	val goodsName : String,
	val latitude : Double,
	val longitude : Double,
	val merchantName : String,
	val no : String,
	val ordersId : Int,
	val paymentDate : Long,
	val refundDate : Any,
	val refundMoney : Double,
	val status : Int,
	val tailMoney : Double,
	val tel : String,
	val totalMoney : Double,
	val qrcode : String,
	val number : Int = 0,
	val remark : String,
	val assembleSeats: Int,
	val paymentWay: Int
)
