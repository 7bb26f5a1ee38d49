/*
 * Click listener whose handler does nothing, shared as one singleton instance.
 */
package com.prilaria.disco.ui.user.myinformation

import android.view.View

internal object EditBasicInformationFragmentOnClickPvTimeClosure3 : View.OnClickListener {

    override fun onClick(v: View?) {

    }
}
