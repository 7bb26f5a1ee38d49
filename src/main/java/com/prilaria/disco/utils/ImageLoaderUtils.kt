/*
 * Loads remote images into ImageView widgets with Glide, prefixing each file name with the fixed
 * image host and, in most methods, adding a query that asks the server for a size by size resize.
 * Each call ties the request to a Fragment or Context, applies a crop and a target pixel size,
 * sometimes sets a placeholder and error image, then hands the bitmap to the view. The methods
 * keep no shared state.
 */
package com.prilaria.disco.utils

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.prilaria.disco.R

object ImageLoaderUtils {

    // 默认加载图片的尺寸为 200px
    fun loadImage(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        // For fileName a.jpg and size 300 the address ends in
        // a.jpg?x-oss-process=image/resize,w_300,h_300, and a null fileName is templated as the
        // text null. The target size is the view's measured size, read at the moment of the call.
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight))
                .into(imageView)
    }
    /**
     * Same as loadImage, but the address has no resize query, so the server returns the file as
     * stored.
     */
    fun loadImage2(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight))
                .into(imageView)
    }
    // 默认加载图片的尺寸为 200px
    fun loadImageDEmpty(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        // Shows the vacancy image while loading and also when the request fails.
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(R.mipmap.vacancy)
                        .error(R.mipmap.vacancy))
                .into(imageView)
    }

    // 带加载用户默认头像的网络加载图片,默认加载图片的尺寸为 200px
    fun loadAvatarImageWithPlaceholder(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        // Falls back to the default avatar image both while loading and on failure.
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar))
                .into(imageView)
    }

    // 图片加载的默认图，默认加载图片的尺寸为 200px
    fun loadWithImageWithPlaceholder(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        // Uses the default loading image for both the placeholder and the error case.
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(R.mipmap.default_loading)
                        .error(R.mipmap.default_loading))
                .into(imageView)
    }
    // 首页加载的商家图
    fun loadHomepageShopImage(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        // Checks whether the name holds http anywhere. A relative name such as shop/a.jpg gets the
        // host prefix. A value containing http is taken as a full address, and only the resize
        // query is appended. A null fileName becomes the text null, so it takes the prefixed
        // branch.
        if(!fileName.toString().contains("http")){
            Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                    .apply(RequestOptions.centerCropTransform()
                            .override(imageView.measuredWidth, imageView.measuredHeight)
                            .placeholder(R.mipmap.default_loading)
                            .error(R.mipmap.default_loading))
                    .into(imageView)
        }else{
            Glide.with(fragment).asBitmap().load("$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                    .apply(RequestOptions.centerCropTransform()
                            .override(imageView.measuredWidth, imageView.measuredHeight)
                            .placeholder(R.mipmap.default_loading)
                            .error(R.mipmap.default_loading))
                    .into(imageView)
        }

    }
    /**
     * Placeholder variant without the resize query, which loads the stored file as is.
     */
    fun loadWithImageWithPlaceholder2(fragment: Fragment, fileName: Any?, imageView: ImageView,size:Int = 200) {
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(R.mipmap.default_loading)
                        .error(R.mipmap.default_loading))
                .into(imageView)
    }

    // 默认加载图片的尺寸为 200px
    fun loadWithImageWithPlaceholder(fragment: Fragment, fileName: Any?, imageView: ImageView, placeholder: Int,size:Int = 200) {
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(placeholder)
                        .error(placeholder))
                .into(imageView)
    }

    /**
     * Crops to the given width and height instead of the view's measured size, so the target size
     * does not depend on layout having run.
     */
    fun loadImage(fragment: Fragment, fileName: Any?, imageView: ImageView, width: Int, height: Int,size:Int = 200) {
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(width, height)
                    )
                .into(imageView)
    }

    /**
     * Context variant, where the request lifetime follows the Context instead of a Fragment.
     */
    fun loadImage(context: Context, fileName: Any?, imageView: ImageView,size:Int = 200) {
        Glide.with(context).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_${size},h_${size}")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight))
                .into(imageView)
    }

    /**
     * With a String name and no size, Kotlin picks this overload over the Any? one above, because
     * it is more specific and fills no default. The resize is then fixed at 200 by 200.
     */
    fun loadImage(context: Context, fileName: String?, imageView: ImageView) {
        Glide.with(context).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_200,h_200")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight))
                .into(imageView)
    }
    /**
     * Context variant with the fixed 200 resize plus the vacancy placeholder and error image.
     */
    fun loadImage2(context: Context, fileName: String?, imageView: ImageView) {
        Glide.with(context).asBitmap().load("http://images.example/$fileName?x-oss-process=image/resize,w_200,h_200")
                .apply(RequestOptions.centerCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight)
                        .placeholder(R.mipmap.vacancy)
                        .error(R.mipmap.vacancy))
                .into(imageView)
    }

    /**
     * Crops the bitmap to a circle and asks the server for no resize.
     */
    fun loadCircleImage(fragment: Fragment, fileName: String?, imageView: ImageView) {
        Glide.with(fragment).asBitmap().load("http://images.example/$fileName").apply(RequestOptions.circleCropTransform()
                        .override(imageView.measuredWidth, imageView.measuredHeight))
                .into(imageView)
    }


}
