package com.pelnotix.basic.widgets.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class NineGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    fun interface OnImageClickListener {
        fun onImageClick(position: Int, view: View)
    }

    private val spacing = (4 * resources.displayMetrics.density).toInt()
    private var columns = 3
    private var cellSize = 0

    val imageViews = ArrayList<ImageView>()

    var adapter: NineImageAdapter? = null
        @JvmName("assignAdapter") set(value) {
            field = value
            bindImages()
        }

    var onImageClickListener: OnImageClickListener? = null
        @JvmName("assignOnImageClickListener") set

    fun setAdapter(adapter: NineImageAdapter?) {
        this.adapter = adapter
    }

    fun setOnImageClickListener(listener: OnImageClickListener?) {
        onImageClickListener = listener
    }

    private fun bindImages() {
        removeAllViews()
        imageViews.clear()
        val count = adapter?.getCount() ?: 0
        columns = if (count == 4) 2 else 3
        for (i in 0 until count) {
            val imageView = adapter!!.createImageView()
            imageView.setOnClickListener { onImageClickListener?.onImageClick(i, it) }
            imageViews.add(imageView)
            addView(imageView)
            adapter!!.bindImageView(imageView, i)
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val count = childCount
        var height = 0
        if (count > 0) {
            val available = width - paddingLeft - paddingRight
            cellSize = if (count == 1) available * 2 / 3 else (available - spacing * 2) / 3
            val rows = (count + columns - 1) / columns
            height = rows * cellSize + (rows - 1) * spacing + paddingTop + paddingBottom
            val spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY)
            for (i in 0 until count) {
                getChildAt(i).measure(spec, spec)
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val left = paddingLeft + (i % columns) * (cellSize + spacing)
            val top = paddingTop + (i / columns) * (cellSize + spacing)
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize)
        }
    }
}
