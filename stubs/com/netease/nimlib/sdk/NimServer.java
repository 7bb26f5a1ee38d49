// Stand-in for NetEase's IM cloud behind the NetEase IM SDK stand-in: account tokens, per-account message
// stores, recent contacts and delivery between accounts, all in this process. The backend stand-in calls
// registerAccount(account, token) for each IM account it issues; AuthService.login accepts exactly those pairs.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NimServer {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /**
     * Messages and recent contacts live only in these in-memory maps and vanish when the process
     * ends. NetEase's service keeps history on its servers, and its SDK caches it in a local
     * database.
     */
    private static final Map<String, Map<String, List<IMMessage>>> MESSAGES = new HashMap<>();
    private static final Map<String, Map<String, RecentContact>> RECENTS = new HashMap<>();
    private static String current;
    private static String chatting = MsgService.MSG_CHATTING_ACCOUNT_NONE;

    public static void registerAccount(String account, String token) {
        TOKENS.put(account, token);
    }

    /**
     * Login here is a synchronous lookup against the tokens registered in this process. The real
     * service checks tokens issued through its server API, and the SDK reports the result
     * asynchronously.
     */
    public static synchronized boolean login(String account, String token) {
        boolean ok = account != null && token != null && !token.isEmpty() && token.equals(TOKENS.get(account));
        current = ok ? account : null;
        chatting = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        return ok;
    }

    public static synchronized void logout() {
        current = null;
        chatting = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    }

    public static synchronized String currentAccount() {
        return current;
    }

    /** Another account's client sends msg as its app built it (the other side of a chat). */
    public static synchronized IMMessage sendAs(String from, IMMessage msg) {
        msg.setFromAccount(from);
        msg.setStatus(MsgStatusEnum.success);
        save(from, msg, false);
        deliver(msg);
        return msg;
    }

    /** The messages that account's client holds for its chat with sessionId. */
    public static synchronized List<IMMessage> history(String account, String sessionId) {
        return new ArrayList<>(session(account, sessionId, SessionTypeEnum.P2P));
    }

    public static synchronized NimFuture<Void> send(final IMMessage msg) {
        final NimFuture<Void> future = new NimFuture<>();
        final String me = current;
        msg.setDirect(MsgDirectionEnum.Out);
        msg.setStatus(MsgStatusEnum.sending);
        if (me == null) {
            msg.setStatus(MsgStatusEnum.fail);
            observe().msgStatus.fire(msg);
            future.fail(ResponseCode.RES_FORBIDDEN);
            return future;
        }
        msg.setFromAccount(me);
        save(me, msg, false);
        // Success and delivery are applied on a later post, not over a network. The recipient's
        // observers fire only when it is the account currently logged in here, whereas the real
        // service pushes to the recipient's own devices.
        ObserverList.post(() -> {
            synchronized (NimServer.class) {
                msg.setStatus(MsgStatusEnum.success);
                save(me, msg, false);
                deliver(msg);
                if (me.equals(current)) observe().msgStatus.fire(msg);
            }
            future.success(null);
        });
        return future;
    }

    private static void deliver(IMMessage msg) {
        String from = msg.getFromAccount();
        String to = msg.getSessionId();
        if (to == null || to.equals(from)) return;
        IMMessage in = msg.receivedCopy();
        boolean active = to.equals(current);
        boolean reading = active && from.equals(chatting);
        if (reading) in.setStatus(MsgStatusEnum.read);
        save(to, in, !reading && (msg.getConfig() == null || msg.getConfig().enableUnreadCount));
        if (!active) return;
        observe().receiveMessage.fire(Collections.singletonList(in));
        if (!reading && !MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chatting)) NIMClient.notifyIncoming(in);
    }

    public static synchronized NimFuture<Void> saveLocal(IMMessage msg, boolean notify) {
        NimFuture<Void> future = new NimFuture<>();
        if (current == null) {
            future.fail(ResponseCode.RES_FORBIDDEN);
            return future;
        }
        if (msg.getFromAccount() == null) msg.setFromAccount(current);
        save(current, msg, false);
        if (notify) observe().receiveMessage.fire(Collections.singletonList(msg));
        future.success(null);
        return future;
    }

    public static synchronized void updateStatus(IMMessage msg) {
        if (current == null) return;
        List<IMMessage> list = session(current, msg.getSessionId(), msg.getSessionType());
        int i = indexOf(list, msg);
        if (i >= 0) list.get(i).setStatus(msg.getStatus());
    }

    public static synchronized void setChatting(String account, SessionTypeEnum type) {
        chatting = account == null ? MsgService.MSG_CHATTING_ACCOUNT_NONE : account;
        if (!chatting.equals(MsgService.MSG_CHATTING_ACCOUNT_NONE) && !chatting.equals(MsgService.MSG_CHATTING_ACCOUNT_ALL)) {
            clearUnread(account, type);
        }
    }

    public static synchronized void clearUnread(String account, SessionTypeEnum type) {
        if (current == null) return;
        for (IMMessage m : session(current, account, type)) {
            if (m.getStatus() == MsgStatusEnum.unread) m.setStatus(MsgStatusEnum.read);
        }
        RecentContact rc = recents(current).get(key(account, type));
        if (rc != null && rc.getUnreadCount() > 0) {
            rc.setUnreadCount(0);
            observe().recentContact.fire(Collections.singletonList(rc));
        }
    }

    public static synchronized int totalUnread() {
        int n = 0;
        if (current != null) for (RecentContact rc : recents(current).values()) n += rc.getUnreadCount();
        return n;
    }

    public static synchronized List<RecentContact> recentContacts() {
        List<RecentContact> list = current == null ? new ArrayList<>() : new ArrayList<>(recents(current).values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    public static synchronized void deleteRecent(RecentContact rc) {
        if (current == null || rc == null) return;
        recents(current).remove(key(rc.getContactId(), rc.getSessionType()));
    }

    public static synchronized void clearHistory(String account, SessionTypeEnum type) {
        if (current != null) session(current, account, type).clear();
    }

    public static synchronized List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> list = current == null ? new ArrayList<>() : session(current, anchor.getSessionId(), anchor.getSessionType());
        int i = indexOf(list, anchor);
        int from;
        int to;
        if (direction == QueryDirectionEnum.QUERY_NEW) {
            from = i >= 0 ? i + 1 : countBefore(list, anchor.getTime(), false);
            to = Math.min(list.size(), from + limit);
        } else {
            to = i >= 0 ? i : anchor.getTime() <= 0 ? list.size() : countBefore(list, anchor.getTime(), true);
            from = Math.max(0, to - limit);
        }
        List<IMMessage> result = new ArrayList<>(list.subList(from, to));
        if (!asc) Collections.reverse(result);
        return result;
    }

    private static RecentContact save(String account, IMMessage msg, boolean countUnread) {
        List<IMMessage> list = session(account, msg.getSessionId(), msg.getSessionType());
        int i = indexOf(list, msg);
        if (i >= 0) list.set(i, msg); else list.add(msg);
        Map<String, RecentContact> recents = recents(account);
        String key = key(msg.getSessionId(), msg.getSessionType());
        RecentContact rc = recents.get(key);
        if (rc == null) recents.put(key, rc = new RecentContact(msg.getSessionId(), msg.getSessionType()));
        if (rc.getTime() <= msg.getTime()) rc.setLastMessage(msg);
        if (countUnread) rc.setUnreadCount(rc.getUnreadCount() + 1);
        if (account.equals(current)) observe().recentContact.fire(Collections.singletonList(rc));
        return rc;
    }

    private static int countBefore(List<IMMessage> list, long time, boolean inclusive) {
        int n = 0;
        for (IMMessage m : list) if (m.getTime() < time || inclusive && m.getTime() == time) n++;
        return n;
    }

    private static int indexOf(List<IMMessage> list, IMMessage msg) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).isTheSame(msg)) return i;
        return -1;
    }

    private static String key(String id, SessionTypeEnum type) {
        return type + "|" + id;
    }

    private static Map<String, RecentContact> recents(String account) {
        Map<String, RecentContact> map = RECENTS.get(account);
        if (map == null) RECENTS.put(account, map = new LinkedHashMap<>());
        return map;
    }

    private static List<IMMessage> session(String account, String id, SessionTypeEnum type) {
        Map<String, List<IMMessage>> sessions = MESSAGES.get(account);
        if (sessions == null) MESSAGES.put(account, sessions = new HashMap<>());
        List<IMMessage> list = sessions.get(key(id, type));
        if (list == null) sessions.put(key(id, type), list = new ArrayList<>());
        return list;
    }

    private static MsgServiceObserve observe() {
        return NIMSDK.getMsgServiceObserve();
    }
}
