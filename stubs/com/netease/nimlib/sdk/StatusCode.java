// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, PWD_ERROR
}
