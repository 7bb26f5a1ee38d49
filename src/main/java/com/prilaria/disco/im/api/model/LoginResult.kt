package com.prilaria.disco.im.api.model

data class LoginResult(val account: String?)
