/*
 * Tests how BaseResourceObserver routes ApiResponse values and stream errors. Status 0 goes to
 * onSuccess, other statuses go to customErrorHandler with a toast, auth statuses send a logout
 * broadcast, and exceptions show fixed toast texts. Recorder logs each callback, and receiver
 * collects every action_logout broadcast into logouts. Those broadcasts arrive through the main
 * looper, so the tests idle it before counting.
 */
package com.prilaria.core.rx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import com.google.gson.JsonParseException
import com.prilaria.core.app.Spirit
import com.prilaria.core.models.ApiResponse
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class BaseResourceObserverTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val logouts = ArrayList<Intent>()

    private class Recorder : BaseResourceObserver<ApiResponse<String>>(null) {
        var success: ApiResponse<String>? = null
        val errors = ArrayList<Pair<Int, String?>>()
        var finished = 0
        override fun onSuccess(t: ApiResponse<String>) {
            success = t
        }

        override fun customErrorHandler(errorCode: Int, message: String?) {
            errors.add(errorCode to message)
            // Calling super keeps the default handling, which shows the message as a toast.
            super.customErrorHandler(errorCode, message)
        }

        override fun onFinish() {
            finished++
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            logouts.add(intent)
        }
    }

    @Before
    fun setUp() {
        // Spirit is configured anew for every test, before any observer is created.
        Spirit.init(context).withApiHost("http://127.0.0.1/").configure()
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("action_logout"))
    }

    @After
    fun tearDown() {
        // Unregistering after each test stops receivers from earlier test instances from piling
        // up.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    @Test
    fun statusDecidesBetweenSuccessAndErrorHandler() {
        val ok = Recorder()
        Observable.just(ApiResponse("yes", "ok", 0)).subscribe(ok)
        assertEquals("yes", ok.success?.data)
        assertTrue(ok.errors.isEmpty())

        val failed = Recorder()
        Observable.just(ApiResponse<String>(null, "余额不足", 5)).subscribe(failed)
        assertNull(failed.success)
        assertEquals(listOf(5 to "余额不足"), failed.errors)
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        // onFinish runs on the error path as well.
        assertTrue(failed.finished > 0)
        shadowOf(Looper.getMainLooper()).idle()
        // An ordinary failure status does not log out. This is checked after idling, so any queued
        // broadcast would already have arrived.
        assertTrue(logouts.isEmpty())
    }

    @Test
    fun authCodesSendTheLogoutBroadcast() {
        for (code in listOf(401, 403, 409, -100)) {
            val observer = Recorder()
            Observable.just(ApiResponse<String>(null, "请重新登录", code)).subscribe(observer)
            // These statuses skip customErrorHandler entirely.
            assertTrue(observer.errors.isEmpty())
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Each status sends one broadcast, four in all.
        assertEquals(4, logouts.size)
    }

    @Test
    fun simpleFuncTurnsFailedStatusIntoAppException() {
        val seen = ArrayList<Pair<Int, String?>>()
        val observer = object : BaseResourceObserver<String>(context) {
            override fun onSuccess(t: String) {}
            override fun customErrorHandler(errorCode: Int, message: String?) {
                seen.add(errorCode to message)
            }
        }
        // SimpleFunc turns the failed status into an error, and the observer maps that error back
        // to the same code and message.
        Observable.just(ApiResponse<String>(null, "订单不存在", 7)).flatMap(SimpleFunc<String>()).subscribe(observer)
        assertEquals(listOf(7 to "订单不存在"), seen)

        Observable.just(ApiResponse<String>(null, "token expired", 401)).flatMap(SimpleFunc<String>())
            .subscribe(object : BaseResourceObserver<String>(null) {
                override fun onSuccess(t: String) {}
            })
        shadowOf(Looper.getMainLooper()).idle()
        // A 401 routed through SimpleFunc still sends exactly one logout.
        assertEquals(1, logouts.size)
    }

    @Test
    fun networkAndParseErrorsShowTheirMessages() {
        fun fail(e: Throwable): String? {
            val observer = Recorder()
            Observable.error<ApiResponse<String>>(e).subscribe(observer)
            // Each error reaches onFinish exactly once.
            assertEquals(1, observer.finished)
            return ShadowToast.getTextOfLatestToast()
        }
        // Connection failures, parse failures and unknown hosts each show their own fixed text.
        assertEquals("网络异常,请稍后重试!", fail(ConnectException()))
        assertEquals("数据解析失败", fail(JsonParseException("bad")))
        assertEquals("请检测您的网络", fail(UnknownHostException()))
        val notFound = Response.error<String>(404, ResponseBody.create(MediaType.parse("text/plain"), "missing"))
        // The message for an HttpException carries its HTTP status code.
        assertEquals("请求地址不存在;错误代码：code:404", fail(HttpException(notFound)))
        // Any other exception shows its own message.
        assertEquals("boom", fail(IllegalStateException("boom")))
    }
}
