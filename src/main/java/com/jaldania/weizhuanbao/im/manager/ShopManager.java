/*
 * Keeps the shops a user follows in a local shops table keyed by mobile. Inserts go through
 * DaoCore one row per CollectInfo. Every read starts from SELECT with the phone as the first bound
 * argument and maps rows through the shared query helper.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.dao.DaoCore;

import java.util.ArrayList;

/**
 * 本地关注店铺表 shops（按用户手机号 mobile 区分）
 */
public class ShopManager {

    /**
     * Callers append AND filters or ORDER BY to this base. The phone must always be the first
     * bound argument.
     */
    private static final String SELECT = "SELECT * FROM shops WHERE mobile = ?";

    public static void insertIntoShopTable(ArrayList<CollectInfo> list) {
        // Each item is inserted separately, and insertTable's result is not checked.
        for (CollectInfo info : list) {
            ContentValues v = new ContentValues();
            v.put("mobile", info.getMobile());
            v.put("mallid", info.getMallid());
            v.put("compid", info.getCompid());
            v.put("fid", info.getFid());
            v.put("istop", info.getIstop());
            v.put("favorite", info.getFavorite());
            v.put("assid", info.getAssid());
            v.put("mallurl", info.getMallurl());
            v.put("mallthumb", info.getMallthumb());
            v.put("title", info.getTitle());
            v.put("snick", info.getSnick());
            v.put("fanum", info.getFanum());
            v.put("views", info.getViews());
            v.put("wxnum", info.getWxnum());
            v.put("exttime", info.getExttime());
            DaoCore.insertTable("shops", v);
        }
    }

    /** 按商铺号查找 */
    public static ArrayList<CollectInfo> queryShopByType(String userPhone, String compid) {
        // compid is bound as a string argument after the phone, matching the order of the
        // placeholders.
        return query(SELECT + " AND compid = ?", userPhone, compid);
    }

    public static int queryShopCount(String userPhone) {
        return DaoCore.queryInt("SELECT COUNT(*) FROM shops WHERE mobile = ?", new String[]{userPhone}, 0);
    }

    public static ArrayList<CollectInfo> queryShopByType(String userPhone, String limit, String offset, String order) {
        // ORDER BY direction cannot be bound, so only two literals are possible. Any casing of
        // "desc" gives DESC, and anything else, including null, gives ASC. For example, order
        // "Desc" with limit "10" and offset "0" returns the ten newest rows.
        return query(SELECT + " ORDER BY _id " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC") + " LIMIT ? OFFSET ?",
                userPhone, limit, offset);
    }

    public static void DeleteAllShopByuserPhone(String userPhone) {
        DaoCore.deleteById("shops", "mobile = ?", new String[]{userPhone});
    }

    public static void DeleteShopByMallId(String mallId, String mobile) {
        // Both mallid and mobile must match, so other users following the same mall keep their
        // rows.
        DaoCore.deleteById("shops", "mallid = ? AND mobile = ?", new String[]{mallId, mobile});
    }

    /** 用户关注的全部店铺，置顶的在前 */
    public static ArrayList<CollectInfo> QueryShopByuserPhone_2(String userPhone) {
        // Higher istop values come first, and ties keep insertion order by _id. For example, a row
        // with istop 1 precedes all rows with istop 0.
        return query(SELECT + " ORDER BY istop DESC, _id ASC", userPhone);
    }

    /**
     * The varargs are bound to the ? placeholders in order, so their count must match the
     * placeholders in sql.
     */
    private static ArrayList<CollectInfo> query(String sql, String... args) {
        ArrayList<CollectInfo> list = new ArrayList<CollectInfo>();
        Cursor c = DaoCore.query(sql, args);
        try {
            while (c.moveToNext()) {
                CollectInfo info = new CollectInfo();
                // Columns are looked up by name, so the column order of SELECT * does not matter.
                info.setMobile(c.getString(c.getColumnIndex("mobile")));
                info.setMallid(c.getLong(c.getColumnIndex("mallid")));
                info.setCompid(c.getLong(c.getColumnIndex("compid")));
                info.setFid(c.getLong(c.getColumnIndex("fid")));
                info.setIstop(c.getInt(c.getColumnIndex("istop")));
                info.setFavorite(c.getInt(c.getColumnIndex("favorite")));
                info.setAssid(c.getInt(c.getColumnIndex("assid")));
                info.setMallurl(c.getString(c.getColumnIndex("mallurl")));
                info.setMallthumb(c.getString(c.getColumnIndex("mallthumb")));
                info.setTitle(c.getString(c.getColumnIndex("title")));
                info.setSnick(c.getString(c.getColumnIndex("snick")));
                info.setFanum(c.getInt(c.getColumnIndex("fanum")));
                info.setViews(c.getInt(c.getColumnIndex("views")));
                info.setWxnum(c.getInt(c.getColumnIndex("wxnum")));
                info.setExttime(c.getString(c.getColumnIndex("exttime")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
