package com.jaldania.weizhuanbao.im.utils;

import com.jaldania.weizhuanbao.im.bean.PushChat;

import java.util.ArrayList;

public class Dbutils {

    public static void userMsgSQUpdate(ArrayList<PushChat> list) {
    }

    public static void userMsgSQUnreadUpdate(String chatFromId) {
    }

    public static void userMsgSQisRemindUpdate(String chatFromId, boolean isRemind) {
    }

    public static PushChat userMsgData(String userId) {
        return null;
    }

    public static int getUserMsgUnreadNum() {
        return 0;
    }

    public static ArrayList<PushChat> getUserMsgData() {
        return new ArrayList<PushChat>();
    }
}
