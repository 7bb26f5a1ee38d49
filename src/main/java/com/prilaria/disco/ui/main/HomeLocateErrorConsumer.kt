/*
 * RxJava error consumer that reads the throwable's message and does nothing else.
 */
package com.prilaria.disco.ui.main

import io.reactivex.functions.Consumer

internal object HomeLocateErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        throwable.message
    }
}
