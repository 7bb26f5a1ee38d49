/*
 * Shows the current user's avatar, nickname and coupon code, together with a QR code that encodes
 * a coupon deep link built from that code. All of the work happens once, in initializedView. The
 * user comes from a UserViewModel scoped to the host activity. When that view model holds no user,
 * only the back button is wired and the other views keep their layout defaults.
 */
package com.prilaria.disco.ui.user

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.utils.QRCode
import com.ruffian.library.widget.RImageView

import java.io.ByteArrayOutputStream

class CouponFragmentReForm : CommonFragment() {

    /**
     * Scoped to hostActivity, so this fragment reads the same UserViewModel instance as any other
     * fragment of that activity. It is created on first access, which happens in initializedView.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    private var coupon: String = ""

    companion object {
        @JvmStatic
        fun newInstance() = CouponFragmentReForm()
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_coupon_reform
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener { pop() }

        userViewModel.userValue?.let {
            Glide.with(this).asBitmap().apply(
                RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
            ).load("http://files.example/" + it.avatar).apply(RequestOptions.circleCropTransform()).into(view!!.findViewById<RImageView>(R.id.user_avatar))

            view!!.findViewById<TextView>(R.id.user_name).text = it.nickname
            view!!.findViewById<TextView>(R.id.coupon_text).text = it.coupon
            // Builds the 800-pixel QR bitmap synchronously on the calling thread, using the coupon
            // code embedded in the deep link.
            val bitmap = QRCode.createQRCode("disco://vip/coupon?code=${it.coupon}", 800, 0xffffff, 0xff2b2b2b.toInt(), null)
            val baos = ByteArrayOutputStream();
            // The bitmap is turned into PNG bytes so that Glide can load it as a byte array. PNG
            // is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            val bitmapByte = baos.toByteArray();
            Glide.with(this).load(bitmapByte).into(view!!.findViewById<ImageView>(R.id.QR_code))
        }
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }
}
