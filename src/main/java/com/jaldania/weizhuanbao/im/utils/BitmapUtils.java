package com.jaldania.weizhuanbao.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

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

    /** 按 2 的幂取样解码，长边不超过 maxSize */
    public static Bitmap getimage(String path, int maxSize) {
        BitmapFactory.Options options = bounds(path);
        while ((Math.max(options.outWidth, options.outHeight) + options.inSampleSize - 1) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 按 2 的幂取样解码，结果不小于 w x h */
    public static Bitmap ratio(String path, int w, int h) {
        BitmapFactory.Options options = bounds(path);
        while (options.outWidth / (options.inSampleSize * 2) >= w
                && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 只读图片的宽高，取样从 1 开始 */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        return options;
    }

    /** 图片 EXIF 中的旋转角度：0、90、180 或 270 */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
