// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg.constant;

/**
 * This stub has a subset of types. The NIM SDK also has video, file, notification, custom and
 * others.
 */
public enum MsgTypeEnum {
    undef, text, image, audio, location, tip
}
