/*
 * Calls the chat server: upload sends a local file and returns the address the server gives it,
 * and send posts one message built from a PushChat. Both read the JSON answer's error field, count
 * only the text success as success, and turn any exception into a null or false result instead of
 * throwing.
 */
package com.jaldania.weizhuanbao.im.biz;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.internet.UploadFileDao;
import com.jaldania.weizhuanbao.im.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * 私聊的服务器接口：上传聊天文件、发送消息
 */
public class PrivateChatBiz {

    private static final String SERVER = "http://203.0.113.10:8085/itver/";

    /** 上传图片或语音文件，返回服务器应答的文件地址；上传失败时返回 null */
    public static String upload(String userId, String filePath) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(filePath));
        try {
            // An answer that is not valid JSON throws here, and the catch returns null.
            JSONObject answer = new JSONObject(UploadFileDao.post(params, SERVER + "remote/chat/upload?userId=" + userId));
            // optString yields an empty string for a missing key, so a success answer without url
            // returns an empty string, not null.
            return "success".equals(answer.optString("error")) ? answer.optString("url") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 发送一条消息，服务器返回 success 时为 true */
    public static boolean send(PushChat chat) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromId", chat.getUserPhone());
        // The chat partner id goes out as the recipient, while the local user's phone is the
        // sender.
        params.put("toId", chat.getChatFromMsgId());
        params.put("message", chat.getChatMessage());
        params.put("type", String.valueOf(chat.getChatMsgType()));
        params.put("fileUrl", chat.getChatFileUrl());
        params.put("thumb", chat.getChatThumbUrl());
        params.put("recordTime", String.valueOf(chat.getChatFileRecordTime()));
        params.put("msgKey", chat.getChatMsgKey());
        try {
            String json = HttpClient.callAPIByPost(SERVER + "remote/chat/send", params);
            return json != null && "success".equals(new JSONObject(json).optString("error"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
