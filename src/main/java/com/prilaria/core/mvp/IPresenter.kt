/*
 * Presenter contract: attaching and reading a view, activity state, and start/resume/pause hooks.
 */
package com.prilaria.core.mvp

interface IPresenter<V : IBaseView> {
    fun attachView(view: V)

    fun detachView()

    fun getView(): V?

    val isActive: Boolean

    fun start()

    fun resume()

    fun pause()
}
