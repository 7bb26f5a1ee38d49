/*
 * Hosts a camera view in fullscreen portrait and returns a captured photo or a recorded video to
 * the fragment that opened it. newInstance stores requestCode and mode in the arguments.
 * parseArguments reads them back before initializedView passes mode to the camera as its feature
 * set. A photo is saved and sent to the media scanner, while a recording saves its first frame
 * next to the video url. Both results go back under requestCode before popping, and a camera error
 * returns code 103 with no bundle.
 */
package com.prilaria.feedel.basic.camera

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.pelnotix.basic.R
import com.pelnotix.basic.camera.listener.ClickListener
import com.pelnotix.basic.camera.listener.ErrorListener
import com.pelnotix.basic.camera.listener.JCameraListener
import com.pelnotix.basic.camera.util.FileUtil
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import kotlinx.android.synthetic.main.basic_camera_layout.*
import me.yokeyword.fragmentation.anim.FragmentAnimator
import java.io.File

class CameraFragment : CommonFragment(), ErrorListener, JCameraListener {
    private var requestCode = 101
    private var mode = 259

    override fun getRootViewLayoutId(): Int {
        return R.layout.basic_camera_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // These flags are set on the host activity before super runs. onDestroyView clears only
        // the fullscreen flag, so the portrait request stays on the activity after this fragment
        // leaves.
        hostActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onActivityCreated(savedInstanceState)
    }

    override fun parseArguments(extras: Bundle?) {
        // A missing arguments bundle throws here. Absent keys read as 0, replacing the field
        // defaults of 101 and 259.
        this.mode = extras!!.getInt("mode")
        this.requestCode = extras.getInt("requestCode")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        //设置视频保存路径
        mJCameraView.setSaveVideoPath(FileUtil.getStoragePath())
        //设置只能录像或者拍照或者两种都
        mJCameraView.setFeatures(mode)
        mJCameraView.setTip("轻触拍照,长按摄像")
        //设置视频质量
        mJCameraView.setMediaQuality(1600000)
        //JCameraView监听
        mJCameraView.setErrorLisenter(this)
        mJCameraView.setJCameraLisenter(this)

        // The left button closes the camera without setting any result.
        mJCameraView.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                pop()
            }
        })

        mJCameraView.setRightClickListener(object : ClickListener {
            override fun onClick() {
                showToast("我是空的")
            }
        })
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(0, 0)
    }

    override fun onStart() {
        super.onStart()
        val version = Build.VERSION.SDK_INT
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hostActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onResume() {
        super.onResume()
        // These calls forward the fragment's resume and pause to the camera view. The null check
        // covers calls made while no view is inflated.
        mJCameraView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mJCameraView?.onPause()
    }

    override fun onClick(v: View?) {

    }

    override fun initializedData() {

    }

    override fun onError() {
        Log.i("feedel", "camera error")
        showToast("camera error")
        setFragmentResult(103, null)
        pop()
    }

    override fun audioPermissionError() {
        showToast("视频录制需要录音权限哦")
    }

    override fun captureSuccess(bitmap: Bitmap?) {
        // Only a non-null bitmap produces a result. A null one leaves the fragment open.
        bitmap?.let {
            val path = FileUtil.saveBitmap(bitmap)
            // The scan broadcast makes the saved file visible to media queries from other apps.
            hostActivity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(path))
                )
            )
            val result = Bundle().apply {
                putString("path", path)
            }
            setFragmentResult(requestCode, result)
            pop()
        }
    }

    override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
        // A null first frame sends no result and keeps the fragment open, even when url is set.
        firstFrame?.let {
            val path = FileUtil.saveBitmap(firstFrame)
            val result = Bundle().apply {
                putString("path", path)
                putString("videoUrl", url)
            }
            setFragmentResult(requestCode, result)
            pop()
        }
    }

    companion object {
        /**
         * The defaults here equal the fields' initial values, so a call with no arguments writes
         * 101 and 259 into the bundle for parseArguments to read.
         */
        fun newInstance(
            requestCode: Int = 101,
            mode: Int = 259
        ): CameraFragment {
            return CameraFragment().apply {
                arguments = Bundle().apply {
                    putInt("requestCode", requestCode)
                    putInt("mode", mode)
                }
            }
        }
    }

}
