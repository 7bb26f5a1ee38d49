// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EPASSWORD = 302;
    public static final int RES_FORBIDDEN = 403;
    public static final int RES_EXCEPTION = 1000;
    public static final int RES_IN_BLACK_LIST = 7101;
}
