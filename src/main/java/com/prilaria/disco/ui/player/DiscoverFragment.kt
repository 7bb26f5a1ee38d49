/*
 * Hosts a discover screen: a pager of three child fragments under a two-tab indicator, with a
 * header holding a city label, a right-hand action button and a page toggle button. Pages 0 and 2
 * both map to indicator tab 0, and the toggle switches between them; page 1 is the second tab.
 * Pager callbacks forward scroll state to the indicator and restyle the header, tab clicks record
 * mIndex, and mIndex decides where the right button leads. A "code" argument above 10000, at
 * creation or through onNewBundle, opens page 1. Picking a city stores a LocationInfo in the
 * activity-scoped UserViewModel.
 */
package com.prilaria.disco.ui.player

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.LocationInfo
import com.prilaria.disco.ui.discover.PublishFragment
import com.prilaria.disco.ui.user.login.LoginFragment
import com.prilaria.disco.views.NoScrollViewPager
import com.prilaria.disco.widgets.ScaleTransitionPagerTitleView
import com.prilaria.disco.wrapper.citypicker.CityPicker
import com.prilaria.disco.wrapper.citypicker.adapter.OnPickListener
import com.prilaria.disco.wrapper.citypicker.model.City
import com.prilaria.disco.wrapper.citypicker.model.LocatedCity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class DiscoverFragment : CommonFragment(), View.OnClickListener {
    private lateinit var magicIndicator: MagicIndicator
    lateinit var viewpager: NoScrollViewPager
    /**
     * Tab index chosen through the indicator or the code argument, not the pager position:
     * onPageSelected and the toggle button never change it, so on page 2 it stays 0.
     */
    var mIndex = 0

    override fun parseArguments(extras: Bundle?) {}
    override fun getRootViewLayoutId(): Int = R.layout.fragment_discover_refrom
    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Becomes -1 when there are no arguments or no "code" key, which keeps the first page.
        val code = arguments?.getInt("code", -1) ?: -1
        requireView().apply {
            findViewById<TextView>(R.id.location_city_tv).apply {
                setOnClickListener(this@DiscoverFragment)
            }
            findViewById<ImageView>(R.id.right_btn).apply {
                setOnClickListener(this@DiscoverFragment)
            }

            findViewById<ImageView>(R.id.cutover_glide).apply {
                setOnClickListener(this@DiscoverFragment)
            }

            viewpager = findViewById(R.id.viewpager)
            viewpager.setNoScroll(true)
        }



        // Three pages but only two titles; the adapter receives both arrays and the indicator only
        // ever shows the two titles.
        val fragmentList: List<Fragment> = arrayListOf(
            PlayerFragment3.newInstance(),
            DynamicFragment.newInstance(),
            PlayerFragment.newInstance()
        )
        val tabs = arrayOf(getString(R.string.players), getString(R.string.dynamic))

        viewpager.adapter = DiscoverFragmentAdapter(childFragmentManager, tabs, fragmentList)

        // For example code 10001 selects page 1, while 10000 or -1 leaves mIndex at 0.
        if (code > 10000) {
            mIndex = 1
        }
        // Runs before the listener below is added, so this first selection does not restyle the
        // header; that keeps whatever the layout defines.
        viewpager.setCurrentItem(mIndex)

        // The callbacks use magicIndicator, which is only assigned in initMagicIndicator at the
        // end of this method, so that call must stay in place before any page change can happen.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Page 2 is also reported as position 0 so the indicator moves along with its
                // first tab.
                when (position) {
                    2 -> {
                        magicIndicator.onPageScrolled(0, positionOffset, positionOffsetPixels)
                    }

                }
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
                // Both branches hide the city label and toggle; they differ in the right button
                // icon and whether it is pinned to the parent's end.
                when (position) {
                    0 -> {
                        requireView().apply {
                            findViewById<ImageView>(R.id.right_btn).apply {
                                setImageResource(R.mipmap.ic_search_white)
                            }

                            findViewById<TextView>(R.id.location_city_tv).apply {
                                visibility = View.GONE
                            }

                            findViewById<ImageView>(R.id.cutover_glide).apply {
                                visibility = View.GONE
                            }


                            // Removing ALIGN_PARENT_END leaves the button placed by its other
                            // layout rules; page 1 adds the rule back.
                            findViewById<ImageView>(R.id.right_btn).apply {
                                val new_params = layoutParams as RelativeLayout.LayoutParams
                                new_params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                                layoutParams = new_params
                            }
                        }

                    }

                    1 -> {
                        requireView().apply {
                            findViewById<ImageView>(R.id.right_btn).apply {
                                setImageResource(R.mipmap.ic_publish)
                            }
                            findViewById<TextView>(R.id.location_city_tv).apply {
                                visibility = View.GONE
                            }

                            findViewById<ImageView>(R.id.cutover_glide).apply {
                                visibility = View.GONE
                            }

                            findViewById<ImageView>(R.id.right_btn).apply {
                                val new_params = layoutParams as RelativeLayout.LayoutParams
                                new_params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                layoutParams = new_params
                            }
                        }

                    }

                    2 -> {
                        // the third page shares the first tab of the indicator
                        magicIndicator.onPageSelected(0)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }

        })
        // Also syncs the indicator to mIndex, which the earlier setCurrentItem did not report to
        // it.
        initMagicIndicator()
    }

    override fun onClick(v: View?) {
        // The not-null assertion throws if a null view is passed, so only real view clicks are
        // expected.
        when (v!!.id) {
            R.id.location_city_tv -> {
                CityPicker.from(this) //activity或者fragment
                    .enableAnimation(true) //启用动画效果，默认无
                    .setLocatedCity(null) //APP自身已定位的城市，传null会自动定位（需要定位权限）

                    .setOnPickListener(object : OnPickListener {
                        override fun onPick(position: Int, data: City) {
                            hideSoftInput()
                            view?.findViewById<TextView>(R.id.location_city_tv).apply {
                                this?.text = data.name
                            }
                            // Scoped to the host activity, so other fragments of the same activity
                            // see the picked location.
                            val viewModel = ViewModelProviders.of(hostActivity)
                                .get(UserViewModel::class.java)
                            // Only the name and code come from the picker; the province is blanked
                            // and the coordinates are set to zero.
                            val locationInfo: LocationInfo = LocationInfo()
                            locationInfo.city_location = data.name
                            locationInfo.cityCode = data.code
                            locationInfo.province_location = ""
                            locationInfo.latitude = 0.0
                            locationInfo.longitude = 0.0
                            viewModel.setLocationInfo(locationInfo)
                        }

                        override fun onLocate() { //定位接口，需要APP自身实现
                            val viewModel =
                                ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            // Reports FAILURE when no location is stored, and also when the
                            // fragment view or label is gone, since the let block then yields
                            // null; otherwise success is posted to the label's message queue.
                            viewModel.locationInfoValue?.let {
                                view?.findViewById<TextView>(R.id.location_city_tv)?.post {
                                    CityPicker.from(this@DiscoverFragment) //activity或者fragment
                                        .locateComplete(
                                            LocatedCity(
                                                it.city_location,
                                                it.province_location,
                                                it.cityCode
                                            ),
                                            CityPicker.SUCCESS
                                        ) //定位完成之后更新数据
                                }
                            } ?: CityPicker.from(this@DiscoverFragment).locateComplete(LocatedCity(null, null, null), CityPicker.FAILURE)
                        }

                        override fun onCancel() {

                        }
                    })
                    .show()
            }
            R.id.right_btn -> {
                // Uses mIndex, so on page 2 the button still opens the search page.
                when (mIndex) {
                    0 -> {
                        jump2Page(SearchPlayerFragment.newInstance(), true)
                    }
                    1 -> {
                        // Publishing needs a logged-in user; otherwise the login page opens
                        // instead.
                        if (UserViewModel.isLogin()) {
                            jump2Page(PublishFragment.newInstance(), true)
                        } else {
                            jump2Page(LoginFragment.newInstance(), true)
                        }
                    }
                }
            }

            R.id.cutover_glide -> {
                // On page 1 this does nothing; it only swaps between pages 0 and 2.
                when (viewpager.currentItem) {
                    0 -> viewpager.setCurrentItem(2)
                    2 -> viewpager.setCurrentItem(0)
                }
            }

        }

    }

    private fun initMagicIndicator() {
        // Same two titles as the pager's tabs; its size sets the indicator's tab count.
        val mDataList = arrayOf(getString(R.string.players), getString(R.string.dynamic)).asList()
        magicIndicator = requireView().findViewById(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(_mActivity)
        // Adjust mode makes the two titles share the indicator's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val color = Color.parseColor("#FFFFFFFF")
                val selectedColor = Color.parseColor("#FF280021")
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[index]
                simplePagerTitleView.textSize = 22f
                simplePagerTitleView.normalColor = color
                simplePagerTitleView.selectedColor = selectedColor
                // The pager switch triggers onPageSelected, which restyles the header first; the
                // changes here then run after it.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        viewpager.setCurrentItem(index)
                        mIndex = index
                        when (index) {
                            0 -> {
                                // Tapping the first tab hides the right button, and the icon is
                                // set for when it is shown again.
                                requireView().findViewById<ImageView>(R.id.right_btn).visibility =
                                    View.GONE
                                requireView().apply {
                                    findViewById<ImageView>(R.id.right_btn).apply {
                                        setImageResource(R.mipmap.ic_search_white)
                                    }

                                    findViewById<TextView>(R.id.location_city_tv).apply {
                                        visibility = View.GONE
                                    }
                                }

                            }
                            1 -> {
                                requireView().findViewById<ImageView>(R.id.right_btn).apply {
                                    // Tapping the second tab makes the right button visible again
                                    // for publishing.
                                    visibility =View.VISIBLE
                                }
                                requireView().apply {
                                    findViewById<ImageView>(R.id.right_btn).apply {
                                        setImageResource(R.mipmap.ic_publish)
                                    }
                                    findViewById<TextView>(R.id.location_city_tv).apply {
                                        visibility = View.GONE
                                    }

                                }
                            }
                        }
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                // Three colours are supplied although there are only two tabs.
                indicator.setColors(
                    Color.parseColor("#FFFFF493"),
                    Color.parseColor("#FFFCF8BE"),
                    Color.parseColor("#FFFFE07A")
                )
                return indicator
            }


        }


        magicIndicator.navigator = commonNavigator

        // Marks the initial tab without a pager event, so a starting mIndex of 1 highlights the
        // second title.
        magicIndicator.onPageSelected(mIndex)

    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        // A code at or below 10000, or a missing one, leaves mIndex as it was, so the current tab
        // is reselected.
        val code = args?.getInt("code", -1) ?: -1
        if (code > 10000) {
            mIndex = 1
        }
        // If the page differs from the current one, the listener restyles the header as for any
        // other selection.
        viewpager.setCurrentItem(mIndex)
    }

    override fun isStatusBarDarkFont(): Boolean = true
    companion object {
        /**
         * Takes no arguments; callers that need the code pass it through the fragment's arguments
         * or onNewBundle.
         */
        @JvmStatic
        fun newInstance(

        ) = DiscoverFragment()
    }
}
