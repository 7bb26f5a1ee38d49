/*
 * Lists the user's emergency contacts. Tapping a contact dials its mobile number, and a long press
 * deletes it after confirmation. Every load goes through getData: the first load comes from
 * autoRefresh in onLazyInitView, which fires the pull-to-refresh listener. Later loads follow a
 * successful delete or an OK result from AddEmergencyContactFragment under request code 100. The
 * server list replaces the adapter data and switches the status layout to its success view.
 */
package com.prilaria.disco.ui.user

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.models.PagingBean
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.model.EmergencyContact
import com.prilaria.disco.utils.IntentUtil
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class EmergencyContactFragment : CommonFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = EmergencyContactFragment()
    }

    /**
     * Assigned in initializedView, so initializedView must run before any click handler or getData
     * touches it.
     */
    private lateinit var mAdapter: BaseQuickAdapter<EmergencyContact, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager
    /**
     * Advanced after each non-empty list response.
     */
    private val mPagingBean = PagingBean()

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_emergency_contact
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<RelativeLayout>(R.id.add_emergency_contact).setOnClickListener {
            // The limit of five is checked against the contacts currently loaded in the adapter.
            // With five rows, the toast is shown and the add screen never opens.
            if (mAdapter.data.size >= 5) {
                showToast("紧急联系人已超过最大数量")
                return@setOnClickListener
            }
            // The request code 100 must match the check in onFragmentResult, or the list will not
            // reload after an add.
            startForResult(AddEmergencyContactFragment.newInstance(), 100)
        }

        mStatusLayoutManager =
            StatusLayoutManager.Builder(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .setDefaultLoadingText("客官请稍等...")
                .build()

        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }
        // Load-more is switched off, so data only arrives through the refresh listener.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(false)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<EmergencyContact, BaseViewHolder>(R.layout.emergency_contact_list_item) {
            override fun convert(helper: BaseViewHolder, item: EmergencyContact) {
                helper.setText(R.id.rel_name, item.realname)
                    .setText(R.id.emergency_contact_phone, item.mobile)
            }
        }.apply { view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = this }
        // getItem can return null for a position outside the data, in which case nothing is
        // dialled.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.let {
                IntentUtil.dial(context, it.mobile)
            }
        }
        // Returning true marks the long press as handled, so it does not also count as a normal
        // click.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            mAdapter.getItem(position)?.let { deleteDialog(it.id) }
            true
        }
    }

    /**
     * The delete request is only sent from the confirm callback, so cancelling the dialog leaves
     * the list unchanged.
     */
    private fun deleteDialog(id: Int) {
        XPopup.get(context).asConfirm("提示", "确定删除该紧急联系人吗？") {
            doDelete(id)
        }.show()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Both conditions must hold, so a cancelled add or a result under another request code
        // does not trigger a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getData(true)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // autoRefresh shows the refresh animation and invokes the refresh listener, so the first
        // load follows the same path as a manual pull.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
    }

    private fun getData(refresh: Boolean) {
        // Results are observed on the main thread because the callbacks change the adapter and the
        // views.
        addDisposable(DataManager.ins.getEmergencyContactList()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { if (refresh) view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh() else view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore() }
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<EmergencyContact>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<EmergencyContact>>) {
                    if (t.isSuccessful) {
                        // If the response is successful but its data is null, the adapter and
                        // status layout are left untouched.
                        t.data?.let { list ->
                            if (refresh) {
                                // A refresh replaces all rows with the server list. Otherwise the
                                // rows are appended.
                                mAdapter.setNewData(list)
                            } else {
                                mAdapter.addData(list)
                            }

                            if (list.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }

                            mStatusLayoutManager.showSuccessLayout()
                        }
                    } else {
                        // On a failed response, the server message is shown as a toast.
                        if (!refresh) {
                            mAdapter.loadMoreFail()
                        }
                        this@EmergencyContactFragment.showToast(t.message)
                    }
                }
            })
        )
    }

    private fun doDelete(id: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.deleteEmergencyContact(id).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    this@EmergencyContactFragment.showToast(t.message)

                    // After a successful delete, the whole list is fetched again rather than the
                    // row being removed locally.
                    if (t.isSuccessful) {
                        getData(true)
                    }
                }
            })
        )
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }
}
