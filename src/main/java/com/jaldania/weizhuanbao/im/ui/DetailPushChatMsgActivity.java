/*
 * Runs a one-to-one chat screen with the contact named by the chatFromId extra. History loads in
 * pages through LatestChatMsgTask. Its count callback stores total and size and calls matchOffset,
 * which sets the offset and limit that the next pull-down passes to a new task. updateListView
 * puts each loaded page into the MessageAdapter. Outgoing text, photos and voice clips all go
 * through AsySendMsgTask, which builds a PushChat and hands it to the adapter. Incoming messages
 * arrive as broadcasts: a background thread reads them from the database, and MainHandler appends
 * them on the main thread. A start broadcast in initData and a matching end broadcast in onDestroy
 * mark the time this chat is open.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.MessageAdapter;
import com.jaldania.weizhuanbao.im.adapter.SmileyPageAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.base.FileCache;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.biz.PrivateChatBiz;
import com.jaldania.weizhuanbao.im.manager.AudioMediaManager;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.pageindicator.IconPageIndicator;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.record.RecordFinishListener;
import com.jaldania.weizhuanbao.im.record.audiorecord.AudioRecordDialog;
import com.jaldania.weizhuanbao.im.task.LatestChatMsgTask;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.Dbutils;
import com.jaldania.weizhuanbao.im.utils.FileUtils;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;
import com.jaldania.weizhuanbao.im.view.AudioRecorderButton;
import com.jaldania.weizhuanbao.im.view.IMMsgRelativeLayout;
import com.jaldania.weizhuanbao.im.view.MsgEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Serves as the click listener for the buttons it wires, as the smiley picker's callback, and as
 * the touch listener of the message list.
 */
public class DetailPushChatMsgActivity extends BaseActivity implements View.OnClickListener, SmileyPageAdapter.OnSmileyClickListener, View.OnTouchListener {

    /**
     * The value MainHandler switches on to append the messages that AsyUpdateUI has read.
     */
    private static final int PRIVATE_RECEIVE_MESSAGE = 1;
    private RelativeLayout msgSettings;
    private View mSendMenu;
    private View mSimleyView;
    private MsgEditText msgEdit;
    private MessageAdapter mAdapter;
    /**
     * Length of the last recording. Both recording callbacks set it just before AsySendMsgTask(2,
     * ...) reads it and truncates it to whole seconds, so 4.8 becomes 4.
     */
    private float mSeconds;
    /**
     * 是否第一次加载聊天记录
     */
    private boolean isFirstUpdate = true;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private ChatMsgAdapterBR chatMsgAdapterBR;
    private String chatFromId = "";
    private String chatNick = "";
    private Button btnSendText;
    private LinearLayout backlayout;
    private String message = "";
    private String companyId = "";
    /**
     * 是否助理消息
     */
    private String isRemind = "";//"0",不是助理，"1"，是助理
    /**
     * Target file of the pending camera capture. It is kept in the saved state so that request 205
     * can still find it after the activity is recreated, and it is cleared once the photo is sent.
     */
    private String imagePath;
    /**
     * Count from the last receive broadcast. AsyUpdateUI queries that many rows, and MainHandler
     * later adds it to total and size.
     */
    private int receivedCount;
    private String fromAvatar = "";
    private TextView title;
    private String[] smileys;
    private Random random;
    private Button mSendMessage;
    private LayoutInflater mInflater;
    private Button mbtnVoice;
    private ImageView mSendExpression;
    private View mInputEditLayout;
    private AudioRecorderButton mInputSoundLayout;
    private Button msgMore;
    private LinearLayout mOperPanel;
    /**
     * 进入时的未读消息条数
     */
    private int unReadCount = 0;
    /**
     * Rebuilt on every send, so only the newest outgoing message is held here.
     */
    private PushChat pushChat = null;
    private PullToRefreshListView mPullToMsgListView;
    private ListView mListView;
    private PrivateChatBiz privateChatBiz = null;
    private boolean isShowSoftKey;
    private int softHeight;
    private LatestChatMsgTask latestChatMsgTask;
    /**
     * Backing list for an adapter created by a send before any history has loaded. Each batch that
     * AsyUpdateUI reads off the main thread replaces it.
     */
    private ArrayList<PushChat> mDataArrays = new ArrayList<PushChat>();
    /**
     * 用于接收广播更新UI
     */
    private BaseMainHandler mainHandler = new MainHandler(this);
    /**
     * Total message count as reported by the count callback; MainHandler raises it by each batch
     * of received messages, as it does size.
     */
    private int total;
    private int size;
    /**
     * Rows to request and rows to skip on the next pull-down. matchOffset sets both, and a limit
     * of 0 stops further loading.
     */
    private int limit;
    private int offset;
    /**
     * Running sum of every page size that matchOffset has seen.
     */
    private int readSize;
    private int orCount;

