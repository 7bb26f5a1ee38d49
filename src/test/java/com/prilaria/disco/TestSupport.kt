package com.prilaria.disco

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilaria.disco.backend.BackendServer
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.user.login.LoginFragment
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What the app's screen tests share: one backend stand-in for the JVM (the app's HTTP client keeps the first host it
 * is given; surefire runs each test class in its own JVM), a start as the launcher does, idling, reading and clicking
 * what the screen shows, and a login through the login screen.
 */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start().also {
            System.setProperty("disco.api.host", it.url)
            System.setProperty("disco.download.host", it.url)
        }
    }
}

/** Base of the screen tests: the backend stand-in is up and named before Robolectric creates App. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            Backend.server
        }
    }
}

fun idle(rounds: Int = 10) = repeat(rounds) {
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    Thread.sleep(100)
}

/** Starts App and MainActivity as the launcher intent does, logged out, and waits for the main shell. */
fun launch(): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider::class.java, "com.prilaria.disco.chuck.provider")
    com.prilaria.disco.data.UserViewModel.clear()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle(40)
    return controller
}

/** The texts of the shown TextViews below [v], in layout order. */
fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
    if (v is TextView && v.isShown) out.add(v.text.toString())
    if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    return out
}

fun shown(activity: MainActivity) = texts(activity.window.decorView)

/** The screen on top of the activity's fragment stack. */
fun top(activity: MainActivity): Fragment = activity.supportFragmentManager.fragments.last { it.isAdded }

/** Clicks the last shown view with [text], or its nearest clickable parent, as a finger on that text would. */
fun click(activity: MainActivity, text: String, rounds: Int = 4) {
    val found = ArrayList<View>()
    activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    var v: View? = found.lastOrNull { it.isShown } ?: throw AssertionError("no \"$text\" in ${shown(activity)}")
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
    idle(rounds)
}

fun click(f: Fragment, id: Int, rounds: Int = 4) {
    f.view!!.findViewById<View>(id)!!.performClick()
    idle(rounds)
}

fun text(f: Fragment, id: Int, value: String) = f.view!!.findViewById<TextView>(id)!!.setText(value)

/** Logs in on the login screen that a login-gated button has opened. */
fun login(activity: MainActivity, mobile: String = "13800000001", password: String = "123456") {
    val login = top(activity)
    assertTrue("login screen expected, was $login", login is LoginFragment)
    text(login, R.id.phone_number_edt, mobile)
    text(login, R.id.password_edt, password)
    click(login, R.id.login_btn, 12)
}

private fun descendants(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

/** The shown list row (a RecyclerView's child) that holds [text], scrolling the shown lists down to it as a finger would. */
fun row(activity: MainActivity, text: String): View {
    fun find() = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.lastOrNull { it.isShown }
    var v: View? = find()
    for (list in descendants(activity.window.decorView).filter { it is android.support.v7.widget.RecyclerView && it.isShown }) {
        for (i in 0 until ((list as android.support.v7.widget.RecyclerView).adapter?.itemCount ?: 0)) {
            if (v != null) break
            list.scrollToPosition(i)
            idle(1)
            v = find()
        }
    }
    if (v == null) throw AssertionError("no \"$text\" in ${shown(activity)}")
    while (v != null && v.parent !is android.support.v7.widget.RecyclerView) v = v.parent as? View
    return v ?: throw AssertionError("\"$text\" is in no list")
}

/**
 * In the stand-in gallery (PictureSelector) that the last click opened, taps [count] photos and 完成, as a user does,
 * then hands the picks back to the app. The photos are PNG files put in the device's Pictures folder.
 */
fun pickPhotos(activity: MainActivity, count: Int) {
    val dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
    for (i in 1..count) java.io.File(dir, "photo$i.png").takeIf { !it.exists() }?.outputStream()?.use {
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }
    val request = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
    val gallery = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorActivity::class.java, request.intent).setup().get()
    val views = descendants(gallery.window.decorView)
    val grid = views.first { it is android.widget.GridView } as android.widget.GridView
    val first = if (request.intent.getBooleanExtra("camera", true)) 1 else 0
    for (i in first until first + count) grid.performItemClick(null, i, i.toLong())
    views.first { it is TextView && it.text.startsWith("完成") }.performClick()
    for (i in 0 until 50) if (!gallery.isFinishing) idle(1)
    val result = org.robolectric.Shadows.shadowOf(gallery)
    org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
    idle(4)
}

/** Logs in through a login-gated button at the top of the shell: 发现 → 动态 → the publish button, then the login screen. */
fun loginFromDiscover(activity: MainActivity, mobile: String = "13800000001") {
    click(activity, "发现")
    click(activity, "动态")
    click((activity.supportFragmentManager.fragments.first { it is com.prilaria.disco.ui.MainFragment } as com.prilaria.disco.ui.MainFragment).mTabFragments[1]!!, R.id.right_btn)
    login(activity, mobile)
}
