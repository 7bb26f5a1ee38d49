package com.prilaria.disco.im.api

class UIKitObservable<T> {
    val observers = ArrayList<T>()

    fun registerObserver(observer: T, register: Boolean) {
        if (register) observers.add(observer) else observers.remove(observer)
    }
}
