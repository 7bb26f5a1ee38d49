/*
 * Fills a LinearLayout with one inflated card per MerchantGoods item, showing name, minimum
 * charge, a two-colour deposit price, introduction text and an image. Each call to initializeData
 * removes the existing cards before adding new ones. Every card's predetermine button forwards its
 * own item to the callback stored by setPredetermineClickListener. The callback is read at click
 * time, so it may be set before or after the data.
 */
package com.prilaria.disco.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import com.prilaria.disco.R
import com.prilaria.disco.data.model.MerchantGoods
import com.prilaria.disco.utils.ImageLoaderUtils

class MerchantGoodsLayout:LinearLayout{
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    /**
     * Stays null until setPredetermineClickListener is called; button clicks before then do
     * nothing.
     */
    private var predetermineClickListener:((MerchantGoods)->Unit)? = null
    fun setPredetermineClickListener(block:(MerchantGoods)->Unit){
        predetermineClickListener = block
    }
    @SuppressLint("SetTextI18n")
    fun initializeData(data: ArrayList<MerchantGoods>?) {
        removeAllViews()
        if (data != null) {
            for (item in data) {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.bar_homepage_content_list_item, this,
                    false
                )
                val name = view.findViewById<TextView>(R.id.goods_name_tv)
                name.text = item.name
                val consumption = view.findViewById<TextView>(R.id.consumption_price_tv)
                consumption.text = "最低消费：¥${item.minimumCharge}"
                val price = view.findViewById<TextView>(R.id.predetermine_price_tv)
                // Builds one spanned string from a white label and a gold price, both at size 13.
                // For example, a price of 200 shows the label followed by ¥200.
                price.text = SimplifySpanBuild()
                    .append(SpecialTextUnit("预付定金：").setTextSize(13f).setTextColor(Color.WHITE))
                    .append(SpecialTextUnit("¥${item.price}").setTextSize(13f).setTextColor(Color.parseColor("#EDCA58")))
                    .build()
                val recommend = view.findViewById<TextView>(R.id.recommend)
                recommend.text = item.shopIntroduction
                // The lambda captures this iteration's item, so each card's button reports its own
                // goods.
                view.findViewById<Button>(R.id.btn_predetermine).setOnClickListener {
                    predetermineClickListener?.invoke(item)
                }

                val ivGoods = view.findViewById<ImageView>(R.id.bar_avatar)
                ImageLoaderUtils.loadImage(ivGoods.context, item.images, ivGoods)
                addView(view)
            }
        }
    }
}
