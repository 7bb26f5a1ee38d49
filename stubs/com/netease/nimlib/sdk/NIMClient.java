// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static LoginInfo autoLogin;
    private static boolean notification = true;

    static {
        SERVICES.put(AuthService.class, new AuthService());
        SERVICES.put(MsgService.class, new MsgService());
        SERVICES.put(MsgServiceObserve.class, new MsgServiceObserve());
    }

    public static void config(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = sdkOptions;
        autoLogin = info;
    }

    public static void initSDK() {
        if (autoLogin != null) getService(AuthService.class).login(autoLogin);
        autoLogin = null;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    public static <T> T getService(Class<T> service) {
        Object s = SERVICES.get(service);
        if (s == null) throw new IllegalArgumentException("no service " + service.getName());
        return service.cast(s);
    }

    static void notifyIncoming(IMMessage msg) {
        StatusBarNotificationConfig c = options == null ? null : options.statusBarNotificationConfig;
        if (!notification || context == null || c == null || c.notificationEntrance == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        ArrayList<IMMessage> list = new ArrayList<>();
        list.add(msg);
        Intent intent = new Intent(context, c.notificationEntrance).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = msg.getSessionId().hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("nim_message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, "nim_message");
        } else {
            b = new Notification.Builder(context);
        }
        RecentContact digest = new RecentContact(msg.getSessionId(), msg.getSessionType());
        digest.setLastMessage(msg);
        b.setSmallIcon(c.notificationSmallIconId != 0 ? c.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.getFromAccount()).setContentText(digest.getContent()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        nm.notify(id, b.build());
    }
}
