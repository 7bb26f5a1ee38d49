package com.prilaria.disco.im.business.session.helper

import android.content.Context
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import java.io.File

object SendImageHelper {

    fun sendImageAfterSelfImagePicker(context: Context, data: Intent?, callback: Callback) {
        if (data == null) return
        PictureSelector.obtainMultipleResult(data).forEach {
            val file = File(if (it.isCompressed) it.compressPath else it.path)
            if (file.exists()) callback.sendImage(file, !it.isCompressed)
        }
    }

    interface Callback {
        fun sendImage(file: File, isOrig: Boolean)
    }
}
