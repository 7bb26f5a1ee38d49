// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): the full-screen browser: pages through the images loaded by
// the engine, shows "n/total" unless hidden, passes clicks, long clicks and page changes on; a tap closes it.
// Needs <activity android:name="com.maning.imagebrowserlibrary.MNImageBrowserActivity"/> (no AppCompat theme needed).
package com.maning.imagebrowserlibrary

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class MNImageBrowserActivity : FragmentActivity() {
    private var browser: MNImageBrowser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = MNImageBrowser.current ?: return finish()
        browser = b
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager(this)
        val counter = TextView(this).apply { setTextColor(Color.WHITE); visibility = if (b.indicatorHide) View.GONE else View.VISIBLE }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = b.images.size
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = FrameLayout(this@MNImageBrowserActivity)
                val image = ImageView(this@MNImageBrowserActivity)
                val progress = ProgressBar(this@MNImageBrowserActivity)
                page.addView(image, FrameLayout.LayoutParams(-1, -1))
                page.addView(progress, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                val url = b.images[position]
                image.setOnClickListener { b.onClick?.onClick(this@MNImageBrowserActivity, image, position, url); finish() }
                image.setOnLongClickListener { b.onLongClick?.onLongClick(this@MNImageBrowserActivity, image, position, url); true }
                b.engine?.loadImage(this@MNImageBrowserActivity, url, image, progress, null)
                container.addView(page)
                return page
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                counter.text = "${position + 1}/${b.images.size}"
                b.onPageChange?.onPageSelected(position)
            }
        })
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        root.addView(counter, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = 48 })
        setContentView(root)
        val start = b.position.coerceIn(0, b.images.size - 1)
        pager.setCurrentItem(start, false)
        counter.text = "${start + 1}/${b.images.size}"
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, browser?.exitAnim ?: 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing && MNImageBrowser.current === browser) MNImageBrowser.current = null
    }
}
