/*
 * Works through the 我的 centre of a logged-in user. It covers a login that outlives the activity,
 * the settings pages, real-name verification, the red dots that push messages put on followed
 * users, and emergency contacts. Each test acts through the UI, then checks toasts, the fragment
 * on top, the shown texts and the backend store.
 */
package com.prilaria.disco

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.AddEmergencyContactFragment
import com.prilaria.disco.ui.user.EmergencyContactFragment
import com.prilaria.disco.ui.user.RealNameApproveDetailFragment
import com.prilaria.disco.ui.user.RealNameApproveFragment
import com.prilaria.disco.ui.user.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

class MeCentreTest : AppTest() {
    @Test
    fun keepsTheLoggedInUserOverARestartAndShowsAChangedNickname() {
        // The controller is kept so that this same activity can be paused, stopped and destroyed
        // before a new one starts.
        val controller = launch()
        click(controller.get(), "我的")
        assertTrue(shown(controller.get()).contains("登录/注册"))
        click(controller.get(), "登录/注册")
        login(controller.get(), "13800000001")
        assertTrue(shown(controller.get()).contains("夜行者"))

        // The nickname changes on the backend only, so the restarted app can show it only by
        // fetching the profile again.
        api("13800000001", "member/info/modify", "nickname" to "夜归人")
        controller.pause().stop().destroy()
        // No login step follows, so the new name proves that the saved session survived the
        // restart.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(40)
        click(again, "我的", 8)
        assertTrue(shown(again).toString(), shown(again).contains("夜归人"))
    }

    @Test
    fun settingsShowTheAccountTakeFeedbackAndAbout() {
        val activity = loginFromMe("13800000002")
        click(activity, "设置")
        assertTrue(top(activity) is SettingsFragment)
        assertTrue(shown(activity).containsAll(listOf("王小鹿", "1.0.0")))
        click(activity, "账号信息")
        assertTrue(shown(activity).contains("13800000002"))
        click(top(activity), R.id.back_btn)
        click(activity, "意见反馈")
        click(top(activity), R.id.submit_btn)
        assertEquals("意见反馈不能为空", toast())
        text(top(activity), R.id.feedback_edt, "希望多些KTV")
        // The counter counts characters: 希望多些 is 4 and KTV is 3, which gives 7 of 500.
        assertTrue(shown(activity).contains("7/500"))
        click(top(activity), R.id.submit_btn, 8)
        assertEquals("感谢您的反馈", toast())
        // Feedback is stored as the user id, a colon and the text.
        assertTrue(Backend.server.store.feedback.contains("10002:希望多些KTV"))
        assertTrue(top(activity) is SettingsFragment)
        click(activity, "关于我们")
        assertEquals("敬请期待", toast())
    }

    @Test
    fun realNameRefusesABadIdAndAWrongCodeThenShowsTheDetail() {
        val activity = loginFromMe("13800000001")
        click(activity, "设置")
        assertTrue(shown(activity).contains("未填写"))
        click(activity, "实名认证")
        val form = top(activity)
        assertTrue(form is RealNameApproveFragment)
        text(form, R.id.real_name, "张夜行")
        text(form, R.id.IDCard_num, "510107199001011231")
        text(form, R.id.verify_code, "000000")
        click(form, R.id.submit)
        // This ID number fails the app's own check at submit, before any code has been asked for.
        assertEquals("身份证无效，不是合法的身份证号码", toast())
        text(form, R.id.IDCard_num, "51010719900101123X")
        // Asks the backend to issue an SMS code, which the test then reads straight from the
        // backend.
        click(form, R.id.get_verify_code, 6)
        val code = Backend.server.smsCode("13800000001")!!
        // Picks a code that is sure to differ from the real one.
        text(form, R.id.verify_code, if (code == "000000") "111111" else "000000")
        click(form, R.id.submit, 6)
        assertEquals("验证码错误", toast())
        // A wrong code leaves the real name empty on the backend.
        assertEquals("", user("13800000001").realname)
        text(form, R.id.verify_code, code)
        click(form, R.id.submit, 8)
        assertEquals("张夜行", user("13800000001").realname)
        assertTrue(top(activity) is SettingsFragment)
        assertTrue(shown(activity).contains("张夜行"))
        // Once the user is verified, 实名认证 opens the detail page instead of the form.
        click(activity, "实名认证")
        assertTrue(top(activity) is RealNameApproveDetailFragment)
        click(top(activity), R.id.back_btn)

        // Leaving settings and coming back checks that the detail page still opens after fresh
        // navigation.
        click(top(activity), R.id.back_btn)
        click(activity, "设置")
        click(activity, "实名认证")
        assertTrue(top(activity) is RealNameApproveDetailFragment)
        assertTrue(shown(activity).containsAll(listOf("姓名:张夜行", "身份证号码:51010719900101123X")))
        click(top(activity), R.id.back_btn)
        assertTrue(top(activity) is SettingsFragment)
    }

