// Stand-in for PopTabView (com.ccj.poptabview): called with the tab index, its title, the picked ids and the picked names.
package com.ccj.poptabview.listener

interface OnPopTabSetListener<T> {
    fun onPopTabSet(index: Int, lable: String?, params: T?, value: String?)
}
