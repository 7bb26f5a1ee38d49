package com.prilaria.disco.im.api.model.user

fun interface UserInfoObserver {
    fun onUserInfoChanged(accounts: List<String>)
}
