/*
 * Wraps a payload with a message and status code; status zero counts as success.
 */
package com.prilaria.core.models

data class ApiResponse<T>(val data : T? = null,var message:String?=null,var status: Int=0)
{
    val isSuccessful:Boolean
        get() = status==0
    fun dataNotNull():Boolean=data!=null
}
