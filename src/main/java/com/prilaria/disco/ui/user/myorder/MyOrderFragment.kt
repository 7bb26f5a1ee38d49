/*
 * Shows the user's orders as four tabbed pages: a ViewPager filled by MyOrderFragmentAdapter
 * through the child fragment manager, and a MagicIndicator tab strip whose titles switch the pager
 * when tapped. newInstance stores the starting tab in the arguments under "index", parseArguments
 * reads it back, and initializedView applies it to both the pager and the strip.
 * ClipPagerTitleViewBage is a clip title view that can also draw a filled circle at a chosen
 * gravity around its text.
 */
package com.prilaria.disco.ui.user.myorder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Gravity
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * 我的订单 - Fragment
 */
class MyOrderFragment : CommonFragment() {
	/**
	 * Starting tab position, 0 (the first title) unless arguments set it; both title lists have
	 * four entries, so 0 to 3 match a tab.
	 */
	private var index = 0
	private lateinit var viewpager: ViewPager

	companion object {
		@JvmStatic
		fun newInstance(index: Int): MyOrderFragment {
			val fragment = MyOrderFragment()
			val args = Bundle()
			// The key must match the one read in parseArguments.
			args.putInt("index", index)
			fragment.arguments = args
			return fragment
		}
	}

	override fun getRootViewLayoutId(): Int {
		return R.layout.fragment_my_order
	}

	override fun parseArguments(extras: Bundle?) {
		// The !! throws if the fragment was created without arguments, so instances should come
		// from newInstance; a Bundle without the "index" key gives 0.
		index = extras!!.getInt("index")
	}

	override fun initializedView(savedInstanceState: Bundle?) {
		view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
		this.viewpager = findViewById(R.id.viewpager) as ViewPager
		// This order sets the page order, and initMagicIndicator builds a second list that must
		// keep the same four entries in the same order, or tab labels and pages drift apart.
		val titles = arrayOf(getString(R.string.all_orders), getString(R.string.pending_payment),getString(R.string.be_usable),  getString(R.string.refund))
		this.viewpager.adapter = MyOrderFragmentAdapter(this.childFragmentManager, titles)
		// viewpager must be assigned before initMagicIndicator runs, since its tab clicks and
		// ViewPagerHelper.bind read it and a lateinit read before assignment throws.
		this.viewpager.currentItem=index
		initMagicIndicator()
	}

	override fun initializedData() {

	}

	/**
	 * 订单分类标签指示器，与 ViewPager 绑定
	 */
	private fun initMagicIndicator() {
		val list: List<String> = listOf<String>(getString(R.string.all_orders), getString(R.string.pending_payment),getString(R.string.be_usable), getString(R.string.refund))
		val magicindicator = findViewById(R.id.magic_indicator) as MagicIndicator
		val commonNavigator = CommonNavigator(_mActivity)
		// Adjust mode spreads the tabs across the strip width instead of letting them scroll.
		commonNavigator.setAdjustMode(true)
		commonNavigator.adapter = object : CommonNavigatorAdapter() {
			override fun getCount(): Int {
				return list.size
			}
			// Here index is the tab position passed by the navigator and shadows the field, so
			// each title's click sends the pager to its own page.
			override fun getTitleView(context: Context, index: Int): IPagerTitleView {
				val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
				simplePagerTitleView.text = list[index]
				simplePagerTitleView.textSize = 17f
				simplePagerTitleView.normalColor =Color.parseColor("#FFFFFFFF")
				simplePagerTitleView.selectedColor = Color.parseColor("#FF280021")
				simplePagerTitleView.setOnClickListener { viewpager!!.currentItem = index }

				return simplePagerTitleView
			}

			override fun getIndicator(context: Context): IPagerIndicator {
				val indicator = LinePagerIndicator(context)

				indicator.mode = LinePagerIndicator.MODE_EXACTLY
				// The 3dp offset is converted to pixels for the current screen density before
				// being applied.
				indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
				indicator.setColors(Color.parseColor("#FFFFF493"), Color.parseColor("#FFFCF8BE"), Color.parseColor("#FFFFE07A"))

				return indicator
			}
		}
		magicindicator!!.navigator = commonNavigator
		// bind forwards the pager's scroll and selection callbacks to the strip; currentItem was
		// set before this bind, so the explicit onPageSelected is what marks the starting tab.
		ViewPagerHelper.bind(magicindicator, viewpager)
		magicindicator!!.onPageSelected(index)
	}

	override fun onClick(v: View?) {

	}

	override fun isStatusBarDarkFont(): Boolean {
		return true
	}

