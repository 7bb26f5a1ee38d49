// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip): tab selection listener.
package me.majiajie.pagerbottomtabstrip.listener

interface OnTabItemSelectedListener {
    fun onSelected(index: Int, old: Int)
    fun onRepeat(index: Int)
}
