/*
 * Answers a page request for an unread count: parses the user id from JSON, looks up that user's
 * chat record through Dbutils, and posts the count to the handler as message 0 with the count in
 * arg1.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.os.Handler;
import android.os.Message;

import com.jaldania.weizhuanbao.im.bean.PushChat;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSQUtils {

    private Handler handler;

    public UpdateSQUtils(Handler handler) {
        this.handler = handler;
    }

    /** 页面传来 {"userid":"..."}：把与该用户的未读数发给页面 */
    public void sendUnreadCount(String result) {
        try {
            String userid = new JSONObject(result).getString("userid");
            PushChat pc = Dbutils.userMsgData(userid);
            // The message is delivered on the handler's own thread.
            Message msg = handler.obtainMessage(0);
            // A user with no stored record counts as zero unread.
            msg.arg1 = pc == null ? 0 : pc.getChatmsgcount();
            msg.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
