/*
 * Holds an invite with a fixed id, while mobile and createDate stay mutable plain strings.
 */
package com.prilaria.disco.data.model

data class InviteModel (val id:Long,//邀请id
                        var mobile : String,//接收人手机号
                        var createDate : String)//邀请时间createDate
