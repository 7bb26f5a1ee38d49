/*
 * Lets the user pick up to nine images, upload each one through OssService and then post the
 * entered text plus the uploaded keys as a new dynamic. The selection comes in through the
 * fragment arguments or the gallery result and is held in selectList, which feeds the grid
 * adapter, the preview and the upload loop. The publish button starts one upload per image, and
 * each uploadComplete callback appends its key to imgList. When the count matches selectList, the
 * list is turned into JSON and sent to publishDynamic. A successful response posts RefreshDiscover
 * on the activity-scoped event bus and then leaves the screen, either by popping or by returning
 * to MainFragment, depending on the code argument.
 */
package com.prilaria.disco.ui.discover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.event.RefreshDiscover
import com.prilaria.disco.ui.MainFragment
import com.prilaria.disco.ui.user.myinformation.FullyGridLayoutManager
import com.prilaria.disco.ui.user.myinformation.GridImageAdapter
import com.prilaria.disco.wrapper.oss.OssService
import com.prilaria.disco.wrapper.oss.OssUploadListener
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_publish.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

class PublishFragment : CommonFragment(), OssUploadListener {

    /**
     * Built at the end of initializedView, after the publish click listener is set; it is first
     * used when the button is tapped, by which time it exists.
     */
    private lateinit var ossService: OssService
    /**
     * Read from the code argument, with -1 when absent; after a successful post, -1 means a plain
     * pop and any other value means returning to MainFragment and sending the jump broadcast.
     */
    private var code = -1

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GridImageAdapter
    /**
     * Holds the current picked images and is replaced as a whole by the picker result; its size is
     * the number of upload callbacks the publish step waits for.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Caps both the grid's add slot and the gallery picker.
     */
    private val maxSelectNum = 9

