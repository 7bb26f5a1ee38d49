/*
 * Shows the details of one shared-table order and lets the user apply to join it. newInstance
 * stores the order id in the arguments and parseArguments reads it back. initializedView builds
 * the status layout and wires the buttons. onLazyInitView shows loading and calls getData, which
 * switches to the success layout and fills the views through bindData, or switches to the error
 * layout, whose retry fetches again. The lateinit status manager is used by onLazyInitView,
 * getData and the retry, so initializedView must have run before any of them.
 */
package com.prilaria.disco.ui.table

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.AssembleDetails
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.widgets.waterview.bean.Water
import com.prilaria.disco.widgets.waterview.widget.WaterView

import io.reactivex.android.schedulers.AndroidSchedulers

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_initiate_table_detail.*

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class TableDetailsFragment : CommonFragment() {

    /**
     * Created in initializedView; any access before that throws because the field is lateinit.
     */
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Zero stands for "no order"; the apply button refuses to send a request while it is zero.
     */
    private var ordersId = 0

    companion object {
        @JvmStatic
        fun newInstance(ordersId: Int): TableDetailsFragment {
            // The "ordersId" key here must match the one parseArguments reads, or the id arrives
            // as zero.
            return TableDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt("ordersId", ordersId)
                }
            }
        }
    }

    override fun parseArguments(bundle: Bundle?) {
        // Throws if the fragment has no arguments; a missing key gives zero, which the apply
        // handler then rejects.
        ordersId = bundle!!.getInt("ordersId")
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_initiate_table_detail

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }

        // Wraps mSmartRefreshLayout so the loading, error and success layouts swap in over its
        // content.
        mStatusLayoutManager = StatusLayoutManager.Builder(mSmartRefreshLayout)
                .setDefaultLayoutsBackgroundColor(getResColor(R.color.color_2B2B2B))
                .setDefaultErrorImg(R.mipmap.error_img)
                .setDefaultLoadingText("客官请稍等...")
                .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                    // Retrying from the error layout shows loading again and refetches with the
                    // same ordersId.
                    override fun onErrorChildClick(view: View?) {
                        super.onErrorChildClick(view)
                        mStatusLayoutManager.showLoadingLayout()
                        getData()
                    }
                })
                .build()

        apply_btn.setOnClickListener {
            if (ordersId == 0) {
                this@TableDetailsFragment.showToast("数据错误，请退出重试")
                return@setOnClickListener
            }
            doApply()
        }
    }

    private fun doApply() {
        showLoadingDialog()
        // The server message is shown whatever the outcome, but only a successful response closes
        // the fragment.
        addDisposable(DataManager.ins.assembleApply(ordersId.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        this@TableDetailsFragment.showToast(t.message)
                        if (t.isSuccessful) {
                            pop()
                        }
                    }

                })
        )
    }

    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Loading is shown first so the user sees progress until getData settles on success or
        // error.
        mStatusLayoutManager.showLoadingLayout()
        getData()
    }

    private fun getData() {
        addDisposable(DataManager.ins.getAssembleDetails(ordersId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    mStatusLayoutManager.showErrorLayout()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<AssembleDetails>>(this) {
                    override fun onSuccess(t: ApiResponse<AssembleDetails>) {
                        // A call can complete with an unsuccessful response, which also ends in
                        // the error layout; on success a null data field throws.
                        if (t.isSuccessful) {
                            mStatusLayoutManager.showSuccessLayout()
                            bindData(t.data!!)
                        } else {
                            this@TableDetailsFragment.showToast(t.message)
                            mStatusLayoutManager.showErrorLayout()
                        }
                    }

                })
        )
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(details: AssembleDetails) {
        //        avatar
        Glide.with(this)
                .asBitmap()
                .load("http://media.example/${details.logo}")
                .apply(
                        RequestOptions
                                .centerCropTransform()
                                .override(club_avatar_iv.measuredWidth, club_avatar_iv.measuredHeight)
                                .placeholder(R.mipmap.default_loading)
                                .error(R.mipmap.default_loading)
                )
                .into(club_avatar_iv)

//        name
        club_name_tv.text = details.merchantName

//        label
        if (!details.labelList.isNullOrEmpty()) {
            // Labels are shown as a horizontal row and are set up only when the list has entries.
            label_recyclerview.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
            val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.label_list_item_reform) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.setTextColor(R.id.label_name, 0xFFFDE071.toInt())
                    helper.setText(R.id.label_name, item)
                }

            }
            label_recyclerview.adapter = adapter
            adapter.setNewData(details.labelList)
        }

