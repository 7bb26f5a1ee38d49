package com.prilaria.disco.ui.user

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.disco.R

class ScanCodeFragment : CommonFragment(), QRCodeView.Delegate {
    companion object {
        @JvmStatic
        fun newInstance(): ScanCodeFragment {
            return ScanCodeFragment()
        }
    }

    /**
     * Tracks whether the flashlight is on. It starts false and is changed only by the flash
     * button, which also swaps the icon to match.
     */
    private var isOpenFlash = false

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_scan_code
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pop()
                }
            })
        // The fragment itself is the listener, so taps arrive in onClick below.
        view!!.findViewById<ImageView>(R.id.iv_flash).setOnClickListener(this)
        view!!.findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        view!!.findViewById<ZXingView>(R.id.zxingview).startSpot()
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        // Only the flash button is handled; clicks from any other view id do nothing.
        when (v!!.id) {
            R.id.iv_flash -> {
                if (isOpenFlash) {
                    this.isOpenFlash = false
                    view!!.findViewById<ZXingView>(R.id.zxingview).closeFlashlight()
                    view!!.findViewById<ImageView>(R.id.iv_flash)
                        .setImageResource(R.mipmap.ic_flash_off_white_24dp)
                } else {
                    this.isOpenFlash = true
                    view!!.findViewById<ZXingView>(R.id.zxingview).openFlashlight()
                    view!!.findViewById<ImageView>(R.id.iv_flash)
                        .setImageResource(R.mipmap.ic_flash_on_white_24dp)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<ZXingView>(R.id.zxingview).startCamera()
        view!!.findViewById<ZXingView>(R.id.zxingview).showScanRect()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ZXingView>(R.id.zxingview).stopCamera()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<ZXingView>(R.id.zxingview).stopCamera()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<ZXingView>(R.id.zxingview).onDestroy()
    }

    private fun vibrate() {
        val vibrator = _mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }


    /**
     * A null result skips routing but still vibrates and restarts spotting.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        if (result != null) {
            if (result.startsWith("disco://")) {
                jump2Page(PayFragment.newInstance(result), false)
            } else {
                showToast("非法二维码")
            }
        }

        vibrate()
        // Spotting is started again so the next code can be decoded without leaving the screen.
        view!!.findViewById<ZXingView>(R.id.zxingview).startSpot()
    }

    override fun onScanQRCodeOpenCameraError() {
        this@ScanCodeFragment.showToast("打开相机出错")
    }

}
