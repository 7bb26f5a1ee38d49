/*
 * Shows the user's wallet balance and frozen amount and links to the bill, Alipay binding,
 * real-name and withdrawal screens. The balance views follow userDetail live data from a
 * UserViewModel shared through the host activity. The withdraw button checks the cached mineCenter
 * snapshot. If no real name or ID number is on file, it opens a dialog that leads to real-name
 * approval (request 321). Otherwise it opens WithdrawFragment (request 322). onFragmentResult uses
 * these two codes to refresh mineCenter or re-observe the balance.
 */
package com.prilaria.disco.ui.user.mypurse

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.disco.R
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.ui.main.MyDialog
import com.prilaria.disco.ui.user.RealNameApproveFragment
import kotlinx.android.synthetic.main.fragment_my_purse.*

class MyPurseFragment : CommonFragment() {

    // Scoped to hostActivity rather than this fragment, so WithdrawFragment gets the same
    // instance, and its setUserDetail call reaches the observer here.
    private val userViewModel by lazy {
        ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
    }

    // Snapshot read at view setup and again after returning from request 321; onClick reads the
    // real-name fields from it, not from the live data.
    var mineCenter: MineCenter? = null

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_purse
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener {
            pop()
        }
        bill.setOnClickListener {
            jump2Page(BillFragment.newInstance())
        }
        // These clicks are dispatched by view id in onClick.
        withdraw.setOnClickListener(this)
        bound_alipay.setOnClickListener(this)
        bound_unionpay.setOnClickListener(this)
        mineCenter = userViewModel.userValue
        // Null values are skipped, so the views keep their layout text until a user arrives; the
        // frozen row shows only for a positive unsettledBalance, e.g. 0 hides both label and
        // value.
        userViewModel.userDetail.observe(this, Observer<MineCenter?> {
            if (it != null) {
                my_balance.text = it?.balance.toString()
                if (it.unsettledBalance > 0) {
                    frozen_balance.text = it?.unsettledBalance.toString()
                } else {
                    frozen_balance.visibility = View.GONE
                    frozen_balance_txt.visibility = View.GONE
                }
            }
        })
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bound_alipay -> {
                jump2Page(BoundAlipayFragment.newInstance(false))
            }

            R.id.withdraw -> {
                // The dialog appears only when both fields are null or blank; a null mineCenter
                // makes both checks true. If either field is set, the flow goes on to the balance
                // check.
                if (mineCenter?.realname.isNullOrBlank() && mineCenter?.idNumber.isNullOrBlank()) {
                    showDialog()
                } else {
                    // Parses the displayed balance text written by the observer, e.g. "0.0" gives
                    // a toast and stops here.
                    if (my_balance.text.toString().toDouble() <= 0) {
                        showToast("余额不足")
                        return
                    }
                    jump2Page(WithdrawFragment.newInstance(), false, 322)
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Re-reading userValue lets the next withdraw click see a newly filled name or ID number.
        if (requestCode == 321) {
            mineCenter = userViewModel.userValue
        } else if (requestCode == 322) {
            // After a withdrawal, WithdrawFragment has pushed the reduced balance via
            // setUserDetail, and this observer writes it to my_balance.
            userViewModel.userDetail.observe(this, Observer<MineCenter?> {
                if (it != null) {
                    my_balance.text = it?.balance.toString()
                    if (it.unsettledBalance > 0) {
                        frozen_balance.text = it?.unsettledBalance.toString()
                    } else {
                        frozen_balance.visibility = View.GONE
                        frozen_balance_txt.visibility = View.GONE
                    }
                }
            })
        }
    }

    fun showDialog() {
        // The dialog is shown before its content is set; the button in the inflated layout opens
        // real-name approval with request code 321 and closes the dialog.
        val dialog = MyDialog(context)
        dialog.matchParent(false)
        dialog.setGravity(Gravity.CENTER)
        val v = layoutInflater.inflate(R.layout.real_name_dialog_layout, null)
        v.findViewById<Button>(R.id.real_name).setOnClickListener {
            jump2Page(RealNameApproveFragment.newInstance(), false, 321)
            dialog.dismiss()
        }
        dialog.show()
        dialog.setCancelable(true);
        dialog.setContentView(v)
    }


    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(): MyPurseFragment {
            return MyPurseFragment()
        }
    }


}
