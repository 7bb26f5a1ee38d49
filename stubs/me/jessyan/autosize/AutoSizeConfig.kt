// Stand-in for AndroidAutoSize (me.jessyan.autosize): AutoSizeConfig as App calls it; plain, holds the flag.
package me.jessyan.autosize

class AutoSizeConfig private constructor() {
    var isCustomFragment = false
        private set

    fun setCustomFragment(customFragment: Boolean): AutoSizeConfig = apply { isCustomFragment = customFragment }

    companion object {
        private val instance = AutoSizeConfig()
        @JvmStatic
        fun getInstance() = instance
    }
}
