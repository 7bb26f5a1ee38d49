// Stand-in for FlowLayoutManager (com.library.flowlayout): lays RecyclerView children out left to right, wrapping
// to a new line when a child does not fit, and scrolls vertically when the lines are taller than the view.
package com.library.flowlayout

import android.support.v7.widget.RecyclerView

class FlowLayoutManager : RecyclerView.LayoutManager() {
    private var offset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) { offset = 0; contentHeight = 0; return }
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val w = getDecoratedMeasuredWidth(child)
            val h = getDecoratedMeasuredHeight(child)
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            layoutDecorated(child, x, y - offset, x + w, y - offset + h)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
        contentHeight = y + lineHeight + paddingBottom
        val max = maxOf(0, contentHeight - height)
        if (offset > max && height > 0) { offsetChildrenVertical(offset - max); offset = max }
    }

    override fun canScrollVertically() = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val max = maxOf(0, contentHeight - height)
        val moved = (offset + dy).coerceIn(0, max) - offset
        offset += moved
        offsetChildrenVertical(-moved)
        return moved
    }
}
