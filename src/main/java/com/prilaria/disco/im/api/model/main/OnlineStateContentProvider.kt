package com.prilaria.disco.im.api.model.main

interface OnlineStateContentProvider {
    fun getSimpleDisplay(account: String): String?
}
