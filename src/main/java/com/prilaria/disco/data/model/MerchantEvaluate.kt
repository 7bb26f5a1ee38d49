/*
 * Holds one merchant review; images is a JSON string array decoded into a list on every read of
 * imageList.
 */
package com.prilaria.disco.data.model

import com.prilaria.core.utils.JsonParser
import com.google.gson.reflect.TypeToken

data class MerchantEvaluate(
        val avatar: String,
        val content: String,
        val createDate: Long,
        val images: String,
        val nickname: String,
        val score: Float,
        val userId: Int
) {

    /**
     * There is no empty-string check before parsing here.
     */
    val imageList: List<String>? get() {
        val type = object : TypeToken<List<String>>() {}.type
        return JsonParser.deserializeByJson<List<String>>(images, type)
    }
}
