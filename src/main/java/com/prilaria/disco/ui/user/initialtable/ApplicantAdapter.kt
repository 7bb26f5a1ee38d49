/*
 * Binds one applicant row of an initiated table: avatar, nickname and status label, with agree and
 * refuse buttons for pending applications. Taps go through the owning adapter's fragment, which
 * sends the agree or refuse request or opens the user's home page.
 */
package com.prilaria.disco.ui.user.initialtable

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.prilaria.disco.R
import com.prilaria.disco.data.model.AssembleMemberX
import com.prilaria.disco.utils.ImageLoaderUtils

class ApplicantAdapter(private val owner: InitiatedTableAdapter, layoutResId: Int) : BaseQuickAdapter<AssembleMemberX, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: AssembleMemberX) {
        val fragment = owner.fragment
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(fragment, item.avatar, helper.getView(R.id.avatar_iv))
        helper.setText(R.id.nickname_tv, item.nickname)
                .setText(R.id.status_tv, when (item.status) {
                    1 -> "申请加入"
                    2 -> "已同意"
                    3 -> "已拒绝"
                    4 -> "拼座结束或取消"
                    else -> ""
                })
                .setGone(R.id.agree_btn, item.status == 1)
                .setGone(R.id.refuse_btn, item.status == 1)
        helper.getView<View>(R.id.avatar_iv).setOnClickListener {
            SimpleRouter.navigation(fragment.hostActivity, RRequest.create()
                    .action(SimpleRouter.ACTION_DISCO_USER_HOME)
                    .data("userId", item.userId!!))
        }
        helper.getView<View>(R.id.agree_btn).setOnClickListener {
            // ordersInvitationId must be non-null, or the tap throws; the same holds for refuse.
            fragment.agree(item.ordersInvitationId!!)
        }
        helper.getView<View>(R.id.refuse_btn).setOnClickListener {
            fragment.refuse(item.ordersInvitationId!!)
        }
    }
}
