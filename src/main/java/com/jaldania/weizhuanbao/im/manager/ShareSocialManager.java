/*
 * Shares a title, description and link with other apps. WeChat chat and Moments get a webpage
 * message through the WeChat SDK. QQ and the two Weibo packages get a plain-text ACTION_SEND aimed
 * at that package. SMS and mail use ACTION_SENDTO. When a target is missing, the user sees a
 * message from CommonIntentUtils and nothing is thrown.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareSocialManager {

    /** 占位：发布前换成在微信开放平台申请的 AppID */
    public static final String WX_APP_ID_PLACEHOLDER = "wx0000000000000000";

    private Activity activity;
    private int pid;

    public ShareSocialManager(Activity activity) {
        this.activity = activity;
    }

    public ShareSocialManager(Activity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    public void shareWX(String title, String description, String url, String thumb) {
        // The scene is the only difference between this and shareCircle: WXSceneSession sends to a
        // chat, WXSceneTimeline posts to Moments.
        sendWX(title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareCircle(String title, String description, String url, String thumb) {
        sendWX(title, description, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareQQ(String title, String description, String url, String thumb) {
        sendText("com.tencent.mobileqq", title, description, url);
    }

    public void shareSinaWeibo(String title, String description, String url, String thumb) {
        sendText("com.sina.weibo", title, description, url);
    }

    public void shareTencentWeibo(String title, String description, String url, String thumb) {
        sendText("com.tencent.WBlog", title, description, url);
    }

    public void shareSMS(String url) {
        // An empty smsto: address leaves the recipient for the user to choose.
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", url));
    }

    public void shareMail(String url, String title) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url));
    }

    private void sendWX(String title, String description, String url, int scene) {
        // Installation is checked before registering, and the method returns after showing the
        // notice when WeChat is absent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID_PLACEHOLDER, true);
        if (!api.isWXAppInstalled()) {
            CommonIntentUtils.displayMsg("您还没有安装微信");
            return;
        }
        api.registerApp(WX_APP_ID_PLACEHOLDER);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Built from the current millisecond, so successive shares get different transaction tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private void sendText(String app, String title, String description, String url) {
        // setPackage narrows the intent to one app. If that app is missing, start catches the
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app);
        // The subject is the title, and the text joins all three parts with spaces. For example,
        // title "Sale" and description "Today" give "Sale Today " followed by the URL.
        start(intent.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + " " + description + " " + url));
    }

    /**
     * Every share except WeChat ends here, so a missing handler always becomes a user message.
     */
    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonIntentUtils.displayMsg("没有可用于分享的应用");
        }
    }
}
