/*
 * Handles the result of the IM login started for MainFragment. On success it queries the unread
 * count, registers the fragment's observers and stores the user's IM account in IMCache, while
 * failures and exceptions are only printed.
 */
package com.prilaria.disco.ui

import com.prilaria.disco.data.model.User
import com.prilaria.disco.im.IMCache
import com.prilaria.disco.im.api.model.LoginCallback
import com.prilaria.disco.im.api.model.LoginResult

class MainFragmentLoginCallback(
    private val user: User,
    private val fragment: MainFragment
) : LoginCallback {
    override fun onSuccess(result: LoginResult?) {
        println("***登录成功：$result")
        fragment.queryUnreadCount()
        fragment.registerObservers(true)
        IMCache.setAccount(user.im_account)
    }

    override fun onFailed(code: Int) {
        println("***登录失败 code:$code")
    }

    override fun onException(e: Throwable?) {
        println("***登录失败")
        e?.printStackTrace()
    }
}
