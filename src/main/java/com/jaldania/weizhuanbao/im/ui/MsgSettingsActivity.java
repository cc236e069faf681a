/*
 * Shows the settings for one chat conversation: a toggle for message reminders and an action that
 * deletes the conversation's messages. The conversation id and nickname come from the starting
 * Intent. onCreate starts a background query of the stored remind status, and MainHandler applies
 * it on the main thread to allowRemind and the toggle. Toggling writes the new status in the
 * background, then broadcasts it and updates the Dbutils cache. Deleting asks for confirmation,
 * removes the messages in the background and then broadcasts that the detail list is empty.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.Dbutils;
import com.jaldania.weizhuanbao.im.view.SlipButton;
import com.jaldania.weizhuanbao.im.view.ToggleButton;

/**
 * MsgSettingsActivity 会话设置类
 */
public class MsgSettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code for the remind-status query result; MainHandler switches on it.
	 */
	private static final int QUERY_MSG_FROM_LOCAL_REMIND_STATUS = 1;
	private static final int UPdATE_MSG_FROM_LOCAL_REMIND_STATUS = 2;

	private LinearLayout back_layout;
	private RelativeLayout cleanMsg;
	private SlipButton split_msg_button;
	private ToggleButton toggleBtn;
	/**
	 * The fields start as empty strings, but onCreate replaces chatFromId and chatNick with the
	 * Intent extras, which are null when absent.
	 */
	private String chatNick = "", chatFromId = "", userPhone = "";
	private boolean emptyMsgList = false;
	/**
	 * Until the query result arrives it is false, so a toggle before then writes "1".
	 */
	private boolean allowRemind;
	
	private BaseMainHandler mHandler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_settings);
		cleanMsg = (RelativeLayout) findViewById(R.id.clean_msg_notes);
		cleanMsg.setOnClickListener(this);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		toggleBtn = (ToggleButton)findViewById(R.id.split_msg_toggle);
		toggleBtn.toggle();//这里执行两边toggle实现初始化下tab的默认选中状态
		toggleBtn.toggle(true);
		toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// The toggle's own on value is ignored: the stored flag is flipped and its new
				// value decides the write, "0" for off and "1" for on.
				if(allowRemind){
					allowRemind = false;
					//设置为不提示
					updateRemindStatus("0");
				}else{
					allowRemind = true;
					//设置为提示
					updateRemindStatus("1");
				}
			}
		});

		// chatFromId is read before initData, since the query needs it.
		chatFromId = getIntent().getStringExtra("chatFromId");
		chatNick = getIntent().getStringExtra("chatNick");
		userPhone = Config.getUserPhone();
		initData(chatFromId);
	}

	public void initData(final String chatFromId) {
		// The local query runs off the UI thread, and its result goes to the handler as a boxed
		// Boolean.
		new BgThread() {
			@Override
			public void doTask() {
				boolean remind = ChatMsgManager.queryMsgRemindStatus(userPhone,
						chatFromId);
				// obtainMessage binds the message to mHandler, so sendToTarget hands it to
				// MainHandler on the main thread.
				Message msg = mHandler.obtainMessage(QUERY_MSG_FROM_LOCAL_REMIND_STATUS);
				msg.obj = remind;
				msg.sendToTarget();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.clean_msg_notes:
			showDeleteDialog(chatNick, chatFromId, userPhone);
			break;
		}

	}

	public void updateRemindStatus(final String type) {
		new BgThread() {
			@Override
			public void doTask() {
				int updatedRows = ChatMsgManager.updateRemindMsgByType(userPhone,
						chatFromId, type);
				// -1 means the update failed, and then neither the broadcast nor the cache update
				// happens.
				if (updatedRows != -1) {
					Intent intent = new Intent(
							"com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST_REMIND");
					intent.putExtra("chatFromId", chatFromId);
					intent.putExtra("remind", type);
					sendBroadcast(intent);
					// The cache takes the type written above ("1" on, "0" off), not the flag, which
					// a later toggle may already have flipped.
					Dbutils.userMsgSQisRemindUpdate(chatFromId, "1".equals(type));
				}
			}
		}.start();
	}
	
	public void showDeleteDialog(String chatNick,final String chatFromId,
			 final String uerPhone) {
		// The custom layout is set on the window after show(), so it replaces the dialog's own
		// content.
		final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(MsgSettingsActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.common2_select_popup_window);
		TextView dialogContent = (TextView) window.findViewById(R.id.dialog_title);
		dialogContent.setText("您是否确认全部删除‘" + chatNick + "'消息内容？");
		TextView confirmButton = (TextView) window.findViewById(R.id.dialog_reight_botton);
		confirmButton.setText("确定");

		window.findViewById(R.id.create_cancel_title).setVisibility(View.GONE);
		window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete runs in the background after the dialog closes; if it fails (-1), no
				// broadcast is sent and the user sees nothing.
				new BgThread() {
					@Override
					public void doTask() {
						int countDelete = ChatMsgManager.deleteAllChatMsg(
								uerPhone, chatFromId);
						if (countDelete != -1) {
							emptyMsgList = true;
							Intent intent = new Intent(
									"com.jaldania.weizhuanbao.DETAIL_EMPTY_MSG_LIST");
							sendBroadcast(intent);
						}
					}
				}.start();
				// The dialog closes right away and does not wait for the delete to finish.
				dialog.cancel();
			}
		});
		window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	class MainHandler extends BaseMainHandler<MsgSettingsActivity>{

		public MainHandler(MsgSettingsActivity activity) {
			super(activity);
		}

		@Override
		public void doMainTask(MsgSettingsActivity activity, Message msg) {
			switch(msg.what){
			case QUERY_MSG_FROM_LOCAL_REMIND_STATUS:
				// Both the flag and the toggle take the stored status, so the next onToggle flips
				// from the stored value.
				allowRemind = (Boolean) msg.obj;
				if(allowRemind){
					toggleBtn.setToggleOn();
				}else{
					toggleBtn.setToggleOff();
				}
				break;
				
			}
			
		}
		
	}

}
