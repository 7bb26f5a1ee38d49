// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /**
     * The resend flag is ignored here, while in the SDK it marks the send as a retry of a message
     * that failed.
     */
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        return NimServer.send(msg);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        return NimServer.saveLocal(msg, notify);
    }

    public void updateIMMessageStatus(IMMessage msg) {
        NimServer.updateStatus(msg);
    }

    public void setChattingAccount(String account, SessionTypeEnum type) {
        NimServer.setChatting(account, type);
    }

    public void clearUnreadCount(String account, SessionTypeEnum type) {
        NimServer.clearUnread(account, type);
    }

    public int getTotalUnreadCount() {
        return NimServer.totalUnread();
    }

    /**
     * The future already holds its result when it is returned, while the SDK fills it in later.
     */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        NimFuture<List<RecentContact>> future = new NimFuture<>();
        future.success(NimServer.recentContacts());
        return future;
    }

    public void deleteRecentContact(RecentContact contact) {
        NimServer.deleteRecent(contact);
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) {
        NimServer.clearHistory(account, type);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        NimFuture<List<IMMessage>> future = new NimFuture<>();
        future.success(NimServer.query(anchor, direction, limit, asc));
        return future;
    }
}
