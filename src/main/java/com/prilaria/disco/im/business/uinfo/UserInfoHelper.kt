/*
 * Gives a chat's title: a one-to-one chat with the signed-in account itself gets a fixed label,
 * and any other chat shows the account.
 */
package com.prilaria.disco.im.business.uinfo

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.prilaria.disco.im.IMCache

object UserInfoHelper {
    fun getUserTitleName(account: String, type: SessionTypeEnum): String =
        if (type == SessionTypeEnum.P2P && account == IMCache.getAccount()) "我的电脑" else account
}
