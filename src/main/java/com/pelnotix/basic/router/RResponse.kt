package com.pelnotix.basic.router

class RResponse {
    var isSuccess = false
        private set
    var result: Any? = null
        private set
    var msg: String? = null
        private set

    fun simpleSuccess(result: Any) {
        isSuccess = true
        this.result = result
    }

    fun simpleError(msg: String) {
        isSuccess = false
        this.msg = msg
    }
}
