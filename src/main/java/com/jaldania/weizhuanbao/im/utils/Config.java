package com.jaldania.weizhuanbao.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldania.weizhuanbao.im.base.APP;

/**
 * 偏好设置（SharedPreferences）
 */
public class Config {

    private static final String PREFS = "weizhuanbao_config";

    private static SharedPreferences prefs() {
        return APP.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void saveString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolPreference(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void saveUserInfoBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static String getUserPhone() {
        return getString("user_phone", "");
    }

    public static void saveUserPhone(String phone) {
        saveString("user_phone", phone);
    }

    public static String getUserName() {
        return getString("user_name", "");
    }

    public static void saveUserName(String name) {
        saveString("user_name", name);
    }

    public static String getAvatarName() {
        return getString("avatar_name", "");
    }

    public static void saveAvatarName(String name) {
        saveString("avatar_name", name);
    }

    public static String getBgName() {
        return getString("bg_name", "");
    }

    public static void saveBgName(String name) {
        saveString("bg_name", name);
    }

    public static String getIs_Share() {
        return getString("is_share", "0");
    }

    public static void saveIs_Share(String isShare) {
        saveString("is_share", isShare);
    }

    public static boolean getWxpayState() {
        return getBoolPreference("wxpay_state", false);
    }

    public static void saveWxpayState(boolean state) {
        saveUserInfoBooleanValue("wxpay_state", state);
    }

    public static void saveUpLoadPath(String path) {
        saveString("upload_path", path);
    }

    public static void saveDownLoad(String path) {
        saveString("download_path", path);
    }

    public static void saveUserCookie(String cookie) {
        saveString("user_cookie", cookie);
    }
}
