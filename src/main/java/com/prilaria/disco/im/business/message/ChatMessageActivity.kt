/*
 * An activity built on BaseActivity whose overrides for layout, view setup, data setup and clicks
 * hold no logic.
 */
package com.prilaria.disco.im.business.message

import android.os.Bundle
import android.view.View

import com.prilaria.core.basic.BaseActivity

class ChatMessageActivity : BaseActivity() {

    override fun getLayoutResId(): Int = 0

    override fun initializedView(savedInstanceState: Bundle?) {}

    override fun initializedData() {

    }

    override fun onClick(v: View?) {}
}
