/*
 * Hosts a chat session screen inside a fragment, built from the account, session type,
 * customization and anchor message stored in its arguments. parseIntent reads those arguments and
 * builds a Container that carries the session and this fragment as the ModuleProxy. It then
 * creates, or on a later bundle reloads, the message list panel and the input panel, which both
 * attach to the same layout. Outgoing messages come back through sendMessage, which checks the
 * customization, adds push settings, sends through the NIM SDK and turns a blacklist failure into
 * a local tip. Visibility callbacks start and stop the proximity listener and the SDK's chatting
 * account, and onDestroy unregisters the observers that parseIntent registered.
 */
package com.prilaria.disco.im.business.message

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.disco.im.R
import com.prilaria.disco.im.api.NimUIKit
import com.prilaria.disco.im.api.model.contact.ContactChangedObserver
import com.prilaria.disco.im.api.model.main.OnlineStateChangeObserver
import com.prilaria.disco.im.api.model.session.SessionCustomization
import com.prilaria.disco.im.api.model.user.UserInfoObserver
import com.prilaria.disco.im.business.preference.UserPreferences
import com.prilaria.disco.im.business.session.actions.BaseAction
import com.prilaria.disco.im.business.session.actions.ImageAction
import com.prilaria.disco.im.business.session.actions.LocationAction
import com.prilaria.disco.im.business.session.actions.VideoAction
import com.prilaria.disco.im.business.session.audio.MessageAudioControl
import com.prilaria.disco.im.business.session.module.Container
import com.prilaria.disco.im.business.session.module.ModuleProxy
import com.prilaria.disco.im.business.session.module.input.InputPanel
import com.prilaria.disco.im.business.session.module.list.MessageListPanelEx
import com.prilaria.disco.im.business.uinfo.UserInfoHelper
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.gyf.barlibrary.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Passes itself into each Container, so the panels call back here for sending, input expansion,
 * long-click checks and collapsing.
 */
open class ChatMessageFragment : CommonFragment(), ModuleProxy {

