package com.jaldania.weizhuanbao.im.utils;

import android.os.Handler;

public class UpdateSQUtils {

    private Handler handler;

    public UpdateSQUtils(Handler handler) {
        this.handler = handler;
    }

    public void sss(String result) {
    }
}
