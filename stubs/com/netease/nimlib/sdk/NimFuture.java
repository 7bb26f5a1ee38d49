// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

public class NimFuture<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done, aborted;
    private int code;
    private T result;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    public synchronized boolean abort() {
        aborted = !done;
        return aborted;
    }

    public synchronized void success(T result) { finish(ResponseCode.RES_SUCCESS, result); }

    public synchronized void fail(int code) { finish(code, null); }

    private void finish(int code, T result) {
        if (done || aborted) return;
        done = true;
        this.code = code;
        this.result = result;
        deliver();
    }

    private void deliver() {
        if (!done || callback == null) return;
        final RequestCallback<T> cb = callback;
        final int c = code;
        final T r = result;
        callback = null;
        ObserverList.post(() -> {
            if (c == ResponseCode.RES_SUCCESS) cb.onSuccess(r); else cb.onFailed(c);
        });
    }
}
