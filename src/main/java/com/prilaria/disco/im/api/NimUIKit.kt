package com.prilaria.disco.im.api

import android.content.Context
import com.prilaria.disco.im.api.model.contact.ContactChangedObserver
import com.prilaria.disco.im.api.model.main.OnlineStateContentProvider
import com.prilaria.disco.im.api.model.user.UserInfoObserver
import com.prilaria.disco.im.impl.NimUIKitImpl

object NimUIKit {
    private val userInfoObservable = UIKitObservable<UserInfoObserver>()
    private val contactChangedObservable = UIKitObservable<ContactChangedObserver>()
    private var onlineStateContentProvider: OnlineStateContentProvider? = null

    fun init(context: Context, options: UIKitOptions) = NimUIKitImpl.init(context, options)

    fun setOnlineStateContentProvider(provider: OnlineStateContentProvider) {
        onlineStateContentProvider = provider
    }

    fun enableOnlineState() = onlineStateContentProvider != null

    fun getUserInfoObservable() = userInfoObservable

    fun getContactChangedObservable() = contactChangedObservable

    fun logout() = NimUIKitImpl.logout()
}
