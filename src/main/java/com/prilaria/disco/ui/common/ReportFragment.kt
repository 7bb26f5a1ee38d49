/*
 * Lets a logged-in user report the item identified by id, choosing one of five fixed reasons. The
 * index of the chosen row is kept in selectPos. A row click updates it and redraws every row so
 * that exactly one checkbox shows as selected. Submit checks login first, then checks that a
 * reason is chosen. It then sends the reason text through DataManager.reportDynamic and closes the
 * page when the response is successful.
 */
package com.prilaria.disco.ui.common

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.ui.user.login.LoginFragment
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.report_fragment_layout.*

class ReportFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>
    // Filled from the "id" argument written by newInstance; it stays 0 until parseArguments runs.
    private var id = 0L
    // -1 means no reason is chosen yet, and the submit handler refuses to send while it stays -1.
    private var selectPos = -1
    override fun parseArguments(extras: Bundle?) {
        id = extras!!.getLong("id")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) { pop() }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder().setBottomSideLine(true, Color.parseColor("#FFF6F6F6"), 1f, 0f, 0f)
                    .create()
            }
        })
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.report_list_item) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.title_tv, item)
                // A row shows the selected icon only when its adapter position equals selectPos.
                helper.setImageResource(R.id.checkbox, if (selectPos == helper.adapterPosition) {
                    R.mipmap.ic_selected
                }else{
                    R.mipmap.ic_unselect

                })
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, i ->
            val item = mAdapter.getItem(i)
            selectPos = i
            // The whole list is redrawn so that the previously selected row also switches back to
            // the unselected icon.
            mAdapter.notifyDataSetChanged()
        }

        mAdapter.setNewData(getData())

        submit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // A user who is not logged in is sent to the login page without submitting, and
                // the current selection is kept.
                if (UserViewModel.isLogin()){
                    if (selectPos == -1){
                        // Prompts the user to choose a report type.
                        showToast("请选择举报类型")
                    }else{
                        doSubmit()
                    }
                }else{
                    jump2Page(LoginFragment.newInstance())
                }
            }
        })
    }

    private fun doSubmit() {
        showLoadingDialog("提交中...")
        // The label text of the chosen row is sent, not its index; for example, selectPos 1 sends
        // the second label. Results are delivered on the main thread because the success path
        // shows a toast and pops the page.
        addDisposable(DataManager.ins
            .reportDynamic(id, mAdapter.getItem(selectPos).toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    // On an unsuccessful response, no toast is shown here and the page stays open,
                    // so the user can try again.
                    if (t.isSuccessful){
                        showToast(t.message)
                        pop()
                    }
                }
            }))
    }

    private fun getData(): List<String> {
        // The list order fixes each reason's position, and therefore which label a given selectPos
        // sends.
        return mutableListOf("恶意攻击谩骂","营销广告","淫秽色情","政治反动","其他")
    }

    override fun initializedData() {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.report_fragment_layout
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(view: View?) {
    }

    companion object {
        /**
         * The id is stored under "id", the key parseArguments reads.
         */
        fun newInstance(id: Long): ReportFragment {
            val fragment = ReportFragment()
            val bundle = Bundle()
            bundle.putLong("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
