// Stand-in for PopTabView (com.ccj.poptabview): turns the picked options into the ids and the names the
// listener gets (comma-joined when several).
package com.ccj.poptabview.loader

import com.ccj.poptabview.base.BaseFilterTabBean

open class ResultLoaderImp {
    open fun getResultParamsIds(selected: List<BaseFilterTabBean>): String = selected.joinToString(",") { it.tab_id ?: "" }
    open fun getResultShowName(selected: List<BaseFilterTabBean>): String = selected.joinToString(",") { it.tab_name ?: "" }
}
