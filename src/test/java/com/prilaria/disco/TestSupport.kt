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

/**
 * Calls the backend stand-in's HTTP API as another device would: logged in as [mobile] (password 123456), or with the
 * app's client credentials when [mobile] is null. Returns the reply as JSON.
 */
fun api(mobile: String?, path: String, vararg params: Pair<String, String>): com.google.gson.JsonObject {
    fun post(p: String, auth: String, form: List<Pair<String, String>>): com.google.gson.JsonObject {
        val c = java.net.URL(Backend.server.url + p).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", auth)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { out -> out.write(form.joinToString("&") { it.first + "=" + java.net.URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
    val client = Backend.server.store.client
    val basic = "Basic " + java.util.Base64.getEncoder().encodeToString("${client["id"]}:${client["secret"]}".toByteArray())
    if (mobile == null) return post(path, basic, params.toList())
    val token = post("oauth/token", basic, listOf("grant_type" to "password", "username" to mobile, "password" to "123456"))
    return post(path, "bearer " + token["access_token"].asString, params.toList())
}

/** Clicks the view with [text], or its clickable parent, in the dialog shown last; returns the dialog's texts. */
fun clickInDialog(text: String, rounds: Int = 4): List<String> {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    assertTrue("no dialog shown", dialog != null && dialog.isShowing)
    val shown = texts(dialog.window!!.decorView)
    val found = ArrayList<View>()
    dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    var v: View? = found.lastOrNull { it.isShown } ?: throw AssertionError("no \"$text\" in $shown")
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
    idle(rounds)
    return shown
}

/** The top screen (a Fragmentation fragment) of the activity; skips helper fragments such as Glide's request manager. */
fun screen(activity: MainActivity): Fragment = activity.supportFragmentManager.fragments.last { it.isAdded && it is me.yokeyword.fragmentation.SupportFragment }
