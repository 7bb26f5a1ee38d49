// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): the builder ImagePreviewUtil calls; show() opens
// MNImageBrowserActivity on the chosen image with the given engine, listeners and animations.
package com.maning.imagebrowserlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

class MNImageBrowser private constructor(private val context: Context) {
    fun interface OnClickListener { fun onClick(activity: FragmentActivity, view: ImageView, position: Int, url: String) }
    fun interface OnLongClickListener { fun onLongClick(activity: FragmentActivity, view: ImageView, position: Int, url: String) }
    fun interface OnPageChangeListener { fun onPageSelected(position: Int) }

    internal var images = ArrayList<String>()
    internal var position = 0
    internal var indicatorHide = false
    internal var engine: ImageEngine? = null
    internal var onClick: OnClickListener? = null
    internal var onLongClick: OnLongClickListener? = null
    internal var onPageChange: OnPageChangeListener? = null
    internal var openAnim = 0
    internal var exitAnim = 0

    /**
     * These three return the builder without storing anything, so the transition, indicator style
     * and screen orientation options have no effect here, unlike the real library.
     */
    fun setTransformType(type: ImageBrowserConfig.TransformType) = this
    fun setIndicatorType(type: ImageBrowserConfig.IndicatorType) = this
    fun setScreenOrientationType(type: ImageBrowserConfig.ScreenOrientationType) = this
    fun setIndicatorHide(hide: Boolean) = apply { indicatorHide = hide }
    fun setCurrentPosition(position: Int) = apply { this.position = position }
    fun setImageEngine(engine: ImageEngine) = apply { this.engine = engine }
    fun setImageList(list: ArrayList<String>) = apply { images = list }
    fun setOnClickListener(listener: OnClickListener) = apply { onClick = listener }
    fun setOnLongClickListener(listener: OnLongClickListener) = apply { onLongClick = listener }
    fun setOnPageChangeListener(listener: OnPageChangeListener) = apply { onPageChange = listener }
    fun setActivityOpenAnime(anim: Int) = apply { openAnim = anim }
    fun setActivityExitAnime(anim: Int) = apply { exitAnim = anim }

    fun show(view: View) {
        if (images.isEmpty()) return
        current = this
        val intent = Intent(context, MNImageBrowserActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        (context as? Activity)?.overridePendingTransition(openAnim, 0)
    }

    companion object {
        internal var current: MNImageBrowser? = null

        @JvmStatic
        fun with(context: Context) = MNImageBrowser(context)
    }
}
