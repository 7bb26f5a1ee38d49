/*
 * Activity base that lazily creates its presenter and detaches it on release.
 */
package com.prilaria.core.mvp

import com.prilaria.core.basic.BaseActivity

abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity() {
    val mPresenter: P by lazy {
        createPresenter()
    }


    override fun releasesObjects() {
        // Reading mPresenter here creates the presenter if it was never accessed.
        mPresenter?.detachView()
        super.releasesObjects()
    }

    abstract fun createPresenter(): P
}
