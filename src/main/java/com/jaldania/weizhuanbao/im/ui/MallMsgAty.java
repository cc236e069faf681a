/*
 * Lists the user's mall chat conversations in a pull-to-refresh list and lets the user open or
 * delete one. Every reload goes through a LatestChatMsgTask that is started in onStart, on
 * pull-down, on an empty-view tap and on the UPDATE_MSG_LIST broadcast, and any earlier task is
 * cancelled first. updateListView switches between the list and the empty view and builds the
 * adapter once, then refreshes it. The unread total from the task's count callback is kept in
 * unReadtotal and is sent out by broadcast in updatMainMenu. Deletions run on a background thread
 * and report back through broadcasts.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.MallMsgAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.task.LatestChatMsgTask;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CompatUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.Dbutils;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

public class MallMsgAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Stays true until the first non-null result builds the adapter; later results refresh that
     * adapter instead of replacing it.
     */
    private boolean isFirstUpdate = true;
    private RelativeLayout empty_msg_show;
    private PullToRefreshListView mPullToMsgListView;
    private MallMsgAdapter adapter;
    private ListView chat_msg_list;
    private UpdateMsgBroadCastReceiver updateMsgBroadCastReceiver;
    /**
     * unReadtotal holds the last "UnreadTotal" from the task; OrgTotal is copied from it in
     * updatMainMenu and lowered when a reminding conversation is opened.
     */
    private int unReadtotal, OrgTotal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_mallmsg);
        init();
    }

    private void init() {
        mPullToMsgListView = (PullToRefreshListView) findViewById(R.id.msg_list);
        // The list and the empty view both start hidden, and updateListView decides which one to
        // show.
        mPullToMsgListView.setVisibility(View.GONE);
        empty_msg_show = (RelativeLayout) findViewById(R.id.empty_msg_show_layout);
        empty_msg_show.setOnClickListener(this);
        empty_msg_show.setVisibility(View.GONE);

        mPullToMsgListView.setPullToRefreshEnabled(true);
        mPullToMsgListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        // The initial refresh time label is the time the screen was built.
        mPullToMsgListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        mPullToMsgListView.setOnRefreshListener(refreshlistener);
        // Click listeners go on the inner ListView, so the positions they receive are list
        // positions, not adapter indexes.
        chat_msg_list = mPullToMsgListView.getRefreshableView();
        chat_msg_list.setSelector(R.drawable.transparent);
        chat_msg_list.setOnItemLongClickListener(MallMsgAty.this);
        chat_msg_list.setOnItemClickListener(MallMsgAty.this);

        //注册广播
        updateMsgBroadCastReceiver = new UpdateMsgBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldania.weizhuanbao.UPDATE_MSG_LIST");
        // This receiver is unregistered in onDestroy; without that, it would outlive the activity.
        registerReceiver(updateMsgBroadCastReceiver, intentFilter);
    }

    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The mode is pull-down only, so the else branch just shows a notice and starts no
            // load.
            if (mPullToMsgListView.hasPullFromTop()) {
                LoadMsgFromLocal();
            } else {
                CommonIntentUtils.displayMsg("更新中...");
            }
        }

    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_msg_show_layout:
                // Retrying from the empty view shows the list at once, before the load result
                // arrives.
                LoadMsgFromLocal();
                empty_msg_show.setVisibility(View.GONE);
                mPullToMsgListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.item_msg_layout:
                // The adapter is read at position - 1, so list position 1 maps to adapter item 0.
                PushChat pushChat = (PushChat) adapter.getItem(position - 1);
                String chatFromId = pushChat.getChatFromMsgId();
                String companyId = pushChat.getChatCompanyId();
                String fromAvatar = pushChat.getChatPortrait();
                String remindFlag = pushChat.isRemind() ? "1" : "0";
                // The unread badge and remind marker are hidden on the tapped row straight away,
                // without waiting for the adapter's data.
                view.findViewById(R.id.chat_unread_msg_count).setVisibility(View.GONE);
                view.findViewById(R.id.new_msg_remind_show).setVisibility(View.GONE);

                int unReadMsgCount = pushChat.getChatmsgcount();
                String chatNick = pushChat.getChatNick();
                // An empty id, or the fixed id that onItemLongClick also rejects, opens nothing,
                // and that row's counts stay as they are.
                if (!"".equals(chatFromId)
                        && !"wzb549hjke8".equals(chatFromId)) {
                    adapter.updateDataFromOperate(chatFromId);
                    if (pushChat.isRemind()) {
                        // Only conversations with remind on count toward OrgTotal, so only their
                        // unread messages are taken off it; with 3 unread and remind on, OrgTotal
                        // 10 becomes 7.
                        OrgTotal -= unReadMsgCount;
                    }
                    IntentUtils.intoDetailMsgListActivity(this, chatFromId,
                            chatNick, unReadMsgCount, companyId,
                            remindFlag, fromAvatar);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the current load, so that a new load can cancel the one before it.
     */
    LatestChatMsgTask latestChatMsgTask;

    @Override
    public void onStart() {
        super.onStart();

        // A new load always replaces the old one; without the cancel, two loads could finish out
        // of order.
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);

        // The arguments are the user's phone, the mall chat type and three null slots;
        // LoadMsgFromLocal sends the same array.
        latestChatMsgTask.execute(new String[]{Config.getUserPhone(),
                "type_chat_msg_mall", null,null, null});
    }


    LatestChatMsgTask.OnGetCountListener onGetCountListener = new LatestChatMsgTask.OnGetCountListener() {
        @Override
        public void onTotalCount(Map<String, Integer> map) {
            // Only the count is stored here; it is broadcast later, when updateListView calls
            // updatMainMenu.
            unReadtotal = map.get("UnreadTotal");
        }
    };

    /**
     * Sends the unread total as a string extra under "MsgCount", so that other screens can update
     * their badge.
     */
    public void updatMainMenu() {
        Intent sendCount = new Intent("com.jaldania.weizhuanbao.UPTATE_MALL_MENU_MSG_SHOW_COUNT");
        sendCount.putExtra("MsgCount", "" + unReadtotal);
        // The broadcast total becomes the new baseline that onItemClick lowers.
        OrgTotal = unReadtotal;
        sendBroadcast(sendCount);
    }

    public void updateListView(ArrayList<PushChat> pushChats) {
        // A null result means the load failed, and the list keeps whatever it was already showing;
        // before the first list is shown, the empty view offers a retry.
        if (pushChats == null) {
            mPullToMsgListView.onRefreshComplete();
            CommonIntentUtils.displayMsg("网络异常，请重试!");
            if (isFirstUpdate) {
                empty_msg_show.setVisibility(View.VISIBLE);
            }
        } else {
            // Every non-null result is written through Dbutils before the views change, an empty
            // list included.
            Dbutils.userMsgSQUpdate(pushChats);
            // The first successful result builds the adapter and does not broadcast the count.
            // Later non-empty results call updatMainMenu and refresh the existing adapter. An empty
            // result shows the empty view instead of the list.
            if (isFirstUpdate && pushChats.size() >= 0) {
                isFirstUpdate = false;
                empty_msg_show.setVisibility(pushChats.size() > 0 ? View.GONE : View.VISIBLE);
                mPullToMsgListView.setVisibility(pushChats.size() > 0 ? View.VISIBLE : View.GONE);
                mPullToMsgListView.onRefreshComplete();
                if (MallMsgAty.this != null) {
                    // The adapter gets the ListView as well as the data; it is built only here, so
                    // later branches need this first pass to have run.
                    adapter = new MallMsgAdapter(MallMsgAty.this, pushChats, chat_msg_list);
                    chat_msg_list.setAdapter(adapter);
                }
            } else if (pushChats.size() > 0) {
                updatMainMenu();
                empty_msg_show.setVisibility(View.GONE);
                mPullToMsgListView.setVisibility(View.VISIBLE);
                mPullToMsgListView.onRefreshComplete();
                // Refreshes the existing adapter in place, after the count broadcast and the
                // switch back to the list.
                adapter.refreshDataFromLocal(pushChats);
            } else {
                mPullToMsgListView.onRefreshComplete();
                mPullToMsgListView.setVisibility(View.GONE);
                empty_msg_show.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shares its task handling with onStart: it cancels the pending task and starts a fresh one
     * with the same arguments.
     */
    public void LoadMsgFromLocal() {
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);
        latestChatMsgTask.execute(new String[]{Config.getUserPhone(),
                "type_chat_msg_mall", null,null, null});
    }

    @Override
    public void onDestroy() {
        // The adapter owns a worker thread and a receiver of its own, so both are stopped only
        // when an adapter was built.
        if (adapter != null) {
            adapter.stopWorkThread();
            unregisterReceiver(adapter.msgAdapterBCR);// 停止广播
        }
        if (updateMsgBroadCastReceiver != null) {
            unregisterReceiver(updateMsgBroadCastReceiver);// 停止广播
        }
        super.onDestroy();
    }

    /**
     * 删除联系人信息
     */
    public void onShowDeleteChatMsgDialog(final String uerPhone,
                                          final String chatFromId) {
        // Menu item 0 from R.array.send_digg_oper deletes the conversation; any other item only
        // closes the dialog.
        CompatUtils.getCompatDialogBuilder(this)
                .setItems(R.array.send_digg_oper, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            deleteMsgByFormChatId(uerPhone, chatFromId);
                            dialog.cancel();
                        } else {
                            dialog.cancel();
                        }
                    }
                }).create().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        switch (view.getId()) {
            case R.id.item_msg_layout:
                // Uses the same position - 1 offset as onItemClick.
                PushChat pushChat = (PushChat) adapter
                        .getItem(position - 1);
                String chatFromId = pushChat.getChatFromMsgId();
                final String userPhone = Config.getUserPhone();

                // Returning false leaves the long press unconsumed and shows no delete dialog for
                // this fixed id.
                if ("wzb549hjke8".equals(chatFromId)) {
                    return false;
                }
                onShowDeleteChatMsgDialog(userPhone, chatFromId);
                break;
        }
        // Any other view id also returns true, so the long press counts as handled even with no
        // dialog.
        return true;
    }

    private void deleteMsgByFormChatId(final String uerPhone,
                                       final String chatFromId) {
        // The delete runs off the UI thread; its results reach the screens only by broadcast.
        new BgThread() {
            @Override
            public void doTask() {
                int countDelete = ChatMsgManager.deleteAllChatMsg(uerPhone,
                        chatFromId);
                // -1 means the delete failed, and then nothing is broadcast; any other count, zero
                // included, counts as success.
                if (countDelete != -1) {
                    // The adapter's broadcast names the conversation by chatFromId, so that one
                    // row can be dropped.
                    Intent intent = new Intent("com.jaldania.weizhuanbao.ADAPTER.UPDATE_MALL_MSG_LIST");
                    intent.putExtra("chatFromId", chatFromId);
                    sendBroadcast(intent);

                    // This second broadcast carries no extras; it only tells the bottom menu to
                    // recount.
                    Intent updateBottomMenu = new Intent("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
                    sendBroadcast(updateBottomMenu);
                }

            }
        }.start();

    }


    class UpdateMsgBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only UPDATE_MSG_LIST is registered in init, so this is the only action handled.
            switch (intent.getAction()) {
                case "com.jaldania.weizhuanbao.UPDATE_MSG_LIST":
                    LoadMsgFromLocal();
                    break;
            }
        }
    }
}
