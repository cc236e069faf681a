/*
 * Stores and reads like and comment notifications in opt_msgs through DaoCore, always filtered by
 * user_phone. Saving inserts rows one at a time. Counting and paging read them back, with pages
 * returned as PushOpt objects, newest first. The delete and update helpers return the affected row
 * count, or -1 when DaoCore throws SQLException.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.dao.DaoCore;

import java.util.ArrayList;

/**
 * 赞和评论消息（opt_msgs 表）
 */
public class OptMsgManager {

    public static long savePushOptMsg(ArrayList<PushOpt> list) {
        // Holds the last insert result. The loop stops at the first -1, so rows inserted before it
        // remain. An empty list also returns -1 without writing anything.
        long ret = -1;
        for (PushOpt opt : list) {
            ContentValues values = new ContentValues();
            values.put("user_phone", opt.getUserPhone());
            values.put("opt_id", opt.getOptId());
            values.put("opt_from_id", opt.getOptFromId());
            values.put("opt_nick", opt.getOptNick());
            values.put("opt_portrait", opt.getOptPortrait());
            values.put("opt_type", opt.getOptType());
            values.put("opt_content", opt.getOptContent());
            values.put("opt_title", opt.getOptTitle());
            values.put("opt_time", opt.getOptTime());
            values.put("opt_read", opt.isOptRead() ? 1 : 0);
            ret = DaoCore.insertTable("opt_msgs", values);
            if (ret == -1) {
                break;
            }
        }
        return ret;
    }

    public static int deleteAllOptMsg(String userPhone) {
        try {
            return DaoCore.deleteById("opt_msgs", "user_phone = ?", new String[]{userPhone});
        } catch (SQLException e) {
            return -1;
        }
    }

    /** 全部置为已读 */
    public static int updateAllOptMsg(String userPhone) {
        ContentValues values = new ContentValues();
        values.put("opt_read", 1);
        try {
            // Only rows that are still unread match, so the result is the number newly marked as
            // read.
            return DaoCore.update("opt_msgs", values, "user_phone = ? AND opt_read = 0", new String[]{userPhone});
        } catch (SQLException e) {
            return -1;
        }
    }

    /** 消息条数，unread 为 true 时只数未读的 */
    public static int queryOptMsgCount(String userPhone, boolean unread) {
        // The unread filter is fixed text. The phone is always a bound argument.
        return DaoCore.queryInt("SELECT COUNT(*) FROM opt_msgs WHERE user_phone = ?"
                + (unread ? " AND opt_read = 0" : ""), new String[]{userPhone}, 0);
    }

    /** 一页消息，新的在前 */
    public static ArrayList<PushOpt> queryOptMsg(String userPhone, String limit, String offset) {
        ArrayList<PushOpt> list = new ArrayList<PushOpt>();
        // Limit and offset are bound as strings. _id DESC puts the latest inserted rows first. For
        // example, limit "20" with offset "20" returns the second page of twenty.
        Cursor c = DaoCore.query("SELECT opt_id, opt_from_id, opt_nick, opt_portrait, opt_type, opt_content, "
                + "opt_title, opt_time, user_phone, opt_read FROM opt_msgs WHERE user_phone = ? "
                + "ORDER BY _id DESC LIMIT ? OFFSET ?", new String[]{userPhone, limit, offset});
        try {
            while (c.moveToNext()) {
                PushOpt opt = new PushOpt();
                // Indexes follow the SELECT column order, so any change to that list must shift
                // these reads to match.
                opt.setOptId(c.getString(0));
                opt.setOptFromId(c.getString(1));
                opt.setOptNick(c.getString(2));
                opt.setOptPortrait(c.getString(3));
                opt.setOptType(c.getInt(4));
                opt.setOptContent(c.getString(5));
                opt.setOptTitle(c.getString(6));
                opt.setOptTime(c.getString(7));
                opt.setUserPhone(c.getString(8));
                // Only the value 1 counts as read.
                opt.setOptRead(c.getInt(9) == 1);
                list.add(opt);
            }
        } finally {
            // Closed in finally, so the cursor is released even if a read or setter throws.
            c.close();
        }
        return list;
    }
}
