package com.prilaria.disco.data.net

data class AppException(
    val code: Int = 0,
    val msg: String?
) : Exception(msg)
