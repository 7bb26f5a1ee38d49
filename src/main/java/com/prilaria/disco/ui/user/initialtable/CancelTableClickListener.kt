/*
 * Asks for confirmation, then hands the item to the owning fragment's cancelTable. Status 4 only
 * changes the prompt wording from cancel to delete.
 */
package com.prilaria.disco.ui.user.initialtable

import android.view.View
import com.lxj.xpopup.XPopup
import com.prilaria.disco.data.model.AssembleLaunchList

class CancelTableClickListener(private val owner: InitiatedTableAdapter, private val item: AssembleLaunchList) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fragment = owner.fragment
        XPopup.get(fragment.hostActivity)
                .asConfirm(null, String.format("您确定%s本次拼桌吗？", if (item.status == 4) "删除" else "取消"),
                        { fragment.cancelTable(item) })
                .show()
    }
}
