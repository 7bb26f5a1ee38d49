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
    /**
     * Lazy, so the server starts once per JVM. Both hosts are set before the app's client reads
     * them, since that client keeps the first host it gets.
     */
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
            // Touching the property starts the server before the runner creates App for the first
            // test.
            Backend.server
        }
    }
}

/**
 * Each round advances the main looper clock by 500 ms, then sleeps 100 ms so HTTP threads can post
 * results. The default 10 rounds are 5 s of clock and about 1 s of real time.
 */
fun idle(rounds: Int = 10) = repeat(rounds) {
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    Thread.sleep(100)
}

/** Starts App and MainActivity as the launcher intent does, logged out, and waits for the main shell. */
fun launch(): ActivityController<MainActivity> {
    // Robolectric does not start content providers on its own; this one is registered under the
    // app's authority.
    Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider::class.java, "com.prilaria.disco.chuck.provider")
    // Static state survives between tests in the JVM, so the held user is cleared and each launch
    // starts logged out.
    com.prilaria.disco.data.UserViewModel.clear()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // 40 rounds let startup requests finish before the first tap.
    idle(40)
    return controller
}

/** The texts of the shown TextViews below [v], in layout order. */
fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
    // isShown also drops views whose parents are hidden.
    if (v is TextView && v.isShown) out.add(v.text.toString())
    if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    return out
}

fun shown(activity: MainActivity) = texts(activity.window.decorView)

/** The screen on top of the activity's fragment stack (not a headless fragment such as Glide's). */
fun top(activity: MainActivity): Fragment = activity.supportFragmentManager.fragments.last { it.isAdded && it is me.yokeyword.fragmentation.ISupportFragment }

/** Clicks the last shown view with [text], or its nearest clickable parent, as a finger on that text would. */
fun click(activity: MainActivity, text: String, rounds: Int = 4) = click(activity.window.decorView, text, rounds)

fun click(f: Fragment, id: Int, rounds: Int = 4) {
    f.view!!.findViewById<View>(id)!!.performClick()
    idle(rounds)
}

fun text(f: Fragment, id: Int, value: String) = f.view!!.findViewById<TextView>(id)!!.setText(value)

fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

/** The backend stand-in's record of the user with [mobile]. */
fun user(mobile: String) = Backend.server.store.users.first { it.mobile == mobile }

/** Starts the app, taps 我的 and then [entry], and logs in as [mobile] on the login screen it opens. */
fun loginFromMe(mobile: String, entry: String = "登录/注册"): MainActivity {
    val activity = launch().get()
    click(activity, "我的")
    click(activity, entry)
    login(activity, mobile)
    return activity
}

/** Logs in on the login screen that a login-gated button has opened. */
fun login(activity: MainActivity, mobile: String = "13800000001", password: String = "123456") {
    val login = top(activity)
    assertTrue("login screen expected, was $login", login is LoginFragment)
    text(login, R.id.phone_number_edt, mobile)
    text(login, R.id.password_edt, password)
    click(login, R.id.login_btn, 12)
}

/** Clicks the last shown view with [text] below [root] (a dialog's window, a tab strip, a list row), or its nearest clickable parent. */
fun click(root: View, text: String, rounds: Int = 4) {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // The last shown match is taken, since dialogs and pushed screens are laid out after what they
    // cover. The walk then climbs to the nearest clickable view, and a null there fails on !!.
    var v: View? = found.lastOrNull { it.isShown } ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
    idle(rounds)
}

/** [root] and all views below it, in layout order. */
fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The last shown view with [id] under the activity's window (for icons and fields without text). */
fun view(activity: MainActivity, id: Int): View =
    views(activity.window.decorView).lastOrNull { it.id == id && it.isShown } ?: throw AssertionError("no shown view with id $id")

fun click(activity: MainActivity, id: Int, rounds: Int = 4) {
    view(activity, id).performClick()
    idle(rounds)
}

fun text(activity: MainActivity, id: Int, value: String) = (view(activity, id) as TextView).setText(value)

/** Clicks the view with [id] in the list row that shows [rowText]. */
fun clickInRow(activity: MainActivity, rowText: String, id: Int, rounds: Int = 4) {
    row(activity, rowText).findViewById<View>(id)!!.performClick()
    idle(rounds)
}

/**
 * What another user does in their own app: calls the backend stand-in's HTTP API as the user with [mobile] (logged in
 * with [password]), or as the bare app client when [mobile] is null, and returns the reply.
 */
