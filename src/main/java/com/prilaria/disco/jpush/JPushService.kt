/*
 * Subclasses the JPush SDK's JCommonService with no added behaviour.
 */
package com.prilaria.disco.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
