/*
 * Lets the user view, replace and save a profile background image, stored server-side as a JSON
 * array of storage keys. On data load it observes the shared UserViewModel, keeps the stored keys
 * in imgList and shows them as grid entries in selectList. PictureSelector results are appended to
 * selectList, and the latest pick batch is kept in newMediaList for upload. Saving uploads each
 * new pick through OssService, collects the returned keys in uploadComplete, then posts the
 * combined key list with doPost, which updates the cached user and closes the screen. ossService
 * must be built in initializedView before the save button can be used.
 */
package com.prilaria.disco.ui.user.myinformation

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.wrapper.oss.OssService
import com.prilaria.disco.wrapper.oss.OssUploadListener
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar

/**
 * Acts as the OssUploadListener for its own OssService, so upload results come back through
 * uploadComplete and onFailure.
 */
class UploadBackgroundImageFragment : CommonFragment(), OssUploadListener {
    companion object {
        @JvmStatic
        fun newInstance(): UploadBackgroundImageFragment = UploadBackgroundImageFragment()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GridImageAdapter
    private lateinit var ossService: OssService
    /**
     * Everything shown in the grid: stored images first, then local picks appended after them.
     */
    private var selectList: MutableList<LocalMedia>? = arrayListOf()
    /**
     * Local picks from the latest gallery result that have not been uploaded yet.
     */
    private var newMediaList: MutableList<LocalMedia>? = arrayListOf()
    /**
     * Caps the adapter at one grid slot.
     */
    private val maxSelectNum = 1
    /**
     * Storage keys that will be posted; stays null until stored images load or the first upload
     * completes.
     */
    private var imgList: MutableList<String> ?= null
    /**
     * Keys returned by uploads in the current save, counted against newMediaList to know when all
     * uploads are done.
     */
    private var uploadedKeys: MutableList<String> ?= null
    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_information_upload_background_image

    override fun isStatusBarDarkFont() = true

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recycler) as RecyclerView
        //  照片列表
        val manager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager

        adapter = GridImageAdapter(activity, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                val selectMedia = selectList!![position]
                val mimeType = PictureMimeType.pictureToVideo(selectMedia.pictureType)
            }
        })

        adapter.setOnRemoveListener(object: GridImageAdapter.OnRemoveListener{
            override fun onRemove(position: Int) {
                // Stored images occupy the first imgList.size grid positions, so a lower position
                // removes that stored key; a higher one drops any pick no longer in selectList
                // from the upload batch.
                if (position < (imgList?.size ?: 0)) imgList!!.removeAt(position) else newMediaList?.retainAll(selectList!!)
            }
        })

        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }

        view!!.findViewById<TextView>(R.id.save).setOnClickListener {
            showLoadingDialog()
            // With new picks, posting waits for the upload callbacks; with none, the current keys
            // are posted at once, including an empty JSON array when nothing is stored.
            if(newMediaList != null && newMediaList!!.size>0){
                for(item: LocalMedia in newMediaList!!){
                    val calendar = Calendar.getInstance()
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH) + 1
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    // Key is the date path, then "A" plus a random number from 10000000 to
                    // 99999999 (Math.random() * 9 + 1 lies in [1, 10), times 10^7), then the
                    // current millis, which makes collisions unlikely.
                    val name = "images/$year/$month/$day/A" + ((Math.random() * 9 + 1) * 10000000).toInt() + System.currentTimeMillis()
                    // Uploads the compressed file that PictureSelector produced because
                    // compress(true) is set.
                    ossService.asyncPutImage(name, item.compressPath, 100)
                }
            }else{
                val images = Gson().toJson(imgList ?: arrayListOf<String>())
                doPost(images)
            }
        }

        // Authorizes uploads with the signed-in user's access token, so a user must already be set
        // in UserViewModel.
        ossService = OssService(
            _mActivity,
            "https://auth.example/oss/authorize",
            "bearer ${UserViewModel.getUser()!!.access_token}",
            this
        )
    }

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            selectPhoto()
        }
    }

    fun selectPhoto() {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
            .maxSelectNum(1)// 最大图片选择数量 int
            .minSelectNum(1)// 最小选择数量 int
            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.SINGLE PictureConfig.MULTIPLE
            .previewImage(true)// 是否可预览图片 true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .compress(true)// 是否压缩 true or false
            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .isGif(false)// 是否显示该类型  true or false   用法：PictureMimeType.ofAll()选择全部时，isGif(false); 输入 PictureMimeType.ofAudio() 时自动不显示
            .openClickSound(false)// 是否开启点击声音 true or false
            .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    override fun initializedData() {
        initData()
    }

    private fun initData() {
        val viewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        viewModel.userDetail.observe(this, Observer<MineCenter?>{ re ->
            re?.let { it ->
                it.backgroundImage?.let {
                    // backgroundImage holds a JSON array of keys, read through a raw List and cast
                    // to strings.
                    val bgImages = Gson().fromJson(it, List::class.java) as List<String>
                    selectList!!.clear()
                    bgImages.forEach {
                        if(imgList == null) imgList = arrayListOf()
                        imgList!!.add(it)
                        val bg = LocalMedia().apply {
                            isCompressed = false
                            // The grid shows the key prefixed with the image host, while imgList
                            // keeps the bare key for posting back.
                            path = "http://images.example/$it"
                        }
                        selectList!!.add(bg)
                    }
                    adapter.setList(selectList)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if(selectList != null && selectList!!.size>0){
                // Appends new picks after the existing entries so stored images keep the leading
                // positions that the remove listener depends on.
                selectList!!.addAll(PictureSelector.obtainMultipleResult(data))
            }else{
                selectList = PictureSelector.obtainMultipleResult(data)
            }
            // Replaced on each result, so only the most recent pick batch is uploaded on save.
            newMediaList = PictureSelector.obtainMultipleResult(data)
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                adapter.setList(selectList)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun uploadComplete(fileKey: String?, code: Int) {
        // With no stored images, the first key creates imgList and the post fires once it matches
        // selectList; for example, one pick and no stored image gives sizes 1 and 1, so it posts.
        if(imgList == null){
            imgList = arrayListOf()
            imgList!!.add(fileKey!!)
            if(imgList!!.size == selectList!!.size){
                val images = Gson().toJson(imgList)
                doPost(images)
            }
        }else{
            if(uploadedKeys == null) uploadedKeys = arrayListOf()
            uploadedKeys!!.add(fileKey!!)
            imgList!!.add(fileKey)
            // With one stored key and one new pick, uploadedKeys reaches 1 and equals
            // newMediaList's size, so the post sends both keys.
            if(uploadedKeys!!.size == newMediaList!!.size){
                val images = Gson().toJson(imgList)
                doPost(images)
            }
        }
    }

    /**
     * Closes the dialog without posting, so the stored list on the server stays unchanged.
     */
    override fun onFailure(msg: String?) {
        closeLoadingDialog()
    }

    private fun doPost(images: String){
        addDisposable(DataManager.ins.modifyInfo(mapOf(Pair("backgroundImage", images)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    showToast(t.message)
                    // Cleared on every response, so a retried save counts its uploads from zero
                    // again.
                    uploadedKeys?.clear()
                    if(t.isSuccessful){
                        closeLoadingDialog()
                        val viewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                        val user = viewModel.userValue!!
                        // Writes the posted JSON into the cached user so other observers of
                        // userDetail see the new background without a refetch.
                        user.backgroundImage = images
                        viewModel.setUserDetail(user)
                        pop()
                    }
                }
            })
        )
    }
}
