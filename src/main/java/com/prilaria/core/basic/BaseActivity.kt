package com.prilaria.core.basic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.maning.mndialoglibrary.MProgressDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity(), View.OnClickListener {
    private var mLoadingDialog: MProgressDialog? = null
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId())
        }
        initializedView(savedInstanceState)
        initializedData()
    }

    abstract fun getLayoutResId(): Int
    abstract fun initializedView(savedInstanceState: Bundle?)
    abstract fun initializedData()
    abstract override fun onClick(v: View?)

    fun showLoadingDialog(msg: String? = null) {
        if (mLoadingDialog == null) {
            mLoadingDialog = MProgressDialog.Builder(this).build()
        }
        if (TextUtils.isEmpty(msg)) {
            mLoadingDialog?.show()
        } else {
            mLoadingDialog?.show(msg)
        }
    }

    fun closeLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun onDestroy() {
        closeLoadingDialog()
        releasesObjects()
        super.onDestroy()
    }

    protected open fun releasesObjects() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
    }

    fun addDisposable(d: Disposable?) {
        if (d != null) {
            mCompositeDisposable.add(d)
        }
    }
}
