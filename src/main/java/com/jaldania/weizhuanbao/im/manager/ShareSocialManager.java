package com.jaldania.weizhuanbao.im.manager;

import android.app.Activity;

public class ShareSocialManager {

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
    }

    public void shareCircle(String title, String description, String url, String thumb) {
    }

    public void shareQQ(String title, String description, String url, String thumb) {
    }

    public void shareSinaWeibo(String title, String description, String url, String thumb) {
    }

    public void shareTencentWeibo(String title, String description, String url, String thumb) {
    }

    public void shareSMS(String url) {
    }

    public void shareMail(String url, String title) {
    }
}
