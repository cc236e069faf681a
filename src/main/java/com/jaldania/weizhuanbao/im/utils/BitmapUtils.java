package com.jaldania.weizhuanbao.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap downLoadAvatarBitmap(String url, String type) {
        return null;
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
