// Stand-in for PopTabView (com.ccj.poptabview): a row of filter tabs (an XML view); a tab opens a drop-down
// of its options under the row, and the pick becomes the tab's text and goes to the listener.
package com.ccj.poptabview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ccj.poptabview.base.BaseFilterTabBean
import com.ccj.poptabview.listener.OnPopTabSetListener
import com.ccj.poptabview.loader.PopEntityLoaderImp
import com.ccj.poptabview.loader.ResultLoaderImp

class PopTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: OnPopTabSetListener<String>? = null
    private var entityLoader = PopEntityLoaderImp()
    private var resultLoader = ResultLoaderImp()
    private val picks = ArrayList<List<BaseFilterTabBean>>()
    private var popup: PopupWindow? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOnPopTabSetListener(listener: OnPopTabSetListener<String>) = apply { this.listener = listener }

    fun setPopEntityLoader(loader: PopEntityLoaderImp) = apply { entityLoader = loader }

    fun setResultLoader(loader: ResultLoaderImp) = apply { resultLoader = loader }

    fun addFilterItem(title: String?, data: List<BaseFilterTabBean>?, filterType: Int, singleOrMultiply: Int): PopTabView {
        val index = picks.size
        picks.add(emptyList())
        val tab = TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
        }
        tab.setOnClickListener {
            popup?.dismiss()
            val content = entityLoader.getPopEntity(context, data ?: emptyList(), filterType, singleOrMultiply, picks[index]) { picked ->
                popup?.dismiss()
                picks[index] = picked
                val names = resultLoader.getResultShowName(picked)
                tab.text = if (picked.isEmpty()) title else names
                listener?.onPopTabSet(index, title, resultLoader.getResultParamsIds(picked), names)
            }
            popup = PopupWindow(content, width, LayoutParams.WRAP_CONTENT, true).apply {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
                isOutsideTouchable = true
                showAsDropDown(this@PopTabView)
            }
        }
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }
}
