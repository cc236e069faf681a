/*
 * Runs a GET on the routed URL with Apache's DefaultHttpClient and returns the response entity for
 * the caller to read.
 */
package com.jaldania.weizhuanbao.im.utils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

    /** GET 请求（method 0），返回响应实体 */
    public static HttpEntity getEntity(int method, String url, Map<String, String> params) throws Exception {
        return new DefaultHttpClient().execute(new HttpGet(HttpBot.route(url))).getEntity();
    }
}