    /**
     * Extras of the start and end broadcasts. They are rebuilt each time, with isNeedActivetalk
     * true on open and false on destroy.
     */
    private Bundle mTellMsgQuick;
    /**
     * 做第一张加载的时候临时计算的参数
     */
    private int tempTotal;

    /**
     * Hides the keyboard while the list is dragged and returns false, so the list still scrolls on
     * the same events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_push_chat_msg);
        if (savedInstanceState != null) {
            // 拍照时界面被回收重建，照片路径从保存的状态中恢复
            imagePath = savedInstanceState.getString("imagePath");
        }
        // initView must run first, because initData writes the title and reads mSimleyView, and
        // both are set up there.
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera path, which onCreate reads back.
        outState.putString("imagePath", imagePath);
    }

    /**
     * 初始化 view
     */
    public void initView() {
        // The smiley panel and the send menu are inflated once here and later swapped into
        // mOperPanel by addPanel.
        mInflater = LayoutInflater.from(this);
        mSimleyView = mInflater.inflate(R.layout.smiley_input, null);
        mSendMessage = (Button) findViewById(R.id.send_message);
        mSendMessage.setVisibility(View.GONE);
        mSendMessage.setOnClickListener(DetailPushChatMsgActivity.this);

        CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
        mSendMenu = mInflater.inflate(R.layout.chat_send_menu, null);
        mSendMenu.findViewById(R.id.btn_publish_iphoto).setOnClickListener(this);
        mSendMenu.findViewById(R.id.btn_publish_icam).setOnClickListener(this);
        mSendMenu.findViewById(R.id.btn_publish_ivoice).setOnClickListener(this);
        mSendMenu.findViewById(R.id.btn_publish_ivideo).setOnClickListener(this);

        mSendExpression = (ImageView) findViewById(R.id.send_expression);
        mSendExpression.setOnClickListener(DetailPushChatMsgActivity.this);
        msgEdit = (MsgEditText) findViewById(R.id.msg_input);
        // The input starts unfocusable. Its touch listener opens the keyboard instead, and
        // keyboard mode in onClick makes it focusable.
        msgEdit.setFocusable(false);

        btnSendText = (Button) findViewById(R.id.send_text);
        btnSendText.setVisibility(View.GONE);
        btnSendText.setOnClickListener(this);
        // The send button stays hidden and disabled until the text watcher sees input.
        btnSendText.setEnabled(false);

        mOperPanel = (LinearLayout) findViewById(R.id.oper_layout);
        mPullToMsgListView = (PullToRefreshListView) findViewById(R.id.detail_msg_list);
        mPullToMsgListView.setPullToRefreshEnabled(true);

        title = (TextView) findViewById(R.id.detail_chat_msg_title);
        // Only pulling down from the top triggers refreshlistener, which loads older history.
        mPullToMsgListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        mPullToMsgListView.setOnRefreshListener(refreshlistener);
        mPullToMsgListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        mListView = mPullToMsgListView.getRefreshableView();
        mListView.setOnTouchListener(this);
        // In normal transcript mode the list scrolls to new rows only when it is already showing
        // its last row.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        msgSettings = (RelativeLayout) findViewById(R.id.msg_settings);
        msgSettings.setOnClickListener(this);
        backlayout = (LinearLayout) findViewById(R.id.back_layout);
        backlayout.setOnClickListener(this);
        chatMsgAdapterBR = new ChatMsgAdapterBR();
        IntentFilter intentfFilter = new IntentFilter();
        intentfFilter.addAction("com.jaldania.weizhuanbao.DETAIL_EMPTY_MSG_LIST");//清空消息
        intentfFilter.addAction("com.jaldania.weizhuanbao.ACTION_SHOW_PRIVATE_MESSAGE");//广播显示私聊消息
        intentfFilter.addAction("com.jaldania.weizhuanbao.ACTION_SHOW_PRIVATE_RECEIVE_MESSAGE");//广播显示私聊接收消息
        // These three actions drive ChatMsgAdapterBR, which stays registered until onDestroy.
        registerReceiver(chatMsgAdapterBR, intentfFilter);

        msgMore = (Button) findViewById(R.id.send_more);
        msgMore.setOnClickListener(this);
        msgMore.setVisibility(View.VISIBLE);

        // 点击开启录音
        mInputSoundLayout = (AudioRecorderButton) findViewById(R.id.btn_press_to_speak);
        mInputSoundLayout.setVisibility(View.GONE);
        // A finished hold-to-talk recording goes to audioFinish, which sends it as a voice
        // message.
        mInputSoundLayout.setAudioFinishRecorderListener(audioFinish);

        mInputEditLayout = findViewById(R.id.edittext_layout);
        mInputEditLayout.setVisibility(View.VISIBLE);

        mbtnVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        mbtnVoice.setVisibility(View.VISIBLE);
        mbtnVoice.setOnClickListener(this);
        IMMsgRelativeLayout contentLayout = (IMMsgRelativeLayout) findViewById(R.id.content_view);

        contentLayout.setOnKeyboradListener(new IMMsgRelativeLayout.OnKeyboradListener() {
            @Override
            public void onKeyboradChange(boolean isVisiable) {
                // Only the visible case is handled: the emoji button returns and the keyboard-mode
                // button hides. Hiding the keyboard changes nothing here.
                if (isVisiable) {
                    mSendExpression.setVisibility(View.VISIBLE);
                    mSendMessage.setVisibility(View.GONE);
                }
            }
        });

        // 添加监听文本变化
        msgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the more-options button, and any other text shows the send
                // button, so exactly one of the two is visible. Whitespace counts as text here,
                // though send_text ignores it.
                if (s.toString().equals("")) {
                    btnSendText.setEnabled(false);
                    btnSendText.setVisibility(View.GONE);
                    msgMore.setVisibility(View.VISIBLE);
                } else {
                    btnSendText.setEnabled(true);
                    btnSendText.setVisibility(View.VISIBLE);
                    msgMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        msgEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and clears isShowSoftKey.
                if (!hasFocus) {
                    CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
                    isShowSoftKey = false;
                }
            }
        });
        msgEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press first closes any open panel, then opens the keyboard. Returning true
                // consumes the press, so the field's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mOperPanel.getVisibility() == View.VISIBLE) {
                        mOperPanel.setVisibility(View.GONE);
                        mOperPanel.removeAllViewsInLayout();
                    }
                    CommonUtils.showKeyBoard(msgEdit);

                    isShowSoftKey = true;
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 初始化 data
     */
    public void initData() {
        random = new Random();
        // 初始化播放对象
        audioMediaManager = AudioMediaManager.getInstance();
        smileys = getResources().getStringArray(R.array.smiley_values);
        ViewPager vpSmiley = (ViewPager) mSimleyView.findViewById(R.id.smiley_content);
        IconPageIndicator mIndicator = (IconPageIndicator) mSimleyView.findViewById(R.id.indicator);
        SmileyPageAdapter adapter = new SmileyPageAdapter(this);
        adapter.setOnSmileyClickListener(this);
        vpSmiley.setAdapter(adapter);
        // The indicator starts on the first smiley page.
        mIndicator.setViewPager(vpSmiley, 0);

        // Intent extras identify the contact; a missing unReadMsg counts as 0.
        chatFromId = getIntent().getStringExtra("chatFromId");
        chatNick = getIntent().getStringExtra("chatNick");
        unReadCount = getIntent().getIntExtra("unReadMsg", 0);
        companyId = getIntent().getStringExtra("companyid");
        isRemind = getIntent().getStringExtra("isremind");
        fromAvatar = getIntent().getStringExtra("fromAvatar");

        // 跳转设置返回时候用到通知列表页面更新
        Intent intent = new Intent();
        intent.putExtra("userid", chatFromId);
        // The result is set now, so leaving the screen by any path returns the contact's id under
        // code 308.
        setResult(308, intent);
        // 首次查询的条数
        int temPCount = unReadCount;
        // 没有未读消息发送初始值10
        if (unReadCount == 0) {
            // For example, entering with 3 unread messages loads the newest 3; entering with none
            // loads 10.
            temPCount = 10;
        }
        title.setText(chatNick);
        // Cancels any earlier load so it does not keep running beside the new one.
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        Intent notifi = new Intent("com.jaldania.weizhuanbao.MAYBE_PRIVATE_CHAT_MESSAGE_START");
        // 携带bundle发送广播
        mTellMsgQuick = new Bundle();
        mTellMsgQuick.putString("privateChatFromId", chatFromId);
        mTellMsgQuick.putBoolean("isNeedActivetalk", true);
        notifi.putExtras(mTellMsgQuick);
        // Announces that this chat is open; onDestroy sends the same action with isNeedActivetalk
        // false.
        sendBroadcast(notifi);
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);
        // The first load uses offset 0, because matchOffset has not run yet, and it uses the count
        // chosen above instead of limit.
        latestChatMsgTask.execute(Config.getUserPhone(), "type_chat_msg_person", chatFromId, temPCount + "", offset + "");
    }

    /**
     * Puts one loaded history page on screen. Null means the load failed and only stops the
     * refresh spinner with an error message. An empty list on a later pull shows the done message.
     */
    public void updateListView(ArrayList<PushChat> list) {
        if (list == null) {
            //刷新错误
            mPullToMsgListView.onRefreshComplete();
            CommonIntentUtils.displayMsg("网络异常，请重试!");
        } else {
            // Marks messages read using the contact id of the first row. UpdateMsgReadState does
            // nothing if the chat was opened with no unread messages.
            if (list.size() > 0)
                UpdateMsgReadState(list.get(0).getChatFromMsgId());
            // 更新之前先将数量置为0
            Dbutils.userMsgSQUnreadUpdate(chatFromId);

            // The first page creates the adapter and jumps to the newest row at the bottom.
            if (isFirstUpdate) {
                isFirstUpdate = false;
                mPullToMsgListView.setVisibility(View.VISIBLE);
                mPullToMsgListView.onRefreshComplete();

                // 初始化第一次加载的
                mAdapter = new MessageAdapter(DetailPushChatMsgActivity.this, list, mListView);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(mListView.getCount() - 1);
            } else {
                if (list.size() > 0) {
                    mPullToMsgListView.setVisibility(View.VISIBLE);
                    mPullToMsgListView.onRefreshComplete();
                    // Later pages are added through the adapter, and the selection moves to count
                    // minus size: with 30 rows and a size of 10 it lands on row 20.
                    mAdapter.addDataFromLocal(list);
                    mListView.setSelection(mListView.getCount() - size);
                } else {
                    mPullToMsgListView.onRefreshComplete();
                    CommonIntentUtils.displayMsg("加载完毕!");
                }
            }

        }
    }

    /**
     * 下拉更新所使用任务
     */
    public void LoadMsgFromLocal() {
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);
        latestChatMsgTask.execute(Config.getUserPhone(), "type_chat_msg_person", chatFromId, limit + "", offset + "");
    }

    /**
     * 更新消息到已读状态
     *
     * @param chatFromid
     */
    public void UpdateMsgReadState(final String chatFromid) {
        // Skipped when the intent carried no unread count. Otherwise the database update and the
        // bottom-menu count broadcast run on a background thread.
        if (unReadCount != 0) {
            new BgThread() {

                @Override
                public void doTask() {
                    ChatMsgManager.updateMsgByType(Config.getUserPhone(), chatFromid);
                    Intent sendupdateMenu = new Intent("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
                    sendBroadcast(sendupdateMenu);

                }
            }.start();
        }
    }

    /**
     * Assigned in initData, which onCreate runs before onResume, so the lifecycle methods below
     * can call it.
     */
    private AudioMediaManager audioMediaManager = null;
    @Override
    protected void onResume() {
        super.onResume();
        // 继续播放
        audioMediaManager.MediaResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停播放
        audioMediaManager.MediaPause();
    }

    @Override
    protected void onDestroy() {
        // Tells listeners that the chat is no longer active, mirroring the start broadcast in
        // initData.
        Intent notifiEnd = new Intent("com.jaldania.weizhuanbao.MAYBE_PRIVATE_CHAT_MESSAGE_START");
        // 携带bundle发送广播
        mTellMsgQuick = new Bundle();
        mTellMsgQuick.putString("privateChatFromId", chatFromId);
        mTellMsgQuick.putBoolean("isNeedActivetalk", false);
        notifiEnd.putExtras(mTellMsgQuick);
        sendBroadcast(notifiEnd);

        if (mAdapter != null) {
            // Stops the adapter's worker thread before the receiver is removed and the player is
            // released.
            mAdapter.stopWorkThread();
        }
        if (chatMsgAdapterBR != null) {
            unregisterReceiver(chatMsgAdapterBR);
        }

        // 释放播放器
        audioMediaManager.MediaRelease();

        super.onDestroy();
    }

    /**
     * 点击事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // btn_set_mode_voice and send_message switch the input bar between two modes. Voice mode
        // shows the recorder and the send_message button; send_message switches back to the text
        // field and the keyboard.
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();

                break;
            /**
             * 单个聊天详细设置界面
             */
            case R.id.msg_settings:
                // 跳转设置
                IntentUtils.intoDetailMsgSettingActivity(DetailPushChatMsgActivity.this, chatFromId, chatNick);
                break;
            /**
             * 发送表情
             */
            case R.id.send_expression:

                CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
                isShowSoftKey = false;

                // The smiley panel replaces whatever mOperPanel holds once addPanel's delay has
                // passed.
                addPanel(mSimleyView);
                break;
            case R.id.send_message:
                mOperPanel.removeAllViewsInLayout();
                mOperPanel.setVisibility(View.GONE);
                mInputEditLayout.setVisibility(View.VISIBLE);
                mInputSoundLayout.setVisibility(View.GONE);
                msgEdit.setFocusable(true);
                mbtnVoice.setVisibility(View.VISIBLE);
                mSendMessage.setVisibility(View.GONE);
                CommonUtils.showKeyBoard(msgEdit);
                isShowSoftKey = true;
                break;
            /**
             * 更多发送选项
             */
            case R.id.send_more:
                // 关闭输入法
                CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
                addPanel(mSendMenu);

                break;
            /**
             * 发送文字信息
             */
            case R.id.send_text:
                // Whitespace-only text is ignored. After a send the field is cleared, which makes
                // the text watcher hide the send button again.
                if (!CommonUtils.isNetworkConnected()) {
                    CommonIntentUtils.displayMsg(getString(R.string.internet_message));
                } else {
                    if (!TextUtils.isEmpty(msgEdit.getText().toString().trim())) {
                        message = msgEdit.getText().toString().trim();
                        AsySendMsgTask(0, message);
                        msgEdit.setText("");
                    }
                }
                break;
            // 切换成录音
            case R.id.btn_set_mode_voice:
                mOperPanel.removeAllViewsInLayout();
                mOperPanel.setVisibility(View.GONE);
                mSendMessage.setVisibility(View.VISIBLE);
                mbtnVoice.setVisibility(View.GONE);
                msgEdit.setFocusable(false);
                mInputSoundLayout.setVisibility(View.VISIBLE);
                mInputEditLayout.setVisibility(View.GONE);

                CommonUtils.hideKeyBoard(DetailPushChatMsgActivity.this);
                break;
            // 选择照片
            case R.id.btn_publish_iphoto:
                CommonIntentUtils.displayMsg("照片");
                IntentUtils.intoPicturePickActivity(DetailPushChatMsgActivity.this, 0);
                break;
            // 拍照
            case R.id.btn_publish_icam:
                CommonIntentUtils.displayMsg("相机");
                toImageCapture();
                break;
            // 录音
            case R.id.btn_publish_ivoice:
                CommonIntentUtils.displayMsg("录音");
                // The dialog reports the duration, which is stored in mSeconds before the file
                // path is sent as type 2.
                AudioRecordDialog.showAudioRecordWindow(DetailPushChatMsgActivity.this, new RecordFinishListener() {

                    @Override
                    public void onRecordFinishCallBack(String filePath, String recordFileKey,
                                                       String url, String thumb, int duration) {
                        mSeconds = duration;
                        AsySendMsgTask(2, filePath);
                    }
                });
                break;
            // 视频
            case R.id.btn_publish_ivideo:
                CommonIntentUtils.displayMsg("暂未开放视频");
                break;
            default:
                break;
        }
    }

    /**
     * Asks a camera app to write a full photo into a new file under the chat image cache. If no
     * app can handle the capture intent, it only shows a message.
     */
    private void toImageCapture() {
        Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (imgCaptureIntent.resolveActivity(DetailPushChatMsgActivity.this.getPackageManager()) != null) {
            String timeStamp = FileUtils.getPhotoFileName();
            imagePath = FileCache.getAppChatImageCacheDirectory() + timeStamp;
            Uri tempImageUri = Uri
                    .fromFile(FileUtils.creatNewFile(1, imagePath));
            imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            // Request code 205 is the one onActivityResult treats as a camera result.
            startActivityForResult(imgCaptureIntent, 205);
        } else {
            IntentUtils.displayMsg("没有照相机");
        }
    }

    /**
     * 选择图片、拍照返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and every successful one first closes the operation
        // panel.
        if (resultCode == RESULT_OK) {
            HideSendMore();
            switch (requestCode) {
                case 107:
                    // 选择相册
                    String[] images = data.getStringArrayExtra(PicturePickActivity.RESULT_KEY);
                    // When offline, the whole selection is dropped with a message and nothing is
                    // queued.
                    if (!CommonUtils.isNetworkConnected()) {
                        IntentUtils.displayMsg("未连接网络!!");
                    } else {
                        if (images != null) {
                            for (String path : images) {
                                // Each picked image is cached in memory at ratio(path, 350, 200)
                                // and sent as its own type 1 message, one per path.
                                ImageCache.getInstance().cacheToMemory(path,
                                        BitmapUtils.ratio(path, 350, 200));
                                AsySendMsgTask(1, path);
                            }
                        }
                    }

                    break;
                case 205:
                    // 上传照片
                    BitmapUtils.readPictureDegree(imagePath);
                    ImageCache.getInstance().cacheToMemory(imagePath,
                            BitmapUtils.ratio(imagePath, 350, 200));
                    // Sends from the path set in toImageCapture or restored in onCreate.
                    AsySendMsgTask(1, imagePath);
                    File imgFile = new File(imagePath);
                    Uri contentUri = Uri.fromFile(imgFile);
                    // The photo is also handed to the gallery by its file URI.
                    CommonIntentUtils.galleryAddPic(this, contentUri);
                    // Cleared so that a later save does not carry the path of a photo already
                    // sent.
                    imagePath = null;
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 隐藏发送更多界面
     */
    private void HideSendMore() {
        if (mOperPanel.getVisibility() == View.VISIBLE) {
            mOperPanel.setVisibility(View.GONE);
            mOperPanel.removeAllViewsInLayout();
        }
    }

    /**
     * Only a pull from the top loads more. A limit of 0 means matchOffset found nothing left, so
     * the spinner stops with a done message.
     */
    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (mPullToMsgListView.hasPullFromTop()) {
                if (limit != 0 && offset >= 0) {
                    LoadMsgFromLocal();
                } else {
                    CommonIntentUtils.displayMsg("数据加载完毕！");
                    mPullToMsgListView.onRefreshComplete();
                }
            } else {
                CommonIntentUtils.displayMsg("正在加载...");
                mPullToMsgListView.onRefreshComplete();
            }
        }
    };

    /**
     * 计算稍拉加载数据
     */
    public void matchOffset(int total, int size) {
        // readSize keeps a running sum of page sizes. With a total of 25, the first page of 10
        // gives offset 10 and limit 10. The next 10 give offset 20 and limit 5, and the last 5
        // give offset 25 and limit 0, which ends loading.
        readSize += size;
        // When total is 10 or less, the offset is the latest page size rather than the running
        // sum. For example, total 7 with a first page of 7 gives limit 0, so no more loads follow.
        if (total <= 10) {
            offset = size;
            limit = total - readSize;
        } else {
            offset = readSize;
            int getNum = total - readSize;
            // Pages are capped at 10 rows.
            if (getNum < 10) {
                limit = getNum;
            } else {
                limit = 10;
            }
        }
    }

    /**
     * 录音完成监听
     */
    AudioRecorderButton.AudioFinishRecorderListener audioFinish = new AudioRecorderButton.AudioFinishRecorderListener() {
        @Override
        public void onFinish(float seconds, String FilePath) {
            // 语音录制完毕声音文件路径(缓存路径)
            mSeconds = seconds;
            AsySendMsgTask(2, FilePath);
        }
    };

    /**
     * 延时显示操作面板
     *
     * @param view
     * @return
     */
    private View addPanel(final View view) {
        // A new Handler on the calling thread posts the swap 200 ms later. The panel is emptied
        // first, so only one panel shows at a time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mOperPanel.removeAllViewsInLayout();
                mOperPanel.addView(view);
                mOperPanel.setVisibility(View.VISIBLE);
            }
        }, 200);
        // Returns the same view it was given.
        return view;
    }

    @Override
    public void onSmileyClickPos(int position) {
        // A position inside the smiley_values range inserts the mipmap resource named
        // smiley_<position> with its text value, so position 3 uses smiley_3. Position -1 acts as
        // a delete key press, and any other position is ignored.
        if (position >= 0 && position < smileys.length) {
            int id = getResources().getIdentifier("smiley_" + position, "mipmap", getPackageName());
            msgEdit.addSmiley(id, smileys[position]);
        } else if (position == -1) {
            msgEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /**
     * 发送消息
     *
     * @param FileType 0普通文本信息，1照片，2语音，3录像，4位置
     * @param content
     */

    private void AsySendMsgTask(int FileType, String content) {
        // Offline sends are dropped with a message; nothing is queued.
        if (!CommonUtils.isNetworkConnected()) {
            CommonIntentUtils.displayMsg("请检查网络!");
        } else {
            pushChat = new PushChat();
            pushChat.setSendSuccess(true);
            pushChat.setChatCompanyId(companyId);
            pushChat.setChatFormatTime(TimeUtils.FormatTimeString());
            // The message key is the formatted time, the text WZB and a random number from 0 to
            // 999. Two sends with the same time string share a key only when their random parts
            // match.
            pushChat.setChatMsgKey(TimeUtils.FormatTimeString() + "WZB" + random.nextInt(1000));
            pushChat.setUserPhone(Config.getUserPhone());
            pushChat.setChatFromMsgId(chatFromId);
            pushChat.setChatToid(Config.getUserPhone());
            pushChat.setChatNick(chatNick);
            pushChat.setChatMsgAlert(false);
            pushChat.setStatus(2);
            pushChat.setChatPortrait(fromAvatar);
            pushChat.setChatUserPortrait(Config.getAvatarName());
            pushChat.setIsComMsg(false);
            pushChat.setChatReadState(true);
            // isRemind is compared against "1", the assistant flag taken from the isremind extra.
            pushChat.setIsRemind(isRemind.equals("1"));
            // Types 1, 3 and 4 store only the local path. Type 2 stores the path both as the file
            // and as the message, plus the truncated duration. Every other value, including 0, is
            // sent as text.
            switch (FileType) {
                case 1:
                    pushChat.setChatFileLocalPath(content);
                    pushChat.setChatMsgType(1);
                    break;
                case 2:
                    pushChat.setChatFileRecordTime((int) mSeconds);
                    pushChat.setChatFileLocalPath(content);
                    pushChat.setChatReadState(true);
                    pushChat.setChatMessage(content);
                    pushChat.setChatMsgType(2);
                    break;
                case 3:
                    pushChat.setChatFileLocalPath(content);
                    pushChat.setChatMsgType(3);
                    break;
                case 4:
                    pushChat.setChatFileLocalPath(content);
                    pushChat.setChatMsgType(4);
                    break;
                default:
                    pushChat.setChatMsgType(0);
                    pushChat.setChatMessage(content);
                    break;
            }
            // A send made before any history has loaded creates the adapter over mDataArrays.
            if (mAdapter == null) {
                // 初始化第一次加载的

                mAdapter = new MessageAdapter(DetailPushChatMsgActivity.this, mDataArrays, mListView);
                mListView.setAdapter(mAdapter);
            }
            // tempTotal starts from the loaded total and is raised before each send, so with a
            // total of 25 the first send passes 26.
            mAdapter.addSendDataFromNet(pushChat, ++tempTotal);
        }

    }

    class ChatMsgAdapterBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                // 清空消息完成之后 正在广播通知list更新 但是还在聊天界面中单个也应该更新 清空消息单个聊天完成之后删除数据和数据库
                case "com.jaldania.weizhuanbao.DETAIL_EMPTY_MSG_LIST":
                    // Clears the open chat, then tells the message list to update for this
                    // contact.
                    mAdapter.DeletAllDataFromLocal();
                    // 同时清空列表消息
                    Intent updateIntent = new Intent("com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST");
                    updateIntent.putExtra("chatFromId", chatFromId);
                    sendBroadcast(updateIntent);
                    break;

                case "com.jaldania.weizhuanbao.ACTION_SHOW_PRIVATE_MESSAGE":
                    intent.getStringExtra("msg");
                    break;
                case "com.jaldania.weizhuanbao.ACTION_SHOW_PRIVATE_RECEIVE_MESSAGE":
                    // A missing Unreadcount extra reads as 0.
                    receivedCount = intent.getIntExtra("Unreadcount", 0);
                    AsyUpdateUI(receivedCount);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 接收到消息 更新UI
     *
     * @param Unreadcount
     */
    private void AsyUpdateUI(final int Unreadcount) {
        // Reads the newest Unreadcount messages off the main thread, marks them read and hands
        // them over through mDataArrays. A null or empty result sends no message, so the list is
        // left unchanged.
        new BgThread() {

            @Override
            public void doTask() {
                // 异步线程查询数据库后通知主线程更新UI
                ArrayList<PushChat> list = ChatMsgManager.queryPrivateChatMsgByType(Config.getUserPhone(), chatFromId, Unreadcount, true);
                if (list != null && list.size() != 0) {
                    ChatMsgManager.updateMsgByType(Config.getUserPhone(), chatFromId);
                    mDataArrays = list;
                    mainHandler.sendEmptyMessage(PRIVATE_RECEIVE_MESSAGE);

                }

            }
        }.start();
    }

    private void AsyUpdateUI(final PushChat chatBean) {

    }

    class MainHandler extends BaseMainHandler<DetailPushChatMsgActivity> {

        public MainHandler(DetailPushChatMsgActivity activity) {
            super(activity);
        }

        @Override
        public void doMainTask(DetailPushChatMsgActivity activity, Message msg) {
            switch (msg.what) {
                case PRIVATE_RECEIVE_MESSAGE:
                    // 接收到消息数量增加
                    total += receivedCount;
                    size += receivedCount;
                    mAdapter.addReceiveDataFromNet(mDataArrays, total, size);
                    mListView.setSelection(mAdapter.getCount() - 1);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 获取消息总数并计算下次加载的偏移
     */
    LatestChatMsgTask.OnGetCountListener onGetCountListener = new LatestChatMsgTask.OnGetCountListener() {
        @Override
        public void onTotalCount(Map<String, Integer> countMap) {

            // total also seeds tempTotal, which each send then raises. Both counts go to
            // matchOffset to plan the next page.
            total = countMap.get("total");
            tempTotal = total;
            size = countMap.get("size");
            matchOffset(countMap.get("total"), countMap.get("size"));
        }
    };

}
