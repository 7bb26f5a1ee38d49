// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage msg = make(sessionId, type, MsgTypeEnum.text, null, 0);
        msg.setContent(text);
        return msg;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return make(sessionId, type, MsgTypeEnum.image, new ImageAttachment(file, displayName), 0);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return make(sessionId, type, MsgTypeEnum.audio, new AudioAttachment(file, duration), 0);
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum type, double latitude, double longitude, String address) {
        return make(sessionId, type, MsgTypeEnum.location, new LocationAttachment(latitude, longitude, address), 0);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return make(sessionId, type, MsgTypeEnum.tip, null, 0);
    }

    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return make(sessionId, type, MsgTypeEnum.undef, null, time);
    }

    private static IMMessage make(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, MsgAttachment attachment, long time) {
        IMMessage msg = new IMMessage(sessionId, type, msgType, attachment, time);
        msg.setFromAccount(NimServer.currentAccount());
        return msg;
    }
}
