package com.ralrevel.core.net

// 自定义异常
data class AppException(
    val code: Int = 0,
    val msg: String?
) : Exception(msg)
