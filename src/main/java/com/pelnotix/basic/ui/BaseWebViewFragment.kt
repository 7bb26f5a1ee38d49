/*
 * Hosts a WebView under a toolbar and is meant to be subclassed for specific pages.
 * initializedView creates the WebView in code, adds it to R.id.container, applies the settings and
 * both clients, and wires up the toolbar title and back button. initializedData then loads the
 * page through loadUrl. Subclasses change behaviour through the open hooks for title, URL loading,
 * clients and settings. Both the toolbar back button and the system back press step through the
 * WebView history before leaving the screen. onDestroyView detaches the WebView from its parent
 * and destroys it.
 */
package com.pelnotix.basic.ui

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.pelnotix.basic.R

open class BaseWebViewFragment : CommonFragment() {
    override fun getRootViewLayoutId(): Int {
        return R.layout.basic_fragment_base_webview
    }

    override fun parseArguments(extras: Bundle?) {

    }

    /**
     * Set in initializedView, readable by subclasses but assignable only here.
     */
    var webView: WebView? = null
        private set

    override fun initializedView(savedInstanceState: Bundle?) {
        // The WebView is built with the host activity rather than inflated, so it can be added to
        // the container here and removed again in onDestroyView.
        webView = WebView(hostActivity)
        with(requireView().findViewById<FrameLayout>(R.id.container)) {
            addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Settings and clients are applied here, before initializedData loads any URL.
        setWebViewSettings(webView!!)
        webView?.webChromeClient = setWebChromeClient()
        webView?.webViewClient = setWebViewClient()

        with(requireView().findViewById<TextView>(R.id.toolbar_title)) {
            text = getToolbarTitle()
        }

        with(requireView().findViewById<ImageView>(R.id.toolbar_back_btn)) {
            // The fragment itself is the listener, and onClick decides which toolbar view was
            // tapped.
            setOnClickListener(this@BaseWebViewFragment)
        }

    }

    protected open fun getToolbarTitle(): CharSequence? {
        return null
    }

    protected open fun loadUrl(mWebView: WebView?) {
        // Loads the "url" string argument; subclasses override this to load other content.
        mWebView?.loadUrl(arguments?.getString("url"))
    }

    protected fun getBottomContainer(): LinearLayout {
        return requireView().findViewById(R.id.bottom_container)
    }

    protected fun getToolbarLeft(): ImageView {
        return requireView().findViewById(R.id.toolbar_back_btn)
    }

    protected fun getToolbarTitleView(): TextView {
        return requireView().findViewById(R.id.toolbar_title)
    }

    protected fun getToolbarRight(): TextView {
        return requireView().findViewById(R.id.toolbar_right_txt)
    }

    override fun initializedData() {
        loadUrl(webView)
    }

    open fun setWebViewClient(): WebViewClient? {
        return object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any certificate error cancels the load instead of proceeding, and the super call
                // then runs the default handling.
                handler?.cancel()
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    /**
     * Keeps the progress bar and title view so that page progress and page titles show in the
     * toolbar.
     */
    protected class CustomWebChromeClient(val progress:ProgressBar,val toolbarTitle:TextView) : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            progress.progress = newProgress
            // The bar hides at 98 or above and shows at 2 or below; values in between leave
            // visibility unchanged, so 50 keeps whatever the last extreme set.
            if (newProgress >= 98) {
                //已经加载完了，进度条消失
                progress.visibility = View.GONE;
            } else if (newProgress <= 2) {
                //开始加载，显示进度条
                progress.visibility = View.VISIBLE;
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null title leaves the text from getToolbarTitle in place.
            if (title != null) {
                toolbarTitle.text = title
            }

        }
    }

    open fun setWebChromeClient(): WebChromeClient? {
        return CustomWebChromeClient(requireView().findViewById<ContentLoadingProgressBar>(R.id.progressbar),requireView().findViewById<TextView>(R.id.toolbar_title))
    }

    protected open fun setWebViewSettings(mWebView: WebView) {
        with(mWebView.settings) {
            //缩放到webview大小
            setUseWideViewPort(true)
            //缩放至屏幕的大小
            setLoadWithOverviewMode(true)
            setDomStorageEnabled(true)
            defaultTextEncodingName = "UTF-8"
            // 禁止访问文件  例如raw 目录，assets 目录，SD卡数据(非权限）
            allowFileAccess = false
            setDatabaseEnabled(true)
            javaScriptEnabled = true
            //开启应用程序缓存
            setAppCacheEnabled(true)
            //设置应用缓存路径
            setAppCachePath(hostActivity.cacheDir.absolutePath)
            // NEVER_ALLOW stops secure pages from loading plain http subresources; the setting
            // only exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // Each click is compared with a fresh lookup of the back button, and clicks on other
            // views do nothing.
            getToolbarLeft() -> {
                onToolbarLeftClick()
            }
            else -> {

            }
        }
    }

    protected open fun onToolbarLeftClick() {
        // Steps back through page history first and pops the fragment only when there is no
        // history left.
        if (webView!!.canGoBack()) {
            webView!!.goBack()

        } else {
            pop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        webView?.run {
            webViewClient = null

            webChromeClient = null

            // Blanks the content and clears history, then removes the WebView from its parent
            // before destroy().
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            (parent as ViewGroup).removeView(this)
            destroy()
        }
    }

    /**
     * Returns true only when a history step consumed the press; otherwise super is called, but
     * this method still returns false.
     */
    override fun onBackPressedSupport(): Boolean {
        if (webView != null) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            } else {
                super.onBackPressedSupport()
            }
        }
        return false
    }


}
