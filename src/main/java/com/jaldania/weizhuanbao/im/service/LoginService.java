package com.jaldania.weizhuanbao.im.service;

public class LoginService {

    public static String login(String userName, String md5Password) {
        return null;
    }
}
