/*
 * Defines the common_msgs chat table as a creation statement plus a mapper that turns one PushChat
 * into a ContentValues row using the same column names. The mapper only builds the values, and the
 * caller decides where and how to insert them.
 */
package com.jaldania.weizhuanbao.im.database;

import android.content.ContentValues;

import com.jaldania.weizhuanbao.im.bean.PushChat;

/**
 * 聊天消息表 common_msgs。chat_from_msg_id 是会话对方的 id（收到的消息为发送者，发出的消息为接收者）。
 */
public class CommonMsgTable {

    public static final String TABLE = "common_msgs";

    /**
     * IF NOT EXISTS lets this statement run on every open without failing once the table exists.
     * _id autoincrements, so rows keep their insertion order. Boolean flags are stored as INTEGER
     * 0 or 1.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS common_msgs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_phone TEXT, chat_from_msg_id TEXT, chat_to_id TEXT, "
            + "chat_company_id TEXT, chat_nick TEXT, chat_portrait TEXT, chat_user_portrait TEXT, "
            + "chat_message TEXT, chat_msg_type INTEGER, chat_file_local_path TEXT, chat_file_url TEXT, "
            + "chat_thumb_url TEXT, chat_file_record_time INTEGER, chat_format_time TEXT, chat_msg_key TEXT, "
            + "chat_read_state INTEGER, is_com_msg INTEGER, is_remind INTEGER, chat_msg_alert INTEGER, "
            + "send_success INTEGER, status INTEGER)";

    /**
     * Fills every column in CREATE except _id, so SQLite assigns the id on insert. Each key must
     * match a column name in CREATE exactly for the row to be written to that column.
     */
    public static ContentValues getPushOptContentValues(PushChat chat) {
        ContentValues values = new ContentValues();
        values.put("user_phone", chat.getUserPhone());
        values.put("chat_from_msg_id", chat.getChatFromMsgId());
        values.put("chat_to_id", chat.getChatToid());
        values.put("chat_company_id", chat.getChatCompanyId());
        values.put("chat_nick", chat.getChatNick());
        values.put("chat_portrait", chat.getChatPortrait());
        values.put("chat_user_portrait", chat.getChatUserPortrait());
        values.put("chat_message", chat.getChatMessage());
        values.put("chat_msg_type", chat.getChatMsgType());
        values.put("chat_file_local_path", chat.getChatFileLocalPath());
        values.put("chat_file_url", chat.getChatFileUrl());
        values.put("chat_thumb_url", chat.getChatThumbUrl());
        values.put("chat_file_record_time", chat.getChatFileRecordTime());
        values.put("chat_format_time", chat.getChatFormatTime());
        values.put("chat_msg_key", chat.getChatMsgKey());
        // The five flags are turned into 1 for true and 0 for false to fit their INTEGER columns,
        // while status and chat_msg_type are stored as they come.
        values.put("chat_read_state", chat.isChatReadState() ? 1 : 0);
        values.put("is_com_msg", chat.isComMsg() ? 1 : 0);
        values.put("is_remind", chat.isRemind() ? 1 : 0);
        values.put("chat_msg_alert", chat.isChatMsgAlert() ? 1 : 0);
        values.put("send_success", chat.isSendSuccess() ? 1 : 0);
        values.put("status", chat.getStatus());
        return values;
    }
}
