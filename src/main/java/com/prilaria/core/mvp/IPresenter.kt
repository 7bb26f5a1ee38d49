package com.prilaria.core.mvp

interface IPresenter<in V : IBaseView> {
    fun attachView(view: V)

    fun detachView()

    fun getView(): V?

    val isActive: Boolean

    fun start()

    fun resume()

    fun pause()
}
