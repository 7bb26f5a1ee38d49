// Stand-in for PopTabView (com.ccj.poptabview): builds the drop-down list of a tab's options; single mode
// picks on tap, multiple mode toggles and confirms with "确定".
package com.ccj.poptabview.loader

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ccj.poptabview.base.BaseFilterTabBean

open class PopEntityLoaderImp {
    /**
     * filterType is ignored here, so every tab gets the same plain list. The library's loader uses
     * it to choose the kind of drop-down, such as a single list or linked lists.
     */
    open fun getPopEntity(context: Context, data: List<BaseFilterTabBean>, filterType: Int, singleOrMultiply: Int,
                          selected: List<BaseFilterTabBean>, onPicked: (List<BaseFilterTabBean>) -> Unit): View {
        val picked = ArrayList(selected)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val rows = data.map { bean ->
            TextView(context).apply {
                text = bean.tab_name
                setPadding(pad, pad, pad, pad)
                list.addView(this)
            }
        }
        fun paint() = rows.forEachIndexed { i, row -> row.setTextColor(if (data[i] in picked) Color.parseColor("#F050AA") else Color.DKGRAY) }
        rows.forEachIndexed { i, row ->
            row.setOnClickListener {
                if (singleOrMultiply != 2) return@setOnClickListener onPicked(listOf(data[i]))
                if (!picked.remove(data[i])) picked.add(data[i])
                paint()
            }
        }
        if (singleOrMultiply == 2) list.addView(TextView(context).apply {
            text = "确定"
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            setOnClickListener { onPicked(picked) }
        })
        paint()
        return ScrollView(context).apply { addView(list) }
    }
}
