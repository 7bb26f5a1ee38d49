package com.prilaria.disco.im.api

import com.netease.nimlib.sdk.media.record.RecordType

class UIKitOptions {
    var appCacheDir: String = ""
    var audioRecordType: RecordType = RecordType.WAV
    var audioRecordMaxTime: Int = 60
    var shouldHandleReceipt: Boolean = true
}