//        seat
        people_tv.text = "已拼${details.assembleSeatsCount!! - details.assembleSeatsSurplus!!}人"

//        total
        total_count_tv.text = "${details.assembleSeatsCount}人"

//        address
        address_tv.text = details.address

//        time
        arrive_time_tv.text = TimeUtil.longToTimeStr(details.arrivalTime!!, "MM.dd HH:mm")

//        consume
        consume_tv.text = "¥${details.percapita ?: "--"}"

//        seat
        val water = mutableListOf<Water>()
        // The member with owner equal to 1 fills the applicant area; every other member becomes an
        // avatar bubble.
        details.assembleMembers?.forEach { member ->
            //        applicant info
            if (member!!.owner == 1) {
//                    隐藏拼单按钮
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, member.avatar, applicant_avatar_iv)
                // The view model is scoped to the host activity, so it holds the same signed-in
                // user as other screens of that activity.
                val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                val user = model.userValue
                // With no user loaded, the apply button keeps whatever visibility it already had.
                if (null!=user){
                    // The member id is converted to Long to compare with the user id; the owner's
                    // own order hides the apply button.
                    if (user.id == member.userId!!.toLong()) {
                        apply_btn.visibility = View.GONE
                    } else {
                        apply_btn.visibility = View.VISIBLE
                    }
                }
            } else {
                water.add(Water(member.avatar, member.userId!!))
            }
        }

        // One empty bubble is added per free seat, with user id 0. For example, 2 other members
        // and 3 free seats give 5 bubbles.
        if (details.assembleSeatsSurplus!! > 0) {
            (1..details.assembleSeatsSurplus!!).forEach {
                water.add(Water("", 0))
            }
        }
        water_view.layoutStyle = WaterView.STYLE_SCATTER
        water_view.viewAnimation = WaterView.ANIMATION_FLOAT
        // At most ten bubbles are shown. With 13 entries only indices 0 to 9 are kept, and because
        // members are added first, empty seats are dropped first.
        if (water.size > 10) {
            val list = mutableListOf<Water>()
            (0..9).forEach {
                list.add(water[it])
            }
            water_view.setWaters(list)
        } else {
            water_view.setWaters(water)
        }

        /** 查看申请人的主页 */
        applicant_avatar_iv.setOnClickListener {
            // Opens the home page of each member marked as owner, using the member list captured
            // when bindData ran.
            details.assembleMembers?.forEach { item ->
                //        applicant info
                if (item!!.owner == 1) {
                    SimpleRouter.navigation(hostActivity, RRequest.create()
                            .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                            .data("userId", item.userId!!))
                }
            }
        }

        water_view.setClickListener(object : WaterView.ClickListener {
            override fun clickListener(view: View?, position: Int) {
                if (view != null) {
                    // The cast expects the bubble's tag to hold a Water; any other tag throws
                    // ClassCastException.
                    val item = view.tag as Water
                    // A user id of 0 marks an empty seat, so tapping it does nothing.
                    if (item.userId != 0) {
                        SimpleRouter.navigation(hostActivity, RRequest.create()
                                .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                                .data("userId", item.userId))
                    }
                }
            }
        })
    }

    /**
     * Asks for dark status bar icons on this screen.
     */
    override fun isStatusBarDarkFont(): Boolean = true

    override fun onClick(v: View?) {
    }
}
