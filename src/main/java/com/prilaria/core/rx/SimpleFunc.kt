/*
 * Turns an API response envelope into a stream that emits its data on success, or fails with an
 * AppException built from its status and message.
 */
package com.prilaria.core.rx

import com.prilaria.core.models.ApiResponse
import com.ralrevel.core.net.AppException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * @Title: SimpleFunc.kt
 * @Package com.prilaria.core.rx
 */
class SimpleFunc<T> : Function<ApiResponse<T>, ObservableSource<T>> {
    override fun apply(t: ApiResponse<T>): ObservableSource<T> {
        return if (t.isSuccessful) {
            Observable.just(t.data)
        } else {
            // The failure reaches subscribers through onError, not onNext.
            Observable.error(AppException(t.status, t.message))
        }
    }
}
