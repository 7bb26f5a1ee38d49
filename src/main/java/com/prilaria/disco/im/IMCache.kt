package com.prilaria.disco.im

import android.content.Context

object IMCache {
    private var context: Context? = null
    private var account: String? = null

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    fun setAccount(account: String?) {
        this.account = account
    }

    fun getAccount() = account
}
