package com.prilaria.disco.im.business.recent

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.utils.DateTimeUtils
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.im.R
import com.prilaria.disco.im.business.message.MessageFragment
import com.prilaria.disco.im.business.uinfo.UserInfoHelper

/**
 * 消息：最近会话列表
 */
class RecentMessageFragment : CommonFragment() {

    val mAdapter = object : BaseQuickAdapter<RecentContact, BaseViewHolder>(R.layout.recent_message_list_item) {
        override fun convert(helper: BaseViewHolder, item: RecentContact) {
            helper.setText(R.id.user_name, UserInfoHelper.getUserTitleName(item.contactId, item.sessionType))
                .setText(R.id.content_tv, item.content)
                .setText(R.id.time_tv, DateTimeUtils.convertTimeToFormat(item.time))
                .setText(R.id.unread_tv, item.unreadCount.toString())
                .setGone(R.id.unread_tv, item.unreadCount > 0)
        }
    }

    private val recentContactObserver = Observer<List<RecentContact>> { refreshMessages(true) }

    override fun getRootViewLayoutId() = R.layout.fragment_recent_message

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(hostActivity)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val contact = mAdapter.getItem(position)
            jump2Page(MessageFragment.newInstance(contact.contactId, 0, contact.sessionType, null, UserViewModel.getUser()?.id ?: 0), true)
        }
        mAdapter.setOnItemLongClickListener(RecentContactLongClickListener(this))
        mAdapter.setOnItemChildClickListener(RecentContactChildClickListener)
    }

    override fun initializedData() {
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentContactObserver, true)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshMessages(true)
    }

    fun refreshMessages(unreadChanged: Boolean) {
        NIMSDK.getMsgService().queryRecentContacts().setCallback(object : RequestCallback<List<RecentContact>> {
            override fun onSuccess(param: List<RecentContact>?) {
                mAdapter.setNewData(ArrayList(param.orEmpty().sortedByDescending { it.time }))
            }

            override fun onFailed(code: Int) {}

            override fun onException(exception: Throwable?) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentContactObserver, false)
    }

    override fun onClick(view: View?) {
    }

    companion object {
        @JvmStatic
        fun newInstance() = RecentMessageFragment()
    }
}