	/**
	 * Clip title view that can draw a filled circle next to its text; every setter calls
	 * invalidate so the change shows on the next draw.
	 */
	class ClipPagerTitleViewBage(context: Context) : ClipPagerTitleView(context) {
		private var bageFlag = false //是否显示红点
		private var bagePadding = 0
		/**
		 * Held as Long because the ARGB literal exceeds Int's range; onDraw's toInt keeps the low
		 * 32 bits, which is the packed color, and an Int from setBageColor round-trips unchanged.
		 */
		private var bageColor: Long = 0xFFE84E40
		/**
		 * null means the default END|TOP, filled in on the first draw with the badge on.
		 */
		private var bagePosition: Int? = null
		private var bagrRadius = 6 //红点半径
		private var offsetX = 0
		private var offsetY = 0

		//设置红点显示
		fun setBage(bage: Boolean) {
			bageFlag = bage
			invalidate()
		}

		//红点的颜色
		fun setBageColor(color: Int) {
			this.bageColor = color.toLong()
			invalidate()
		}

		//设置红点的位置
		fun setBagePosition(position: Int) {
			bagePosition = position
			invalidate()
		}

		fun setBagePadding(padding: Float, isSpValue: Boolean) {
			// With isSpValue true the value is converted through dp2px; otherwise it is taken as
			// pixels and truncated.
			bagePadding = if (isSpValue) dp2px(context, padding) else padding.toInt()
			invalidate()
		}

		//设置红点半径
		fun setBagrRadius(radius: Int) {
			bagrRadius = radius
			invalidate()
		}

		//设置红点偏移
		fun setBagrOffset(x: Float, y: Float, isSpValue: Boolean) {
			offsetX = if (isSpValue) dp2px(context, x) else x.toInt()
			offsetY = if (isSpValue) dp2px(context, y) else y.toInt()
			invalidate()
		}

		override fun onDraw(canvas: Canvas?) {
			super.onDraw(canvas)
			if (bageFlag) {
				// The first badge draw writes the default back into the field, so later draws
				// behave as if END|TOP had been set.
				bagePosition = bagePosition ?: (Gravity.END or Gravity.TOP)
				var startX = contentTop
				var startY = contentRight
				// Each branch compares the whole gravity value, so only these exact combinations
				// match and any other keeps the initial startX and startY. Most cases push the
				// center outward by padding plus radius, e.g. START|TOP with contentLeft 20,
				// contentTop 10, padding 2 and radius 6 gives (12, 2), while END|TOP centers it on
				// the content's top-right corner.
				if (bagePosition == Gravity.TOP or Gravity.START) {//左上角
					startX = contentLeft - bagePadding - bagrRadius
					startY = contentTop - bagePadding - bagrRadius
				} else if (bagePosition == Gravity.BOTTOM or Gravity.START) {//左下角
					startX = contentLeft - bagePadding - bagrRadius
					startY = contentBottom + bagePadding + bagrRadius
				} else if (bagePosition == Gravity.END or Gravity.TOP) {//右上角
					startX = contentRight
					startY = contentTop
				} else if (bagePosition == Gravity.END or Gravity.BOTTOM) {//右下角
					startX = contentRight + bagePadding + bagrRadius
					startY = contentBottom + bagePadding + bagrRadius
				} else if (bagePosition == Gravity.CENTER) {//中间
					// CENTER and the centered edge cases use the full view width or height, not
					// the content box.
					startX = width / 2
					startY = height / 2
				} else if (bagePosition == Gravity.CENTER_HORIZONTAL or Gravity.TOP) {//中间正上方
					startX = width / 2
					startY = contentTop - bagePadding - bagrRadius
				} else if (bagePosition == Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM) {//中间正下方
					startX = width / 2
					startY = contentBottom + bagePadding + bagrRadius
				} else if (bagePosition == Gravity.CENTER_VERTICAL or Gravity.START) {//左边正中间
					startX = contentLeft - bagePadding - bagrRadius
					startY = height / 2
				} else if (bagePosition == Gravity.CENTER_VERTICAL or Gravity.END) {//右边正中间
					startX = contentRight + bagePadding + bagrRadius
					startY = height / 2
				}
				val paint = Paint()
				paint.color = bageColor.toInt()
				canvas?.drawCircle(startX.toFloat(), startY.toFloat(), bagrRadius.toFloat(), paint)
			}
		}

		/**
		 * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		 */
		fun dp2px(context: Context, dp: Float): Int {
			val scale = context.resources.displayMetrics.density
			return (dp * scale + 0.5f).toInt()
		}

		/**
		 * Inverse of dp2px with the same rounding: 9px at density 2.0 gives 4.5 + 0.5 = 5.
		 */
		fun px2dp(context: Context, pxValue: Float): Int {
			val scale = context.resources.displayMetrics.density
			return (pxValue / scale + 0.5f).toInt()
		}

	}

}
