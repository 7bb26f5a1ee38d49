package com.prilaria.disco.im.api.model.main

interface OnlineStateChangeObserver {
    fun onlineStateChange(accounts: Set<String>)
}
