/*
 * Runs one chat session screen on the NIM SDK. It reads the account, session type, user ids and an
 * optional anchor message from its arguments, then builds a MessageListPanelEx for the history and
 * a MyInputPanel for composing. It registers observers that pass incoming messages, read receipts
 * and name changes into them. Images, photos and locations picked here all end in sendMessage,
 * which stamps the local user id into the message and hands it to the SDK before adding it to the
 * list. Visibility changes switch the proximity sensor and the SDK's chatting account on and off,
 * and parseIntent must run before anything touches mInput.
 */
package com.prilaria.disco.im.business.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnotix.basic.router.RRequest
import com.pelnotix.basic.router.SimpleRouter
import com.pelnotix.basic.ui.CommonFragment
import com.prilaria.core.utils.closeKeybord
import com.prilaria.core.widgets.SuperButton
import com.prilaria.disco.im.R
import com.prilaria.disco.im.api.NimUIKit
import com.prilaria.disco.im.api.model.contact.ContactChangedObserver
import com.prilaria.disco.im.api.model.main.OnlineStateChangeObserver
import com.prilaria.disco.im.api.model.user.UserInfoObserver
import com.prilaria.disco.im.business.preference.UserPreferences
import com.prilaria.disco.im.business.session.MessageShareLocationFragment
import com.prilaria.disco.im.business.session.MessageWatchLocationFragment
import com.prilaria.disco.im.business.session.audio.MessageAudioControl
import com.prilaria.disco.im.business.session.helper.SendImageHelper
import com.prilaria.disco.im.business.session.module.Container
import com.prilaria.disco.im.business.session.module.ModuleProxy
import com.prilaria.disco.im.business.session.module.audio.RecordViewLayout
import com.prilaria.disco.im.business.session.module.list.MessageListPanelEx
import com.prilaria.disco.im.business.session.module.list.MsgAdapter
import com.prilaria.disco.im.business.uinfo.UserInfoHelper
import com.prilaria.disco.im.common.CommonUtil
import com.prilaria.disco.im.common.emoji.EmotionLayout
import com.prilaria.disco.im.impl.NimUIKitImpl
import com.gyf.barlibrary.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt

import java.io.File

class MessageFragment : CommonFragment(), ModuleProxy {

	/**
	 * Written into the "userId" remote extension of every message that goes through the send
	 * branch of sendMessage; onAvatarClicked reads the same key back from incoming messages.
	 */
	private var currentUserId = 0L;
	private var sessionId = ""
	private var sessionType = SessionTypeEnum.P2P
	private var userId = 0L

	private var messageListPanel: MessageListPanelEx? = null

	private var sensorManager: SensorManager? = null
	private var proximitySensor: Sensor? = null
	/**
	 * Request code shared by the share-location and watch-location pages; onFragmentResult only
	 * acts on results tagged with it.
	 */
	private val REQUEST_LOCATION = 20001;

	override fun getRootViewLayoutId(): Int {
			return R.layout.message_msg_fragment
		}

	override fun isImmersionBarEnabled() = false

	override fun parseArguments(extras: Bundle?) {}

	override fun initializedView(savedInstanceState: Bundle?) {

		// Applies immersion handling by hand, with keyboard adjustment and the toolbar as the
		// title bar, although isImmersionBarEnabled returns false.
		ImmersionBar.with(this).keyboardEnable(true).titleBar(com.pelnotix.basic.R.id.toolbar).init()

		// Every action button registers this fragment as its listener, and onClick tells them
		// apart by comparing the clicked view with a fresh findViewById lookup.
		requireView().findViewById<ImageView>(R.id.toolbar_back_btn)
			.setOnClickListener(this)

		requireView().findViewById<ImageView>(R.id.action_voice)
			.setOnClickListener(this)

		requireView().findViewById<ImageView>(R.id.action_image)
			.setOnClickListener(this)

		requireView().findViewById<ImageView>(R.id.action_camera)
			.setOnClickListener(this)

		requireView().findViewById<ImageView>(R.id.action_emoj)
			.setOnClickListener(this)

		requireView().findViewById<ImageView>(R.id.action_location)
			.setOnClickListener(this)
	}

