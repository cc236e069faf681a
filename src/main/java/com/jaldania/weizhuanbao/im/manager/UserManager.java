/*
 * Reads and writes the local users row for a phone number through DaoCore. Single fields are
 * updated by a numeric type code. Whole profiles are written through the values helper, which
 * never includes canvas or bg. A read returns null when no row exists for the phone.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaldania.weizhuanbao.im.bean.PersonInfo;
import com.jaldania.weizhuanbao.im.dao.DaoCore;

/**
 * 本地个人资料（users 表）。头像、背景存本地图片路径，由下载或上传后另行写入。
 */
public class UserManager {

    /** type：2 昵称，15 性别，16 生日，17 签名，18 职位，20 头像，21 背景 */
    public static void updateUserTable(String userPhone, int type, Object value) {
        // The type code picks the column, and unknown codes return before any write. For example,
        // 17 writes user_sign and 99 does nothing.
        String column;
        switch (type) {
            case 2:
                column = "nick";
                break;
            case 15:
                column = "sex";
                break;
            case 16:
                column = "birth";
                break;
            case 17:
                column = "user_sign";
                break;
            case 18:
                column = "occ";
                break;
            case 20:
                column = "canvas";
                break;
            case 21:
                column = "bg";
                break;
            default:
                return;
        }
        ContentValues values = new ContentValues();
        // String.valueOf stores every value as text. For example, an Integer 1 for sex is written
        // as "1".
        values.put(column, String.valueOf(value));
        DaoCore.update("users", values, "user_phone = ?", new String[]{userPhone});
    }

    public static void updateUserTable(String userPhone, PersonInfo info) {
        // Only changes an existing row for the phone. This call creates nothing.
        DaoCore.update("users", values(info), "user_phone = ?", new String[]{userPhone});
    }

    public static void insertUserTable(PersonInfo info) {
        ContentValues values = values(info);
        // user_phone is added only for insert, because updates already match rows on it.
        values.put("user_phone", info.getUserPhone());
        DaoCore.insertTable("users", values);
    }

    public static PersonInfo queryUserInfoByUserPhone(String userPhone) {
        Cursor c = DaoCore.query("SELECT nick, birth, occ, user_sign, sex, canvas, bg FROM users WHERE user_phone = ?",
                new String[]{userPhone});
        try {
            // An empty result returns null, so callers must check before use.
            if (!c.moveToFirst()) {
                return null;
            }
            PersonInfo info = new PersonInfo();
            info.setUserPhone(userPhone);
            info.setNick(c.getString(0));
            info.setBirth(c.getString(1));
            // occ and sex are read as ints, while the other fields are read as strings.
            info.setOcc(c.getInt(2));
            info.setUserSign(c.getString(3));
            info.setSex(c.getInt(4));
            info.setCanvas(c.getString(5));
            info.setBg(c.getString(6));
            return info;
        } finally {
            c.close();
        }
    }

    /** 服务器资料的文字部分 */
    private static ContentValues values(PersonInfo info) {
        // canvas and bg are left out, so updateUserTable(phone, info) keeps the stored local image
        // paths.
        ContentValues values = new ContentValues();
        values.put("nick", info.getNick());
        values.put("birth", info.getBirth());
        values.put("occ", info.getOcc());
        values.put("user_sign", info.getUserSign());
        values.put("sex", info.getSex());
        return values;
    }
}
