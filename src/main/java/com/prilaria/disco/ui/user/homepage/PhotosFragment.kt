/*
 * Shows a user's photos in a two-column grid, loaded page by page, with pull-to-refresh and
 * load-more both going through getData. The first grid cell is a fixed image path that works as an
 * add tile. Tapping it opens a multi-image picker, and the chosen media reach a publish page
 * through onActivityResult; tapping any other cell previews that one image. The userId travels
 * from newInstance's Bundle to parseArguments, and the first load waits for onLazyInitView, after
 * the views and adapter exist.
 */
package com.prilaria.disco.ui.user.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.dp2px
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.ui.discover.PublishFragment
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.ImagePreviewUtil
import com.prilaria.disco.widgets.GridDividerItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_no_title2.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.ArrayList
import java.util.TreeMap

class PhotosFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance(userId: Long): PhotosFragment {
            val fragment = PhotosFragment()

            val args = Bundle()
            args.putLong("userId", userId)
            fragment.arguments = args

            return fragment
        }
    }

    private var userId: Long = 0

    private lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Paging cursor shared by refresh and load-more: reset on refresh and advanced after each
     * non-empty page, with its index sent as offset and its size as limit.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mStatusLayoutManager : StatusLayoutManager


    override fun parseArguments(extras: Bundle?) {
        userId = extras!!.getLong("userId")
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_no_title2
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Wraps the refresh layout; it is switched to its success state only after a successful,
        // non-empty response.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                .setDefaultLoadingText("客官请稍等...")
                .build()

        mSmartRefreshLayout.setOnRefreshListener {
            getData(true)
        }

        mSmartRefreshLayout.setOnLoadMoreListener {
            getData(false)
        }

        initRecyclerView()

        // Items are image path strings, each loaded into ivPhotos by ImageLoaderUtils.loadImage2.
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.photos_list_item) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val mImageView = helper.getView<ImageView>(R.id.ivPhotos)
                ImageLoaderUtils.loadImage2(this@PhotosFragment, item, mImageView)
            }
        }
        // Seeds one item so position 0 exists before the first response arrives; a refresh later
        // replaces the whole list through setNewData.
        mAdapter.addData(listOf("images/2019/3/7/A603643081551953488911"))
        mRecyclerView.adapter = mAdapter
        // Position 0 is the add tile and opens the picker; any other position previews only its
        // own URL, so the preview list has one entry and starts at index 0.
        mAdapter.setOnItemClickListener { _, view, position ->
            if (position != 0) {
                val url = mAdapter.getItem(position)!!
                ImagePreviewUtil.startPreview(hostActivity, 0, listOf(url), view as ImageView)
            } else {
                selectPhoto()
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs the first fetch here rather than in initializedView, so the adapter and status
        // layout are already built when results arrive.
        getData(true)
    }

    // 初始化网格布局的RecyclerView
    private fun initRecyclerView() {
        // The same 10dp value sets both the horizontal and vertical gaps; 0xFF2B2B2B is a Long
        // literal in Kotlin, so toInt turns it into the ARGB int the decoration takes.
        val space = hostActivity.dp2px(10)
        mRecyclerView.addItemDecoration(GridDividerItemDecoration(hostActivity,
                space, space, true, true, 0xFF2B2B2B.toInt()))
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(hostActivity, 2)

        // 滑动过程中图片不加载
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any non-idle state, dragging or settling, pauses Glide loading; only the idle
                // state resumes it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@PhotosFragment).resumeRequests()
                } else {
                    Glide.with(this@PhotosFragment).pauseRequests()
                }
            }
        })
    }

    /**
     * With refresh true, paging is reset and the list is replaced; with false, the next page is
     * fetched at the current offset and appended.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) mPagingBean.reset()

        val params = TreeMap<String, Any>()
        params["userId"] = userId
        params["offset"] = mPagingBean.mPageIndex
        params["limit"] = mPagingBean.mPageSize

        addDisposable(DataManager.ins.getDynamicPhotosList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }.subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<String>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<String>>) {
                        if (t.isSuccessful) {
                            // A null or empty list on success leaves the grid, the paging cursor
                            // and the status layout as they were.
                            if (t.data != null && !t.data.isNullOrEmpty()) {
                                t.data?.also { data ->
                                    if (refresh) data.add(0, "/class/img/439b665523d1a9b231ddf5c92c732ee.png")

                                    if (refresh) {
                                        mAdapter.setNewData(data)
                                    } else {
                                        mAdapter.addData(data)
                                    }
                                    if (!data.isNullOrEmpty()) {
                                        mPagingBean.addIndex()
                                    }
                                    mStatusLayoutManager.showSuccessLayout()
                                }
                            }
                        } else {
                            // Only a load-more failure is reported to the adapter with
                            // loadMoreFail; a failed refresh just shows the server message.
                            if (!refresh) mAdapter.loadMoreFail()
                            showToast(t.message)
                        }
                    }
                }))
    }

    fun selectPhoto() {
        // Allows between 1 and 9 images, the camera is enabled and GIFs are excluded; the result
        // returns to onActivityResult with CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .minSelectNum(1)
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

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a picker closed without RESULT_OK, is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val bundle = Bundle()
            // The picked LocalMedia list is passed to PublishFragment as the parcelable list
            // "selectList", and jump2Page is then called with true.
            val series = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
            bundle.putParcelableArrayList("selectList", series)

            val mPublishFragment = PublishFragment.newInstance()
            mPublishFragment.arguments = bundle
            jump2Page(mPublishFragment, true)
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }
}
