package com.prilaria.disco.ui.main

import android.content.Context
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

    override fun convert(helper: BaseViewHolder, item: MerchantEvaluate) {

        //内容
        helper.setText(R.id.user_name, item.nickname)
            .setText(R.id.user_time, TimeUtil.longToTimeStr(item.createDate, "yyyy-MM-dd"))
            .setText(R.id.content_tv, item.content)

        val mScaleRatinBar = helper.getView(R.id.simpleRatingBar) as ScaleRatingBar

        mScaleRatinBar.rating = item.score

        //头像
        var mSdv_appHot = helper.getView<ImageView>(R.id.user_head_iv) as ImageView?

        ImageLoaderUtils.loadAvatarImageWithPlaceholder(fragment, item.avatar, mSdv_appHot!!)

        //多图
        if(item.images.isNotEmpty()){
            helper.setGone(R.id.mNineGridview, true)
            val view2 = helper.getView<NineGridView>(R.id.mNineGridview)
            view2.apply {
                adapter = NineImageAdapter(context,
                    RequestOptions().centerCrop()
                        .placeholder(R.mipmap.default_loading)
                        .error(R.mipmap.default_loading),
                    DrawableTransitionOptions.withCrossFade(),
                    item.images_2,
                    "http://oss.example/")
            }

            view2.onImageClickListener = object : NineGridView.OnImageClickListener {

                override fun onImageClick(position: Int, view: View) {
                    ImagePreviewUtil.startPreview(fragment.hostActivity as Context,
                        position,
                        item.images_2!!,
                        view2.imageViews[position] as ImageView)
                }
            }
        }else {
            helper.setGone(R.id.mNineGridview, false)
        }


    }
}
