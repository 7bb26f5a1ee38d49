/*
 * Lets the user choose a payout account and amount and submits a withdrawal request. On data init
 * it fetches the first bound account and shows its card number. The account id is stored in
 * withdraw_account_tv.tag. Tapping the account row opens BoundAlipayFragment in selection mode
 * (request 100), and its result replaces both values. The balance comes from the activity-shared
 * UserViewModel. On a successful withdrawal the cached user's balance is reduced and pushed back
 * through setUserDetail, so MyPurseFragment's observer shows the new figure.
 */
package com.prilaria.disco.ui.user.mypurse

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.ext.showToast
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.rx.SimpleResourceObserver
import com.prilaria.disco.R
import com.prilaria.disco.data.DataManager
import com.prilaria.disco.data.UserViewModel
import com.prilaria.disco.data.model.BankList
import com.prilaria.disco.data.model.MineCenter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_withdraw.*

class WithdrawFragment : CommonFragment() {

    // Last balance seen from userDetail; it starts at 0.0, so "Full withdrawal" fills "0.0" if
    // tapped before data arrives.
    private var totalBalance: Double? = 0.0

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_withdraw
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener {
            pop()
        }

        full_withdrawal.setOnClickListener {
            // Copies the whole balance into the amount field, e.g. 12.5 gives "12.5", and shows
            // the remaining balance as 0.0 in text only; totalBalance itself is unchanged.
            withdraw_amount.setText("$totalBalance")
            balance.text= String.format(getString(R.string.balance), "0.0")
        }

        withdraw.setOnClickListener {
            withdraw()
        }

        withdraw_account_lyt.setOnClickListener {
            jump2Page(BoundAlipayFragment.newInstance(true), false, 100)
        }
    }

    override fun initializedData() {
        getData()
        // The same hostActivity-scoped model that MyPurseFragment uses.
        val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
        model.userDetail.observe(this, Observer<MineCenter?> {
            if (it != null) {
                totalBalance = it.balance
                balance.text=String.format(getString(R.string.balance), it?.balance.toString())
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only an OK result with extras changes the account, so a cancelled selection keeps the
        // previous one.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        if (requestCode == 100) {
            val bank = data.getParcelable<Parcelable>("data") as BankList
            withdraw_account_tv.text = bank.cardNo
            // withdraw() later converts this tag to Int as the account id for the request.
            withdraw_account_tv.tag = bank.id
        }

    }

    /**
     * 立即提现
     */
    private fun withdraw() {
        // The checks run in order: account, numeric amount, then the minimum. The first failure
        // shows a toast and returns before the loading dialog appears.
        if (withdraw_account_tv.tag.toString().length == 0) {
            showToast("请选择到账账户")
            return
        }

        if (withdraw_amount.text.toString().toDoubleOrNull() == null) {
            showToast("请输入提现金额")
            return
        }
        // E.g. "0.05" is rejected and "0.1" passes.
        if (withdraw_amount.text.toString().toDouble() < 0.10) {
            showToast("单笔最低转账金额0.1元")
            return
        }
        showLoadingDialog()
        // Sends the trimmed amount string and the account id, and handles the response on the main
        // thread; the subscription is tracked through addDisposable.
        addDisposable(DataManager.ins
                .applyWithdrawal(withdraw_amount.text.toString().trim(), withdraw_account_tv.tag.toString().toInt())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(response: ApiResponse<String>) {
                        // The server message is shown whether or not the request succeeded.
                        showToast(response.message)
                        if (response.isSuccessful) {
                            //提现成功
                            val model = ViewModelProviders.of(hostActivity).get(UserViewModel::class.java)
                            val value =
                                    model.userValue!!
                            // Deducts the submitted amount locally instead of re-fetching, e.g.
                            // 12.5 − 2.5 = 10.0. Both userValue and balance are asserted non-null.
                            value.balance = value.balance!! - withdraw_amount.text.toString().trim().toDouble()
                            model.setUserDetail(value)
                            //pop
                            pop()
                        }
                    }
                }))
    }

    private fun getData() {
        // Asks for one account (offset 1, limit 1) and uses only the first element; a null or
        // empty list leaves the account text and tag untouched.
        val map = mutableMapOf<String, Int>()
        map["offset"] = 1
        map["limit"] = 1
        addDisposable(DataManager.ins.getBankList(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<BankList>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<BankList>>) {
                        val bankList = response.data
                        if (bankList != null && bankList.size != 0) {
                            withdraw_account_tv.text = bankList[0].cardNo
                            withdraw_account_tv.tag = bankList?.get(0)?.id
                        }
                    }
                }))
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(): WithdrawFragment {
            return WithdrawFragment()
        }
    }
}
