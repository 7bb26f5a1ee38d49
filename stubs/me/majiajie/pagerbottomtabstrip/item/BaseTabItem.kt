// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): the tab item base class the bottom bar holds.
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseTabItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    abstract fun setChecked(checked: Boolean)
    abstract fun setMessageNumber(number: Int)
    abstract fun setHasMessage(hasMessage: Boolean)
    abstract fun setTitle(title: String?)
    abstract fun setDefaultDrawable(drawable: Drawable?)
    abstract fun setSelectedDrawable(drawable: Drawable?)
    abstract fun getTitle(): String
}
