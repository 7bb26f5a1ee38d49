package com.prilaria.core.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

object JsonParser {
    private val mGson = Gson()

    fun <T> deserializeByJson(json: String?, clazz: Class<T>): T? = deserializeByJson(json, clazz as Type)

    fun <T> deserializeByJson(json: String?, type: Type): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            mGson.fromJson<T>(json, type)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun serializeToJson(obj: Any?): String = mGson.toJson(obj)
}
