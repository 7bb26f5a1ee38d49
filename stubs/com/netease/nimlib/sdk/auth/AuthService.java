// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;

public class AuthService {
    /**
     * The future is completed before it is returned. In the NIM SDK, login answers only after a
     * server round trip.
     */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        NimFuture<LoginInfo> future = new NimFuture<>();
        if (info != null && NimServer.login(info.getAccount(), info.getToken())) {
            future.success(info);
        } else {
            future.fail(ResponseCode.RES_EPASSWORD);
        }
        return future;
    }

    public void logout() {
        NimServer.logout();
    }
}
