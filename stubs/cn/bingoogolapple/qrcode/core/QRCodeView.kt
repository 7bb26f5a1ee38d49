// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, zxing flavour): QRCodeView shows the back camera's preview (android.hardware.Camera
// in a SurfaceView) with a scan box, hands preview frames to the decoder while spotting, and reports the text found
// (then stops spotting until startSpot) or a camera that will not open to its Delegate, on the main thread.
@file:Suppress("DEPRECATION")

package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onScanQRCodeOpenCameraError()
    }

    protected var mDelegate: Delegate? = null
    protected val main = Handler(Looper.getMainLooper())
    private val surface = SurfaceView(context)
    /**
     * The scan box here is only a plain white outline, a centred square 60% of the shorter side
     * (648 px in a 1080×1920 view); the library's ScanBoxView instead draws styled corners and a
     * moving scan line set from XML attributes.
     */
    private val scanBox = object : View(context) {
        private val paint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density }
        override fun onDraw(canvas: Canvas) {
            val side = minOf(width, height) * 0.6f
            canvas.drawRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2, paint)
        }
    }
    private var camera: Camera? = null
    private var surfaceReady = false
    private var previewing = false
    private var spotting = false

    init {
        addView(surface, LayoutParams(-1, -1))
        addView(scanBox, LayoutParams(-1, -1))
        scanBox.visibility = GONE
        surface.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        mDelegate = delegate
    }

    fun startCamera() {
        if (camera != null) return
        camera = try { Camera.open() } catch (e: Exception) { null }
        if (camera == null) return mDelegate?.onScanQRCodeOpenCameraError() ?: Unit
        startPreview()
    }

    fun stopCamera() {
        val c = camera ?: return
        camera = null
        previewing = false
        try { c.stopPreview() } catch (e: Exception) {}
        c.release()
    }

    fun startSpot() {
        spotting = true
        startCamera()
        requestFrame()
    }

    fun showScanRect() {
        scanBox.visibility = VISIBLE
    }

    fun openFlashlight() = flash(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = flash(Camera.Parameters.FLASH_MODE_OFF)

    private fun flash(mode: String) {
        val c = camera ?: return
        try {
            val p = c.parameters
            if (p.supportedFlashModes?.contains(mode) == true) { p.flashMode = mode; c.parameters = p }
        } catch (e: Exception) {}
    }

    fun onDestroy() {
        stopCamera()
        mDelegate = null
    }

    private fun startPreview() {
        val c = camera ?: return
        if (!surfaceReady || previewing) return
        try {
            c.setDisplayOrientation(90)
            val p = c.parameters
            if (p.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                p.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                c.parameters = p
            }
            c.setPreviewDisplay(surface.holder)
            c.startPreview()
            previewing = true
            requestFrame()
        } catch (e: Exception) {
            mDelegate?.onScanQRCodeOpenCameraError()
        }
    }

    private fun requestFrame() {
        if (spotting && previewing) camera?.setOneShotPreviewCallback(this)
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera) {
        val size = try { cam.parameters.previewSize } catch (e: Exception) { null }
        if (data == null || size == null) return requestFrame()
        Thread {
            val result = processData(data, size.width, size.height)
            main.post {
                if (!spotting || camera == null) return@post
                if (result.isNullOrEmpty()) return@post requestFrame()
                spotting = false
                mDelegate?.onScanQRCodeSuccess(result)
            }
        }.start()
    }

    protected abstract fun processData(data: ByteArray, width: Int, height: Int): String?

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        previewing = false
        try { camera?.stopPreview() } catch (e: Exception) {}
    }
}
