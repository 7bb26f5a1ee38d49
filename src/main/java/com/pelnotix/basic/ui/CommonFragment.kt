/*
 * Base fragment that opens other fragments either through itself or through its parent, and sets
 * up an immersive status bar bound to the toolbar view. The bar is released on destroy, and the
 * soft keyboard is hidden when the view is torn down.
 */
package com.pelnotix.basic.ui

import com.pelnotix.basic.R
import com.prilaria.core.basic.BaseFragment
import com.gyf.barlibrary.ImmersionBar

import me.yokeyword.fragmentation.ISupportFragment

abstract class CommonFragment : BaseFragment() {

    /**
     * A requestCode of -1 means no result is expected; any other value goes through
     * startForResult.
     */
    fun jump2Page(f: BaseFragment, isParent: Boolean = false, requestCode: Int = -1) {
        if (isParent) {

            // If the parent fragment is null or not an ISupportFragment, the ?. chain ends and
            // nothing is started.
            if (requestCode != -1) {
                (parentFragment as? ISupportFragment)?.supportDelegate?.startForResult(f, requestCode)
            } else {
                (parentFragment as? ISupportFragment)?.supportDelegate?.start(f)
            }
        } else {
            if (requestCode != -1) {
                startForResult(f, requestCode)
            } else {
                start(f)
            }

        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * Font colour and keyboard handling come from the two overridable hooks below, and titleBar
     * looks up the R.id.toolbar view.
     */
    override fun initImmersionBar() {
        ImmersionBar
            .with(this)
            .statusBarDarkFont(isStatusBarDarkFont())
            .titleBar(R.id.toolbar)
            .keyboardEnable(isKeyboardEnable())
            .init()
    }

    /**
     * Subclasses return true to get dark status bar text.
     */
    open fun isStatusBarDarkFont(): Boolean {
        return false
    }

    open fun isKeyboardEnable(): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the ImmersionBar state that initImmersionBar set up for this fragment.
        ImmersionBar.with(this).destroy()

    }
}
