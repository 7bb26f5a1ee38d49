/*
 * Base RxJava observer that turns stream events into UI feedback for a screen, which it holds only
 * through a weak reference. onNext, onComplete and most of onError return early once isActive
 * reports the holder is gone. Failed ApiResponse values and thrown errors end in errorHandler, a
 * toast or otherErrorHandler. onFinish closes the holder's loading dialog after an error, a failed
 * response or completion. Subclasses implement onSuccess and may override the handlers.
 */
package com.prilaria.core.rx

import android.content.Context
import android.content.Intent
import android.net.ParseException
import android.support.v4.content.LocalBroadcastManager
import android.widget.Toast
import com.prilaria.core.app.Spirit
import com.prilaria.core.app.Spirit.applicationContext
import com.prilaria.core.basic.BaseActivity
import com.prilaria.core.basic.BaseFragment
import com.prilaria.core.models.ApiResponse
import com.prilaria.core.mvp.IPresenter
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.ralrevel.core.net.AppException
import io.reactivex.observers.ResourceObserver
import org.json.JSONException
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * @Title: BaseResourceObserver.kt
 * @Package com.prilaria.core.rx
 */
abstract class BaseResourceObserver<T : Any>(context: Any?) : ResourceObserver<T>() {

    /**
     * Weak, so a pending request does not keep the screen reachable; it stays null when no context
     * is given, and then the observer always counts as active.
     */
    private var mContextReference: WeakReference<Any>? = null

    init {
        if (context != null) {
            mContextReference = WeakReference(context)
        }
    }

    override fun onNext(t: T) {

        if (!isActive()) return

        // Only ApiResponse values are checked, and any other type goes straight to onSuccess. A
        // failed response ends here with onFinish and never reaches onSuccess. A successful one
        // leaves onFinish to onComplete.
        if (t is ApiResponse<*>) {
            if (!t.isSuccessful) {
                val exception = AppException(t.status, t.message)
                errorHandler(exception)
                onFinish()
                return
            }
        }

        onSuccess(t)
    }

    override fun onError(e: Throwable) {

        // The stack trace is printed before the active check, so errors are logged even after the
        // holder is gone.
        e.printStackTrace()

        if (!isActive()) return

        // A Throwable that is not an Exception, such as an Error, skips every handler but still
        // reaches onFinish.
        if (e is Exception) {
            if (e is ConnectException) {
                Toast.makeText(applicationContext, "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
            } else if (e is SocketTimeoutException) {
                Toast.makeText(applicationContext, "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
            } else if (e is JsonParseException
                    || e is ParseException
                    || e is JSONException
                    || e is JsonIOException) {
                Toast.makeText(applicationContext, "数据解析失败", Toast.LENGTH_SHORT).show()
            } else if (e is HttpException) {
                serverError(e)
            } else if (e is UnknownHostException) {
                Toast.makeText(applicationContext, "请检测您的网络", Toast.LENGTH_SHORT).show()
            } else if (e is AppException) {
                errorHandler(e)
            } else {
                otherErrorHandler(e)
            }
        }
        onFinish()
    }

    /**
     * 下级接口异常
     *
     * @param e HTTP异常
     */
    private fun serverError(e: HttpException) {
        var msg = ""
        // For example, code 404 shows "请求地址不存在;错误代码：code:404"; a code not listed uses the reason
        // phrase from the HTTP response.
        when (e.code()) {
            HttpURLConnection.HTTP_INTERNAL_ERROR -> msg = "服务器内部发生错误"
            HttpURLConnection.HTTP_NOT_FOUND -> msg = "请求地址不存在"
            HttpURLConnection.HTTP_FORBIDDEN -> msg = "请求被服务器拒绝"
            307 -> msg = "请求被重定向到其他页面"
            else -> msg = e.response()!!.message()
        }
        Toast.makeText(applicationContext, "$msg;错误代码：" + "code:" + e.response()!!.code(), Toast.LENGTH_SHORT).show()

    }

    override fun onComplete() {
        if (!isActive()) return

        onFinish()
    }

    abstract fun onSuccess(t: T)

    /**
     * This does nothing when the reference is absent or cleared. For a Presenter it goes through
     * getView, which may return null.
     */
    open fun onFinish() {

        if (mContextReference != null) {
            val ctx = mContextReference!!.get()
            if (ctx != null) {
                if (ctx is BaseActivity) {
                    ctx.closeLoadingDialog()
                } else if (ctx is BaseFragment) {
                    ctx.closeLoadingDialog()
                } else if (ctx is IPresenter<*>) {
                    val view = ctx.getView()
                    view?.closeLoadingDialog()
                }
            }
        }
    }

    /**
     * A missing or cleared reference counts as active. A Context that is not a BaseActivity or
     * BaseFragment is always active. Any other non-Presenter object is inactive, so all its events
     * are dropped.
     */
    private fun isActive(): Boolean {
        var isActive = true
        if (mContextReference != null) {
            val ctx = mContextReference!!.get()
            if (ctx != null) {
                if (ctx is BaseActivity) {
                    //判断Activity是否已关闭
                    isActive = !ctx.isFinishing
                } else if (ctx is BaseFragment) {
                    //判断Fragment是否已分离
                    isActive = !ctx.isDetached
                } else if (ctx is IPresenter<*>) {
                    //判断Presenter视图对象
                    isActive = ctx.isActive
                } else if (ctx is Context) {
                    //其他Context视为有效
                    isActive = true
                } else {
                    isActive = false
                }
            }
        }
        return isActive
    }

    open fun otherErrorHandler(e: Throwable) {
        Toast.makeText(applicationContext, e.message, Toast.LENGTH_SHORT).show()
    }

    open fun errorHandler(exception: AppException) {
        // Codes 401, 403, 409 and -100 are treated as authentication failures. For example, an
        // ApiResponse with status 401 triggers the logout broadcast instead of a toast.
        if (exception.code == 409 || exception.code == -100 || exception.code == 401 || exception.code == 403) {
            customAuthErrorHandler(exception.code, exception.message)
        } else {
            customErrorHandler(exception.code, exception.message)
        }
    }

    /**
     * 业务消息提示
     * @param errorCode
     * @param message
     */
    open fun customErrorHandler(errorCode: Int, message: String?) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 认证错误处理，发送退出登录广播
     * @param errorCode
     * @param message
     */
    open fun customAuthErrorHandler(errorCode: Int, message: String?) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process for "action_logout" get it; this default ignores errorCode and message.
        val intent = Intent("action_logout")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }
}
