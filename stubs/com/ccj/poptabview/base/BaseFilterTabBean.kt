// Stand-in for PopTabView (com.ccj.poptabview): one filter option (its name and id).
package com.ccj.poptabview.base

open class BaseFilterTabBean {
    var tab_name: String? = null
    var tab_id: String? = null
}
