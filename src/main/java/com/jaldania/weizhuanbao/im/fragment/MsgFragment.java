/*
 * Shows the user's latest chat groups in a pull-to-refresh list and keeps that list current. A
 * LatestChatMsgTask is started from onStart, from a pull down, from a tap on the empty layout and
 * from the UPDATE_MSG_LIST broadcast; its count listener stores the unread total. updateListView
 * takes the fetched groups: it builds the adapter on the first result and refreshes it afterwards,
 * switching between the list and the empty layout. Tapping a row opens that chat's detail screen.
 * Long-pressing a row offers deletion, which runs on a background thread and is announced to other
 * screens by broadcasts.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.LatestChatMsgAdapter;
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

public class MsgFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshListView mPullToMsgListView;
    private ListView chat_msg_list;
    private RelativeLayout empty_msg_show;
    /**
     * While true, the next non-null result builds a new adapter instead of refreshing an existing
     * one.
     */
    private boolean isFirstUpdate = true;
    private LatestChatMsgAdapter adapter;
    /**
     * Unread total taken from the task's count map, later sent to the host screen by
     * updatMainMenu.
     */
    private int unReadtotal;
    private LatestChatMsgTask latestChatMsgTask;
    /**
     * Set to unReadtotal in updatMainMenu and lowered when a reminded chat is opened.
     */
    private int OrgTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        mPullToMsgListView = (PullToRefreshListView) view.findViewById(R.id.msg_list);
        // The list and the empty layout both start hidden; the first result decides which one is
        // shown.
        mPullToMsgListView.setVisibility(View.GONE);
        empty_msg_show = (RelativeLayout) view.findViewById(R.id.empty_msg_show_layout);
        empty_msg_show.setOnClickListener(this);
        empty_msg_show.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToMsgListView.setPullToRefreshEnabled(true);
        // Only pulling down from the top triggers a refresh here.
        mPullToMsgListView.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        mPullToMsgListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        mPullToMsgListView.setOnRefreshListener(refreshlistener);
        // The inner ListView is the one that receives the adapter and the row click listeners.
        chat_msg_list = mPullToMsgListView.getRefreshableView();
        chat_msg_list.setSelector(R.drawable.transparent);
        chat_msg_list.setOnItemLongClickListener(this);
        chat_msg_list.setOnItemClickListener(this);

        // Registered here and unregistered in onDestroyView, so the receiver's lifetime matches
        // the view's.
        updateMsgBroadCastReceiver = new UpdateMsgBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldania.weizhuanbao.UPDATE_MSG_LIST");
        getActivity().registerReceiver(updateMsgBroadCastReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*刷新,并发送获取最新消息的广播*/
    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only a pull from the top reloads; any other refresh just shows a message.
            if (mPullToMsgListView.hasPullFromTop()) {     //下拉可见
                LoadMsgFromLocal();
            } else {                                        //下拉不可见
                CommonIntentUtils.displayMsg("更新中...");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_msg_show_layout:
                // The list is made visible straight away, but updateListView hides it again if the
                // reload comes back empty.
                LoadMsgFromLocal();
                empty_msg_show.setVisibility(View.GONE);
                mPullToMsgListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks on rows whose root view has the item_msg_layout id are handled.
        switch (view.getId()) {
            case R.id.item_msg_layout:
                // The list positions run one ahead of the adapter indexes, so row position 1 reads
                // item 0.
                PushChat pushChat = (PushChat) adapter.getItem(position - 1);
                String chatFromId = pushChat.getChatFromMsgId();
                String companyId = pushChat.getChatCompanyId();
                String fromAvatar = pushChat.getChatPortrait();
                // The remind state is passed on as the string "1" or "0".
                String remindFlag = pushChat.isRemind() ? "1" : "0";
                //重置chat未读消息个数
                TextView unReadMsgCountView = (TextView) view.findViewById(R.id.chat_unread_msg_count);
                // Both badges are hidden before the id check, so they are cleared even for rows
                // that do not open.
                unReadMsgCountView.setVisibility(View.GONE);
                TextView newMsgShow = (TextView) view.findViewById(R.id.new_msg_remind_show);
                newMsgShow.setVisibility(View.GONE);
                int unReadMsgCount = pushChat.getChatmsgcount();
                String chatNick = pushChat.getChatNick();
                // Rows with an empty id or the id "wzb549hjke8" open nothing.
                if (!"".equals(chatFromId) && !"wzb549hjke8".equals(chatFromId)) {
                    adapter.updateDataFromOperate(chatFromId);
                    if (pushChat.isRemind()) {
                        // Only reminded chats lower the total; for example, OrgTotal 7 minus 3
                        // unread messages leaves 4.
                        OrgTotal -= unReadMsgCount;
                    }
                    IntentUtils.intoDetailMsgListActivity(getActivity(), chatFromId, chatNick, unReadMsgCount, companyId, remindFlag, fromAvatar);
                }
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancelling first keeps a single load running, so every return to the foreground starts
        // one fresh load.
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);
        latestChatMsgTask.execute(Config.getUserPhone(), "type_chat_msg_group", null, null, null);
    }

    /*长按可以删除chat msg group*/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.item_msg_layout:
                PushChat pushChat = (PushChat) adapter.getItem(position - 1);
                String chatFromId = pushChat.getChatFromMsgId();
                TextView unReadMsgCountView = (TextView) view.findViewById(R.id.chat_unread_msg_count);
                /*获取用户id*/
                final String uerPhone = Config.getUserPhone();
                final int unReadMsgCount = pushChat.getChatmsgcount();
                // Returning false leaves the long press unconsumed, so this row gets no delete
                // dialog.
                if ("wzb549hjke8".equals(chatFromId)) {
                    return false;
                }
                onShowDeleteChatMsgDialog(uerPhone, chatFromId);
                break;
        }
        // True consumes the long press, including presses on views other than rows.
        return true;
    }

    class UpdateMsgBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.jaldania.weizhuanbao.UPDATE_MSG_LIST":
                    LoadMsgFromLocal();
                    break;
            }
        }
    }

    /*获取chat_msg总数*/
    LatestChatMsgTask.OnGetCountListener onGetCountListener = new LatestChatMsgTask.OnGetCountListener() {
        @Override
        public void onTotalCount(Map<String, Integer> map) {
            // The map must hold "UnreadTotal"; its Integer is unboxed into the int field.
            unReadtotal = map.get("UnreadTotal");
        }
    };


    /*更新listview**/
    public void updateListView(ArrayList<PushChat> pushChats) {
        // A null list means the fetch failed; the empty layout appears only if nothing has been
        // shown yet.
        if (pushChats == null) {
            mPullToMsgListView.onRefreshComplete();
            CommonIntentUtils.displayMsg("网络异常，请重试!");
            if (isFirstUpdate) {
                empty_msg_show.setVisibility(View.VISIBLE);
            }
        } else {
            // Every non-null result, empty or not, is first passed to Dbutils.userMsgSQUpdate.
            Dbutils.userMsgSQUpdate(pushChats);
            // The first non-null result takes this branch whether or not it is empty.
            if (isFirstUpdate && pushChats.size() >= 0) {
                isFirstUpdate = false;
                empty_msg_show.setVisibility(pushChats.size() > 0 ? View.GONE : View.VISIBLE);
                mPullToMsgListView.setVisibility(pushChats.size() > 0 ? View.VISIBLE : View.GONE);
                mPullToMsgListView.onRefreshComplete();
                Activity activity = getActivity();
                // The adapter is built only while the fragment is attached to an activity.
                if (activity != null) {
                    adapter = new LatestChatMsgAdapter(getActivity(), pushChats, chat_msg_list);
                    chat_msg_list.setAdapter(adapter);
                }
            } else if (pushChats.size() > 0) {
                /** 更新正常显示消息界面数据*/
                updatMainMenu();
                empty_msg_show.setVisibility(View.GONE);
                mPullToMsgListView.setVisibility(View.VISIBLE);
                mPullToMsgListView.onRefreshComplete();
                /*刷新本地数据*/
                adapter.refreshDataFromLocal(pushChats);
            } else {
                // A later empty result swaps the list for the empty layout.
                mPullToMsgListView.onRefreshComplete();
                mPullToMsgListView.setVisibility(View.GONE);
                empty_msg_show.setVisibility(View.VISIBLE);
            }

        }
    }


    /*向父activity发送可用消息总数*/
    public void updatMainMenu() {
        Intent sendCount = new Intent("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT");
        // The count goes out as a string extra, for example "5".
        sendCount.putExtra("MsgCount", "" + unReadtotal);
        // OrgTotal is reset to the total that was just announced.
        OrgTotal = unReadtotal;
        getActivity().sendBroadcast(sendCount);
    }

    /*异步获取数据*/
    public void LoadMsgFromLocal() {
        // Cancels any running load before starting a new one with the same arguments as onStart.
        if (latestChatMsgTask != null) {
            latestChatMsgTask.cancel(true);
        }
        latestChatMsgTask = new LatestChatMsgTask(this);
        latestChatMsgTask.setOnGetCountListener(onGetCountListener);
        latestChatMsgTask.execute(Config.getUserPhone(), "type_chat_msg_group", null, null, null);
    }


    private UpdateMsgBroadCastReceiver updateMsgBroadCastReceiver;

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter's worker thread and receiver are stopped together with the view that
            // owns them.
            adapter.stopWorkThread();
            getActivity().unregisterReceiver(adapter.msgAdapterBCR);
            adapter = null;
        }
        if (updateMsgBroadCastReceiver != null) {
            getActivity().unregisterReceiver(updateMsgBroadCastReceiver);
        }
        // 重新创建的视图再次从第一次加载开始
        isFirstUpdate = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onShowDeleteChatMsgDialog(final String uerPhone, final String chatFromId) {
        AlertDialog.Builder builder = CompatUtils.getCompatDialogBuilder(getActivity());
        builder.setItems(R.array.send_digg_oper, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first entry of send_digg_oper deletes; any other entry just closes the
                // dialog.
                if (which == 0) {
                    deleteMsgByFormChatId(uerPhone, chatFromId);
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }
            }
        }).create();
        Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    private void deleteMsgByFormChatId(final String uerPhone, final String chatFromId) {
        // The activity is captured on the main thread because the background task may run after
        // the fragment is detached.
        final Activity activity = getActivity();
        new BgThread() {
            @Override
            public void doTask() {
                // A result of -1 means nothing was deleted; otherwise the adapter's list is told
                // which chat to drop and the bottom menu count is told to update.
                if (ChatMsgManager.deleteAllChatMsg(uerPhone, chatFromId) != -1) {
                    Intent intent = new Intent("com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST");
                    intent.putExtra("chatFromId", chatFromId);
                    activity.sendBroadcast(intent);
                    /**更新底部菜单栏*/
                    Intent sendUpdate = new Intent("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
                    activity.sendBroadcast(sendUpdate);
                }
            }
        }.start();
    }

}
