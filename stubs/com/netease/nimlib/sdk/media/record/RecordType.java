// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): in-process IM, see NimServer.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    WAV(".wav");

    private final String suffix;

    RecordType(String suffix) { this.suffix = suffix; }

    public String getFileSuffix() { return suffix; }
}
