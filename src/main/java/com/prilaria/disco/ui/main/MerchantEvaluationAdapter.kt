/*
 * Binds merchant reviews to list rows. Each row shows the nickname, the creation date formatted as
 * yyyy-MM-dd, the text, the star score and the avatar, and an image grid when the review has
 * images. The fragment is passed in to load avatars and to start the full-screen preview from its
 * host activity.
 */
package com.prilaria.disco.ui.main

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.widgets.ninegrid.NineGridView
import com.pelnotix.basic.widgets.ninegrid.NineImageAdapter
import com.prilaria.disco.R
import com.prilaria.disco.data.model.MerchantEvaluate
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.utils.TimeUtil
import com.willy.ratingbar.ScaleRatingBar

class MerchantEvaluationAdapter constructor(
    private val fragment: BarHomepageFragment,
    layoutResId: Int) : BaseQuickAdapter<MerchantEvaluate, BaseViewHolder>(layoutResId) {

    /**
     * Rows are recycled, so every field, the grid's visibility and its click listener are set
     * again on each bind.
     */
    override fun convert(helper: BaseViewHolder, item: MerchantEvaluate) {

        //内容
        helper.setText(R.id.user_name, item.nickname)
            .setText(R.id.user_time, TimeUtil.longToTimeStr(item.createDate, "yyyy-MM-dd"))
            .setText(R.id.content_tv, item.content)

        // The cast throws ClassCastException if simpleRatingBar in the layout is not a
        // ScaleRatingBar.
        val ratingBar = helper.getView(R.id.simpleRatingBar) as ScaleRatingBar

        ratingBar.rating = item.score

        //头像
        val userHead = helper.getView<ImageView>(R.id.user_head_iv)

        ImageLoaderUtils.loadAvatarImageWithPlaceholder(fragment, item.avatar, userHead)

        //多图
        if(item.images.isNotEmpty()){
            // The emptiness of images decides whether the grid is shown at all.
            helper.setGone(R.id.mNineGridview, true)
            val nineGridView = helper.getView<NineGridView>(R.id.mNineGridview)
            nineGridView.apply {
                // A new NineImageAdapter is built on every bind. It uses center-crop,
                // default_loading as both placeholder and error image, and a cross-fade, and it
                // takes the fixed base URL string as its last argument.
                adapter = NineImageAdapter(context,
                    RequestOptions().centerCrop()
                        .placeholder(R.mipmap.default_loading)
                        .error(R.mipmap.default_loading),
                    DrawableTransitionOptions.withCrossFade(),
                    item.imageList,
                    "http://oss.example/")
            }

            // The listener captures this row's item. A tap at position indexes both imageList and
            // the grid's imageViews, so the two must line up.
            nineGridView.onImageClickListener = object : NineGridView.OnImageClickListener {

                override fun onImageClick(position: Int, view: View) {
                    ImagePreviewUtil.startPreview(fragment.hostActivity,
                        position,
                        item.imageList!!,
                        nineGridView.imageViews[position])
                }
            }
        }else {
            // This explicit hide matters because a recycled row may still show the grid from a
            // previous review that had images.
            helper.setGone(R.id.mNineGridview, false)
        }


    }
}
