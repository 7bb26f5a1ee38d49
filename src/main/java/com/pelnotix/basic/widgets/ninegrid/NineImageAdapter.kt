package com.pelnotix.basic.widgets.ninegrid

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class NineImageAdapter @JvmOverloads constructor(
    private val context: Context,
    private val requestOptions: RequestOptions,
    private val transition: DrawableTransitionOptions,
    private val images: List<String>?,
    private val baseUrl: String = ""
) {

    fun getCount(): Int = Math.min(images?.size ?: 0, 9)

    fun createImageView(): ImageView {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    fun bindImageView(imageView: ImageView, position: Int) {
        Glide.with(context)
            .load(baseUrl + images!![position])
            .apply(requestOptions)
            .transition(transition)
            .into(imageView)
    }
}
