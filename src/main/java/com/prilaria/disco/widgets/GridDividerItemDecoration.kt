/*
 * Spaces grid items evenly and can paint the gaps. getItemOffsets splits the horizontal space
 * between columns, gives every row a top gap and leaves out the first row's top unless asked. It
 * adds a bottom gap only to the last row, and only when asked. Unless the paint is transparent,
 * onDraw fills the four margin strips around each visible child.
 */
package com.prilaria.disco.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class GridDividerItemDecoration @JvmOverloads constructor(
    context: Context,
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val includeFirstRow: Boolean,
    private val includeLastRow: Boolean,
    color: Int = Color.TRANSPARENT
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    /**
     * A layout manager that is not a grid counts as one column.
     */
    private fun spanCount(parent: RecyclerView): Int = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = spanCount(parent)
        val itemCount = state.itemCount
        val column = position % spanCount
        // With a space of 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets 20
        // and 20, and column 2 gets 10 and 30. Every gap between and beside items is therefore 30.
        outRect.left = horizontalSpace - column * horizontalSpace / spanCount
        outRect.right = (column + 1) * horizontalSpace / spanCount
        val firstRow = position < spanCount
        // This finds the position where the last row starts: for 7 items in 3 columns, 7 - 6 % 3 -
        // 1 = 6, so only position 6 is in the last row.
        val lastRow = position >= itemCount - (itemCount - 1) % spanCount - 1
        outRect.top = if (firstRow && !includeFirstRow) 0 else verticalSpace
        outRect.bottom = if (lastRow && includeLastRow) verticalSpace else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.color == Color.TRANSPARENT) return
        val rect = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, rect)
            c.drawRect(rect.left.toFloat(), rect.top.toFloat(), child.left.toFloat(), rect.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat(), paint)
            c.drawRect(child.left.toFloat(), rect.top.toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), rect.bottom.toFloat(), paint)
        }
    }
}
