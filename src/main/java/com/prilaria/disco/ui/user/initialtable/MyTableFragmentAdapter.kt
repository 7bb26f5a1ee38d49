/*
 * Backs the table pager: one title per page, with position 0 mapped to the initiated list and
 * position 1 to the applied-for list.
 */
package com.prilaria.disco.ui.user.initialtable

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyTableFragmentAdapter(
    fm: FragmentManager, val mTitles: Array<String>
): FragmentPagerAdapter(fm) {

    /**
     * The count follows the titles array, so it must hold at most two entries to match getItem.
     */
    override fun getCount(): Int {
        return mTitles.size;
    }

    override fun getItem(position: Int): Fragment? {
        // Builds the page only for positions that have no fragment yet; any position past 1 gets
        // null.
        return when (position) {
            0 -> {
                IInitiatedFragment.newInstance()
            }
            1 -> {
                IApplyForFragment.newInstance()
            }
            else -> null
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }
}
