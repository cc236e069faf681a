package com.jaldania.weizhuanbao.wxapi;

import android.app.Activity;

import com.jaldania.weizhuanbao.im.bean.WxPayBean;

public class WxUtils {

    private Activity activity;

    public WxUtils(Activity activity) {
        this.activity = activity;
    }

    public void genPayReq(WxPayBean bean) {
    }
}
