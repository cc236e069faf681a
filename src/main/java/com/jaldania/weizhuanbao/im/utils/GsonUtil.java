/*
 * One shared Gson instance, reached through getInstance, turns a JSON string into an object of the
 * given class.
 */
package com.jaldania.weizhuanbao.im.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final GsonUtil instance = new GsonUtil();
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return instance;
    }

    public <T> T resolveJSONObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
