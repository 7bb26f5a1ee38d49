/*
 * Base presenter that holds its view through a weak reference and collects Rx subscriptions for
 * later disposal. The constructor attaches the given view at once. detachView clears and drops
 * that reference, then disposes every subscription added through addDisposable. Subclasses reach
 * the view only through getView.
 */
package com.prilaria.core.mvp

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.ListCompositeDisposable

import java.lang.ref.WeakReference

abstract class BasePresenter<V : IBaseView>(view: V) : IPresenter<V>
{
    protected var mWeakReference: WeakReference<V>? = null

    private val mCompositeDisposable = ListCompositeDisposable()

    init
    {
        this.attachView(view)

    }

    /**
     * Final because init calls it before subclass properties are initialized.
     */
    final override fun attachView(view: V)
    {
        mWeakReference = WeakReference(view)
    }

    override fun detachView()
    {
        if (null != mWeakReference)
        {
            mWeakReference!!.clear()
        }
        mWeakReference = null
        dispose()
    }

    // Only a cleared (collected) view reference counts as inactive; no reference at all counts as active
    override val isActive: Boolean
        get() = mWeakReference == null || mWeakReference!!.get() != null

    override fun start()
    {

    }

    override fun resume()
    {
    }

    override fun pause()
    {
    }

    override fun getView(): V?
    {
        // Null after detachView or once the view has been collected.
        return mWeakReference?.get()
    }

    private fun dispose()
    {
        if (!mCompositeDisposable.isDisposed)
        {
            mCompositeDisposable.dispose()
            println(this::class.java.simpleName+"--dispose")
        }
    }

    fun addDisposable(d: Disposable?)
    {
        if (d != null)
            // After detachView the container is disposed, so RxJava disposes any disposable added
            // later immediately.
            mCompositeDisposable.add(d)
    }

}
