// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
}
