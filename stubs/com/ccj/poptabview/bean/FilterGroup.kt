// Stand-in for PopTabView (com.ccj.poptabview): a tab's title, type, single/multiple mode and options.
package com.ccj.poptabview.bean

import com.ccj.poptabview.base.BaseFilterTabBean

class FilterGroup {
    var tab_group_name: String = ""
    var tab_group_type: Int = 0
    var single_or_mutiply: Int = 1
    var filter_tab: List<BaseFilterTabBean> = ArrayList()
}
