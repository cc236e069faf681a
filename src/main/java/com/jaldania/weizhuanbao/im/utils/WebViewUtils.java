/*
 * Appends " weizhuanbao/1.0" to the WebView's current user agent; each call appends again, so a
 * second call doubles the suffix.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    /** 在默认 UA 后加上应用标识 */
    public static void SetUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " weizhuanbao/1.0");
    }
}
