/*
 * Base fragment that forwards its resume, pause and destroy callbacks to a presenter, which
 * subclasses supply through createPresenter.
 */
package com.prilaria.core.mvp

import android.view.View

import com.prilaria.core.basic.BaseFragment

abstract class BaseMvpFragment<T : BasePresenter<*>> : BaseFragment(),
        View.OnClickListener {

    /**
     * The first read calls createPresenter, which can happen in onResume if nothing touched the
     * presenter earlier.
     */
    val mPresenter: T? by lazy {
        createPresenter()
    }


    override fun onResume() {
        super.onResume()
        mPresenter?.resume()
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.pause()
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        super.onDestroy()
    }

    abstract fun createPresenter(): T
}
