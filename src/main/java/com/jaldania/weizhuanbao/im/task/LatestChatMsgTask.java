/*
 * Reads chat messages from the local database in the background and delivers them to whichever of
 * three screens built the task. params[1] selects the query. Group and mall both fetch the latest
 * message list with the unread count. Person fetches one page of a conversation, sorted by chat
 * id, with its total. onPostExecute hands the list to the matching screen and reports the counts
 * through OnGetCountListener, which the caller sets beforehand. A screen only receives results for
 * its own type, because the host fields for the other types stay null.
 */
package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.fragment.MsgFragment;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.ui.DetailPushChatMsgActivity;
import com.jaldania.weizhuanbao.im.ui.MallMsgAty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:<br>
 * 主页面消息列表，通过异步任务来实现，在不同的请求类型调用不同的数据库查询方法，
 * doInBackground()读取本地数据库 ，then return PushChat<br>
 * 进入消息详情后，个人消息需要从数据库中多次获取数据，同样通过异步返回数据<br>
 * 异步加载
 */
public class LatestChatMsgTask extends AsyncTask<String, Integer, ArrayList<PushChat>> {
    /**
     * Exactly one of these three hosts is set, by whichever constructor was used.
     */
    private MsgFragment msgFragment;
    private DetailPushChatMsgActivity chatActivity;
    private MallMsgAty mallMsgAty;
    private String RequestTpye = "";
    private int size = 10;
    private int total, readSize, limit, offset, unReadTotal;
    private String userPhone, limitStr, offsetStr;

    private String chatFromId;//个人聊天对方id

    ArrayList<PushChat> arrayList;
    private OnGetCountListener onGetCountListener;

    public LatestChatMsgTask(MsgFragment fragment) {
        msgFragment = fragment;

    }

    public LatestChatMsgTask(DetailPushChatMsgActivity activity) {
        chatActivity = activity;

    }

    public LatestChatMsgTask(MallMsgAty activity) {
        mallMsgAty = activity;


    }

    public void setOnGetCountListener(OnGetCountListener lister) {
        this.onGetCountListener = lister;
    }

    //local database execute
    @Override
    protected ArrayList<PushChat> doInBackground(String... params) {
        // All five params are read for every type, so callers must pass at least five values even
        // for group and mall, where the last three go unused.
        RequestTpye = params[1];
        userPhone = params[0];
        chatFromId = params[2];
        limitStr = params[3];
        offsetStr = params[4];
        switch (RequestTpye) {
            case "type_chat_msg_group":
                //查询当前用户所有的最新群消息
                RequestTpye = params[1];
                unReadTotal = ChatMsgManager.queryAllUnReaadMsgCount(userPhone);
                arrayList = ChatMsgManager.queryLatestMsgByUserPhone(userPhone);
                break;
            case "type_chat_msg_person":
                //查询当前用户所有的最个人消息详情
                RequestTpye = params[1];
                total = ChatMsgManager.queryDetailMsgCount(userPhone, chatFromId);
                // The count and the page come from two separate queries, and the page is then
                // sorted in place by chat id.
                arrayList = ListSort(ChatMsgManager.queryUnreadMsgByType(userPhone, chatFromId, limitStr, offsetStr));
                break;
            case "type_chat_msg_mall":
                //查询当前用户所有的最新商城消息
                RequestTpye = params[1];
                unReadTotal = ChatMsgManager.queryAllUnReaadMsgCount(userPhone);
                arrayList = ChatMsgManager.queryLatestMsgByUserPhone(userPhone);
                break;
            // An unknown type leaves arrayList null, and onPostExecute then does nothing.
            default:
                break;
        }
        return arrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<PushChat> pushChats) {
        super.onPostExecute(pushChats);
        if ("type_chat_msg_group".equals(RequestTpye)) {
            if (msgFragment != null) {
                HashMap<String, Integer> map = new HashMap<>();
                map.put("UnreadTotal", unReadTotal);
                // Here the unread count is reported before the list is refreshed, while the person
                // branch refreshes the list first.
                onGetCountListener.onTotalCount(map);
                msgFragment.updateListView(pushChats);
            }
        } else if ("type_chat_msg_person".equals(RequestTpye)) {
            if (chatActivity != null) {
                // Reported beside total; for example, a page of 10 from a conversation of 42 gives
                // size 10 and total 42.
                size = pushChats.size();
                chatActivity.updateListView(pushChats);
                HashMap<String, Integer> map = new HashMap<>();
                map.put("total", total);
                map.put("size", size);
                onGetCountListener.onTotalCount(map);
            }
        } else if ("type_chat_msg_mall".equals(RequestTpye)) {
            if (mallMsgAty != null) {
                HashMap<String, Integer> map = new HashMap<>();
                map.put("UnreadTotal", unReadTotal);
                onGetCountListener.onTotalCount(map);
                mallMsgAty.updateListView(pushChats);
            }
        }
    }

    /**
     * Sorts ascending by chat id, in place, and returns the same list, so chat ids 7, 3, 5 become
     * 3, 5, 7. Integer.compare avoids the overflow that subtracting the ids could hit.
     */
    public static ArrayList<PushChat> ListSort(ArrayList<PushChat> list) {
        Collections.sort(list, new Comparator<PushChat>() {
            @Override
            public int compare(PushChat lhs, PushChat rhs) {
                return Integer.compare(lhs.getChatId(), rhs.getChatId());

            }
        });
        return list;
    }

    public interface OnGetCountListener {
        void onTotalCount(Map<String, Integer> map);
    }
}
