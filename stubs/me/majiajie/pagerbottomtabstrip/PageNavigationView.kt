// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): PageNavigationView (an XML view) whose
// custom().addItem(..).build() lays the tab items out in a row and returns the NavigationController that switches them.
package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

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

class NavigationController internal constructor(private val items: List<BaseTabItem>) {
    private val listeners = ArrayList<OnTabItemSelectedListener>()
    private var selected = -1

    init {
        items.forEachIndexed { i, item -> item.setOnClickListener { select(i) } }
        if (items.isNotEmpty()) select(0)
    }

    private fun select(index: Int) {
        if (index < 0 || index >= items.size) return
        val old = selected
        if (old == index) {
            listeners.toList().forEach { it.onRepeat(index) }
            return
        }
        selected = index
        if (old >= 0) items[old].setChecked(false)
        items[index].setChecked(true)
        listeners.toList().forEach { it.onSelected(index, old) }
    }

    fun setSelect(index: Int) = select(index)

    fun getSelected() = selected

    fun addTabItemSelectedListener(listener: OnTabItemSelectedListener) {
        listeners.add(listener)
    }

    fun setMessageNumber(index: Int, number: Int) = items[index].setMessageNumber(number)

    fun setHasMessage(index: Int, hasMessage: Boolean) = items[index].setHasMessage(hasMessage)
}