	/**
	 * A new bundle for a fragment that already exists runs the whole parseIntent flow again, so
	 * the list panel reloads instead of being rebuilt.
	 */
	override fun onNewBundle(args: Bundle?) {
		super.onNewBundle(args)

		parseIntent()
	}

	override fun initializedData() {

		// parseIntent comes before initSensor and assigns mInput, which the ModuleProxy callbacks
		// and onDestroy depend on.
		parseIntent()
		initSensor()
	}

	private fun requestBuddyInfo() {
		setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
	}

	private val userInfoObserver = UserInfoObserver {
		// The changed-account list is checked for sessionId, so updates about other users leave
		// the title alone.
		if (!it.contains(sessionId)) {

			return@UserInfoObserver
		}

		requestBuddyInfo()
	}

	private val friendDataChangedObserver: ContactChangedObserver =
		object :
			ContactChangedObserver {
			// Unlike userInfoObserver, every friend or blacklist change redraws the title,
			// whichever accounts are listed.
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

	private val onlineStateChangeObserver: OnlineStateChangeObserver =
		object : OnlineStateChangeObserver {
			override fun onlineStateChange(accounts: Set<String>) {

				if (!accounts.contains(sessionId)) {

					return
				}
			}
		}

	private fun isAllowSendMessage(message: IMMessage): Boolean {

		return true
	}

	/**
	 * 消息接收观察者
	 */
	private val incomingMessageObserver: Observer<List<IMMessage>> =
		Observer { messages -> onMessageIncoming(messages) }

	/**
	 * 消息已读回执观察者
	 */
	private val messageReceiptObserver: Observer<List<MessageReceipt>> =
		Observer<List<MessageReceipt>> { messageReceipts ->
			if (messageListPanel != null) {
				// The receipt list is not inspected; any batch just tells the panel to refresh its
				// receipt state.
				messageListPanel!!.receiveReceipt()
			}
		}

	/**
	 * The same method both subscribes and unsubscribes, depending on the flag, so parseIntent
	 * passes true and onDestroy passes false.
	 */
	private fun registerObservers(register: Boolean) {

		NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)

		NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)

		NIMSDK.getMsgServiceObserve().observeReceiveMessage(incomingMessageObserver, register)

		NimUIKit.enableOnlineState()