    companion object {
        /**
         * The four keys written here are the ones parseIntent reads back; a null customization or
         * anchor is stored as null and read back as null through the safe casts.
         */
        fun newInstance(
            account: String,
            type: SessionTypeEnum = SessionTypeEnum.P2P,
            customization: SessionCustomization?,
            anchor: IMMessage?
        ): ChatMessageFragment {
            val fragment = ChatMessageFragment()
            val bundle = Bundle()
            bundle.putString("account", account)
            bundle.putSerializable("type", type)
            bundle.putSerializable("customization", customization)
            bundle.putSerializable("anchor", anchor)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Stays empty until parseIntent runs; the observers compare incoming account lists against it.
     */
    private var sessionId: String = ""

    private var sessionType: SessionTypeEnum = SessionTypeEnum.P2P

    private var customization: SessionCustomization? = null
    /**
     * Created on the first parse and only reloaded afterwards, so the panel and its view binding
     * survive a new bundle.
     */
    private var messageListPanel: MessageListPanelEx? = null

    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null

    private var inputPanel: InputPanel? = null


    /**
     * Ignores updates for other users: with changed accounts ["a","b"] and sessionId "c", it
     * returns without touching the title.
     */
    private val userInfoObserver = object : UserInfoObserver {
        override fun onUserInfoChanged(accounts: List<String>) {
            if (!accounts.contains(sessionId)) {
                return
            }
            requestBuddyInfo()
        }

    }


    /**
     * Every friend or blacklist change rebuilds the title, whichever accounts are in the list.
     */
    private val friendDataChangedObserver = object : ContactChangedObserver {
        override fun onAddedOrUpdatedFriends(accounts: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onDeletedFriends(accounts: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onAddUserToBlackList(account: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onRemoveUserFromBlackList(account: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }
    }


    private val onlineStateChangeObserver = object : OnlineStateChangeObserver {
        override fun onlineStateChange(accounts: Set<String>) {
            if (!accounts.contains(sessionId)) {
                return
            }
        }
    }

    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // A reading of exactly 0.0f forces earphone mode on; any other reading falls back to
            // the user's saved earphone preference.
            when (event.values[0]) {
                0.0f -> MessageAudioControl.getInstance(hostActivity.applicationContext)
                    .setEarPhoneModeEnable(true)
                else -> MessageAudioControl.getInstance(hostActivity.applicationContext)
                    .setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable())
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }


    override fun getRootViewLayoutId(): Int = R.layout.nim_message_fragment

    override fun isImmersionBarEnabled(): Boolean = false

    /**
     * Only looks up the proximity sensor here; the listener is registered later, in
     * onSupportVisible.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .titleBar(com.pelnotix.basic.R.id.toolbar)
            .init()
        initSensor()

    }

    /**
     * A new bundle re-runs the whole parse, so the session can switch without recreating the
     * panels.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        parseIntent()
    }

    override fun initializedData() {
        parseIntent()
    }

    override fun parseArguments(extras: Bundle?) {}

    override fun onClick(view: View?) {}


    private fun requestBuddyInfo() {
        setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
    }

    private fun setTitle(title: String) {

    }


    /**
     * One method handles both registering and unregistering, chosen by the flag; enableOnlineState
     * is called whichever way the flag goes.
     */
    private fun registerObservers(register: Boolean) {
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
        NimUIKit.enableOnlineState()
    }


    /**
     * Needs arguments holding "account" and "type", and a created view; either `!!` throws
     * otherwise, so this must run after the view exists.
     */
    private fun parseIntent() {
        sessionId = arguments!!.getString("account")
        sessionType = arguments!!.getSerializable("type") as SessionTypeEnum
        requestBuddyInfo()
        registerObservers(true)
        val anchor = arguments!!.getSerializable("anchor") as? IMMessage
        customization = arguments!!.getSerializable("customization") as? SessionCustomization
        ///这里创建消息加载器
        val container = Container(activity, sessionId, sessionType, this)
        if (messageListPanel == null) {
            messageListPanel = MessageListPanelEx(
                container,
                view!!.findViewById<LinearLayout>(R.id.messageActivityLayout),
                anchor,
                false,
                false
            )
        } else {
            messageListPanel?.reload(container, anchor)
        }
        // 创建底部输入框
        if (inputPanel == null) {
            // actionList is read after customization was assigned, so any custom actions are
            // included when the panel is first built.
            inputPanel = InputPanel(
                container,
                view!!.findViewById<LinearLayout>(R.id.messageActivityLayout),
                actionList
            )
            inputPanel?.setCustomization(customization)
        } else {
            inputPanel?.reload(container, customization)
        }
        registerObservers(true)
        // The chat background is set only when a customization was supplied; otherwise the list
        // keeps its current background.
        if (customization != null) {
            messageListPanel?.setChattingBackground(
                customization!!.backgroundUri,
                customization!!.backgroundColor
            )
        }
    }


    /**
     * Results go first to the input panel, then to the list panel; each decides for itself whether
     * the request code is its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        inputPanel?.onActivityResult(requestCode, resultCode, data)
        messageListPanel?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds a new list on each read: image, video and location first, then any customization
     * actions appended in their own order.
     */
    private val actionList: List<BaseAction>
        private get() {
            val actions = ArrayList<BaseAction>()
            actions.add(ImageAction())
            actions.add(VideoAction())
            actions.add(LocationAction())
            actions.run {
                if (customization?.actions != null) {
                    addAll(customization!!.actions!!)
                }
            }
            return actions
        }

    // 单聊发送消息到对方，开发者可以在这里处理发送的消息，加入备注等。
    override fun sendMessage(message: IMMessage): Boolean {
        // A message the customization rejects is never sent. Instead a tip marked as successful is
        // saved locally and shown in the list, and the method still returns true.
        if (isAllowSendMessage(message)) {
            appendPushConfig(message)
            NIMSDK.getMsgService().sendMessage(message, false)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(param: Void?) {}
                    // Only failures reach the blacklist handling; success and exceptions are left
                    // to the SDK's own message state.
                    override fun onFailed(code: Int) {
                        sendFailWithBlackList(code, message)
                    }

                    override fun onException(exception: Throwable?) {}
                })
        } else {
            val tip =
                MessageBuilder.createTipMessage(message.sessionId, message.sessionType).also {
                    it.content = "该消息无法发送"
                    it.status = MsgStatusEnum.success
                }
            NIMSDK.getMsgService().saveMessageToLocal(tip, false)
            messageListPanel?.onMsgSend(tip)
            return true
        }
        // The message is added to the list as soon as the send is issued, before the callback
        // reports the outcome.
        messageListPanel?.onMsgSend(message)
        return true
    }

    // 如果是被对方拉黑，发送消息时通知不允许发送，并在消息list中加入提醒。
    private fun sendFailWithBlackList(code: Int, msg: IMMessage) {
        // Only the blacklist response code is handled; any other failure code is left unchanged
        // here.
        if (code == ResponseCode.RES_IN_BLACK_LIST) {
            // The rejected message is marked successful and its status persisted, and the list is
            // refreshed so it no longer shows as failed.
            msg.status = MsgStatusEnum.success
            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg)
            messageListPanel?.refreshMessageList()
            // 若遭对方拉黑，返回code 7101
            val tip = MessageBuilder.createTipMessage(msg.sessionId, msg.sessionType).also {
                it.content = hostActivity.getString(R.string.black_list_send_tip)
                it.status = MsgStatusEnum.success
                // The tip is configured not to add to the unread count, so the notice does not
                // raise an unread badge.
                val config = CustomMessageConfig().apply {
                    enableUnreadCount = false
                }
                it.config = config
            }
            NIMClient.getService(MsgService::class.java).saveMessageToLocal(tip, true)
        }
    }

    // 消息发送时检查发送配置，如果开发者有自定义配置，则以开发者为准
    private fun appendPushConfig(message: IMMessage) {
        // Runs only when a push content provider is set. A blank content or a null payload leaves
        // the message's existing value untouched.
        NimUIKitImpl.getCustomPushContentProvider()?.run {
            val content = getPushContent(message)
            val payload = getPushPayload(message)
            if (!TextUtils.isEmpty(content)) {
                message.pushContent = content
            }
            if (payload != null) {
                message.pushPayload = payload
            }
        }
    }

    // 是否允许发送消息
    private fun isAllowSendMessage(message: IMMessage): Boolean =
        customization?.isAllowSendMessage(message) ?: true

    /**
     * Long clicks are off while audio is recording; this throws if called before parseIntent has
     * created the input panel.
     */
    override fun isLongClickEnabled(): Boolean = !inputPanel!!.isRecording

    override fun onItemFooterClick(message: IMMessage?) {
    }

    /**
     * getDefaultSensor returns null on a device without a proximity sensor; then no listener is
     * ever registered.
     */
    private fun initSensor() {
        sensorManager = hostActivity.applicationContext.getSystemService(Context.SENSOR_SERVICE)
                as SensorManager
        sensorManager?.let {
            proximitySensor = it.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        }

    }

    // 输入面板展开时滚动到列表底部
    override fun onInputPanelExpand() {
        messageListPanel?.scrollToBottom()
    }

    /**
     * On becoming visible, the proximity listener is registered at normal delay and the SDK is
     * told which session is open. The volume keys are also set to control the voice-call stream.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        super.onResume()
        sensorManager?.let {
            proximitySensor?.let { proximitySensor ->
                it.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
        NIMSDK.getMsgService().setChattingAccount(sessionId, sessionType)
        hostActivity.volumeControlStream = AudioManager.STREAM_VOICE_CALL

    }

    /**
     * Unregistering with only the listener removes it from every sensor, and the chatting account
     * is reset to none.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        sensorManager?.let {
            proximitySensor?.let {
                sensorManager!!.unregisterListener(sensorEventListener)
            }
        }
        NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)

    }

    override fun shouldCollapseInputPanel() {
        // Collapses the panel with false as the argument; this throws if the input panel was never
        // created.
        inputPanel!!.collapse(false)
    }

    /**
     * Removes the observers registered during parsing, then lets both panels release their own
     * resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
        messageListPanel?.onDestroy()
        inputPanel?.onDestroy()
    }

}
