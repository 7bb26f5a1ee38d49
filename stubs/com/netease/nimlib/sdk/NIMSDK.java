// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public final class NIMSDK {
    public static MsgService getMsgService() { return NIMClient.getService(MsgService.class); }

    public static MsgServiceObserve getMsgServiceObserve() { return NIMClient.getService(MsgServiceObserve.class); }

    public static AuthService getAuthService() { return NIMClient.getService(AuthService.class); }
}
