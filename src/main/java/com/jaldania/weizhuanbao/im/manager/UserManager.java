package com.jaldania.weizhuanbao.im.manager;

import com.jaldania.weizhuanbao.im.bean.PersonInfo;

public class UserManager {

    public static void updateUserTable(String userPhone, int type, Object value) {
    }

    public static void updateUserTable(String userPhone, PersonInfo info) {
    }

    public static void insertUserTable(PersonInfo info) {
    }

    public static PersonInfo queryUserInfoByUserPhone(String userPhone) {
        return null;
    }
}
