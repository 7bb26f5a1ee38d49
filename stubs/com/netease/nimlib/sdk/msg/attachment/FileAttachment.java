// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String displayName;
    private final long size;

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.displayName = displayName != null ? displayName : file.getName();
        this.size = file.length();
    }

    public String getPath() { return path; }

    public String getThumbPath() { return null; }

    public String getUrl() { return "file://" + path; }

    public String getDisplayName() { return displayName; }

    public long getSize() { return size; }

    public String getExtension() {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
