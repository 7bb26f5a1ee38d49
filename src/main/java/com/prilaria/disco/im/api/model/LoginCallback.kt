package com.prilaria.disco.im.api.model

interface LoginCallback {
    fun onSuccess(result: LoginResult?)
    fun onFailed(code: Int)
    fun onException(e: Throwable?)
}