		// The receipt observer is only touched when the kit options enable receipts, so
		// registering and unregistering both depend on that same option.
		if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
			NIMSDK.getMsgServiceObserve().observeMessageReceipt(messageReceiptObserver, register)
		}
	}

	private fun onMessageIncoming(messages: List<IMMessage>) {

		// Empty batches are dropped here; a non-empty batch goes to the panel whole.
		if (CommonUtil.isEmpty(messages)) {

			return
		}

		messageListPanel?.onIncomingMessage(messages)
	}

	//更新标题的名称
	private fun setTitle(title: String) {

		requireView().findViewById<TextView>(R.id.toolbar_title).text = title
	}

	private fun parseIntent() {

		// Needs the bundle built by newInstance: a missing arguments Bundle or "account" string
		// throws here, and "type" must be a SessionTypeEnum or the cast fails.
		sessionId = this.arguments!!.getString("account")!!
		userId = this.arguments!!.getLong("userId")
		currentUserId = this.arguments!!.getLong("currentUserId")
		sessionType = this.arguments!!.getSerializable("type") as SessionTypeEnum

		requestBuddyInfo()

		// The safe cast yields null when no anchor was stored, since newInstance puts a null
		// anchor by default.
		val anchor = this.arguments!!.getSerializable("anchor") as? IMMessage

		var container = Container(activity, sessionId, sessionType, this@MessageFragment)

		// The first call builds the panel on messageLayout; later calls, from onNewBundle, reuse
		// it and reload it with the new container and anchor.
		if (messageListPanel == null) {
			messageListPanel = MessageListPanelEx(
				container,
				requireView().findViewById<LinearLayout>(R.id.messageLayout),
				anchor,
				false,
				false
			)
		} else {
			messageListPanel!!.reload(container, anchor)
		}

		if (messageListPanel != null) {
			// The listener is set again after every parse and replaces the previous one, capturing
			// the current sessionId.
			messageListPanel!!.setSimpleClickListener(object : MessageListPanelEx.OnSimpleClickListener {
				override fun onItemClick(adapter: MsgAdapter, message: IMMessage) {
					when (message.msgType) {
						MsgTypeEnum.location -> {
							val attachment =
								message.attachment as LocationAttachment
							// Opens the watch page with REQUEST_LOCATION, so a RESULT_OK Bundle
							// returned from it is handled by onFragmentResult like a shared
							// location.
							jump2Page(
								MessageWatchLocationFragment.newInstance(attachment),
								false,
								REQUEST_LOCATION
							)
						}
						MsgTypeEnum.image -> {
							val attachment =
								message.attachment as FileAttachment
							PictureSelector.create(this@MessageFragment)
								.themeStyle(R.style.picture_default_style)
								.openExternalPreview(0, ArrayList<LocalMedia>().apply {
									add(LocalMedia().apply {
										// Prefers the local file, then the thumbnail, then the
										// remote URL; for example, a received image not yet
										// downloaded has no path and falls back to thumbPath.
										this.path = attachment.path ?: attachment.thumbPath ?: attachment.url
									})
								})
						}
						else -> {

						}
					}
				}

				override fun onAvatarClicked(context: Context?, message: IMMessage?) {
					// Only incoming messages that carry a remote extension open a profile; the
					// "userId" value must print as a Long or toLong() throws.
					if (message != null && message.direct == MsgDirectionEnum.In && message.getRemoteExtension() != null) {
						SimpleRouter.navigation(
							hostActivity,
							RRequest.create().action(SimpleRouter.ACTION_DISCO_USER_HOME)
								.data("userId", message.getRemoteExtension().get("userId").toString().toLong())
						)
					}
				}
			})
		}

		// A new input panel is created on every parse and bound to the same views, which is why
		// mInput is lateinit instead of built once.
		mInput = MyInputPanel(
			container,
			requireView().findViewById<EditText>(R.id.etContent),
			requireView().findViewById<FrameLayout>(R.id.flBottom),
			requireView().findViewById<SuperButton>(R.id.btnSend),
			requireView().findViewById<ImageView>(R.id.action_emoj),
			requireView().findViewById<EmotionLayout>(R.id.elEmotion),
			requireView().findViewById<FrameLayout>(R.id.message_activity_list_view_container),
			requireView().findViewById<RecordViewLayout>(R.id.action_panel),
			requireView().findViewById<ImageView>(R.id.action_voice)
		)

		registerObservers(true)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// The list panel sees every activity result first, whatever the code; image sending below
		// only runs on RESULT_OK.
		if (messageListPanel != null) {
			messageListPanel!!.onActivityResult(requestCode, resultCode, data)
		}
		if (resultCode == Activity.RESULT_OK) {

			when (requestCode) {
				// Gallery picks (CHOOSE_REQUEST) and camera shots (909, the code takePhoto passes
				// to forResult) are sent the same way.
				PictureConfig.CHOOSE_REQUEST -> {
					sendImageAfterSelfImagePicker(data)
				}
				909 -> {
					sendImageAfterSelfImagePicker(data)
				}

				else -> {
				}
			}
		}
	}

	/**
	 * 发送图片消息
	 * 来自于相册选择和拍照的返回
	 */
	private fun sendImageAfterSelfImagePicker(data: Intent?) {
		// The helper turns the returned Intent into files and calls sendImage for each one, so a
		// pick of several images sends several messages.
		SendImageHelper.sendImageAfterSelfImagePicker(
			hostActivity.applicationContext, data,
			object : SendImageHelper.Callback {
				override fun sendImage(
					file: File,
					isOrig: Boolean
				) {
					// Each image is built for the current session with the file's own name as its
					// display name, then goes through the normal send path.
					sendMessage(
						MessageBuilder.createImageMessage(
							sessionId,
							sessionType,
							file,
							file.name
						)
					);
				}
			}
		)
	}

	private lateinit var mInput: MyInputPanel

	override fun onClick(view: View?) {
		if (view == requireView().findViewById<ImageView>(R.id.action_voice)) {

			Log.e("点击事件", "点击了语音")

		} else if (view == requireView().findViewById<ImageView>(R.id.action_image)) {

			selectImage()
		} else if (view == requireView().findViewById<ImageView>(R.id.action_camera)) {
			takePhoto()
		} else if (view == requireView().findViewById<ImageView>(R.id.action_emoj)) {

			Log.e("点击事件", "点击了表情")
		} else if (view == requireView().findViewById<ImageView>(R.id.action_location)) {

			jump2Page(
				MessageShareLocationFragment.newInstance(),
				false,
				REQUEST_LOCATION
			)
		} else if (view == requireView().findViewById<ImageView>(R.id.toolbar_back_btn)) {
			// The input layouts and keyboard are closed first, and pop is posted 150 ms later, so
			// the page is not popped while they are still closing.
			mInput.hideAllInputLayout(true);
			hideSoftInput();
			closeKeybord(hostActivity);
			this@MessageFragment.view?.postDelayed(object : Runnable {
				override fun run() {
					pop()
				}
			}, 150)
		}
	}

	private fun takePhoto() {
		PictureSelector.create(this@MessageFragment)
			.openCamera(PictureMimeType.ofImage())
			.forResult(909)
	}

	private fun selectImage() {

		PictureSelector.create(this@MessageFragment)
			.openGallery(PictureMimeType.ofImage())
			.theme(R.style.picture_default_style)
			.maxSelectNum(9)
			.minSelectNum(1)
			.selectionMode(PictureConfig.MULTIPLE)
			.previewImage(true)
			.isCamera(false)
			.glideOverride(160, 160)
			.previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
			.isGif(false)//是否显示gif图片
			.openClickSound(false)//是否开启点击声音
			.forResult(PictureConfig.CHOOSE_REQUEST)
	}

	override fun sendMessage(message: IMMessage): Boolean {
		var msg = message
		if (!isAllowSendMessage(msg)) {

			msg = MessageBuilder.createTipMessage(msg.sessionId, msg.sessionType)
			msg.content = "该消息无法发送"
			msg.status = MsgStatusEnum.success
			NIMSDK.getMsgService().saveMessageToLocal(msg, false)
		} else {

			// The remote extension is replaced, not merged, so the only key sent is "userId",
			// holding currentUserId; with currentUserId 42 the peer reads back {"userId": 42}.
			val extension = hashMapOf<String, Any?>()
			extension["userId"] = currentUserId
			msg.remoteExtension = extension

			appendPushConfig(msg)

			NIMSDK.getMsgService().sendMessage(msg, false)
				.setCallback(object : RequestCallback<Void?> {
					override fun onSuccess(param: Void?) {

					}

					override fun onFailed(code: Int) {
						sendFailWithBlackList(code, msg)
					}

					override fun onException(exception: Throwable?) {
					}
				})
		}

		// The message is added to the list right away, before the SDK callback comes back, and the
		// method returns true in every case.
		if (messageListPanel != null) {
			messageListPanel!!.onMsgSend(msg)
		}

		return true
	}


	private fun sendFailWithBlackList(code: Int, msg: IMMessage) {
		// When the peer has blacklisted the sender, the failed message is shown as sent, and a
		// local tip that does not raise the unread count explains the failure.
		if (code == ResponseCode.RES_IN_BLACK_LIST.toInt()) {
			// 如果被对方拉入黑名单，给出提示
			msg.status = MsgStatusEnum.success
			NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg)
			if (messageListPanel != null) {
				messageListPanel!!.refreshMessageList()
			}
			val tip = MessageBuilder.createTipMessage(
				msg.getSessionId(),
				msg.getSessionType()
			)
			tip.content = hostActivity.getString(R.string.black_list_send_tip)
			tip.status = MsgStatusEnum.success
			val config = CustomMessageConfig()
			config.enableUnreadCount = false
			tip.config = config
			NIMClient.getService(MsgService::class.java).saveMessageToLocal(tip, true)
		}
	}

	private fun appendPushConfig(message: IMMessage) {
		val pushProvider = NimUIKitImpl.getCustomPushContentProvider()
		// Without a custom provider the message keeps the SDK's default push settings.
		if (pushProvider == null) {
			return
		}

		val content = pushProvider.getPushContent(message)
		val payload = pushProvider.getPushPayload(message)
		// Only a non-empty content and a non-null payload replace the defaults, so a provider can
		// override one and leave the other.
		if (!TextUtils.isEmpty(content)) {
			message.pushContent = content
		}
		if (payload != null) {
			message.pushPayload = payload
		}
	}

	/**
	 * ModuleProxy callback: the list scrolls to the newest message whenever the input panel
	 * expands.
	 */
	override fun onInputPanelExpand() {
		if (messageListPanel != null) {
			messageListPanel!!.scrollToBottom()
		}
	}

	override fun shouldCollapseInputPanel() {
		mInput.collapse(false)
	}

	override fun isLongClickEnabled(): Boolean {
		// Long clicks on messages are disabled while the input panel is recording audio.
		return !mInput.isRecording()
	}

	override fun onItemFooterClick(message: IMMessage?) {
	}

	override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
		super.onFragmentResult(requestCode, resultCode, data)
		// Missing "lat" or "lng" keys default to 0.0, so an incomplete Bundle still sends a
		// location at those coordinates.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOCATION) {
			if (data != null) {
				val message = MessageBuilder.createLocationMessage(
					sessionId, sessionType,
					data.getDouble("lat", 0.0),
					data.getDouble("lng", 0.0),
					data.getString("address")
				)
				sendMessage(message)
			}
		}
	}

	override fun onBackPressedSupport(): Boolean {

		// The input panel gets the back press first; the list panel is only asked if the input
		// panel did not consume it, and false lets the host handle it.
		if (!mInput.onBackPressedSupport()
			&& !messageListPanel!!.onBackPressed()
		) {
			return false
		}

		return true
	}

	override fun onSupportVisible() {
		super.onSupportVisible()

		super.onResume()
		// Devices without a proximity sensor leave proximitySensor null and never register the
		// listener.
		if (sensorManager != null && proximitySensor != null) {
			sensorManager!!.registerListener(
				sensorEventListener,
				proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL
			)
		}
		// Marks this session as the one on screen; onSupportInvisible resets it to
		// MSG_CHATTING_ACCOUNT_NONE.
		NIMSDK.getMsgService().setChattingAccount(sessionId, sessionType)
		if (messageListPanel != null) {
			messageListPanel!!.onResume()
		}
	}

	override fun onSupportInvisible() {
		super.onSupportInvisible()

		if (sensorManager != null && proximitySensor != null) {
			sensorManager!!.unregisterListener(sensorEventListener)
		}

		NIMSDK.getMsgService()
			.setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
		if (messageListPanel != null) {
			messageListPanel!!.onPause()
		}
	}

	override fun onDestroy() {
		super.onDestroy()

		// Undoes the registrations parseIntent made; mInput must have been assigned by then, or
		// the lateinit access throws.
		registerObservers(false)
		if (messageListPanel != null) {
			messageListPanel!!.onDestroy()
		}

		mInput.onDestroy()
	}

	private val sensorEventListener: SensorEventListener =
		object : SensorEventListener {
			override fun onSensorChanged(event: SensorEvent) {
				// A reading of exactly 0.0 means something is at the sensor, such as an ear, and
				// forces earpiece playback; any other distance goes back to the saved preference.
				if (0.0f == event.values[0]) {
					MessageAudioControl.getInstance(hostActivity.applicationContext)
						.setEarPhoneModeEnable(true)
				} else {
					MessageAudioControl.getInstance(hostActivity.applicationContext)
						.setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable())
				}
			}

			override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
		}

	private fun initSensor() {
		// getDefaultSensor returns null when the device has no proximity sensor, and
		// onSupportVisible then skips registration.
		sensorManager =
			hostActivity.applicationContext.getSystemService(Activity.SENSOR_SERVICE) as SensorManager
		if (sensorManager != null) {
			proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
		}
	}

	companion object {

		/**
		 * Packs the arguments parseIntent reads; only account has no default, and the defaults
		 * give a P2P session with no anchor and zero user ids.
		 */
		fun newInstance(
			account: String,
			userId: Long = 0,
			sessionTypeEnum: SessionTypeEnum = SessionTypeEnum.P2P,
			anchor: IMMessage? = null,
			currentUserId: Long = 0L
		): MessageFragment {

			var fragment = MessageFragment()

			val bundle = Bundle();
			bundle.putString("account", account)
			bundle.putLong("userId", userId)
			bundle.putSerializable("type", sessionTypeEnum)
			bundle.putSerializable("anchor", anchor)
			bundle.putLong("currentUserId", currentUserId)

			fragment.arguments = bundle

			return fragment
		}
	}
}
