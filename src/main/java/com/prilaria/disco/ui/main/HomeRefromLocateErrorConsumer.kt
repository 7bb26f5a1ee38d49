package com.prilaria.disco.ui.main

import io.reactivex.functions.Consumer

object HomeRefromLocateErrorConsumer : Consumer<Throwable>{

    override fun accept(t: Throwable) {
        t.message
    }
}
