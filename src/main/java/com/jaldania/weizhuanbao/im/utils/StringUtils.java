/*
 * String helpers: the MD5 hex digest of UTF-8 text, URL encoding of a single value, and putting
 * plain text on the clipboard.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /** 32 位小写 MD5 */
    public static String getMD5Str(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // the 0xff mask keeps a negative byte from printing as a long sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String encodeURL(String str) {
        try {
            // Encodes one query value: spaces become '+' and characters outside letters, digits
            // and a few marks become %XX.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so returning the raw input here
            // is not expected to happen.
            return str;
        }
    }

    /** 复制到剪贴板 */
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is only a description attached to the clip; the copied content is the text.
        cm.setPrimaryClip(ClipData.newPlainText("url", text));
    }
}
