package com.jaldania.weizhuanbao.im.utils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

public class HttpUtils {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** method 0 为 GET，1 为 POST（params 作为表单） */
    public static HttpEntity getEntity(int method, String url, Map<String, String> params) throws Exception {
        HttpUriRequest request;
        if (method == METHOD_POST) {
            HttpPost post = new HttpPost(HttpBot.route(url));
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                }
            }
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            request = post;
        } else {
            request = new HttpGet(HttpBot.route(url));
        }
        return new DefaultHttpClient().execute(request).getEntity();
    }
}
