/*
 * Holds one invite entry: avatar, mobile number, creation time and user id, each nullable with a
 * default.
 */
package com.prilaria.disco.data.model

data class InviteRecord(val avatar: String? = "",
                        val createDate: Long? = 0,
                        val mobile: String? = "",
                        val userId: Int? = 0)
