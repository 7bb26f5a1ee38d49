// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    public abstract void onResult(int code, T result, Throwable exception);

    public void onSuccess(T param) { onResult(ResponseCode.RES_SUCCESS, param, null); }

    public void onFailed(int code) { onResult(code, null, null); }

    public void onException(Throwable exception) { onResult(ResponseCode.RES_EXCEPTION, null, exception); }
}
