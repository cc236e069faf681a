package com.jaldania.weizhuanbao.im.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.jaldania.weizhuanbao.im.base.APP;

import java.io.File;

public class CommonIntentUtils {

    /** Toast 文本 */
    public static void displayMsg(String msg) {
        ToastUtil.showToast(APP.getInstance(), msg);
    }

    /** 裁剪头像 */
    public static void cropImageUri(Fragment fragment, Uri uri, File out, int aspectX, int aspectY,
                                    int outputX, int outputY) {
    }

    /** 裁剪背景 */
    public static void cropImageUri1(Fragment fragment, Uri uri, File out, int aspectX, int aspectY,
                                     int outputX, int outputY) {
    }

    /** 通知图库加入新图片 */
    public static void galleryAddPic(Context context, Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
