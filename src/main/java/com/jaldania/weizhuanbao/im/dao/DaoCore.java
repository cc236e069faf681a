/*
 * Owns the one SQLite helper for the app's local database and gives the DAOs thin wrappers for
 * insert, delete, update, raw query and single-integer query. Every wrapper goes through getDb,
 * which opens the database on first use and reopens it when the application instance changes.
 * DBHelper.onCreate creates the five tables once, when the database file is new.
 */
package com.jaldania.weizhuanbao.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldania.weizhuanbao.im.base.APP;
import com.jaldania.weizhuanbao.im.database.CommonMsgTable;

/**
 * 本地数据库（SQLite）：聊天消息、赞和评论、关注的店铺、个人资料
 */
public class DaoCore {

    private static final String DB_NAME = "weizhuanbao.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so an existing
     * database keeps the tables it was first created with.
     */
    private static final int DB_VERSION = 1;

    private static DBHelper helper;
    /**
     * The context the current helper was built with, compared by identity in getDb.
     */
    private static Context helperContext;

    static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CommonMsgTable.CREATE);
            db.execSQL("CREATE TABLE IF NOT EXISTS opt_msgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_phone TEXT, opt_id TEXT, opt_from_id TEXT, opt_nick TEXT, opt_portrait TEXT, "
                    + "opt_type INTEGER, opt_content TEXT, opt_title TEXT, opt_time TEXT, opt_read INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS shops (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "mobile TEXT, mallid INTEGER, compid INTEGER, fid INTEGER, istop INTEGER, favorite INTEGER, "
                    + "assid INTEGER, mallurl TEXT, mallthumb TEXT, title TEXT, snick TEXT, fanum INTEGER, "
                    + "views INTEGER, wxnum INTEGER, exttime TEXT)");
            // One row per phone number, the primary key, so a second insert for the same phone
            // fails instead of adding a row.
            db.execSQL("CREATE TABLE IF NOT EXISTS users (user_phone TEXT PRIMARY KEY, nick TEXT, birth TEXT, "
                    + "occ INTEGER, user_sign TEXT, sex INTEGER, canvas TEXT, bg TEXT, upload_path TEXT, file_path TEXT)");
            // Keyed by the pair of local phone and chat partner, so each pair has at most one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS user_msg (user_phone TEXT, chat_from_id TEXT, "
                    + "unread INTEGER, is_remind INTEGER, PRIMARY KEY (user_phone, chat_from_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** 当前应用实例的数据库（应用实例变化时重新打开） */
    public static synchronized SQLiteDatabase getDb() {
        Context context = APP.getInstance();
        // A new APP instance gets a new helper, and the old helper is closed first so its
        // connection does not stay open.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    public static long insertTable(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return getDb().insert(table, null, values);
    }

    public static int deleteById(String table, String whereClause, String[] whereArgs) {
        return getDb().delete(table, whereClause, whereArgs);
    }

    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDb().update(table, values, whereClause, whereArgs);
    }

    public static Cursor query(String sql, String[] args) {
        return getDb().rawQuery(sql, args);
    }

    /** 第一行第一列的整数，没有行时为 def */
    public static int queryInt(String sql, String[] args, int def) {
        Cursor c = query(sql, args);
        try {
            // Example: a query with no rows returns def, while SELECT COUNT(*) always has a row
            // and never falls back to it.
            return c.moveToFirst() ? c.getInt(0) : def;
        } finally {
            c.close();
        }
    }
}
