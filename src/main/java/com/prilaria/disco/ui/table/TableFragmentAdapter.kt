/*
 * Supplies a view pager with two fixed pages, a bar fragment and a KTV fragment, titled from the
 * given array, whose length sets the page count.
 */
package com.prilaria.disco.ui.table

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class TableFragmentAdapter(
    fm: FragmentManager,
    val mTitles: Array<String>
) :
    FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return mTitles.size
    }

    /**
     * Position 0 maps to BarFragment and 1 to KTVFragment; any other position yields null.
     */
    override fun getItem(p0: Int): Fragment? {
        return when (p0) {
            0 -> BarFragment.newInstance()
            1 -> KTVFragment.newInstance()

            else -> null
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }
}
