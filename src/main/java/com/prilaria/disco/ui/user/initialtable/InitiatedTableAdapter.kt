/*
 * Binds each table the user launched into a list row. Each row shows the merchant, table type,
 * arrival date, per-person spend, seat count and a status label derived from a numeric code. Each
 * row also holds a nested list of applicants that leaves out the owner, plus a cancel button. The
 * host fragment `IInitiatedFragment` supplies string resources and the activity for the nested
 * layout manager.
 */
package com.prilaria.disco.ui.user.initialtable

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.disco.R
import com.prilaria.disco.data.model.AssembleLaunchList
import com.prilaria.disco.data.model.AssembleMemberX
import com.prilaria.disco.utils.TimeUtil

class InitiatedTableAdapter(val fragment: IInitiatedFragment, layoutResourceId: Int) : BaseQuickAdapter<AssembleLaunchList, BaseViewHolder>(layoutResourceId) {

    override fun convert(helper: BaseViewHolder, item: AssembleLaunchList) {
        helper.setText(R.id.theme_tv, item.merchantName)
                //状态
                .setText(R.id.status_tv, "")
                //桌型
                .setText(R.id.table_type_tv, item.goodsName)
                //抵达时间
                .setText(R.id.arrival_time_tv, String.format(fragment.getString(R.string.arrival_time_colon),
                        TimeUtil.longToTimeStr(item.arrivalTime!!, "MM.dd")))
                //人均消费
                .setText(R.id.perconsumption_tv, String.format("人均消费：¥%s", item.percapita ?: "--"))
                //成员人数
                .setText(R.id.member_tv, String.format("拼桌人数：%s", item.assembleSeatsCount.toString()))
        // Only status 2 and 4 get a label; any other code leaves the label empty, matching the
        // blank value set just above.
        when (item.status) {
            2 -> {
                //拼桌中
                helper.setText(R.id.status_tv, "正在拼桌")
            }
            4 -> {
                //拼座结束
                helper.setText(R.id.status_tv, "拼座结束")
            }
            else -> helper.setText(R.id.status_tv, "")
        }
        //申请者列表
        val recyclerView = helper.getView(R.id.recyclerView) as RecyclerView
        // A new layout manager and `ApplicantAdapter` are created on every bind, so the nested
        // list is rebuilt from scratch each time a row is recycled.
        recyclerView.layoutManager = LinearLayoutManager(fragment.hostActivity)
        recyclerView.adapter = ApplicantAdapter(this, R.layout.applicant_list_item)
        val adapter = recyclerView.adapter as BaseQuickAdapter<AssembleMemberX, BaseViewHolder>
        //排除发起者本人
        val list = ArrayList<AssembleMemberX>()
        if (item.assembleMembers != null) {
            for (member in item.assembleMembers!!) {
                // Only members whose `owner` equals 1 are dropped; null or any other value is
                // kept, so an owner of 0 appears. A null element makes `member!!` throw.
                if (member!!.owner == null || member.owner!! != 1) {
                    list.add(member)
                }
            }
        }
        adapter.setNewData(list)

        //取消拼桌
        val cancelBtn = helper.getView(R.id.cancel_table) as ImageButton
        // The listener captures this row's item, so cancelling acts on the table shown in that
        // row.
        cancelBtn.setOnClickListener(CancelTableClickListener(this, item))
    }
}
