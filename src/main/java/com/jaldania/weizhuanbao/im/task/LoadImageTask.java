package com.jaldania.weizhuanbao.im.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.im.bean.PushChat;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    Activity activity;
    private ImageView iv = null;
    String localFullSizePath = null;
    String thumbnailPath = null;
    String remotePath = null;
    int chatType;
    PushChat pushChat = null;

    @Override
    protected Bitmap doInBackground(Object... args) {
        // 缩略图路径
        thumbnailPath = (String) args[0];
        // 大图路径
        localFullSizePath = (String) args[1];
        remotePath = (String) args[2];
        iv = (ImageView) args[3];
        activity = (Activity) args[4];
        pushChat = (PushChat) args[5];
        return null;
    }
}
