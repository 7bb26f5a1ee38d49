/*
 * Shows a paged list of bound bank accounts fetched from DataManager, each row showing cardholder
 * and card number. Tapping a row can hand that account back to the fragment that opened this one,
 * a long press asks to unbind it, and the add button opens AddAlipayFragment only for users with a
 * real name on record. The first load comes from onLazyInitView triggering autoRefresh, which
 * calls getData(true). Pull-to-refresh, a result from the add screen and a successful unbind all
 * reload from the first page, while load-more appends pages using the shared mPagingBean state.
 */
package com.prilaria.disco.ui.user.mypurse

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView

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
import com.prilaria.disco.data.model.BankList
import com.prilaria.disco.ui.main.MyDialog
import com.prilaria.disco.ui.user.RealNameApproveFragment
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import me.yokeyword.fragmentation.ISupportFragment

class BoundAlipayFragment : CommonFragment() {

    /**
     * Paging state shared by every getData call: reset on refresh and advanced only after a
     * non-empty page, so an empty page leaves the index unchanged for the next load-more.
     */
    private val mPagingBean = PagingBean()

    /**
     * Scoped to the host activity rather than this fragment, so it reads the user already held
     * there; only realname is used.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    /**
     * When true, tapping a row returns it to the opener and pops this fragment; when false, taps
     * do nothing.
     */
    private var close = false

    override fun parseArguments(extras: Bundle?) {
        // extras is force-unwrapped, so the fragment must be created with arguments, as
        // newInstance does.
        close = extras!!.getBoolean("close")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }

        view!!.findViewById<ImageView>(R.id.add_btn).setOnClickListener {
            val realname = userViewModel.userValue?.realname
            // A missing user or a null or blank real name sends the user to the real-name dialog
            // instead of the add screen.
            if (realname.isNullOrBlank()) {
                showDialog()
            } else {
                // Request code 100 is matched in onFragmentResult to reload the list once an
                // account has been added.
                startForResult(AddAlipayFragment.newInstance(), 100)
            }
        }

        mStatusLayoutManager = StatusLayoutManager.Builder(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .setDefaultLayoutsBackgroundColor(Color.WHITE)
            .setDefaultLoadingText("客官请稍等...")
            .build()

        // Refresh restarts paging from the first page; load-more keeps the current index and
        // appends.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener { getData(true) }
            .setOnLoadMoreListener { getData(false) }

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<BankList, BaseViewHolder>(R.layout.bound_alipay_list_item) {
            override fun convert(helper: BaseViewHolder, item: BankList) {
                helper.setText(R.id.name, item.cardholder)
                    .setText(R.id.account, item.cardNo)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, i ->
            if (close) {
                mAdapter.getItem(i)?.let {
                    // The chosen BankList travels as a Parcelable under the "data" key, which the
                    // opener must read with the same key.
                    val bundle = Bundle().apply { putParcelable("data", it) }
                    setFragmentResult(ISupportFragment.RESULT_OK, bundle)
                    pop()
                }
            }
        }

        mAdapter.setOnItemLongClickListener { adapter, view, i ->
            mAdapter.getItem(i)?.let { deleteDialog(it.id) }
            // Returning true marks the long press as handled.
            true
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_bound_alipay
    }

    private fun deleteDialog(id: Int) {
        XPopup.get(context).asConfirm("提示", "确定解绑该银行卡吗？") { unbind(id) }.show()
    }

    override fun initializedData() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Fires the refresh listener, so the first request is getData(true); initializedData is
        // left empty.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a successful result for request 100 reloads; other results are ignored.
        if (resultCode == ISupportFragment.RESULT_OK && requestCode == 100) {
            getData(true)
        }
    }

    private fun getData(refresh: Boolean) {
        if (refresh) mPagingBean.reset()

        // Index and size are sent as they stand in mPagingBean, with no conversion between them.
        val params = mapOf(
            "offset" to mPagingBean.mPageIndex,
            "limit" to mPagingBean.mPageSize
        )
        addDisposable(
            DataManager.ins.getBankList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after success or error, so the refresh or load-more indicator
                    // always stops.
                    if (refresh)
                        view!!.findViewById<SmartRefreshLayout?>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    else
                        view!!.findViewById<SmartRefreshLayout?>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<BankList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<BankList>>) {
                        if (t.isSuccessful) {
                            // Null data leaves the list and status layout as they were.
                            t.data?.let { listBeans ->
                                if (refresh)
                                    // Refresh replaces the rows; load-more appends, so a repeated
                                    // page would show duplicates.
                                    mAdapter.setNewData(listBeans)
                                else mAdapter.addData(listBeans)

                                if (listBeans.isNotEmpty())
                                    mPagingBean.addIndex()
                                mStatusLayoutManager.showSuccessLayout()
                            }
                        } else {
                            // A failed refresh only shows the message and keeps the old rows.
                            if (!refresh) mAdapter.loadMoreFail()
                            showToast(t.message)
                        }
                    }
                })
        )
    }

    override fun onClick(view: View?) {

    }

    private fun unbind(bankId: Int) {
        showLoadingDialog()
        addDisposable(
            DataManager.ins.unbindBank(bankId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // The server message is shown whether the unbind succeeded or not.
                        showToast(t.message)
                        if (t.isSuccessful)
                            // After an unbind the whole list is reloaded from the first page
                            // rather than removing the row locally.
                            getData(true)
                    }
                })
        )
    }

    private lateinit var mAdapter: BaseQuickAdapter<BankList, BaseViewHolder>
    private lateinit var mStatusLayoutManager: StatusLayoutManager

    companion object {
        @JvmStatic
        fun newInstance(close: Boolean): BoundAlipayFragment {
            val fragment = BoundAlipayFragment()
            val args = Bundle()
            args.putBoolean("close", close)
            fragment.arguments = args
            return fragment
        }
    }

    fun showDialog() {
        val myDialog = MyDialog(context)
        myDialog.matchParent(false)
        myDialog.setGravity(Gravity.CENTER)
        // Inflated with no parent, then set as the dialog's content after show(); its button opens
        // RealNameApproveFragment and closes the dialog.
        val view = layoutInflater.inflate(R.layout.real_name_dialog_layout, null)
        view.findViewById<Button>(R.id.real_name).setOnClickListener {
            jump2Page(RealNameApproveFragment.newInstance(), false)
            myDialog.dismiss()
        }
        myDialog.show()
        myDialog.setCancelable(true)
        myDialog.setContentView(view)
    }
}
