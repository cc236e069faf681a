package com.jaldania.weizhuanbao.im.dao;

import android.content.ContentValues;

public class DaoCore {

    public static long insertTable(String table, ContentValues values) {
        return -1;
    }

    public static int deleteById(String table, String whereClause, String[] whereArgs) {
        return -1;
    }
}
