/*
 * Opens a full-screen image browser over a list of image names, first prefixing each name with the
 * fixed image host, and starts at the given index.
 */
package com.prilaria.disco.utils

import android.content.Context
import android.widget.ImageView

import com.pelnotix.basic.util.GlideImageEngine
import com.prilaria.disco.R
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

object ImagePreviewUtil {

    /**
     * 启示图片预览
     * @param context 当前上下文
     * @param position 当前处于的位置
     * @param sourceImageList 图片集合
     * @param imageView 当前选中的view
     */
    fun startPreview(context: Context, position: Int, sourceImageList: List<String>, imageView: ImageView) {
        // 拼接阿里云地址
        val imageList=sourceImageList.map { "http://images.example/$it" }

        // map keeps the input order, so position refers to the same image in both lists. Images
        // load through GlideImageEngine with a number indicator kept visible. show opens the
        // browser from imageView with the given enter and exit animations.
        MNImageBrowser.with(context)
                .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)//Transform效果
                .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)//底部指示器效果
                .setIndicatorHide(false)//是否隐藏指示器
                .setCurrentPosition(position)//设置当前位置
                .setImageEngine(GlideImageEngine())//加载引擎
                .setImageList(ArrayList(imageList))
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.Screenorientation_Default)//屏幕方向
                .setOnClickListener{_,_,_,_ ->
                    //点击了某一个图片
                }
                .setOnLongClickListener { _, _, _, _ ->
                    //长按了某一个图片
                }
                .setOnPageChangeListener{
                    //页面改变了
                }
                .setActivityOpenAnime(R.anim.mn_browser_enter_anim)//打开页面的动画
                .setActivityExitAnime(R.anim.fade_out)//退出页面的动画
                .show(imageView)
    }
}
