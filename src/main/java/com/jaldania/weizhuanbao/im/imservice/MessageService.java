/*
 * Runs the background polling loop that fetches pushed chat and opt messages and turns new chat
 * messages into status bar notifications. onStartCommand builds one reusable notification template
 * and starts a MessageThread. That thread sleeps 5 or 10 seconds and then calls getServerMessage,
 * which first checks the login section, then saves opt and chat messages and returns the chat
 * messages that need notifying. The broadcast receiver also triggers a fetch, or sets the private
 * chat fields (chat_from_id, isActive) that the polling thread and selectPrivateMsg read. The
 * template, its PendingIntent and the notification ID counter are shared by the polling thread and
 * sendMsgToNotification.
 */
package com.jaldania.weizhuanbao.im.imservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.APP;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.LoginInfo;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.manager.OptMsgManager;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.DeviceParameter;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends Service {
	/** 调用消息线程 */
	private MessageThread messageThread = null;

	/**
	 * Appended to the content text of the template built in onStartCommand, which later
	 * setLatestEventInfo calls replace.
	 */
	private int testNum = 0;
	/** 消息Intent */
	private Intent messageIntent = null;
	/** 消息PendingIntent */
	private PendingIntent messagePendingIntent = null;
	/** 消息通知栏标识数 */
	private int messageNotificationID = 1000;
	/** 消息通知 */
	private Notification messageNotification = null;
	/** 消息通知栏管理 */
	private NotificationManager messageNotificatioManager = null;
	/** 添加广播接收公告服务 */
	private ReceiveIntentBroadCastReceiver mReceiveIntentBroadCastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		mReceiveIntentBroadCastReceiver = new ReceiveIntentBroadCastReceiver();
				IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING");
		filter.addAction("com.jaldania.weizhuanbao.MSG_RECEIVE_DEL_MSG_PING");
		filter.addAction("com.jaldania.weizhuanbao.MAYBE_PRIVATE_CHAT_MESSAGE_START");
		registerReceiver(mReceiveIntentBroadCastReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both preferences default to true and are reread on every start; for example sound on
		// with vibrate off gives DEFAULT_SOUND | DEFAULT_LIGHTS, and lights are kept in every
		// case.
		boolean isSoundOn = Config.getBoolPreference("is_sound_on", true);
		boolean isVibrateOn = Config.getBoolPreference("is_vibrate_on", true);
		int defaults;
		if (isSoundOn && isVibrateOn) {
			defaults = Notification.DEFAULT_ALL;
		} else if (isSoundOn) {
			defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		} else if (isVibrateOn) {
			defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		} else {
			defaults = Notification.DEFAULT_LIGHTS;
		}

		messageIntent = new Intent(this, MainActivity.class);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		messageIntent.putExtra("position", 0);
		// FLAG_UPDATE_CURRENT with request code 0 makes repeated starts update the existing
		// PendingIntent's extras instead of creating a second one.
		messagePendingIntent = PendingIntent.getActivity(this, 0,
				messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Template reused by every later notify call; only its title and text are swapped through
		// setLatestEventInfo.
		messageNotification = new NotificationCompat.Builder(
				APP.getInstance()).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("收到新消息！").setContentTitle("lll")
				.setContentText("你好岳云鹏。。。" + testNum)
				.setContentIntent(messagePendingIntent).setDefaults(defaults)
				.build();

		// Auto cancel removes the notification once the user taps it.
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 服务再次启动时沿用正在轮询的线程，只在没有时新建
		if (messageThread == null || !messageThread.isRunning) {
			messageThread = new MessageThread();
			messageThread.isRunning = true;
			messageThread.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Blocking network call, invoked from the polling thread and from BgThread, never from the
	 * main thread. It returns the filtered new chat messages, or null when the request or parsing
	 * throws, the response has no chat section, or saving returns -1.
	 */
	public ArrayList<PushChat> getServerMessage() {
		String url = "http://203.0.113.10:8085/itver/remote/push/message/"
				+ Config.getUserPhone();
		String udid = DeviceParameter.getDeviceId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", Config.getUserPhone());
		params.put("params", "{\"client_type\":\"1\",\"token\":\"" + udid
				+ "\"}");
		try {
			String json = HttpClient.callAPIByGet(url, params);
			JSONObject mainJson = new JSONObject(json);

			if (!mainJson.isNull("login")) {
				LoginInfo info = JSONParser.parseLoginJson(mainJson);

				// The last "_WZB_" segment is the flag checked below; for "a_WZB_0" it is "0", and
				// a value with no separator yields the whole string.
				String[] clientExtParts = info.getClient_ext().split("_WZB_");

				// Polling stops when the server's udid differs from this device's, or when it
				// matches but the flag is not "0"; same device with "x_WZB_1" stops, same device
				// with "x_WZB_0" keeps polling.
				if ((udid.equals(info.getUdid())
						&& !"0".equals(clientExtParts[clientExtParts.length - 1])||!udid.equals(info.getUdid()))) {
					info.getLogoff_msg();
					// Clearing the flag ends the loop only after the current iteration; the opt
					// and chat sections below are still processed for this response.
					messageThread.isRunning = false;

					Intent sendStopIntent = new Intent(
							"com.jaldania.weizhuanbao.STOP_SERVER_AND_EXIT");

					sendBroadcast(sendStopIntent);
				}
			}

			if (!mainJson.isNull("opt")) {
				JSONArray optAry = mainJson.getJSONArray("opt");
				ArrayList<PushOpt> pushOptArrayList = JSONParser
						.parsePushOpt(optAry);
				long saveRet = OptMsgManager
						.savePushOptMsg(pushOptArrayList);
				// Only a save result other than -1 triggers the remind frame update.
				if (saveRet != -1) {
					Intent sendToUpdateMenu = new Intent(
							"com.jaldania.weizhuanbao.UPDATE_PUBLIC_STATE_REMIND_FRAME");

					sendBroadcast(sendToUpdateMenu);
				}
			}

			if (!mainJson.isNull("chat")) {
				JSONArray chatAry = mainJson.getJSONArray("chat");
				ArrayList<PushChat> pushChats = JSONParser
						.parsePushChatFormJson(chatAry);


				// Local status is read before the new batch is saved, so selectMsg compares
				// against senders known before this fetch.
				ArrayList<PushChat> chatStatus = ChatMsgManager
						.queryChatMsgStatusByUserPhone(Config.getUserPhone());
				long insertRet = ChatMsgManager.savePushChatMsg(pushChats,
						chatStatus);
				if (insertRet != -1) {
					// Private chat counts are only sent while a chat screen has set isActive
					// through the receiver.
					if (isActive == true) {
						selectPrivateMsg(pushChats);
					}

					return selectMsg(pushChats, chatStatus);
				}
			}
		} catch (Exception e) {
			// Any failure, including network, JSON or array index errors, is logged and falls
			// through to return null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onDestroy() {
		// Lets the polling loop exit once its current sleep and fetch finish.
		messageThread.isRunning = false;

		if (mReceiveIntentBroadCastReceiver != null) {
			unregisterReceiver(mReceiveIntentBroadCastReceiver);
		}

		super.onDestroy();
	}

	class ReceiveIntentBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {
				case "com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING":

					// onReceive runs on the main thread, so the fetch is moved onto a background
					// thread.
					new BgThread() {
						@Override
						public void doTask() {
							ArrayList<PushChat> chatByTypeLists = getServerMessage();
							if (chatByTypeLists != null && chatByTypeLists.size() != 0) {
								// The ping path posts a generic text and ignores how many messages
								// arrived.
								sendMsgToNotification();

								Intent senUpdateIntent = new Intent(
										"com.jaldania.weizhuanbao.UPDATE_MSG_LIST");
								sendBroadcast(senUpdateIntent);
							}
						}
					}.start();

					break;
				case "com.jaldania.weizhuanbao.MSG_RECEIVE_DEL_MSG_PING":
					// A delete ping only relays a list refresh; nothing is fetched from the
					// server.
					Intent sendUpdateIntent = new Intent("com.jaldania.weizhuanbao.UPDATE_MSG_LIST");
					sendBroadcast(sendUpdateIntent);

					break;
				case "com.jaldania.weizhuanbao.MAYBE_PRIVATE_CHAT_MESSAGE_START":
					// These values are read later by the polling thread; isActive true shortens
					// the poll interval to 5 seconds and enables selectPrivateMsg.
					needTalk = intent.getExtras();
					chat_from_id = needTalk.getString("privateChatFromId");
					isActive = intent.getBooleanExtra("isNeedActivetalk", false);

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sender ID of the private chat announced by the last start broadcast; compared in
	 * selectPrivateMsg.
	 */
	private String chat_from_id;

	private Bundle needTalk;

	private boolean isActive = false;

	class MessageThread extends Thread {

		public boolean isRunning = true;

		@Override
		public void run() {
			// The thread sleeps before each fetch, so the first request happens 5 or 10 seconds
			// after the thread starts.
			while (isRunning) {
				try {
					if (isActive == true) {
						Thread.sleep(5 * 1000);
					} else {
						Thread.sleep(10 * 1000);
					}
					ArrayList<PushChat> chatByTypeLists = getServerMessage();

					if (chatByTypeLists != null
							&& chatByTypeLists.size() != 0) {

						// One message shows its own text; several show a count, e.g. 3 messages
						// give "您有3条微赚宝商铺消息".
						int tongzhiNum = chatByTypeLists.size();
						if (tongzhiNum == 1) {

							messageNotification.setLatestEventInfo(
									MessageService.this, "新消息", "微赚宝:"
											+ chatByTypeLists.get(0)
											.getChatMessage(),
									messagePendingIntent);
							messageNotificationID++;

						} else {
							messageNotification.setLatestEventInfo(
									MessageService.this, "新消息", "您有"
											+ tongzhiNum + "条微赚宝商铺消息",
									messagePendingIntent);
							messageNotificationID++;

						}
						messageNotificatioManager.notify(
								messageNotificationID, messageNotification);

						Intent sendCount = new Intent(
								"com.jaldania.weizhuanbao.UPTATE_MALL_MENU_MSG_SHOW_COUNT");
						// The count is sent as a String extra, not an int.
						sendCount.putExtra("MsgCount", "" + tongzhiNum);

						sendBroadcast(sendCount);

					}
				} catch (Exception e) {
					// Exceptions are logged and the loop keeps running while isRunning is true.
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Counts messages whose sender ID equals chat_from_id and broadcasts only a non-zero count;
	 * for senders [A, B, A] with chat_from_id A it sends Unreadcount 2.
	 */
	public void selectPrivateMsg(ArrayList<PushChat> chatLists) {
		int Unreadcount = 0;
		for (int i = 0; i < chatLists.size(); i++) {
			PushChat chat = chatLists.get(i);

			if (chat.getChatFromMsgId().equals(chat_from_id)) {
				Unreadcount = Unreadcount + 1;
			}
		}

		if (Unreadcount != 0) {
			Intent notificationIntent = new Intent(
					"com.jaldania.weizhuanbao.ACTION_SHOW_PRIVATE_RECEIVE_MESSAGE");
			notificationIntent.putExtra("Unreadcount", Unreadcount);
			sendBroadcast(notificationIntent);
		}
	}

	/**
	 * Always broadcasts a list refresh first. With no local status every message is returned;
	 * otherwise only messages whose sender ID is absent from chatStatus, e.g. status {A} and
	 * incoming [A, B, B] returns [B, B].
	 */
	public ArrayList<PushChat> selectMsg(ArrayList<PushChat> chatLists,
			ArrayList<PushChat> chatStatus) {

		Intent senUpdateIntent = new Intent("com.jaldania.weizhuanbao.UPDATE_MSG_LIST");
		sendBroadcast(senUpdateIntent);

		if (chatStatus.size() != 0) {
			ArrayList<PushChat> tmpLists = new ArrayList<PushChat>();
			int chatNum = chatLists.size();
			for (int i = 0; i < chatNum; i++) {
				PushChat msg = chatLists.get(i);
				boolean isContain = false;
				for (int j = 0; j < chatStatus.size(); j++) {
					PushChat tmpMsg = chatStatus.get(j);
					if (tmpMsg.getChatFromMsgId().equals(
							msg.getChatFromMsgId())) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					tmpLists.add(msg);
				}
			}
			chatLists = tmpLists;
		}
		return chatLists;
	}

	/**
	 * Posts the shared template with generic text under a fresh ID, so it adds a notification
	 * rather than replacing the last one.
	 */
	public void sendMsgToNotification() {
		messageNotification.setLatestEventInfo(MessageService.this, "新消息",
				"微赚宝店铺新消息", messagePendingIntent);
		messageNotificationID++;

		messageNotificatioManager.notify(messageNotificationID,
				messageNotification);

	}
}
