/*
 * Loads an image for a chat row in the background, preferring local files and downloading from the
 * server only when needed. It then scales the image, caches it in memory and sets it on the
 * ImageView if the row still shows the same message.
 */
package com.jaldania.weizhuanbao.im.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;
import com.jaldania.weizhuanbao.im.utils.HttpBot;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import java.io.File;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    Activity activity;
    private ImageView iv = null;
    String localFullSizePath = null;
    String thumbnailPath = null;
    String remotePath = null;
    int chatType;
    PushChat pushChat = null;

    /**
     * args must be, in order: thumbnail path, full-size path, remote path, ImageView, Activity,
     * PushChat.
     */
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
        // 先用缩略图或本地大图，都没有时把服务器上的图片下载为缩略图
        String path = new File(thumbnailPath).exists() || TextUtils.isEmpty(localFullSizePath)
                || !new File(localFullSizePath).exists() ? thumbnailPath : localFullSizePath;
        // A missing file is always the thumbnail path and is downloaded into it; a failed download
        // returns null and leaves the view unchanged.
        if (new File(path).exists() || HttpClient.download(HttpBot.route(remotePath), new File(path))) {
            Bitmap bitmap = BitmapUtils.ratio(path, 350, 200);
            // The cache key is the full-size path whenever one is given, even when the bitmap was
            // decoded from the thumbnail.
            ImageCache.getInstance().cacheToMemory(TextUtils.isEmpty(localFullSizePath) ? thumbnailPath : localFullSizePath, bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * The tag check compares references, so the caller must tag the view with this same PushChat
     * instance.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // 行已复用给别的消息时不设置
        if (bitmap != null && iv.getTag() == pushChat) {
            iv.setImageBitmap(bitmap);
        }
    }
}
