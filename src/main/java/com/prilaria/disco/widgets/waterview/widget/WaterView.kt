/*
 * Shows Water items as round 48dp avatars in this FrameLayout, placed either at fixed fractional
 * spots or in a wrapping grid, and optionally bobbing forever. setWaters rebuilds every child and
 * its animator, and onLayout places each child by its index. A tap reports the holder and the
 * index through ClickListener. The animators list is shared by setWaters and onDetachedFromWindow,
 * and both cancel what it holds.
 */
package com.prilaria.disco.widgets.waterview.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.prilaria.disco.R
import com.prilaria.disco.widgets.waterview.bean.Water

class WaterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ClickListener {
        fun clickListener(view: View?, position: Int)
    }

    /**
     * This is read on every layout pass, so a change shows after the next requestLayout.
     */
    var layoutStyle = STYLE_SCATTER
    /**
     * This is read only in setWaters, so a change affects the next call and not the current
     * children.
     */
    var viewAnimation = ANIMATION_FLOAT
    private var clickListener: ClickListener? = null
    private val animators = ArrayList<ObjectAnimator>()

    fun setClickListener(listener: ClickListener) {
        clickListener = listener
    }

    fun setWaters(waters: List<Water>) {
        // The old animators are stopped and forgotten before their children are removed, so only
        // the new holders are animated.
        animators.forEach { it.cancel() }
        animators.clear()
        removeAllViews()
        val size = (48 * resources.displayMetrics.density).toInt()
        for (i in waters.indices) {
            val water = waters[i]
            val imageView = ImageView(context)
            // the tag rides on a holder: Glide keeps its request in the ImageView's own tag
            val holder = FrameLayout(context)
            holder.tag = water
            holder.addView(imageView)
            // The lambda captures the loop index, so the position passed out is the item's index
            // in waters.
            holder.setOnClickListener { clickListener?.clickListener(it, i) }
            addView(holder, LayoutParams(size, size))
            if (TextUtils.isEmpty(water.avatar)) {
                imageView.setImageResource(R.mipmap.vacancy)
            } else {
                Glide.with(context).load("http://images.example/${water.avatar}")
                    .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar))
                    .into(imageView)
            }
            if (viewAnimation == ANIMATION_FLOAT) {
                val animator = ObjectAnimator.ofFloat(holder, View.TRANSLATION_Y, 0f, size / 6f, 0f)
                // Durations cycle through 2400, 2800 and 3200 ms for i = 0, 1 and 2, then repeat
                // from i = 3, so neighbours drift out of step.
                animator.duration = 2400L + i % 3 * 400L
                animator.repeatCount = ValueAnimator.INFINITE
                animator.start()
                animators.add(animator)
            }
        }
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val cw = child.measuredWidth
            val ch = child.measuredHeight
            val x: Int
            val y: Int
            if (layoutStyle == STYLE_SCATTER) {
                // Positions reuse POSITIONS modulo its size, so the eleventh child sits where the
                // first does. Example: with w 1000, cw 96 and fraction 0.5, x is 452.
                x = ((w - cw) * POSITIONS[i % POSITIONS.size][0]).toInt()
                y = ((h - ch) * POSITIONS[i % POSITIONS.size][1]).toInt()
            } else {
                // Cells step by 1.25 child widths. With w 1000 and cw 96 the step is 120 and there
                // are 8 columns, so child 9 sits at (120, 120) when ch is 96.
                val columns = Math.max(1, w / (cw + cw / 4))
                x = i % columns * (cw + cw / 4)
                y = i / columns * (ch + ch / 4)
            }
            child.layout(x, y, x + cw, y + ch)
        }
    }

    override fun onDetachedFromWindow() {
        animators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

    companion object {
        const val STYLE_SCATTER = 100
        const val STYLE_GRID = 101
        const val ANIMATION_NONE = 102
        const val ANIMATION_FLOAT = 103
        private val POSITIONS = arrayOf(
            floatArrayOf(0.1f, 0.2f), floatArrayOf(0.5f, 0.05f), floatArrayOf(0.9f, 0.25f),
            floatArrayOf(0.3f, 0.55f), floatArrayOf(0.7f, 0.55f), floatArrayOf(0.05f, 0.85f),
            floatArrayOf(0.5f, 0.95f), floatArrayOf(0.95f, 0.85f), floatArrayOf(0.3f, 0.0f),
            floatArrayOf(0.7f, 0.0f)
        )
    }
}
