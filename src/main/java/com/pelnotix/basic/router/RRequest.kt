/*
 * Builds a request fluently: create() gives an empty instance, and each data or action setter
 * returns the same object for chaining.
 */
package com.pelnotix.basic.router

class RRequest private constructor() {
    val data = HashMap<String, Any>()

    /**
     * Starts empty and can only be changed through action().
     */
    var action = ""
        private set

    companion object {
        @JvmStatic
        fun create(): RRequest {
            return RRequest()
        }
    }

    fun data(key: String, value: Any): RRequest {
        this.data[key] = value
        return this
    }

    /**
     * Merges params into data, overwriting any existing values with the same keys.
     */
    fun data(params: HashMap<String, Any>): RRequest {
        this.data.putAll(params)
        return this
    }

    fun action(action: String): RRequest {
        this.action = action
        return this
    }

}
