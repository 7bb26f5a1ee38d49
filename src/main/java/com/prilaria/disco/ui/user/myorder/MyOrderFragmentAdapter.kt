/*
 * Backs a tabbed order pager: the titles array sets the page count and labels, and getItem builds
 * one order list fragment per position, each with its own status filter.
 */
package com.prilaria.disco.ui.user.myorder

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyOrderFragmentAdapter : FragmentPagerAdapter {
	val mTitles: Array<String>
	constructor(fm: FragmentManager, mTitles: Array<String>) : super(fm) {
		this.mTitles = mTitles
	}

	/**
	 * Titles are matched to getItem by index, so title i labels the fragment built for position i.
	 */
	override fun getCount(): Int {
		return mTitles.size
	}

	override fun getPageTitle(position: Int): CharSequence? {
		return this.mTitles[position]
	}

	/**
	 * Positions 0 to 3 each get a fresh fragment; any other position returns null.
	 */
	override fun getItem(position: Int): Fragment? {
		var fragment: Fragment? = null
		when (position) {
			0 -> fragment = OrderListFragment.newInstance("ALL")//全部订单
			1 -> fragment = OrderListFragment.newInstance("PENDING")//待付款订单
			2 -> fragment = OrderListFragment.newInstance("USABLE")//可使用订单
			3 -> fragment = OrderListFragment.newInstance("REFUND")//退款/售后

		}
		return fragment
	}
}