fun api(mobile: String?, path: String, vararg params: Pair<String, Any>, password: String = "123456"): com.google.gson.JsonObject {
    fun post(p: String, form: List<Pair<String, Any>>, auth: String): com.google.gson.JsonObject {
        val c = java.net.URL(Backend.server.url + p).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", auth)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Only values are URL-encoded, so parameter names must be plain.
        c.outputStream.use { out -> out.write(form.joinToString("&") { "${it.first}=${java.net.URLEncoder.encode(it.second.toString(), "UTF-8")}" }.toByteArray()) }
        return com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
    val client = Backend.server.store.client
    // The client's id and secret as HTTP Basic, used for the token request and for bare-client
    // calls.
    val basic = "Basic " + java.util.Base64.getEncoder().encodeToString("${client["id"]}:${client["secret"]}".toByteArray())
    val auth = if (mobile == null) basic
    else "bearer " + post("oauth/token", listOf("grant_type" to "password", "username" to mobile, "password" to password), basic)["access_token"].asString
    return post(path, params.toList(), auth)
}

/** Clicks the main shell's bottom-bar tab at [index]. */
fun tab(activity: MainActivity, index: Int) {
    (activity.findViewById<ViewGroup>(R.id.bottom_bar)!!.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    idle(6)
}

/** The window of the dialog shown last, to read and click: `click(dialog(), "确定")`. */
fun dialog(): View = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.also { assertTrue("no dialog shown", it.isShowing) }.window!!.decorView

/** The shown list row (a RecyclerView's child) that holds [text], scrolling the shown lists down to it as a finger would. */
fun row(activity: MainActivity, text: String): View {
    fun find() = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.lastOrNull { it.isShown }
    var v: View? = find()
    // Each shown list is scrolled one position at a time until the text appears. Once it is found,
    // both loops stop scrolling.
    for (list in views(activity.window.decorView).filter { it is android.support.v7.widget.RecyclerView && it.isShown }) {
        for (i in 0 until ((list as android.support.v7.widget.RecyclerView).adapter?.itemCount ?: 0)) {
            if (v != null) break
            list.scrollToPosition(i)
            idle(1)
            v = find()
        }
    }
    if (v == null) throw AssertionError("no \"$text\" in ${shown(activity)}")
    // Climbs to the view whose parent is a RecyclerView, which is the row itself.
    while (v != null && v.parent !is android.support.v7.widget.RecyclerView) v = v.parent as? View
    return v ?: throw AssertionError("\"$text\" is in no list")
}

/**
 * In the stand-in gallery (PictureSelector) that the last click opened, taps [count] photos and 完成, as a user does,
 * then hands the picks back to the app. The photos are PNG files put in the device's Pictures folder.
 */
fun pickPhotos(activity: MainActivity, count: Int) {
    val dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
    // Files are written only once and then reused within the JVM, so tests that move them must put
    // them back.
    for (i in 1..count) java.io.File(dir, "photo$i.png").takeIf { !it.exists() }?.outputStream()?.use {
        android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }
    val request = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
    val gallery = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorActivity::class.java, request.intent).setup().get()
    val views = views(gallery.window.decorView)
    val grid = views.first { it is android.widget.GridView } as android.widget.GridView
    // When the camera extra is missing or true, a camera tile takes position 0 and shifts the
    // photos by one.
    val first = if (request.intent.getBooleanExtra("camera", true)) 1 else 0
    for (i in first until first + count) grid.performItemClick(null, i, i.toLong())
    views.first { it is TextView && it.text.startsWith("完成") }.performClick()
    // Waits up to 50 rounds for the gallery to finish.
    for (i in 0 until 50) if (!gallery.isFinishing) idle(1)
    val result = org.robolectric.Shadows.shadowOf(gallery)
    org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
    idle(4)
}

/** Logs in through a login-gated button at the top of the shell: 发现 → 动态 → the publish button, then the login screen. */
fun loginFromDiscover(activity: MainActivity, mobile: String = "13800000001") {
    click(activity, "发现")
    click(activity, "动态")
    // The publish button in mTabFragments[1] is gated by login, so the first tap opens the login
    // screen.
    click((activity.supportFragmentManager.fragments.first { it is com.prilaria.disco.ui.MainFragment } as com.prilaria.disco.ui.MainFragment).mTabFragments[1]!!, R.id.right_btn)
    login(activity, mobile)
}
