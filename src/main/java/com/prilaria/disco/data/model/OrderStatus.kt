/*
 * Six order states, each pairing a numeric code with a display label.
 */
package com.prilaria.disco.data.model

/**
 * Codes run 1 to 6 in declaration order, so each equals ordinal plus one.
 */
enum class OrderStatus(var type: Int, var typeName: String) {
    WAIT_PAYMENT(1, "待支付") {
        override fun getTypeName(type: Int): String = "待支付"
    },
    WAIT_CONSUMPTION(2, "待消费") {
        override fun getTypeName(type: Int): String = "待消费"
    },
    WAIT_EVALUATE(3, "待评价") {
        override fun getTypeName(type: Int): String = "待评价"
    },
    COMPLETE(4, "完成") {
        override fun getTypeName(type: Int): String = "完成"
    },
    REFUND(5, "退款") {
        override fun getTypeName(type: Int): String = "退款"
    },
    PAYMENT_TIMEOUT(6, "支付超时") {
        override fun getTypeName(type: Int): String = "支付超时"
    };

    /**
     * Overrides ignore their argument: WAIT_PAYMENT.getTypeName(5) still returns its own label.
     */
    abstract fun getTypeName(type: Int): String
}
