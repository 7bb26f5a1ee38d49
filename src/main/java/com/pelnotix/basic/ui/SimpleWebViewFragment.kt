/*
 * Concrete web view fragment whose factory stores the target URL in the fragment arguments.
 */
package com.pelnotix.basic.ui

import android.os.Bundle

class SimpleWebViewFragment : BaseWebViewFragment() {
    companion object {
        fun newInstance(url: String): SimpleWebViewFragment {
            val simpleFragment = SimpleWebViewFragment()
            val bundle = Bundle()
            // Whatever reads the arguments must use the same "url" key.
            bundle.putString("url", url)
            simpleFragment.arguments = bundle
            return simpleFragment
        }
    }
}
