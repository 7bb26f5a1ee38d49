/*
 * Feeds a pager with fragments and titles from parallel collections held by the adapter. Page ids
 * follow each fragment's hash code and every page is reported as gone, so a data-set change
 * rebuilds all pages from the current list.
 */
package com.prilaria.disco.ui.player

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class DiscoverFragmentAdapter(fm: FragmentManager, mTitles: Array<String>, list: List<Fragment>) :
    FragmentPagerAdapter(fm) {
    private var replaceFlag = false
    private var replaceFragment: Fragment? = null
    private var mPoint = -1 // 位置
    val mTitles: Array<String>
    var list: List<Fragment>

    val fm: FragmentManager

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment? {
        return list[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // mTitles must have at least as many entries as list, or this index throws.
        return mTitles[position]
    }

    override fun getItemId(position: Int): Long {
        // Keying ids by fragment rather than position lets a swapped list produce new ids instead
        // of reusing cached fragments.
        return list[position].hashCode().toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged drop and re-request every page.
        return POSITION_NONE
    }

    init {
        this.fm = fm
        this.mTitles = mTitles
        this.list = list
    }
}
