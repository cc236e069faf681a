package com.jaldania.weizhuanbao.im.dao;

import com.jaldania.weizhuanbao.im.bean.PushChat;

import java.util.ArrayList;

public class ChatDao {

    public static ArrayList<PushChat> queryAllMessageByType(String localId) {
        return new ArrayList<PushChat>();
    }

    public static ArrayList<PushChat> queryLatestMsgByUserPhone(String localId) {
        return new ArrayList<PushChat>();
    }

    public static ArrayList<PushChat> queryUnreadMsgByType(String userPhone, String fromId, String limit, String offset) {
        return new ArrayList<PushChat>();
    }

    public static int updateMsgByType(String userPhone, String localId) {
        return 0;
    }

    public static int updateMsgByType(String userPhone, String fromId, String time, int status, boolean isCome) {
        return 0;
    }

    public static int updateMsgByContent(PushChat chat) {
        return 0;
    }

    public static ArrayList<PushChat> queryChatMsgStatusByUserPhone(String userPhone) {
        return new ArrayList<PushChat>();
    }

    public static boolean queryMsgRemindStatus(String userPhone, String chatFromId) {
        return true;
    }

    public static ArrayList<PushChat> queryPrivateChatMsgByType(String userPhone, String chatFromMsgId, int limit, boolean isComeMsg) {
        return new ArrayList<PushChat>();
    }

    public static int queryAllUnreadMsgCountByType(String localId) {
        return 0;
    }

    public static int queryDetailMsgCountByType(String localId, String chatFromMsgId) {
        return 0;
    }

    public static int updateRemindMsgByType(String userPhone, String chatFromId, String remindState) {
        return 0;
    }
}
