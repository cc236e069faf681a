/*
 * Shows the current user's like and comment notifications, read from the local database page by
 * page, and lets the user reply to one entry or clear them all. Each query runs as an OptMsgTask.
 * Its onTotalCount callback recomputes the shared paging fields limit, offset and readSize.
 * updateListView creates, replaces or extends the adapter according to the isFirstUpdate,
 * isRefresh and isLoadMore flags. Pulling from the top reloads from offset 0, and pulling from the
 * bottom asks for the next page until limit is 0. Clearing, replying and marking as read run on
 * BgThread and report back through mainHandler or a broadcast.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.DiggOrCommentAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.manager.OptMsgManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.task.OptMsgTask;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;
import com.jaldania.weizhuanbao.im.view.MsgEditText;

import java.util.ArrayList;
import java.util.Map;

/**
 * 赞/评论的消息列表
 */
public class OptMsgListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Message codes for mainHandler; each is sent from a BgThread only when its operation did not
     * return a failure value.
     */
    private static final int DELETE_ALL_OPT_MSG_SUCCESS = 1; // 全部清除回复消息 成功
    private static final int RESPONSE_COMMENT_SUCCESS = 2; // 回复成功
    private LinearLayout backlayout;

    private PullToRefreshListView mPullToMsgListView;

    private ListView mListView;
    private DiggOrCommentAdapter mAdapter;
    private String hintName; // "回复"是提示语

    private RelativeLayout clear_button; // 全部清除按钮
    private MsgEditText msgEdit;// 输入框
    private TextView btnSendText;// 发送按钮
    private TextView jiazaiShow; // 加载提示
    private FrameLayout mChatOperLy; // 输入框的布局
    private int size;// 每次查询返回的条数
    private int limit; // 查询条数
    private int offset;// 查询从第几条开始
    private int total;// 数据库存的总共的条数
    private int readSize;// 已读取的条数
    /**
     * Taken from the launching Intent, or -1 when absent; it is the row count asked for on the
     * first load and on every pull-from-top reload.
     */
    private int optcount = -1; // 消息总数
    /**
     * Stays true until the first non-null result creates mAdapter; later results refresh or extend
     * that adapter instead.
     */
    private boolean isFirstUpdate = true;
    /**
     * Together with isRefresh, selects which branch of updateListView handles the next result;
     * onRefresh sets the two in opposite pairs.
     */
    private boolean isLoadMore = false;

    private OptMsgTask optMsgTask;

    private BaseMainHandler mainHandler = new MainHandler(OptMsgListActivity.this);
    private boolean isRefresh = false;


    /**
     * Id of the tapped entry and of its sender, set by onItemClick and sent with the next reply.
     */
    private String pid, touserId;
    private int orCount;


    private ArrayList<PushOpt> mDataArrays = new ArrayList<PushOpt>(); // 消息的数据（list）


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.opt_clear_all: {
                deleteAllData();
                break;
            }
            case R.id.send_text: {
                //点击发送按钮
                writeCommentToState();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {
            // The list position is reduced by one before indexing the adapter, so list row 1 maps
            // to adapter item 0.
            PushOpt pushOpt = (PushOpt) mAdapter.getItem(position - 1);
            pid = pushOpt.getOptId();
            touserId = pushOpt.getOptFromId();
            CommonUtils.showKeyBoard2(mChatOperLy, msgEdit);
            hintName = "回复:" + pushOpt.getOptNick();
            mChatOperLy.setVisibility(View.VISIBLE);
            jiazaiShow.setVisibility(View.GONE);
            msgEdit.setHint(hintName);
        }
    }

    /**
     * Runs the UI side of background work: clears the list after a full delete and confirms a sent
     * reply.
     */
    class MainHandler extends BaseMainHandler<Activity> {

        public MainHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void doMainTask(Activity activity, Message msg) {
            switch (msg.what) {
                // 全部清除回复消息所有数据
                case DELETE_ALL_OPT_MSG_SUCCESS:
                    if (mAdapter != null) {
                        mAdapter.clearData();
                    }
                    // Zeroing limit makes the next pull from the bottom report that loading is
                    // finished instead of querying an emptied table.
                    limit = offset = readSize = 0;
                    break;
                // 回复成功
                case RESPONSE_COMMENT_SUCCESS:
                    CommonIntentUtils.displayMsg("回复成功!");
                    break;
            }
        }
    }


    /**
     * Page size for load-more queries after the first one.
     */
    private static final long LIMIT_COUNT = 10;
    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // 刷新添加的数据（上拉下拉）
            if (mPullToMsgListView.hasPullFromTop()) {
                // optcount is passed explicitly, so the reload does not depend on the fields reset
                // just after; resetting readSize lets onTotalCount count pages from the first
                // batch again.
                RefreshFromLocal(optcount, 0);
                limit = optcount;
                offset = 0;
                readSize = 0;
                isRefresh = true;
                isLoadMore = false;
                // 若没有下一页数据则“加载显示”隐藏
            } else {
                // onTotalCount sets limit to 0 once readSize has reached total, so there is no
                // next page to request.
                if (limit == 0) {
                    CommonIntentUtils.displayMsg("数据加载完毕！");
                    mPullToMsgListView.onRefreshComplete();
                    jiazaiShow.setVisibility(View.GONE);
                } else {
                    isRefresh = false;
                    isLoadMore = true;
                    LoadMsgFromLocal();
                }
            }
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mChatOperLy.setVisibility(View.GONE);
                CommonUtils.hideKeyBoard(OptMsgListActivity.this);
                break;
            default:
                break;
        }
        // Returning false leaves the event to the ListView, so scrolling still works while the
        // input bar is hidden.
        return false;
    }

    // 查询结果的回调，得到本次条数和总条数
    OptMsgTask.OnOptMsgListener onGetCountListener = new OptMsgTask.OnOptMsgListener() {

        @Override
        public void onTotalCount(Map<String, Integer> page) {
            // size is the row count of this batch and total is the row count stored for the user;
            // both are needed to place the next page.
            size = page.get("size");
            total = page.get("total");
            // limit here is still the value used for this query, since it is recomputed below; the
            // hint shows only while more rows exist than optcount and a further page was
            // requested.
            if (total > optcount && limit != 0)
                jiazaiShow.setVisibility(View.VISIBLE);
            else
                jiazaiShow.setVisibility(View.GONE);
            // Example with total 25 and a first batch of 10: readSize 10, offset 10, limit 10;
            // next batch readSize 20, offset 20, limit 5; then readSize 25 and limit 0.
            readSize += size;
            // Example with total 7 and a first batch of 7: offset 7 and limit 0, so a pull from
            // the bottom reports that all data is loaded.
            if (total <= LIMIT_COUNT) { // total<=10 最后一页
                offset = size;
                limit = total - readSize;
            } else { // total>10 中间页
                offset = readSize;
                int getNum = total - readSize;
                if (getNum < LIMIT_COUNT) { // 第k+1页，则只能记取余limit条
                    limit = getNum;
                } else {
                    limit = (int) LIMIT_COUNT;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_msg_list);

        clear_button = (RelativeLayout) findViewById(R.id.opt_clear_all);
        clear_button.setOnClickListener(this);
        backlayout = (LinearLayout) findViewById(R.id.back_layout);
        backlayout.setOnClickListener(this);
        mChatOperLy = (FrameLayout) findViewById(R.id.opt_oper_layout);
        mChatOperLy.setVisibility(View.GONE);
        msgEdit = (MsgEditText) findViewById(R.id.msg_input);
        jiazaiShow = (TextView) findViewById(R.id.jiazai_show_button);
        jiazaiShow.setVisibility(View.GONE);

        btnSendText = (TextView) findViewById(R.id.send_text);
        btnSendText.setOnClickListener(this);
        btnSendText.setEnabled(false);


        mPullToMsgListView = (PullToRefreshListView) findViewById(R.id.detail_opt_list);
        mPullToMsgListView.setPullToRefreshEnabled(true);// 设置下拉刷新。
        mPullToMsgListView.setMode(PullToRefreshBase.MODE_BOTH);// 设置刷新模式为上下拉刷新
        mPullToMsgListView.setOnRefreshListener(refreshlistener);// 设置刷新监听器
        mPullToMsgListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System
                .currentTimeMillis())); // 设置刷新的时间。

        mListView = mPullToMsgListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        // 总条数，默认是-1
        optcount = getIntent().getIntExtra("optcount", -1);
        // The first query uses optcount as its row count and offset 0.
        limit = optcount;
        LoadMsgFromLocal();

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Text of spaces alone still enables the button; writeCommentToState trims it and
                // rejects it.
                if (s.toString().equals("")) {
                    btnSendText.setEnabled(false);
                } else {
                    btnSendText.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        msgEdit.addTextChangedListener(watcher);

    }


    // 从本地读取数据
    public void LoadMsgFromLocal() {
        // Any earlier task is cancelled and replaced, so optMsgTask always refers to the latest
        // query.
        if (optMsgTask != null) {
            optMsgTask.cancel(true);
        }
        optMsgTask = new OptMsgTask(this);
        optMsgTask.setOnGetCountListener(onGetCountListener);
        optMsgTask.execute(Config.getUserPhone(), "" + limit, "" + offset);
    }

    // 只刷新第一页数据使用
    public void RefreshFromLocal(int orCount, int offset) {
        if (optMsgTask != null) {
            optMsgTask.cancel(true);
        }
        optMsgTask = new OptMsgTask(this);
        optMsgTask.setOnGetCountListener(onGetCountListener);
        // The parameters shadow the fields of the same names, so the field offset is left for the
        // caller to reset.
        optMsgTask.execute(Config.getUserPhone(), "" + orCount, "" + offset);
    }

    // 本地数据库全部清除操作
    public void deleteAllData() {
        new BgThread(){
            @Override
            public void doTask() {
                int delCnt = OptMsgManager.deleteAllOptMsg(Config.getUserPhone());
                // -1 from the manager means the delete failed, and the list is then left as it is.
                if (delCnt != -1){
                    Message msg = mainHandler.obtainMessage(DELETE_ALL_OPT_MSG_SUCCESS);
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    public void updateListView(ArrayList<PushOpt> mDatas) {
        if (mDatas == null) {
            mPullToMsgListView.onRefreshComplete();
            CommonIntentUtils.displayMsg("网络异常，请重试!");
        } else {
            // Only a non-empty batch marks the stored messages as read; an empty batch leaves the
            // unread count alone.
            if (mDatas.size() > 0) {
                //点击查看之后   把本地保存的消息（未读消息数）置零
                toUptateOptmsg();

            }
            // The adapter is created by the first result, even an empty one, so a later refresh
            // always has an adapter to fill.
            if (isFirstUpdate) {
                isFirstUpdate = false;
                isRefresh = true;
                // 设置刷新这个动作完成
                mPullToMsgListView.setVisibility(View.VISIBLE);
                mPullToMsgListView.onRefreshComplete();
                mAdapter = new DiggOrCommentAdapter(OptMsgListActivity.this, mDatas, mListView);
                mListView.setAdapter(mAdapter);

            } else if (isRefresh && mDatas.size() >= 0) {
                // 设置可见界面
                mPullToMsgListView.setVisibility(View.VISIBLE);
                // 刷新数据等
                mPullToMsgListView.onRefreshComplete();
                mAdapter.refreshData(mDatas);
            } else if (isLoadMore) {
                isLoadMore = false;
                mAdapter.addMoreData(mDatas);
                mPullToMsgListView.onRefreshComplete();
                // Selecting count minus the batch size scrolls to the first appended row; with 20
                // rows after adding 10, row 10 is selected.
                mListView.setSelection(mListView.getCount() - size);
            } else {
                CommonIntentUtils.displayMsg("加载异常！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止线程
        if (mAdapter != null) {
            // The adapter owns a worker thread that must be stopped when the screen goes away.
            mAdapter.stopWorkThread();
        }
    }

    // 向服务器提交消息
    private void writeCommentToState() {
        final String msg = msgEdit.getText().toString().trim();
        // The field is cleared and the input bar hidden before sending, so the reply text is
        // captured first in msg.
        if (msg != null && !msg.equals("")) {
            msgEdit.setText("");
            mChatOperLy.setVisibility(View.GONE);
            CommonUtils.hideKeyBoard(this);
            //提交消息
            new BgThread() {
                @Override
                public void doTask() {
                    // 构造参数，转义引号以免消息内容破坏参数结构
                    String safeMsg = msg.replace("\\", "\\\\").replace("'", "\\'");
                    // pid is written without quotes while message and toUser are quoted; type is
                    // fixed at 1.
                    String param = "{type:" + 1 + ",pid:" + pid + ",userId:" + Config.getUserPhone() + ",message:'" + safeMsg + "',toUser:'" + touserId + "'}";
                    String response = ContactsService.getDiggOrCommentResult(param);
                    if (response != null) {
                        Message message = mainHandler.obtainMessage(RESPONSE_COMMENT_SUCCESS);
                        message.sendToTarget();
                    }
                }
            }.start();

        } else {
            CommonIntentUtils.displayMsg("消息不为空!");
        }
    }


    public void toUptateOptmsg() {

        new BgThread() {
            @Override
            public void doTask() {
                // 只更新本地消息，置0
                int updaterow = OptMsgManager.updateAllOptMsg(Config.getUserPhone());
                // On success a broadcast with a fixed action is sent so that receivers registered
                // for it can refresh their unread-count display.
                if (updaterow != -1) {
                    Intent intent = new Intent();
                    intent.setAction("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
                    sendBroadcast(intent);
                }
            }
        }.start();

    }

}
