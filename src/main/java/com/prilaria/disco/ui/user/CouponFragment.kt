/*
 * Shows a coupon code as text and as a QR code, with a back button that pops the fragment. The
 * code is stored under the "coupon" argument by newInstance, read in parseArguments, and drawn in
 * initializedData.
 */
package com.prilaria.disco.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.utils.QRCode

class CouponFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(coupon: String) = CouponFragment().apply {
            arguments = Bundle().apply {
                putString("coupon", coupon)
            }
        }
    }

    private var coupon = ""

    override fun getRootViewLayoutId() = R.layout.fragment_coupon

    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            // The double-bang throws if the bundle lacks a "coupon" string; with no bundle at all,
            // the code stays empty.
            coupon = extras.getString("coupon")!!
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
    }

    override fun initializedData() {
        requireView().findViewById<TextView>(R.id.coupon_tv).text = coupon
        // Posting defers drawing until the ImageView is laid out, so its width, which sets the QR
        // side length, is no longer zero.
        requireView().findViewById<ImageView>(R.id.qrcode_iv).post {
            requireView().findViewById<ImageView>(R.id.qrcode_iv).setImageBitmap(
                QRCode.createQRCode(
                    "disco://vip/coupon?code=$coupon",
                    requireView().findViewById<ImageView>(R.id.qrcode_iv).width
                )
            )
        }
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {

        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

}
