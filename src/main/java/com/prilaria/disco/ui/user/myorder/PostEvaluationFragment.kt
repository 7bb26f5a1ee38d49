/*
 * Lets the user rate an order, write a text review and attach up to nine photos, then submits the
 * evaluation. Photos picked in the gallery replace selectList, which feeds the grid adapter. The
 * post button either publishes straight away with no photos or uploads each photo through
 * OssService. Each finished upload arrives in uploadComplete, which collects keys in imgList until
 * their count matches selectList and then calls publish. publish checks the text and score, sends
 * the request, and on success notifies the parent and pops back.
 */
package com.prilaria.disco.ui.user.myorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.isEmpty
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.event.RefreshData
import com.prilaria.disco.ui.user.myinformation.FullyGridLayoutManager
import com.prilaria.disco.ui.user.myinformation.GridImageAdapter
import com.prilaria.disco.wrapper.oss.OssService
import com.prilaria.disco.wrapper.oss.OssUploadListener
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.willy.ratingbar.ScaleRatingBar
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import java.util.ArrayList
import java.util.Calendar

/**
 * Implementing OssUploadListener routes this fragment's upload results into uploadComplete and
 * onFailure.
 */
class PostEvaluationFragment : CommonFragment(), OssUploadListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GridImageAdapter
    private lateinit var ossService: OssService
    /**
     * Starts as an empty list so the size check on the post button works before anything is
     * picked; its positions line up with the grid items.
     */
    private var selectList: List<LocalMedia>? = ArrayList()
    private val maxSelectNum = 9
    /**
     * Stays 0 until the rating bar changes, and publish rejects any value of 0 or less.
     */
    private var scores = 0f
    private var ordersId = 0
    /**
     * Null until the first upload finishes; it then holds the uploaded object keys in completion
     * order.
     */
    private var imgList: MutableList<String>? = null

    override fun parseArguments(extras: Bundle?) {
        // Reads the key written by newInstance; the !! throws if the fragment was created without
        // arguments.
        ordersId = extras!!.getInt("ordersId")
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_post_evaluation
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener({
            pop()
        })
        recyclerView = findViewById(R.id.recycler) as RecyclerView

        val manager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager

        adapter = GridImageAdapter(activity, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // Previews only image items; tapping any other media type does nothing.
                if (PictureMimeType.pictureToVideo(selectList!![position].pictureType) == PictureConfig.TYPE_IMAGE) {
                    PictureSelector.create(_mActivity)
                        .externalPicturePreview(position, selectList)
                }
            }
        })
        requireView().findViewById<SuperButton>(R.id.post_evaluation).setOnClickListener {
            showLoadingDialog()
            //上传图片到阿里云
            if (selectList!!.size <= 0) {
                publish("")
            } else {
                // Drops keys from an earlier attempt so the count check in uploadComplete starts
                // from zero.
                imgList?.clear()
                for (media in selectList!!) {
                    val calendar = Calendar.getInstance()
                    // 填写Object完整路径。例如exampledir/exampleobject.txt。Object完整路径中不能包含Bucket名称。
                    val objectName = "images/" + calendar
                        .get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar
                        .get(Calendar.DAY_OF_MONTH) + "/A" + (1 + Math.random() * 9).times(10000000)
                        .toInt() + System.currentTimeMillis()

                    // Uploads the compressed file; the result comes back later through
                    // uploadComplete or onFailure.
                    ossService.asyncPutImage(objectName, media.compressPath, 100)

                }
            }
        }

        // Built with the logged-in user's access token as a bearer value; getUser()!! throws when
        // no user is stored.
        ossService = OssService(
            _mActivity,
            "https://front.example/oss/authorize",
            "bearer ${UserViewModel.getUser()!!.access_token}",
            this
        )
        requireView().findViewById<ScaleRatingBar>(R.id.simpleRatingBar)
            .setOnRatingChangeListener { ratingBar, rating ->
                scores = rating
            }
    }

    override fun initializedData() {}

    override fun onClick(v: View?) {
    }

    /**
     * 选择照片
     */
    fun selectPhoto() {
        // 进入相册
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(maxSelectNum)
            .minSelectNum(1)
            .selectionMedia(selectList)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .isCamera(true)
            .compress(true)
            .glideOverride(160, 160)
            .previewEggs(true)
            .isGif(false)
            .openClickSound(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 图片添加点击事件
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // The grid's add tile opens the gallery picker.
            selectPhoto()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Any OK result replaces selectList, but the grid is refreshed only for
            // CHOOSE_REQUEST.
            selectList = PictureSelector.obtainMultipleResult(data)
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                adapter.setList(selectList)
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Runs once per finished upload; when three photos were picked, the third key triggers publish
     * with a JSON array such as ["k1","k2","k3"].
     */
    override fun uploadComplete(fileKey: String?, code: Int) {
        if (imgList == null) imgList = ArrayList()
        imgList!!.add(fileKey!!)
        if (imgList!!.size == selectList!!.size) {
            val imgs = Gson().toJson(imgList)
            publish(imgs)
        }
    }

    /**
     * Only hides the loading dialog; keys already collected stay in imgList.
     */
    override fun onFailure(msg: String?) {
        closeLoadingDialog()
    }


    /**
     * Each early return closes the loading dialog that the post button opened.
     */
    private fun publish(imgs: String) {
        if (requireView().findViewById<EditText>(R.id.evaluation).isEmpty()) {
            showToast("内容不能为空")
            closeLoadingDialog()
            return
        }
        if (scores <= 0) {
            showToast("评分不能为空")
            closeLoadingDialog()
            return
        }
        // addDisposable ties the request to the fragment, and observeOn moves the result to the
        // main thread for the toast and navigation.
        addDisposable(
            DataManager.ins.evaluateOrders(
                ordersId,
                scores.toString(),
                requireView().findViewById<EditText>(R.id.evaluation).text.toString().trim(),
                imgs
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        showToast(t.message)
                        // Keys are cleared on every response, successful or not.
                        imgList?.clear()
                        when {
                            t.isSuccessful -> {
                                // Only a successful response closes the dialog here; any other
                                // response just shows its message.
                                closeLoadingDialog()
                                // 刷新父页面数据
                                EventBusActivityScope.getDefault(_mActivity).post(RefreshData())
                                setFragmentResult(Activity.RESULT_OK, null)
                                pop()

                            }
                        }
                    }
                })
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(ordersId: Int) =
            PostEvaluationFragment().apply {
                // Stores ordersId under the same key that parseArguments reads.
                arguments = Bundle().apply {
                    putInt("ordersId", ordersId)
                }
            }
    }
}
