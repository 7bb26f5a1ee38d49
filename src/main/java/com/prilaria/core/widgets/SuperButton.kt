package com.prilaria.core.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.Button
import com.prilaria.core.ext.dp2px

class SuperButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private val mShape = GradientDrawable()
    private var mSolidColor: Int? = null
    private var mGradientStartColor: Int? = null
    private var mGradientEndColor: Int? = null

    init {
        mShape.cornerRadius = context.dp2px(4).toFloat()
    }

    fun setShapeSolidColor(color: Int): SuperButton {
        mSolidColor = color
        return applyShape()
    }

    fun setShapeStrokeColor(color: Int): SuperButton {
        mShape.setStroke(context.dp2px(1), color)
        return applyShape()
    }

    fun setShapeGradientStartColor(color: Int): SuperButton {
        mGradientStartColor = color
        return applyShape()
    }

    fun setShapeGradientEndColor(color: Int): SuperButton {
        mGradientEndColor = color
        return applyShape()
    }

    private fun applyShape(): SuperButton {
        val start = mGradientStartColor
        val end = mGradientEndColor
        val solid = mSolidColor
        if (solid != null) {
            mShape.setColor(solid)
        } else if (start != null && end != null) {
            mShape.colors = intArrayOf(start, end)
        }
        background = mShape
        return this
    }
}
