/*
 * End-to-end Robolectric tests of the app against Backend.server, built on AppTest helpers such as
 * launch, idle, text, click, shown and toast. They cover phone login and logout, registration with
 * an SMS code, the expired-session prompt, a denied permission, WeChat login that needs a phone
 * binding, and the first home screen. Each flow drives real views by id or visible text. It then
 * checks UserViewModel's login state and which fragment is on top.
 */
package com.prilaria.disco

import android.view.View
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {
    @Test
    fun logsInWithPhoneAndPasswordRefusesAWrongOneAndLogsOutFromSettings() {
        val activity = launch().get()
        activity.start(com.prilaria.disco.ui.user.login.LoginFragment.newInstance())
        idle(2)
        val login = activity.supportFragmentManager.fragments.last() as com.prilaria.disco.ui.user.login.LoginFragment
        // This fills both fields and taps login on the same LoginFragment, so the wrong and the
        // right attempts run on one page.
        fun tryLogin(password: String) {
            login.view!!.findViewById<android.widget.EditText>(R.id.phone_number_edt)!!.setText("13800000001")
            login.view!!.findViewById<android.widget.EditText>(R.id.password_edt)!!.setText(password)
            login.view!!.findViewById<View>(R.id.login_btn)!!.performClick()
            idle(10)
        }
        tryLogin("wrong")
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        // A refused password keeps the user logged out and leaves the login page open.
        assertTrue(login.isAdded)
        tryLogin("123456")
        assertTrue(com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(!login.isAdded)
        // A successful login also sets the NIM account.
        assertTrue(com.netease.nimlib.sdk.NimServer.currentAccount() == "disco10001")

        activity.start(com.prilaria.disco.ui.user.SettingsFragment.newInstance())
        idle(4)
        val settings = activity.supportFragmentManager.fragments.last()
        settings.view!!.findViewById<View>(R.id.logout)!!.performClick()
        idle(1)
        // Logout waits for the confirmation dialog. Only after 确定 is tapped is the user logged out
        // and the settings page removed.
        click(activity, "确定")
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(!settings.isAdded)
    }

    @Test
    fun registersWithTheSmsCodeAndIsLoggedOutOnA401() {
        val activity = launch().get()
        activity.start(com.prilaria.disco.ui.user.login.RegisterFragment.newInstance())
        idle(2)
        val register = activity.supportFragmentManager.fragments.last()
        text(register, R.id.phone_et, "13900000009")
        register.view!!.findViewById<View>(R.id.get_verify_code_btn)!!.performClick()
        idle(6)
        // The code is read back from the backend that sent it.
        text(register, R.id.verify_code_et, Backend.server.smsCode("13900000009")!!)
        text(register, R.id.password_et, "secret9")
        register.view!!.findViewById<android.widget.CheckBox>(R.id.checkbox)!!.isChecked = true
        register.view!!.findViewById<View>(R.id.sure_btn)!!.performClick()
        idle(6)
        assertTrue(!register.isAdded)
        // Logs in again directly through DataManager to get a fresh login body that holds an
        // access token.
        val body = com.prilaria.disco.data.DataManager.ins.login("password", "13900000009", null, "secret9", null, null, null).blockingFirst()
        assertTrue(body.has("access_token"))

        // Saves the same user with every occurrence of the token text replaced by expired, so the
        // next request carries a token the backend no longer accepts.
        com.prilaria.disco.data.UserViewModel.saveUserInfo(com.prilaria.core.utils.JsonParser.deserializeByJson(
            body.toString().replace(body.get("access_token").asString, "expired"), com.prilaria.disco.data.model.User::class.java))
        fun meCenter() {
            com.prilaria.disco.data.DataManager.ins.getMeCenter().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : com.prilaria.core.rx.SimpleResourceObserver<com.prilaria.core.models.ApiResponse<com.prilaria.disco.data.model.MineCenter>>(activity) {
                    override fun onSuccess(t: com.prilaria.core.models.ApiResponse<com.prilaria.disco.data.model.MineCenter>) {}
                })
            idle(6)
        }
        meCenter()
        // The rejected token surfaces as the expiry dialog.
        assertTrue(shown(activity).contains("登录已过期，请重新登录"))
        click(activity, "确定", 2)
        // Confirming the dialog logs the user out and leaves LoginFragment on top.
        assertTrue(!com.prilaria.disco.data.UserViewModel.isLogin())
        assertTrue(activity.supportFragmentManager.fragments.last() is com.prilaria.disco.ui.user.login.LoginFragment)

        // logged in again, the next expiry is prompted again
        login(activity, "13900000009", "secret9")
        assertTrue(com.prilaria.disco.data.UserViewModel.isLogin())
        com.prilaria.disco.data.UserViewModel.saveUserInfo(com.prilaria.disco.data.UserViewModel.getUser()!!.apply { access_token = "expired" })
        meCenter()
        assertTrue(shown(activity).contains("登录已过期，请重新登录"))
    }

    @Test
    fun aPermanentlyDeniedPermissionIsNotAskedForAgain() {
        val activity = launch().get()
        // Launch asks for permissions through an activity result, and its intent names what is
        // requested.
        val ask = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
        val names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Answers the request as the system would, with every requested permission denied.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(ask.intent, android.app.Activity.RESULT_OK, android.content.Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { android.content.pm.PackageManager.PERMISSION_DENIED }))
        idle(2)
        org.junit.Assert.assertEquals("请授予相关权限以便更好地为您提供服务", toast())
        // No second request follows the denial.
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun bindsAPhoneAfterAWechatAnswer() {
        val controller = launch()
        val wx = Robolectric.buildActivity(com.prilaria.disco.wxapi.WXEntryActivity::class.java).setup().get()
        // Feeds a successful auth answer straight into onResp.
        wx.onResp(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().apply { code = "wx-code-1"; errCode = 0 })
        idle(6)
        val next = org.robolectric.Shadows.shadowOf(wx).nextStartedActivity
        // The MainActivity intent started by WXEntryActivity is delivered to the running activity,
        // which opens the binding page.
        controller.newIntent(next)
        idle(2)
        val bind = controller.get().supportFragmentManager.fragments.last()
        assertTrue(bind is com.prilaria.disco.ui.user.login.BindPhoneNumberFragment)
        text(bind, R.id.phone_number_edt, "13800000001")
        bind.view!!.findViewById<View>(R.id.send_verify_code_tv)!!.performClick()
        idle(6)
        text(bind, R.id.verify_code_edt, Backend.server.smsCode("13800000001")!!)
        bind.view!!.findViewById<View>(R.id.confirm_btn)!!.performClick()
        idle(30)
        // Binding 13800000001, the same phone used in the login test, leaves user 10001 logged in.
        assertTrue(com.prilaria.disco.data.UserViewModel.getUser()?.id == 10001L)
        assertTrue(!bind.isAdded)
    }

    @Test
    fun startsToTheHomeTabWithTheBackendsMerchants() {
        val activity = launch().get()
        // Startup lands on MainFragment without any navigation.
        assertTrue(activity.supportFragmentManager.fragments.any { it is MainFragment })
        val shown = shown(activity)
        println("Visible: $shown")
        // All the tab labels and the merchant names from the backend must be on screen.
        assertTrue(shown.containsAll(listOf("首页", "发现", "消息", "我的", "SPACE酒吧", "星聚会KTV")))
    }
}
