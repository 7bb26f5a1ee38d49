// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, zxing flavour): draws a QR code bitmap with zxing core, with an optional logo in the middle.
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {
    @JvmStatic
    @JvmOverloads
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int = Color.BLACK, backgroundColor: Int = Color.WHITE, logo: Bitmap? = null): Bitmap? = try {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 0)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) foregroundColor else backgroundColor }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        if (logo != null) {
            val side = size / 5
            Canvas(bitmap).drawBitmap(logo, null, Rect((size - side) / 2, (size - side) / 2, (size + side) / 2, (size + side) / 2), null)
        }
        bitmap
    } catch (e: Exception) {
        null
    }
}
