// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): PageNavigationView (an XML view) whose
// custom().addItem(..).build() lays the tab items out in a row and returns the NavigationController that switches them.
package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

class PageNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    fun custom() = CustomBuilder()

    inner class CustomBuilder internal constructor() {
        private val items = ArrayList<BaseTabItem>()

        fun addItem(item: BaseTabItem) = apply { items.add(item) }

        fun build(): NavigationController {
            removeAllViews()
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            items.forEach { row.addView(it, LinearLayout.LayoutParams(0, -1, 1f)) }
            addView(row, LayoutParams(-1, -1))
            return NavigationController(items)
        }
    }
}
