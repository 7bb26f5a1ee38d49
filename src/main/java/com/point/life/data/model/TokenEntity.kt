package com.point.life.data.model

data class TokenEntity(var access_token: String = "", var token_type: String = "")
