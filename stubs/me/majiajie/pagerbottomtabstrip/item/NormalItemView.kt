// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): the plain tab item (icon, title, unread number or dot).
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class NormalItemView(context: Context) : BaseTabItem(context, null, 0) {
    private val icon = ImageView(context)
    private val title = TextView(context).apply { textSize = 11f }
    private val badge = TextView(context).apply { textSize = 9f; visibility = GONE }
    private var defaultDrawable: Drawable? = null
    private var checkedDrawable: Drawable? = null
    private var defaultColor = 0xFF999999.toInt()
    private var checkedColor = 0xFF000000.toInt()
    private var checked = false

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(icon)
            addView(title)
        }, LayoutParams(-1, -1))
        addView(badge, LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
    }

    fun initialize(drawableRes: Int, checkedDrawableRes: Int, title: String) {
        defaultDrawable = context.resources.getDrawable(drawableRes)
        checkedDrawable = context.resources.getDrawable(checkedDrawableRes)
        setTitle(title)
        setChecked(checked)
    }

    fun setTextDefaultColor(color: Int) {
        defaultColor = color
        setChecked(checked)
    }

    fun setTextCheckedColor(color: Int) {
        checkedColor = color
        setChecked(checked)
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        icon.setImageDrawable(if (checked) checkedDrawable else defaultDrawable)
        title.setTextColor(if (checked) checkedColor else defaultColor)
    }

    override fun setMessageNumber(number: Int) {
        badge.text = if (number > 99) "99+" else number.toString()
        badge.visibility = if (number > 0) VISIBLE else GONE
    }

    override fun setHasMessage(hasMessage: Boolean) {
        badge.text = "●"
        badge.visibility = if (hasMessage) VISIBLE else GONE
    }

    override fun setTitle(title: String?) {
        this.title.text = title
    }

    override fun setDefaultDrawable(drawable: Drawable?) {
        defaultDrawable = drawable
        setChecked(checked)
    }

    override fun setSelectedDrawable(drawable: Drawable?) {
        checkedDrawable = drawable
        setChecked(checked)
    }

    override fun getTitle() = title.text.toString()
}
