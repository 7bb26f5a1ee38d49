/*
 * Shows the signed-in user's invite records as a paged list with pull-to-refresh, and opens a
 * QR-code popup from the invite button. Both refresh and load-more gestures go through loadData.
 * On refresh it resets mPagingBean, requests one page from DataManager and, back on the main
 * thread, either replaces or appends the adapter's rows. mStatusLayoutManager and mAdapter are
 * lateinit and set in initializedView, so initializedData and loadData depend on that having run
 * first.
 */
package com.prilaria.disco.ui.user.invite

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.InviteRecord
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.TimeUtil
import com.prilaria.disco.views.InviteQrcodeView
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.RImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_invite.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class InviteFragment : CommonFragment() {

    /**
     * Supplies the offset and limit for each request. It is reset on refresh and advanced only
     * after a non-empty page arrives.
     */
    private val mPagingBean = PagingBean()

    private lateinit var mStatusLayoutManager: StatusLayoutManager

    private lateinit var mAdapter: BaseQuickAdapter<InviteRecord, BaseViewHolder>

    override fun onClick(v: View?) {

    }

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        fun newInstance(): InviteFragment {
            return InviteFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_invite
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Wraps the refresh layout so that a loading view can stand in for the list until the
        // first request ends.
        mStatusLayoutManager =
            StatusLayoutManager.Builder(mSmartRefreshLayout).setDefaultLayoutsBackgroundColor(Color.WHITE).setDefaultLoadingText("客官请稍等...").build()

        toolbar_back_btn.setOnClickListener {
            pop()
        }

        // Pull-to-refresh reloads from the first page. Load-more passes false so the next page is
        // appended instead of replacing the list.
        mSmartRefreshLayout.setOnRefreshListener {
            loadData()
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            loadData(false)
        }

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<InviteRecord, BaseViewHolder>(R.layout.invite_list_item) {
            override fun convert(helper: BaseViewHolder, item: InviteRecord) {
                val iv = helper.getView<RImageView>(R.id.user_avatar)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@InviteFragment, item.avatar, iv)

                // createDate is asserted non-null, so a record without it throws while its row is
                // bound. The date is shown as month/day only.
                helper.setText(R.id.user_phone, item.mobile).setText(R.id.time_tv, TimeUtil.longToTimeStr(item.createDate!!, "MM/dd"))
            }

            private fun format(item: InviteRecord): String {
                val sb = StringBuilder()
                sb.append(item.mobile!!.substring(0, 3))
                    .append("****")
                    .append(item.mobile!!.substring(item.mobile!!.length - 4))
                return sb.toString()
            }
        }
        mRecyclerView.adapter = mAdapter

        invite_btn.setOnClickListener { showQRWindow() }
    }

    private fun showQRWindow() {
        // Scoped to the host activity, so the user detail is shared with other fragments in that
        // activity.
        val userViewModel = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        // Each click registers a further Observer tied to this fragment's lifecycle. The popup
        // opens only for a non-null detail, and inviteCode is asserted non-null.
        userViewModel.userDetail.observe(this, Observer { mc ->
            mc?.let {
                val url = "http://www.app.example/#/register?inviteCode=${mc.inviteCode}"
                XPopup.get(activity).asCustom(InviteQrcodeView(_mActivity!!, url, mc.inviteCode!!)).show()
            }
        })
    }

    override fun initializedData() {
        // The loading layout stays until the first request terminates, when doFinally in loadData
        // switches to the success layout.
        mStatusLayoutManager.showLoadingLayout()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first fetch happens on lazy init and counts as a refresh.
        loadData()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            mPagingBean.reset()
        }

        val map = mapOf("offset" to mPagingBean.mPageIndex, "limit" to mPagingBean.mPageSize)
        addDisposable(DataManager.ins.getInviteRecord(map).observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                mStatusLayoutManager.showSuccessLayout()
                if (refresh) {
                    mSmartRefreshLayout?.finishRefresh()
                } else {
                    mSmartRefreshLayout?.finishLoadMore()
                }
            }
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<InviteRecord>>>(this) {
                override fun onSuccess(response: ApiResponse<ArrayList<InviteRecord>>) {
                    if (response.isSuccessful) {
                        val recordList = response.data
                        recordList?.let {
                            if (refresh) {
                                mAdapter.setNewData(it)
                            } else {
                                mAdapter.addData(it)
                            }

                            // The index advances only for a non-empty page, so after an empty page
                            // the next load-more asks for the same page again.
                            if (it.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }

                            mStatusLayoutManager.showSuccessLayout()
                        }
                    } else {
                        // A failed response marks load-more as failed only when appending, and
                        // shows the server message in either case. A successful response with null
                        // data changes nothing.
                        if (!refresh) {
                            mAdapter.loadMoreFail()
                        }
                        showToast(response.message)
                    }
                }
            }))
    }
}
