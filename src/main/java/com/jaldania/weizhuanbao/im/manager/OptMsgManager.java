package com.jaldania.weizhuanbao.im.manager;

import com.jaldania.weizhuanbao.im.bean.PushOpt;

import java.util.ArrayList;

public class OptMsgManager {

    public static long savePushOptMsg(ArrayList<PushOpt> list) {
        return -1;
    }

    public static int deleteAllOptMsg(String userPhone) {
        return -1;
    }

    public static int updateAllOptMsg(String userPhone) {
        return -1;
    }
}
