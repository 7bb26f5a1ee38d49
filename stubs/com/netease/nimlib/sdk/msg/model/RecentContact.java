// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A class with setters in this stub, while the SDK's RecentContact is an interface that only the
 * SDK fills in.
 */
public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private IMMessage last;
    private int unreadCount;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    public void setLastMessage(IMMessage last) { this.last = last; }

    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

    public String getContactId() { return contactId; }

    public SessionTypeEnum getSessionType() { return sessionType; }

    public int getUnreadCount() { return unreadCount; }

    public String getFromAccount() { return last == null ? null : last.getFromAccount(); }

    public MsgTypeEnum getMsgType() { return last == null ? MsgTypeEnum.undef : last.getMsgType(); }

    public MsgStatusEnum getMsgStatus() { return last == null ? null : last.getStatus(); }

    public MsgAttachment getAttachment() { return last == null ? null : last.getAttachment(); }

    public long getTime() { return last == null ? 0 : last.getTime(); }

    public String getContent() {
        if (last == null) return "";
        switch (last.getMsgType()) {
            case image: return "[图片]";
            case audio: return "[语音]";
            case location: return "[位置]";
            default: return last.getContent() == null ? "" : last.getContent();
        }
    }
}
