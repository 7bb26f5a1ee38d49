/*
 * A tab item that shows only the icon laid out in its inflated center layout and leaves all of its
 * setter overrides empty, so checked, title, drawable and message updates change nothing on
 * screen.
 */
package com.prilaria.disco.widgets.tab

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.prilaria.disco.R
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

class CenterSpecialTab : BaseTabItem {
    private lateinit var mIcon: ImageView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this as root adds the layout's views as children, which findViewById
        // below needs to find the icon.
        inflate(context, R.layout.main_center_special_tab, this)
        mIcon = findViewById(R.id.icon)
    }

    /**
     * Selection does not change the icon's look; it keeps whatever the layout sets.
     */
    override fun setChecked(checked: Boolean) {
    }

    override fun setTitle(title: String?) {
    }

    override fun getTitle(): String {
        return ""
    }

    override fun setDefaultDrawable(drawable: Drawable?) {
    }

    override fun setSelectedDrawable(drawable: Drawable?) {
    }

    override fun setHasMessage(hasMessage: Boolean) {
    }

    override fun setMessageNumber(number: Int) {
    }
}
