/*
 * Shows a form for starting a shared table on an existing order and sends it to the server.
 * `newInstance` packs the order id, logo, merchant name, address and arrival time into arguments.
 * `parseArguments` copies them into fields, which `initializedView` then displays and
 * `doInitialTable` later submits. The party size chosen in an action sheet is kept in the tag of
 * `select_tv`. `doInitialTable` reads that tag back together with the typed per-person amount.
 * After checking both, it calls `DataManager.ins.assembleLaunch` and closes the screen only on a
 * successful response.
 */
package com.prilaria.disco.ui.user.initialtable

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aries.ui.widget.BasisDialog
import com.aries.ui.widget.action.sheet.UIActionSheetDialog
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.utils.ImageLoaderUtils
import com.prilaria.disco.utils.SizeUtil
import com.prilaria.disco.utils.TimeUtil
import com.ruffian.library.widget.RImageView
import io.reactivex.android.schedulers.AndroidSchedulers

class InitialTableFragment : CommonFragment() {

    /**
     * Passed to `TimeUtil.longToTimeStr` for display; it stays 0 when no arguments are given.
     */
    private var arrivalTime = 0L
    /**
     * A value of 0 marks a missing order, and `doInitialTable` refuses to submit while it stays 0.
     */
    private var ordersId: Int = 0
    private var logo = ""
    private var merchantName = ""
    private var address = ""

    companion object {

        @JvmStatic
        fun newInstance(ordersId: Int, logo: String, merchantName: String, address: String, arrivalTime: Long): InitialTableFragment {
            val fragment = InitialTableFragment()
            val bundle = Bundle()
            bundle.putInt("ordersId", ordersId)
            bundle.putString("logo", logo)
            bundle.putString("merchantName", merchantName)
            bundle.putString("address", address)
            bundle.putLong("arrivalTime", arrivalTime)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_initiate_table
    }

    override fun parseArguments(extras: Bundle?) {
        // With null extras every field keeps its default, so `ordersId` stays 0 and submission is
        // blocked.
        if (extras != null){
            ordersId = extras.getInt("ordersId")
            // The `""` default means a missing key shows empty text rather than null.
            logo = extras.getString("logo", "")
            merchantName = extras.getString("merchantName", "")
            address = extras.getString("address", "")
            arrivalTime = extras.getLong("arrivalTime")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        requireView().findViewById<RelativeLayout>(R.id.select_rlyt).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Builds the strings "1" to "20", so the dialog position maps straight to a list
                // index; position 0 gives "1" and position 19 gives "20".
                val list = ArrayList<String>()
                for (index in 1..20){
                    list.add(index.toString())
                }
                UIActionSheetDialog.ListSheetBuilder(_mActivity)
                        .addItems(list)
                        .setItemsTextColorResource(R.color.colorActionSheetNormalItemText)
                        .setCancel(R.string.cancel)
                        .setItemsMinHeight(120)
                        .setCancelMarginTop(SizeUtil.dp2px(8))
                        .setCancelTextColorResource(android.R.color.darker_gray)
                        .setOnItemClickListener(object : UIActionSheetDialog.OnItemClickListener{
                            override fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int) {
                                // The label gets a suffix for display only, while the tag keeps
                                // the bare number that `doInitialTable` validates and sends.
                                requireView().findViewById<TextView>(R.id.select_tv).text = list[position] + "人"
                                requireView().findViewById<TextView>(R.id.select_tv).tag = list[position]
                            }
                        })
                        .create().setDimAmount(0.6f).show()
            }
        })
        requireView().findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
            doInitialTable()
        }

        val logoView = requireView().findViewById<RImageView>(R.id.club_avatar_iv)
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@InitialTableFragment, logo, logoView)
        requireView().findViewById<TextView>(R.id.club_name_tv).text = merchantName
        requireView().findViewById<TextView>(R.id.club_address_tv).text = address
        // Formats the arrival time as month.day hour:minute.
        requireView().findViewById<TextView>(R.id.arrival_time_tv).text = TimeUtil.longToTimeStr(arrivalTime, "MM.dd HH:mm")
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        v!!.id
    }

    private fun doInitialTable(){
        // The checks run in order and each one stops at its first failure with a toast, so at most
        // one message is shown per tap.
        if (ordersId == 0){
            showToast("数据错误，请退出重试")
            return
        }
        // The tag is null until a size is picked, so `?.toString()` yields null, which `isEmpty`
        // treats as empty.
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.select_tv).tag?.toString())){
            showToast("请选择拼桌人数")
            return
        }
        if (requireView().findViewById<EditText>(R.id.consume_et).text.toString().toDoubleOrNull() == null){
            showToast("请输入人均消费金额")
            return
        }
        // The loading dialog is shown before the request starts, and `addDisposable` ties the
        // subscription to this fragment.
        showLoadingDialog()
        addDisposable(
                DataManager.ins.assembleLaunch(
                        ordersId.toString(),
                        requireView().findViewById<TextView>(R.id.select_tv).tag.toString(),
                        requireView().findViewById<EditText>(R.id.consume_et).text.toString().toDouble()
                ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this){

                    override fun onSuccess(response: ApiResponse<String>) {
                        // The server message is shown whether or not the call succeeded; only
                        // success closes the screen, so a failed attempt leaves the form open for
                        // a retry.
                        this@InitialTableFragment.showToast(response.message)
                        if (response.isSuccessful){
                            pop()
                        }
                    }
                })
        )
    }

    /**
     * Requests dark status bar icons for this screen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

}