    /** Whether the avatar in the list row that shows [name] carries the red dot, as drawn on the screen. */
    private fun dotted(activity: MainActivity, name: String): Boolean {
        // Renders the avatar into a bitmap and samples the pixel 3 px in from its top-right
        // corner, where the red dot is expected.
        val avatar = row(activity, name).findViewById<View>(R.id.user_avatar)!!
        val shot = Bitmap.createBitmap(avatar.width, avatar.height, Bitmap.Config.ARGB_8888)
        avatar.draw(Canvas(shot))
        return shot.getPixel(avatar.width - 3, 3) == Color.RED
    }

    /**
     * NATIVE graphics mode makes drawing into the bitmap produce real pixels for dotted to read.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tappingAMarkedFollowedUserClearsTheDotOfThatRowOnly() {
        val activity = loginFromMe("13800000002")
        // Sends one push broadcast for each followed user, in the push SDK's format, with type 1
        // and that user's uid in the extra JSON. Each broadcast should mark that user's row.
        for (uid in listOf(10001, 10003)) RuntimeEnvironment.getApplication().sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
            .setPackage("com.prilaria.disco").addCategory("com.prilaria.disco").putExtra("cn.jpush.android.EVENT", "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
            .putExtra("cn.jpush.android.ALERT", "夜行通知").putExtra("cn.jpush.android.EXTRA", """{"type":"1","uid":$uid}"""))
        idle(2)
        click(activity, "我的关注", 8)
        assertTrue(dotted(activity, "夜行者") && dotted(activity, "阿杰"))
        row(activity, "夜行者").performClick()
        idle(6)
        activity.onBackPressed()
        idle(2)
        // Opening 夜行者's homepage cleared his dot, while 阿杰's dot stayed.
        assertTrue(!dotted(activity, "夜行者") && dotted(activity, "阿杰"))
    }

    @Test
    fun emergencyContactsAreAddedCalledAndDeleted() {
        val activity = loginFromMe("13800000001")
        click(activity, "紧急联系人")
        val list = top(activity)
        assertTrue(list is EmergencyContactFragment)
        assertTrue(shown(activity).contains("张妈妈"))
        click(list, R.id.add_emergency_contact)
        val add = top(activity)
        assertTrue(add is AddEmergencyContactFragment)
        // Saving without a name is refused.
        click(add, R.id.save)
        assertEquals("紧急联系人姓名不能为空", toast())
        text(add, R.id.name, "李爸爸")
        text(add, R.id.phone_number, "13900000002")
        click(add, R.id.save, 8)
        // New contacts are added after the existing one.
        assertEquals(listOf("张妈妈", "李爸爸"), user("13800000001").contacts.map { it.realname })
        // Saving returns to the same list fragment instance, not a new one.
        assertTrue(top(activity) === list)
        assertTrue(shown(activity).containsAll(listOf("张妈妈", "13900000001", "李爸爸", "13900000002")))

        // Tapping a number starts the dialer with a tel URI rather than placing the call.
        click(activity, "13900000002")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000002", dial.data.toString())
        // A long press on the first row, 张妈妈, asks to delete that contact.
        list.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.mRecyclerView)!!.getChildAt(0).performLongClick()
        idle(2)
        click(activity, "确定", 8)
        assertEquals("删除成功", toast())
        assertEquals(listOf("李爸爸"), user("13800000001").contacts.map { it.realname })
        assertTrue(!shown(activity).contains("张妈妈"))
    }
}