    /**
     * Keys of finished uploads; stays null until the first uploadComplete and is cleared before
     * each publish attempt and after each server response.
     */
    private var imgList: MutableList<String>? = null

    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                selectPhoto()
            }
        }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_publish

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        code = arguments?.getInt("code") ?: -1
        // A preselected list handed in by the caller replaces the empty default before the adapter
        // is given it.
        arguments?.getParcelableArrayList<LocalMedia>("selectList")?.let {
            selectList = it
        }

        cancel.setOnClickListener { pop() }
        recyclerView = findViewById(R.id.recycler) as RecyclerView
        val layoutManager = FullyGridLayoutManager(this.activity, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = GridImageAdapter(activity, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter //设置Adapter
        adapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // Only images open the external preview; taps on other media types do nothing.
                val mimeType: Int = PictureMimeType.pictureToVideo(selectList[position].pictureType)
                if (mimeType == PictureConfig.TYPE_IMAGE) {
                    // 预览图片
                    PictureSelector.create(_mActivity)
                        .externalPicturePreview(position, selectList)
                }
            }
        })

        publish.setOnClickListener {
            showLoadingDialog()
            // Drops keys left from an earlier attempt so the count check in uploadComplete starts
            // from zero.
            imgList?.clear()
            if (selectList.size > 0) {
                for (media in selectList) {
                    // Math.random() is in [0,1), so the value falls between 10,000,000 and
                    // 99,999,999; for example, 0.5 gives (4.5+1)*10^7 = 55,000,000.
                    val random = ((Math.random() * 9 + 1) * 10000000).toInt()
                    val instance = Calendar.getInstance()
                    val path = StringBuffer()
                    path.append("images/")
                    path.append(instance[Calendar.YEAR])
                    path.append("/")
                    // Calendar months are zero-based, so month index 0 is written as 1 in the
                    // path.
                    path.append(instance[Calendar.MONTH] + 1)
                    path.append("/")
                    path.append(instance[Calendar.DATE])
                    path.append("/A")
                    path.append(random)
                    // The random number and the millisecond clock are appended together after the
                    // A prefix, so images uploaded in the same loop get distinct keys in the same
                    // day folder.
                    path.append(System.currentTimeMillis())
                    // Uploads run asynchronously, and each success comes back through
                    // uploadComplete on this fragment, which is the listener given to OssService.
                    ossService.asyncPutImage(path.toString(), media.compressPath, 100)
                }
            } else {
                // With no images, the post goes out at once with an empty URL string, and only the
                // text check in publish applies.
                publish("")
            }
        }

        // Requires a logged-in user, because the !! throws if getUser returns null; the access
        // token is passed as a bearer credential for the storage authorization request.
        val access_token = UserViewModel.getUser()!!.access_token
        ossService = OssService(
            _mActivity, // 上下文
            "https://front.app-server.example/oss/authorize", // STS服务器地址
            "bearer $access_token",
            this
        )
    }

    private fun publish(urls: String) {
        // Rejects a post only when both the text field and the URL string are empty, so text alone
        // or images alone are accepted.
        if (content.isEmpty() && urls.isEmpty()) {
            closeLoadingDialog()
            showToast("图片不能为空")
            return
        }
        // The request is added to the fragment's disposables, and its result is observed on the
        // main thread, so the toast, dialog and navigation steps run on the UI thread.
        addDisposable(DataManager.ins.publishDynamic(content.text.toString().trim(), urls)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    this@PublishFragment.showToast(t.message)
                    imgList?.clear()
                    // The server message is shown whatever the outcome; the steps below run only
                    // when the response reports success.
                    if (t.isSuccessful) {
                        closeLoadingDialog()
                        setFragmentResult(Activity.RESULT_OK, null)
                        // Posted on the activity-scoped bus, so subscribers within the same
                        // activity receive RefreshDiscover.
                        EventBusActivityScope.getDefault(_mActivity).post(RefreshDiscover())
                        if (code == -1) {
                            pop()
                        } else {
                            popTo(MainFragment::class.java, false)
                            context?.sendBroadcast(
                                Intent("MAIN_FRAGMENT_RECEIVER_FILTER")
                                    .putExtra("jump", 200)
                            )
                        }
                    }
                }
            }))
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    /**
     * Closes the loading dialog opened by the publish click when a failure is reported.
     */
    override fun onFailure(msg: String?) {
        closeLoadingDialog()
    }

    override fun uploadComplete(fileKey: String?, code: Int) {
        // The list is created lazily on the first finished upload.
        if (imgList == null) { imgList = ArrayList() }
        imgList!!.add(fileKey!!)
        // Publishes when the number of keys equals the number of selected images; with three
        // images, the third callback triggers it, and the keys in the JSON follow completion
        // order.
        if (imgList?.size == selectList.size) {
            // 将多个图片上传的url 集合 转换成json字符串
            val urls = Gson().toJson(imgList)
            publish(urls)
        }
    }

    /**
     * 打开相册选择图片
     */
    fun selectPhoto() {
        // Opens the gallery with the current selection preselected, so picking again edits the
        // existing set; the result returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .theme(R.style.picture_default_style) // 主题样式
            .maxSelectNum(maxSelectNum) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .selectionMedia(selectList) // 是否传入已选图片
            .selectionMode(PictureConfig.MULTIPLE) // 单选 or 多选
            .previewImage(true) // 是否可预览图片
            .isCamera(true) // 是否显示拍照按钮
            .compress(true) // 是否压缩 true or false
            .glideOverride(160, 160) // glide 加载宽高，越小图片列表越流畅,但会影响列表图片浏览的清晰度
            .previewEggs(true)
            .isGif(false) // 是否显示gif图片，默认不显示
            .openClickSound(false) // 是否开启点击声音
            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
    }

    /**
     * 接收相册选择结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // On RESULT_OK, the picker result replaces selectList for any request code, while
                // the grid is refreshed only for CHOOSE_REQUEST.
                selectList = PictureSelector.obtainMultipleResult(data)
                when (requestCode) {
                    PictureConfig.CHOOSE_REQUEST -> {
                        adapter.setList(selectList)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = PublishFragment()
    }
}
