// Stand-in for AgentWeb (com.just.agentweb): the builder chain WebFragment calls; loads the URL into an
// android.webkit.WebView added to the given parent, with a coloured progress line on top.
package com.just.agentweb

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

class AgentWeb private constructor(private val webView: WebView) {
    fun go(url: String): AgentWeb = apply { webView.loadUrl(url) }

    class AgentBuilder internal constructor(private val fragment: Fragment) {
        private var parent: ViewGroup? = null
        private var lp: ViewGroup.LayoutParams? = null
        private var color = 0

        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams) = apply { this.parent = parent; this.lp = lp }
        fun useDefaultIndicator(color: Int) = apply { this.color = color }
        /**
         * In this stub, createAgentWeb() returns the builder itself and does nothing; ready() on
         * that builder creates the WebView and adds it to the parent. In AgentWeb,
         * createAgentWeb() returns a PreAgentWeb, and ready() is called on that PreAgentWeb.
         */
        fun createAgentWeb() = this
        fun ready(): PreAgentWeb {
            val ctx = fragment.requireContext()
            val frame = FrameLayout(ctx)
            val web = WebView(ctx)
            val bar = View(ctx)
            bar.setBackgroundColor(color)
            bar.pivotX = 0f
            bar.scaleX = 0f
            web.settings.javaScriptEnabled = true
            web.settings.domStorageEnabled = true
            web.webViewClient = WebViewClient()
            web.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    bar.scaleX = progress / 100f
                    bar.visibility = if (progress < 100 && color != 0) View.VISIBLE else View.GONE
                }
            }
            frame.addView(web, FrameLayout.LayoutParams(-1, -1))
            frame.addView(bar, FrameLayout.LayoutParams(-1, (2 * ctx.resources.displayMetrics.density).toInt()))
            parent!!.addView(frame, lp)
            return PreAgentWeb(AgentWeb(web))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun go(url: String): AgentWeb = agentWeb.go(url)
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment)
    }
}
