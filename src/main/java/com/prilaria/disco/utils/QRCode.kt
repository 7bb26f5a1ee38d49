/*
 * Renders text as a square QR bitmap with ZXing, using UTF-8, error-correction level H and a
 * one-module margin. Each matrix cell is painted in the foreground or the background colour, and
 * an optional logo is drawn over the centre.
 */
package com.prilaria.disco.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCode {

    fun createQRCode(content: String, size: Int): Bitmap = createQRCode(content, size, Color.WHITE, Color.BLACK, null)

    fun createQRCode(content: String, size: Int, bgColor: Int, fgColor: Int, logo: Bitmap?): Bitmap {
        // A size of zero or less falls back to 400 pixels.
        val side = if (size > 0) size else 400
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints)
        val pixels = IntArray(side * side)
        for (y in 0 until side) {
            for (x in 0 until side) {
                pixels[y * side + x] = if (matrix.get(x, y)) fgColor else bgColor
            }
        }
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side)
        if (logo != null) {
            // The logo is centred and takes a fifth of the side: at 400 px it spans 80 px, from
            // 160 to 240, covering 4% of the area.
            val logoSide = side / 5
            val start = (side - logoSide) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(start, start, start + logoSide, start + logoSide), null)
        }
        return bitmap
    }
}
