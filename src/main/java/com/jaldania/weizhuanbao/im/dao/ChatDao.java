/*
 * Reads and updates chat messages in the common_msgs table through DaoCore, each query scoped to
 * the local user's phone. Reads go through list, which maps every cursor row to a PushChat and
 * closes the cursor, or count, which reads one integer with 1 as the no-row value. Several queries
 * reuse LATEST_IDS to pick each partner's newest row by the largest _id.
 */
package com.jaldania.weizhuanbao.im.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.database.CommonMsgTable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * common_msgs 的查询。未读 = 收到的且 chat_read_state = 0 的消息。
 */
public class ChatDao {

    /** 每个聊天对象的最新一条消息的 _id */
    private static final String LATEST_IDS = "SELECT MAX(_id) FROM common_msgs WHERE user_phone = ? GROUP BY chat_from_msg_id";
    /**
     * Starts with a space because callers append it right after AND; without it the SQL would read
     * ANDis_com_msg.
     */
    private static final String UNREAD = " is_com_msg = 1 AND chat_read_state = 0";

    public static ArrayList<PushChat> queryAllMessageByType(String localId) {
        return list("SELECT * FROM common_msgs WHERE user_phone = ? ORDER BY _id", localId);
    }

    /** 每个聊天对象一行：最新消息，chatmsgcount 为该对象的未读数 */
    public static ArrayList<PushChat> queryLatestMsgByUserPhone(String localId) {
        // The count subquery is tied to the outer row, so the only placeholder is the one inside
        // LATEST_IDS. Example: partner A has rows 3 and 7 and row 3 is received and unread, which
        // gives one row for 7 with chatmsgcount 1; the newest chat comes first.
        return list("SELECT m.*, (SELECT COUNT(*) FROM common_msgs u WHERE u.user_phone = m.user_phone"
                + " AND u.chat_from_msg_id = m.chat_from_msg_id AND u.is_com_msg = 1 AND u.chat_read_state = 0) AS chatmsgcount"
                + " FROM common_msgs m WHERE m._id IN (" + LATEST_IDS + ") ORDER BY m._id DESC", localId);
    }

    /** 一个聊天的一页，从最新往前 */
    public static ArrayList<PushChat> queryUnreadMsgByType(String userPhone, String fromId, String limit, String offset) {
        // Despite the name it returns read and unread rows alike. Example: limit 20 and offset 40
        // give the 41st to 60th newest messages of that chat.
        return list("SELECT * FROM common_msgs WHERE user_phone = ? AND chat_from_msg_id = ? ORDER BY _id DESC LIMIT ? OFFSET ?",
                userPhone, fromId, limit, offset);
    }

    /** 把一个聊天的消息标为已读 */
    public static int updateMsgByType(String userPhone, String localId) {
        ContentValues values = new ContentValues();
        values.put("chat_read_state", 1);
        // Only received rows still at 0 are touched, so the return value is how many messages have
        // just turned read; the second argument is matched against chat_from_msg_id.
        return DaoCore.update(CommonMsgTable.TABLE, values, "user_phone = ? AND chat_from_msg_id = ? AND" + UNREAD,
                new String[]{userPhone, localId});
    }

