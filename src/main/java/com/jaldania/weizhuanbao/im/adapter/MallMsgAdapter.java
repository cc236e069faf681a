/*
 * Shop message list with the same rows and behaviour as LatestChatMsgAdapter. It differs only in
 * the broadcast action that removes a deleted chat.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.PushChat;

import java.util.ArrayList;

/**
 * 店铺消息列表：与消息列表相同的行，删除聊天的广播为 ADAPTER.UPDATE_MALL_MSG_LIST
 */
public class MallMsgAdapter extends LatestChatMsgAdapter {

    public MallMsgAdapter(Activity context, ArrayList<PushChat> data, ListView listView) {
        super(context, data, listView, "com.jaldania.weizhuanbao.ADAPTER.UPDATE_MALL_MSG_LIST");
    }
}
