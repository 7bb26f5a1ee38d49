/*
 * A bottom popup that shows the invite code as text and a QR code built from url, with a close
 * button that dismisses it.
 */
package com.prilaria.disco.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilaria.disco.R
import com.prilaria.disco.utils.QRCode
import com.lxj.xpopup.core.BottomPopupView

/**
 * 邀请二维码
 */
class InviteQrcodeView(ctx: Context,val url:String, val code:String): BottomPopupView(ctx) {
    override fun initPopupContent() {
        super.initPopupContent()
        findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.invite_code_tv).text = code
        // Posted so it runs after layout, when the ImageView has a real width instead of 0; that
        // width is passed to QRCode.createQRCode.
        findViewById<ImageView>(R.id.qrcode_iv).post {
            findViewById<ImageView>(R.id.qrcode_iv).setImageBitmap(QRCode.createQRCode(
                url,findViewById<ImageView>(R.id.qrcode_iv).width))
        }
    }
    override fun getImplLayoutId() = R.layout.pop_invite_qrcode
}
