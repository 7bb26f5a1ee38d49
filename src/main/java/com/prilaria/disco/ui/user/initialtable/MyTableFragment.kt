/*
 * Shows a two-page pager of the user's tables, with a tab strip above it that follows and drives
 * the page. The starting page comes from the "index" argument set by newInstance, read in
 * parseArguments and reread in onNewBundle. initializedView builds the pager first and then calls
 * initMagicIndicator, which needs the pager to bind to. Tab order must match the pager adapter's
 * title order, so that tab N opens page N.
 */
package com.prilaria.disco.ui.user.initialtable

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.widgets.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 我的桌子
 */
class MyTableFragment : CommonFragment() {

    /**
     * Page to show, 0 or 1; it is set from the arguments and from any new bundle.
     */
    private var index = 0

    private lateinit var viewpager: ViewPager
    private lateinit var magicIndicator: MagicIndicator

    companion object {
        @JvmStatic
        fun newInstance(index: Int): MyTableFragment {
            val fragment = MyTableFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_table;
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(extras: Bundle?) {
        // Throws if the fragment has no arguments, which newInstance always sets; a missing key
        // gives 0.
        index = extras!!.getInt("index")
    }

    override fun onClick(view: View?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pop()
            }
        })
        viewpager = findViewById(R.id.viewpager) as ViewPager
        val stringArray = arrayOf("我发起的", "我申请的")
        viewpager.adapter = MyTableFragmentAdapter(childFragmentManager, stringArray)
        // Set before the indicator exists, so initMagicIndicator has to pass this page on by hand.
        viewpager.currentItem = index
        initMagicIndicator()
    }

    override fun initializedData() {
    }

    private fun initMagicIndicator() {
        val titles = arrayOf("我发起的", "我申请的")
        magicIndicator = findViewById(R.id.magic_indicator) as MagicIndicator
        val commonNavigator = CommonNavigator(_mActivity)
        // Spreads the tabs evenly across the strip's width instead of scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val simplePagerTitleView: ScaleTransitionPagerTitleView =
                    ScaleTransitionPagerTitleView(context)
                // Here index is this method's tab position, which hides the fragment's own index
                // field.
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 17f
                simplePagerTitleView.normalColor = Color.parseColor("#FFFFFFFF")
                simplePagerTitleView.selectedColor = Color.parseColor("#FF280021")
                // Tapping a tab moves the pager, and the pager change then updates the indicator
                // through the binding below.
                simplePagerTitleView.setOnClickListener {
                    viewpager.setCurrentItem(
                        index
                    )
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // Raises the underline 3dp above the bottom edge.
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.setColors(
                    Color.parseColor("#FFFFF493"),
                    Color.parseColor("#FFFCF8BE"),
                    Color.parseColor("#FFFFE07A"),
                )
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // The binding only reports page changes made after this call.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Marks the page that was already chosen before the binding existed.
        magicIndicator.onPageSelected(index)
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        if (args != null) {
            index = args.getInt("index")
            // Needs viewpager to be set already, so it assumes initializedView has run.
            viewpager.setCurrentItem(index)
            magicIndicator.onPageSelected(index)
        }
    }

}
