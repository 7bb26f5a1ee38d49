/*
 * Base fragment for the Fragmentation library's SupportFragment that inflates a subclass-chosen
 * layout and then, once the activity exists, runs parseArguments, initializedView and
 * initializedData in that order. The host Context saved in onAttach backs hostActivity and the
 * lazily built loading dialog. Subscriptions registered through addDisposable are collected in one
 * CompositeDisposable and disposed in onDestroy through releasesObjects. The loading dialog is
 * dismissed in onDestroyView. When isImmersionBarEnabled returns true, initImmersionBar runs on
 * every onSupportVisible.
 */
package com.prilaria.core.basic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.maning.mndialoglibrary.MProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment(), View.OnClickListener {
    private var mLoadingDialog: MProgressDialog? = null
    private var mHostContext: Context? = null
    protected var mRootView: View? = null
    protected var mInflater: LayoutInflater? = null
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mHostContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mInflater = inflater
        // A positive id is treated as a layout resource; zero or a negative value defers to the
        // superclass, and if that gives null an empty View is returned so the non-null return type
        // holds.
        mRootView = if (getRootViewLayoutId() > 0) {
            inflater.inflate(getRootViewLayoutId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
        return mRootView ?: View(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are parsed first so view and data setup can rely on them; running here means
        // mRootView is already inflated.
        parseArguments(arguments)
        initializedView(savedInstanceState)
        initializedData()
    }

    /**
     * Valid only after onAttach has stored the context; the cast assumes the host is a
     * FragmentActivity.
     */
    val hostActivity get() = mHostContext as FragmentActivity

    /**
     * Searches only inside mRootView; the cast is unchecked, so a wrong T shows up as a
     * ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST") fun <T : View> findViewById(id: Int): T = mRootView?.findViewById<T>(id) as T
    abstract fun getRootViewLayoutId(): Int
    abstract fun initializedData()
    abstract fun initializedView(savedInstanceState: Bundle?)
    abstract fun parseArguments(extras: Bundle?)
    abstract fun isImmersionBarEnabled(): Boolean

    abstract fun initImmersionBar()
    protected fun getResColor(color: Int) = resources.getColor(color)
    protected fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    /**
     * Runs again each time the fragment becomes visible, so the immersion bar is reapplied after
     * returning from another fragment.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isImmersionBarEnabled()) {
            initImmersionBar()
        }
    }

    protected fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(requireActivity(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun start(toFragment: ISupportFragment, bundle: Bundle?, launchMode: Int) {
        // The bundle is attached to the target before it is started, so the target sees it as its
        // new arguments.
        toFragment.putNewBundle(bundle)
        start(toFragment, launchMode)
    }

    fun showLoadingDialog(msg: String? = null) {
        // The dialog is created once and reused for later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = MProgressDialog.Builder(hostActivity)
                .build()

        }
        // A null or empty message shows the dialog's default text.
        if (TextUtils.isEmpty(msg)) {
            mLoadingDialog?.show()
        } else {
            mLoadingDialog?.show(msg)
        }

    }

    fun closeLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        closeLoadingDialog()
        super.onDestroyView()
    }

    override fun onDestroy() {
        releasesObjects()
        super.onDestroy()
    }

    abstract override fun onClick(view: View?)

    /**
     * Subclasses that override this must call super, or pending subscriptions are never disposed.
     */
    protected open fun releasesObjects() {
        dispose()
    }

    private fun dispose() {
        // 保证 Fragment 销毁时取消所有正在执行的订阅
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
    }

    fun addDisposable(d: Disposable?) {
        // A null Disposable is ignored; once onDestroy has disposed the composite, RxJava disposes
        // any newly added item at once.
        if (d != null) {
            // 将所有 Disposable 放入集中处理
            mCompositeDisposable.add(d)
        }
    }
}
