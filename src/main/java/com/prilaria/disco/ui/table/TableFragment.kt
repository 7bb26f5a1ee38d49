/*
 * Builds a two-tab screen from the bar and ktv strings: a ViewPager filled by
 * TableFragmentAdapter, with a MagicIndicator tab strip bound to it. initializedView sets up the
 * pager first and then calls initMagicIndicator, which needs viewpager already assigned because
 * the tab click listeners and ViewPagerHelper.bind read it. The index field gives the starting
 * page to both the pager and the indicator. The search button opens SearchTableFragment.
 */
package com.prilaria.disco.ui.table

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class TableFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = TableFragment()

    }

    /**
     * Starting page for both pager and indicator; nothing here changes it, so the first tab (0) is
     * shown.
     */
    private var index: Int = 0

    override fun getRootViewLayoutId() = R.layout.fragment_table

    override fun parseArguments(extras: Bundle?) {

    }

    /**
     * Assigned in initializedView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewpager: ViewPager;

    override fun initializedView(savedInstanceState: Bundle?) {
        // Passing this routes the tap to onClick below.
        requireView().findViewById<ImageView>(R.id.search_btn).setOnClickListener(this)
        viewpager = findViewById(R.id.viewpager) as ViewPager
        // Order matters: it must match the data array in initMagicIndicator so that tab i labels
        // page i.
        val titles = arrayOf(this.getString(R.string.bar), this.getString(R.string.ktv))
        viewpager.adapter = TableFragmentAdapter(childFragmentManager, titles)
        viewpager.currentItem = index
        initMagicIndicator()
    }

    override fun initializedData() {

    }

    override fun onClick(p0: View?) {
        // The !! throws if a null view is ever passed.
        when (p0!!.id) {
                R.id.search_btn -> jump2Page(SearchTableFragment.newInstance(), true)
        }
    }

    private fun initMagicIndicator() {
        // Same two titles as the adapter; changing one list without the other makes tab labels
        // disagree with the pages.
        val data: Array<String> = arrayOf(this.getString(R.string.bar), this.getString(R.string.ktv))
        val mData: List<String> = listOf<String>(*data)
        val magicIndicator = findViewById(R.id.magic_indicator) as MagicIndicator
        val commonNavigator = CommonNavigator(_mActivity)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mData.size
            }

            // This index parameter shadows the field and is the tab position, so tapping tab 1
            // sets the pager to page 1.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.text = mData[index]
                clipPagerTitleView.setTextColor(Color.parseColor("#606060"))
                clipPagerTitleView.setClipColor(Color.parseColor("#F050AA"))
                clipPagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#F050AA"))
                // The line width follows the title text instead of the whole tab width.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = context.resources.getDimension(R.dimen.small_navigator_height)
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator so it follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Sets the first highlight to match the currentItem set in initializedView, since bind
        // only reacts to later page changes.
        magicIndicator.onPageSelected(index)
    }
}
