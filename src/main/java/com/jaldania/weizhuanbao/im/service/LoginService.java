/*
 * Sends the login form by POST and returns the server's raw reply for the caller to parse. The
 * form holds the user id, the already-hashed password and the device id from DeviceParameter.
 */
package com.jaldania.weizhuanbao.im.service;

import com.jaldania.weizhuanbao.im.utils.DeviceParameter;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import java.util.HashMap;

public class LoginService {

    /**
     * 登录，返回服务器的 JSON：{"error":"success",...} 或 {"error":"fail","msg":原因}；网络错误返回 null
     */
    public static String login(String userName, String md5Password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userName);
        params.put("password", md5Password);
        params.put("udid", DeviceParameter.getDeviceId());
        return HttpClient.callAPIByPost("http://203.0.113.10:8085/itver/user/login", params);
    }
}
