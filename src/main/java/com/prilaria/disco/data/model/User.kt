package com.prilaria.disco.data.model

data class User(
    var id: Long = 0,
    var username: String? = null,
    var access_token: String = "",
    var token_type: String = "",
    var im_account: String = "",
    var im_password: String = ""
)
