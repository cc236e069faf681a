package com.jaldania.weizhuanbao.im.service;

import com.jaldania.weizhuanbao.im.bean.AvatarInfo;
import com.jaldania.weizhuanbao.im.bean.ClerkNote;
import com.jaldania.weizhuanbao.im.bean.CodeBean;
import com.jaldania.weizhuanbao.im.bean.PersonInfo;
import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.utils.FormFile;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务器接口
 */
public class ContactsService {

    public static String getRCMallResultInfo(String url, String userId) {
        return null;
    }

    public static CodeBean getRQCollectResultInfo_2(String url, String userId) {
        return null;
    }

    public static void getAllMallInfo(int size, int a, int b, int current) {
    }

    public static PersonInfo getPersonInfo(String userPhone) {
        return null;
    }

    public static AvatarInfo setUpLoadAvatar(FormFile formFile) {
        return null;
    }

    public static String getUpdatePersonResultInfo(HashMap<String, String> map) {
        return null;
    }

    public static ShareInfo getShareLinKInfo(String url) {
        return null;
    }

    public static ArrayList<ClerkNote> getPushResult(int pid) {
        return new ArrayList<ClerkNote>();
    }

    public static void getRectipt(int pid) {
    }

    public static String getDelNoteResult(String pid) {
        return null;
    }

    public static String getDiggOrCommentResult(String param) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params", param);
        try {
            String json = HttpClient.callAPIByPost("http://203.0.113.10:8085/itver/note/comment", params);
            return json != null && "success".equals(new JSONObject(json).optString("error")) ? json : null;
        } catch (Exception e) {
            return null;
        }
    }
}
