/*
 * A LinearLayout that turns a list of strings into label children, inflating one item layout per
 * string and putting the string in its name TextView.
 */
package com.prilaria.disco.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.prilaria.disco.R

/**
 * 标签组件
 */
class CornerLabelView : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    fun initData(data: List<String>?) {
        // Old labels are removed first, so each call replaces the list; a null or empty list
        // leaves the view with no children.
        removeAllViews()
        if (data != null) {
            for (item in data) {
                // attachToRoot is false so the item takes layout params from this parent, while
                // addView below does the actual attaching.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.corner_label_list_item, this, false)
                val name = view.findViewById<TextView>(R.id.name)
                name.text = item
                addView(view)
            }
        }
    }
}
