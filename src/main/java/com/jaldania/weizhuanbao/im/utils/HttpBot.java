/*
 * Sends GET, form POST and JSON POST requests over HttpURLConnection and returns the response body
 * as a UTF-8 string. Each request URL goes first through route, which can swap the scheme, host
 * and port for a server named in a system property, then through escape, before a connection opens
 * with this instance's timeouts. The last connection is kept in a field, so close can disconnect
 * it and getSessionId can read its Set-Cookie header after the request. Any status other than 200
 * becomes an IOException.
 */
package com.jaldania.weizhuanbao.im.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP 请求（HttpURLConnection）。所有请求地址都经 route() 处理。
 */
public class HttpBot {

    /**
     * Timeouts in milliseconds; a setter affects only connections opened after it is called.
     */
    private int readTimeOut = 20000;
    private int connectTimeOut = 8000;
    /**
     * Each open overwrites this, so close and getSessionId see only the latest request.
     */
    private HttpURLConnection conn;

    /**
     * 系统属性 weizhuanbao.server（如 http://127.0.0.1:18085）设置时，把请求地址的协议、主机和端口换成它；
     * 未设置时地址不变。
     */
    public static String route(String url) {
        String server = System.getProperty("weizhuanbao.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return server + url.substring(end);
    }

    /** 地址中的中文、空格等按 UTF-8 百分号编码（如搜索关键字） */
    private static String escape(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Bytes of non-ASCII characters are negative as Java bytes, so this test catches every
            // byte of a multi-byte UTF-8 sequence: a space gives %20 and a Chinese character gives
            // three %XX groups. Other ASCII, including existing % signs, passes through unchanged,
            // so an already-encoded URL stays as it is.
            if (b < 0 || b == ' ') {
                // Masking with 0xff gives 0 to 255, so each byte prints as exactly two hex digits.
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public void setReadTimeOut(int ms) {
        readTimeOut = ms;
    }

    public void setConnectTimeOut(int ms) {
        connectTimeOut = ms;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An entry with a null value is dropped entirely rather than sent as an empty
                // value.
                if (entry.getValue() == null) {
                    continue;
                }
                // The '&' goes only between pairs, so a map whose values are all null yields the
                // empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private HttpURLConnection open(String url) throws IOException {
        // route runs before escape, so the prefix swap sees the raw URL, and escape then covers
        // the whole result.
        conn = (HttpURLConnection) new URL(escape(route(url))).openConnection();
        conn.setReadTimeout(readTimeOut);
        conn.setConnectTimeout(connectTimeOut);
        return conn;
    }

    private String send(String url, String method, String contentType, String body) throws IOException {
        HttpURLConnection c = open(url);
        c.setRequestMethod(method);
        // A null body opens no output stream, which is how GET sends nothing; the Content-Type
        // header is set only when a body is sent.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        // The body is written first, because getResponseCode sends the request and reads the
        // status.
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode() + " " + url);
        }
        InputStream is = c.getInputStream();
        // The whole body is collected as bytes before decoding, so a multi-byte character split
        // across two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toString("UTF-8");
    }

    /** 表单 POST */
    public String post(String url, HashMap<String, String> params) throws IOException {
        return send(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", encode(params));
    }

    /** JSON POST：参数作为一个 JSON 对象发送 */
    public String post2(String url, HashMap<String, String> params) throws IOException {
        // A null map sends {}; every value goes out as a JSON string.
        JSONObject obj = new JSONObject(params == null ? new HashMap<String, String>() : params);
        return send(url, "POST", "application/json; charset=UTF-8", obj.toString());
    }

    /** GET，参数拼接在地址后 */
    public String get(String url, HashMap<String, String> params) throws IOException {
        String query = encode(params);
        if (!query.isEmpty()) {
            // Uses '&' when the URL already has a query: /list?p=1 with a=b gives /list?p=1&a=b.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return send(url, "GET", null, null);
    }

    public void close() {
        if (conn != null) {
            // Setting the field to null makes a second close do nothing.
            conn.disconnect();
            conn = null;
        }
    }

    /** 请求一次并返回服务器设置的会话 Cookie */
    public static String getSessionId(String url, HashMap<String, String> params) throws IOException {
        HttpBot bot = new HttpBot();
        try {
            bot.get(url, params);
            // The header is read from the kept connection, which is why this happens before close
            // runs in finally.
            String cookie = bot.conn.getHeaderField("Set-Cookie");
            // Only the name=value part before the first ';' is returned, dropping attributes such
            // as Path; no cookie gives the empty string.
            return cookie == null ? "" : cookie.split(";")[0];
        } finally {
            bot.close();
        }
    }
}
