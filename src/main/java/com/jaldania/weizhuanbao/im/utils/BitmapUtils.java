package com.jaldania.weizhuanbao.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    /** 下载头像（TYPE_AVATAR）或背景（TYPE_GB）到图片目录，记下本地路径，返回解码的图片；失败返回 null */
    public static Bitmap downLoadAvatarBitmap(String url, String type) {
        File file = new File(Folders.getAppImageFolder(), url.substring(url.lastIndexOf('/') + 1));
        if (!HttpClient.download(HttpBot.route(url), file)) {
            return null;
        }
        if ("TYPE_AVATAR".equals(type)) {
            Config.saveAvatarName(file.getAbsolutePath());
        } else {
            Config.saveBgName(file.getAbsolutePath());
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap getimage(String path, int maxSize) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap ratio(String path, int w, int h) {
        return BitmapFactory.decodeFile(path);
    }

    public static int readPictureDegree(String path) {
        return 0;
    }
}
