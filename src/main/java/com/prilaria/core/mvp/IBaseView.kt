/*
 * View contract for toast messages and showing or closing a loading dialog.
 */
package com.prilaria.core.mvp

interface IBaseView {
    fun showToast(msg:String?)
    fun showLoadingDialog(msg:String?=null)
    fun closeLoadingDialog()
}
