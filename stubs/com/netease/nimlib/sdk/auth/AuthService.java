// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        NimFuture<LoginInfo> future = new NimFuture<>();
        setStatus(StatusCode.LOGINING);
        if (info != null && NimServer.login(info.getAccount(), info.getToken())) {
            setStatus(StatusCode.LOGINED);
            future.success(info);
        } else {
            setStatus(StatusCode.PWD_ERROR);
            future.fail(ResponseCode.RES_EPASSWORD);
        }
        return future;
    }

    public void logout() {
        NimServer.logout();
        setStatus(StatusCode.UNLOGIN);
    }

    private static void setStatus(StatusCode status) {
        NIMSDK.getAuthServiceObserve().onlineStatus.fire(status);
    }
}
