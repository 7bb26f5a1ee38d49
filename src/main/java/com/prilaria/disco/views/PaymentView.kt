/*
 * Bottom popup that lets the user choose one of two payment options and reports the choice as
 * "WXPAY" or "ALIPAY". Callers chain create, setData and setPayWayListener, then call show.
 * initPopupContent writes the price and wires every click handler when the popup content is built.
 * Selection state lives in two RadioButtons plus the status ImageView held in mCurrentWay, which
 * every selection path updates through setChecked. Tapping a whole row also enlarges that option's
 * logo, but tapping the radio itself does not.
 */
package com.prilaria.disco.views

import android.content.Context
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.prilaria.core.ext.showToast
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * 付款方式View
 */
class PaymentView(ctx: Context): BottomPopupView(ctx) {
    private var mBlock: ((String) -> Unit)? = null
    /**
     * The price is read only once, in initPopupContent, so setData must be called before the popup
     * content is built to have any effect.
     */
    private var data:String = ""
    /**
     * The status icon currently showing the selected image; it is null until the first choice is
     * made.
     */
    private var mCurrentWay:ImageView?=null
    companion object{
        @JvmStatic
        fun create(context: Context): PaymentView = PaymentView(context)
    }

    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<TextView>(R.id.price).text = data
        // Unchecking the other radio by hand keeps at most one option checked.
        findViewById<RadioButton>(R.id.item_alipay).setOnClickListener {
            findViewById<RadioButton>(R.id.item_wechatpay).isChecked = false
            setChecked(findViewById(R.id.alipay_status_iv))
        }
        findViewById<RadioButton>(R.id.item_wechatpay).setOnClickListener {
            findViewById<RadioButton>(R.id.item_alipay).isChecked = false
            setChecked(findViewById(R.id.wechatpay_status_iv))
        }
        findViewById<RelativeLayout>(R.id.rl_wechat).setOnClickListener {
            findViewById<RadioButton>(R.id.item_wechatpay).isChecked = true
            findViewById<RadioButton>(R.id.item_alipay).isChecked = false
            setChecked(findViewById(R.id.wechatpay_status_iv))
            findViewById<ImageView>(R.id.image_wechat).scaleX = 1.3f
            findViewById<ImageView>(R.id.image_wechat).scaleY = 1.3f
            findViewById<ImageView>(R.id.image_alipay).scaleX = 1.0f
            findViewById<ImageView>(R.id.image_alipay).scaleY = 1.0f
        }
        findViewById<RelativeLayout>(R.id.rl_alipay).setOnClickListener {
            findViewById<RadioButton>(R.id.item_wechatpay).isChecked = false
            findViewById<RadioButton>(R.id.item_alipay).isChecked = true
            setChecked(findViewById(R.id.alipay_status_iv))
            findViewById<ImageView>(R.id.image_wechat).scaleX = 1.0f
            findViewById<ImageView>(R.id.image_wechat).scaleY = 1.0f
            findViewById<ImageView>(R.id.image_alipay).scaleX = 1.3f
            findViewById<ImageView>(R.id.image_alipay).scaleY = 1.3f
        }
        findViewById<SuperButton>(R.id.sure_btn).setOnClickListener {
            // WeChat is tested first, so it wins if both radios are checked. With neither checked,
            // the callback is skipped and a toast is shown instead.
            when{
                findViewById<RadioButton>(R.id.item_wechatpay).isChecked -> {
                    mBlock?.invoke("WXPAY")
                }
                findViewById<RadioButton>(R.id.item_alipay).isChecked -> {
                    mBlock?.invoke("ALIPAY")
                }
                else -> context.showToast("请选择支付方式")
            }
        }
    }

    /**
     * Moves the selected icon from the previous status view to item. On the first call mCurrentWay
     * is null, so only item changes.
     */
    private fun setChecked(item:ImageView){
        mCurrentWay?.setImageResource(R.mipmap.ic_unselect)
        item.setImageResource(R.mipmap.ic_selected)
        mCurrentWay = item
    }

    fun setPayWayListener(block: (String) -> Unit): PaymentView {
        mBlock = block
        return this
    }
    fun setData(price:String):PaymentView{
        this.data = price
        return this
    }

    fun show(){
        XPopup.get(context).asCustom(this).show()
    }

    fun dissmis(){
        XPopup.get(context).dismiss()
    }

    override fun getImplLayoutId() = R.layout.bottom_dialog_payment_deposit_refrom

}
