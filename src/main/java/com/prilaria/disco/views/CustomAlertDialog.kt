/*
 * A confirm/cancel dialog whose chained setters only store title, content, cancel-button
 * visibility, the outside-touch flag and two callbacks in fields. initView copies those fields
 * onto the views and wires the buttons, so setters called after it has run do not change what is
 * shown.
 */
package com.prilaria.disco.views

import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.pelnotix.basic.widgets.BaseDialog
import com.prilaria.core.ext.visiableIf
import com.prilaria.disco.R

class CustomAlertDialog(
    val activity: FragmentActivity
) : BaseDialog(activity, R.style.dialogTheme) {
    /**
     * Drives both setCanceledOnTouchOutside and setCancelable in initView; defaults to true.
     */
    private var cancel = true
    private var mShow = true
    private var mTitle: String = "提示"
    private var mContent: String = ""
    /**
     * Runs on confirm; null by default, and then confirm only dismisses.
     */
    private var mBlock: (() -> Unit)? = null
    /**
     * Runs on cancel; stays null unless setCallback is given one.
     */
    private var mCancel: (() -> Unit)? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Each button dismisses first and then invokes its callback, if one is set.
            dismiss()
            mCancel?.invoke()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            mBlock?.invoke()
        }
        fullScreenWidth()
        findViewById<TextView>(R.id.tv_title).text = mTitle
        findViewById<TextView>(R.id.tv_content).text = mContent
        // With showCancel(false), the predicate is false and the cancel button is hidden, leaving
        // only confirm.
        findViewById<TextView>(R.id.tv_cancel).visiableIf { mShow }
        setCanceledOnTouchOutside(cancel)
        setCancelable(cancel)
    }

    override fun getContentViewResId() = R.layout.custom_alert_dialog

    /**
     * 点击边界外是否可以关闭
     * @param cancel Boolean
     * @return CustomAlertDialog
     */
    fun setCanceledOutside(cancel: Boolean): CustomAlertDialog {
        this.cancel = cancel
        return this
    }

    /**
     *  是否显示取消按钮
     * @param show Boolean
     * @return CustomAlertDialog
     */
    fun showCancel(show: Boolean): CustomAlertDialog {
        this.mShow = show
        return this
    }

    /**
     * 标题
     * @param title String
     * @return CustomAlertDialog
     */
    fun setTitle(title: String): CustomAlertDialog {
        mTitle = title
        return this
    }

    /**
     * 设置内容
     * @param content String
     * @return CustomAlertDialog
     */
    fun setContent(content: String): CustomAlertDialog {
        mContent = content
        return this
    }

    /**
     * 点击确定回调
     * @param block Function0<Unit>
     * @param cancel Function0<Unit>?
     */
    fun setCallback(block: () -> Unit, cancel: (() -> Unit)? = null): CustomAlertDialog {
        mBlock = block
        mCancel = cancel
        return this
    }
}
