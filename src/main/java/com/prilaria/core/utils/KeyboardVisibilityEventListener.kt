/*
 * Declares one callback that receives a Boolean open state when keyboard visibility changes.
 */
package com.prilaria.core.utils

/**
 * 软键盘打开关闭监听接口.
 */
interface KeyboardVisibilityEventListener {
    fun onVisibilityChanged(isOpen: Boolean)
}
