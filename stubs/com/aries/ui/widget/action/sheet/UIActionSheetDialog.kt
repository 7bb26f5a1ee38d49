// Stand-in for UIWidget (com.aries.ui.widget): the list action sheet: a bottom dialog listing the items
// and a cancel button; tapping an item closes it and reports the item's index.
package com.aries.ui.widget.action.sheet

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.aries.ui.widget.BasisDialog

class UIActionSheetDialog(context: Context) : BasisDialog<UIActionSheetDialog>(context) {
    interface OnItemClickListener {
        fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int)
    }

    class ListSheetBuilder(private val context: Context) {
        private val items = ArrayList<String>()
        private var itemsColor = 0
        private var cancel: Int = 0
        private var itemsMinHeight = 0
        private var cancelMarginTop = 0
        private var cancelColor = 0
        private var listener: OnItemClickListener? = null

        fun addItems(list: List<String>) = apply { items.addAll(list) }
        fun setItemsTextColorResource(res: Int) = apply { itemsColor = res }
        fun setCancel(strRes: Int) = apply { cancel = strRes }
        fun setItemsMinHeight(height: Int) = apply { itemsMinHeight = height }
        fun setCancelMarginTop(margin: Int) = apply { cancelMarginTop = margin }
        fun setCancelTextColorResource(res: Int) = apply { cancelColor = res }
        fun setOnItemClickListener(listener: OnItemClickListener) = apply { this.listener = listener }

        private fun row(text: CharSequence, colorRes: Int) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 16f
            minHeight = itemsMinHeight
            setBackgroundColor(Color.WHITE)
            setTextColor(if (colorRes != 0) context.resources.getColor(colorRes) else Color.DKGRAY)
        }

        @Suppress("UNCHECKED_CAST")
        fun create(): UIActionSheetDialog {
            val dialog = UIActionSheetDialog(context)
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            items.forEachIndexed { i, item ->
                val row = row(item, itemsColor)
                row.setOnClickListener {
                    dialog.dismiss()
                    listener?.onClick(dialog as BasisDialog<BasisDialog<*>>, row, i)
                }
                list.addView(row, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = 1 })
            }
            val scroll = ScrollView(context).apply { addView(list) }
            val maxHeight = context.resources.displayMetrics.heightPixels * 2 / 3
            root.addView(scroll, LinearLayout.LayoutParams(-1, if (items.size * maxOf(itemsMinHeight, 1) > maxHeight) maxHeight else -2))
            if (cancel != 0) root.addView(row(context.getString(cancel), cancelColor).apply { setOnClickListener { dialog.dismiss() } },
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = cancelMarginTop })
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            dialog.setContentView(root)
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(0xFFEEEEEE.toInt()))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }
}
