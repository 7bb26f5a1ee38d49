/*
 * Holds one post with its author's details, and keeps its images as JSON text that imageList
 * decodes anew on every read.
 */
package com.prilaria.disco.data.model

import com.prilaria.core.utils.JsonParser
import com.google.gson.reflect.TypeToken

data class Dynamic(
    val nickname:String,
    val avatar:String,
    val userId:Long,
    val content:String,
    val images:String,
    val createDate:Long,
    val dynamicId:Long
) {

    // Parses the JSON-encoded images field into a list.
    val imageList: List<String>? get() {
        // The anonymous TypeToken subclass keeps the List<String> element type at runtime, which
        // erasure would otherwise drop.
        return JsonParser.deserializeByJson(images, object : TypeToken<List<String>>() {}.type)
    }
}
