/*
 * Mutable data class for a WeChat login result; every field defaults to an empty string or false.
 */
package com.prilaria.disco.data.model

data class WeChatLoginResult(var openId: String = "", var hasBond: Boolean = false, var accessToken: String = "")
