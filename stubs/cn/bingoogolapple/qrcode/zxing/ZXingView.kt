// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, zxing flavour): ZXingView decodes camera frames with zxing core.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.PlanarYUVLuminanceSource

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {
    override fun processData(data: ByteArray, width: Int, height: Int): String? =
        QRCodeDecoder.decode(PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))
}
