package com.jaldania.weizhuanbao.im.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.dao.DaoCore;

import java.util.ArrayList;

/**
 * user_msg：当前用户每个聊天对象的未读数和提醒开关（店铺页读取）
 */
public class Dbutils {

    /** 用消息列表的数据替换当前用户的记录 */
    public static void userMsgSQUpdate(ArrayList<PushChat> list) {
        String phone = Config.getUserPhone();
        SQLiteDatabase db = DaoCore.getDb();
        db.beginTransaction();
        try {
            db.delete("user_msg", "user_phone = ?", new String[]{phone});
            for (PushChat chat : list) {
                ContentValues values = new ContentValues();
                values.put("user_phone", phone);
                values.put("chat_from_id", chat.getChatFromMsgId());
                values.put("unread", chat.getChatmsgcount());
                values.put("is_remind", chat.isRemind() ? 1 : 0);
                db.insert("user_msg", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void userMsgSQUnreadUpdate(String chatFromId) {
        update(chatFromId, "unread", 0);
    }

    public static void userMsgSQisRemindUpdate(String chatFromId, boolean isRemind) {
        update(chatFromId, "is_remind", isRemind ? 1 : 0);
    }

    /** 一个聊天对象的未读数（chatmsgcount）和提醒开关，没有记录时为 null */
    public static PushChat userMsgData(String userId) {
        ArrayList<PushChat> list = query(userId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 开启提醒的聊天的未读总数 */
    public static int getUserMsgUnreadNum() {
        int num = 0;
        for (PushChat chat : getUserMsgData()) {
            num += chat.isRemind() ? chat.getChatmsgcount() : 0;
        }
        return num;
    }

    public static ArrayList<PushChat> getUserMsgData() {
        return query(null);
    }

    private static void update(String chatFromId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DaoCore.update("user_msg", values, "user_phone = ? AND chat_from_id = ?",
                new String[]{Config.getUserPhone(), chatFromId});
    }

    /** chatFromId 为 null 时查全部 */
    private static ArrayList<PushChat> query(String chatFromId) {
        String phone = Config.getUserPhone();
        ArrayList<PushChat> list = new ArrayList<PushChat>();
        Cursor c = DaoCore.query("SELECT chat_from_id, unread, is_remind FROM user_msg WHERE user_phone = ?"
                + (chatFromId == null ? "" : " AND chat_from_id = ?"),
                chatFromId == null ? new String[]{phone} : new String[]{phone, chatFromId});
        try {
            while (c.moveToNext()) {
                PushChat chat = new PushChat();
                chat.setChatFromMsgId(c.getString(0));
                chat.setChatmsgcount(c.getInt(1));
                chat.setIsRemind(c.getInt(2) == 1);
                list.add(chat);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
