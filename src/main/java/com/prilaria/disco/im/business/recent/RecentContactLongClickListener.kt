/*
 * Handles long presses on the recent-contact list of a RecentMessageFragment, using that
 * fragment's adapter, host activity and view. A long press on an existing item opens a confirm
 * popup; confirming deletes the recent contact, clears its chat history and removes the row. The
 * press is consumed only when an item exists at that position.
 */
package com.prilaria.disco.im.business.recent

import android.support.v7.widget.Toolbar
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.disco.im.R
import com.lxj.xpopup.XPopup
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.model.RecentContact

internal class RecentContactLongClickListener(private val fragment: RecentMessageFragment) :
    BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
        val recentContact: RecentContact? = fragment.mAdapter.getItem(position)
        return if (recentContact != null) {
            XPopup.get(fragment.hostActivity)
                .asConfirm(
                    "请确认", fragment.getString(R.string.main_msg_list_delete_chatting)
                ) {
                    NIMSDK.getMsgService().deleteRecentContact(recentContact)
                    NIMSDK.getMsgService().clearChattingHistory(recentContact.contactId, recentContact.sessionType)
                    adapter.remove(position)
                }.show()
            // Queued on the toolbar as soon as the popup opens, not after confirmation, so the
            // list refreshes whether or not the user deletes.
            fragment.view!!.findViewById<Toolbar>(R.id.toolbar).post { fragment.refreshMessages(true) }
            true
        } else {
            false
        }
    }
}
