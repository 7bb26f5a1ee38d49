/*
 * Shows an invite card with the current user's avatar, nickname and a QR code of the registration
 * link, and can save that card as a PNG or open the invite record list. The user data is read once
 * from the activity-scoped UserViewModel when the view is built. If it is null, the card keeps its
 * default content. Saving takes a fixed order of steps: hide the save button, draw rootView into a
 * bitmap, write the file on a worker thread, then let handler register it with the media store,
 * show a toast and restore the button on the main thread.
 */
package com.prilaria.disco.ui.user.invite

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.utils.QRCode

import kotlinx.android.synthetic.main.fragment_invite_reform.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class InviteFragmentReForm : CommonFragment() {

    companion object {
        fun newInstance(): InviteFragmentReForm {
            return InviteFragmentReForm()
        }
    }

    override fun onClick(v: View?) {


    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_invite_reform
    }

    /**
     * Lazy, so it is resolved on first use inside initializedView, once the host activity exists.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        //头像呀昵称呀 邀请码呀
        val mineCenter: MineCenter? = userViewModel.userValue
        if (mineCenter != null) {
            // Shows the default avatar while loading and on error, and crops the image to a
            // circle.
            Glide.with(this).asBitmap().apply(
                RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
            ).load("http://images.example/" + mineCenter.avatar)
                .apply(RequestOptions.circleCropTransform()).into(user_avatar)

            user_name.text = mineCenter.nickname
            //Generate a bitmap containing the two-dimensional code.
            val qrCodeBitmap =
                QRCode.createQRCode(
                    "http://www.app.example/#/register?inviteCode=" + mineCenter.inviteCode,
                    500,
                    0xFFFFFF,
                    0xFFD4AF34.toInt(),
                    null
                )
            // The QR bitmap is PNG-encoded to bytes and handed to Glide, which decodes it again
            // into QR_code.
            val baos = ByteArrayOutputStream()
            qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val bytes = baos.toByteArray()
            Glide.with(this).load(bytes).into(QR_code)
        }

        save.setOnClickListener {
            // The button is hidden before the snapshot so it does not appear in the saved image.
            // Both the success and failure paths make it visible again.
            save.visibility = View.GONE
            val view = findViewById(R.id.rootView) as RelativeLayout
            val bitmap = createViewBitmap(view)
            // The millisecond timestamp in the name gives each save a new file.
            saveBitmap("share_merchant_" + System.currentTimeMillis().toString(), bitmap)

        }

        toolbar_back_btn.setOnClickListener {
            pop()
        }


        invitation_record.setOnClickListener {
            Log.e("tag", "invitation_record.setOnClickListener")
            jump2Page(InviteFragment.newInstance(), false)
        }
    }

    override fun initializedData() {

    }

    fun createViewBitmap(view: View): Bitmap {
        // Uses the view's current size. Bitmap.createBitmap rejects a zero width or height, so the
        // view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun saveBitmap(bitmapName: String, bitmap: Bitmap) {
        // The file is written off the main thread, and results return through handler because the
        // toast and button changes must run on the main thread.
        Thread(Runnable {
            val sdCardDir = Environment.getExternalStorageDirectory()
            val filePath = sdCardDir.path + "/DCIM/Camera/" + bitmapName + ".png"
            val f = File(filePath)
            try {
                f.parentFile.mkdirs()
                f.createNewFile()
                val fOut = FileOutputStream(f)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                val msg = Message.obtain()
                // The message carries the file's full path, which handleMessage reads back as a
                // String.
                msg.obj = f.path
                handler.sendMessage(msg)
                fOut.flush()
                fOut.close()
            } catch (e: Exception) {
                // Any failure to create the folder or file or to write it posts a toast and
                // restores the save button.
                e.printStackTrace()
                handler.post {
                    Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show()
                    save.visibility = View.VISIBLE
                }
            }
        }).start()


    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val path : String = msg.obj as String
            // The file name is the last path segment. For example, a path ending in
            // /DCIM/Camera/share_merchant_123.png gives share_merchant_123.png.
            val list=  path.split("/")
            val fileName = list[list.size-1]
            try {
                // A failure here is only logged, and the scan broadcast and success toast still
                // follow.
                MediaStore.Images.Media.insertImage(context?.contentResolver, path,fileName, null);

            } catch ( e:Exception) {
                e.printStackTrace();
            }
            // Asks the media scanner to index the new file through its file URI.
            context?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)))

            Toast.makeText(context, "图片保存成功", Toast.LENGTH_LONG).show()
            save.visibility = View.VISIBLE
        }
    }
}
