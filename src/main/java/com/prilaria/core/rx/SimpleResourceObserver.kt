package com.prilaria.core.rx

/**
 * @Title: SimpleResourceObserver.kt
 * @Package com.prilaria.core.rx
 */
abstract class SimpleResourceObserver<T : Any>(context: Any?) : BaseResourceObserver<T>(context) {
}