    /** 按发送时间更新一条消息的状态 */
    public static int updateMsgByType(String userPhone, String fromId, String time, int status, boolean isCome) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The format time plus the direction serves as the message key here, so every row in the
        // chat that shares that time text and direction gets the status.
        return DaoCore.update(CommonMsgTable.TABLE, values,
                "user_phone = ? AND chat_from_msg_id = ? AND chat_format_time = ? AND is_com_msg = ?",
                new String[]{userPhone, fromId, time, isCome ? "1" : "0"});
    }

    /** 按 chat_msg_key 更新一条消息的内容 */
    public static int updateMsgByContent(PushChat chat) {
        // Matches on chat_msg_key within the user; which columns are rewritten depends on
        // CommonMsgTable.getPushOptContentValues.
        return DaoCore.update(CommonMsgTable.TABLE, CommonMsgTable.getPushOptContentValues(chat),
                "user_phone = ? AND chat_msg_key = ?", new String[]{chat.getUserPhone(), chat.getChatMsgKey()});
    }

    /** 关闭了提醒的聊天对象（MessageService 不为它们发通知，新消息沿用关闭状态） */
    public static ArrayList<PushChat> queryChatMsgStatusByUserPhone(String userPhone) {
        // Looks only at each partner's newest row, so a chat is listed when its latest message has
        // is_remind 0.
        return list("SELECT * FROM common_msgs WHERE _id IN (" + LATEST_IDS + ") AND is_remind = 0", userPhone);
    }

    public static boolean queryMsgRemindStatus(String userPhone, String chatFromId) {
        // Reads is_remind from the chat's newest row; with no rows, count returns its default 1,
        // so a chat with no messages reports true.
        return count("SELECT is_remind FROM common_msgs WHERE user_phone = ? AND chat_from_msg_id = ? ORDER BY _id DESC LIMIT 1",
                userPhone, chatFromId) != 0;
    }

    /** 一个聊天最新的 limit 条（收到的或发出的），按时间先后 */
    public static ArrayList<PushChat> queryPrivateChatMsgByType(String userPhone, String chatFromMsgId, int limit, boolean isComeMsg) {
        // One direction only. Example: received ids 2, 5 and 9 with limit 2 select 9 and 5, and
        // the reverse returns 5 then 9.
        ArrayList<PushChat> list = list("SELECT * FROM common_msgs WHERE user_phone = ? AND chat_from_msg_id = ? AND is_com_msg = ?"
                + " ORDER BY _id DESC LIMIT ?", userPhone, chatFromMsgId, isComeMsg ? "1" : "0", String.valueOf(limit));
        Collections.reverse(list);
        return list;
    }

    /** 开启提醒的聊天的未读总数（角标） */
    public static int queryAllUnreadMsgCountByType(String localId) {
        // COUNT always yields a row, so count's default of 1 never applies and an empty match
        // gives 0.
        return count("SELECT COUNT(*) FROM common_msgs WHERE user_phone = ? AND is_remind = 1 AND" + UNREAD, localId);
    }

    public static int queryDetailMsgCountByType(String localId, String chatFromMsgId) {
        return count("SELECT COUNT(*) FROM common_msgs WHERE user_phone = ? AND chat_from_msg_id = ?", localId, chatFromMsgId);
    }

    public static int updateRemindMsgByType(String userPhone, String chatFromId, String remindState) {
        ContentValues values = new ContentValues();
        // Only the exact text 1 turns reminders on; null or any other value turns them off.
        values.put("is_remind", "1".equals(remindState) ? 1 : 0);
        // Writes every row of the chat, so the newest row, which the remind queries read, reflects
        // the change.
        return DaoCore.update(CommonMsgTable.TABLE, values, "user_phone = ? AND chat_from_msg_id = ?",
                new String[]{userPhone, chatFromId});
    }

    /** 第一行第一列的整数，没有行时为 1（默认提醒） */
    private static int count(String sql, String... args) {
        return DaoCore.queryInt(sql, args, 1);
    }

    private static ArrayList<PushChat> list(String sql, String... args) {
        ArrayList<PushChat> list = new ArrayList<PushChat>();
        Cursor c = DaoCore.query(sql, args);
        try {
            // getColumnIndex gives -1 when the column is absent, as in every query except
            // queryLatestMsgByUserPhone, and chatmsgcount then stays 0.
            int count = c.getColumnIndex("chatmsgcount");
            while (c.moveToNext()) {
                PushChat chat = new PushChat();
                chat.setChatId(c.getInt(c.getColumnIndex("_id")));
                chat.setUserPhone(text(c, "user_phone"));
                chat.setChatFromMsgId(text(c, "chat_from_msg_id"));
                chat.setChatToid(text(c, "chat_to_id"));
                chat.setChatCompanyId(text(c, "chat_company_id"));
                chat.setChatNick(text(c, "chat_nick"));
                chat.setChatPortrait(text(c, "chat_portrait"));
                chat.setChatUserPortrait(text(c, "chat_user_portrait"));
                chat.setChatMessage(text(c, "chat_message"));
                chat.setChatMsgType(number(c, "chat_msg_type"));
                chat.setChatFileLocalPath(text(c, "chat_file_local_path"));
                chat.setChatFileUrl(text(c, "chat_file_url"));
                chat.setChatThumbUrl(text(c, "chat_thumb_url"));
                chat.setChatFileRecordTime(number(c, "chat_file_record_time"));
                chat.setChatFormatTime(text(c, "chat_format_time"));
                chat.setChatMsgKey(text(c, "chat_msg_key"));
                // Only a stored 1 maps to true for these flags; any other number is false.
                chat.setChatReadState(number(c, "chat_read_state") == 1);
                chat.setIsComMsg(number(c, "is_com_msg") == 1);
                chat.setIsRemind(number(c, "is_remind") == 1);
                chat.setChatMsgAlert(number(c, "chat_msg_alert") == 1);
                chat.setSendSuccess(number(c, "send_success") == 1);
                chat.setStatus(number(c, "status"));
                if (count >= 0) {
                    chat.setChatmsgcount(c.getInt(count));
                }
                list.add(chat);
            }
        } finally {
            // Closed in finally, so an exception while mapping rows still releases the cursor.
            c.close();
        }
        return list;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }
}
