package com.prilaria.disco.im.business.session.module

import android.app.Activity
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class Container(val activity: Activity?, val account: String, val sessionType: SessionTypeEnum, val proxy: ModuleProxy)
