// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String displayName;

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.displayName = displayName != null ? displayName : file.getName();
    }

    public String getPath() { return path; }

    public String getThumbPath() { return null; }

    /**
     * The URL is built from the local path in this stub; the NIM SDK gives the uploaded file's
     * remote download URL instead.
     */
    public String getUrl() { return "file://" + path; }

    public String getDisplayName() { return displayName; }
}
