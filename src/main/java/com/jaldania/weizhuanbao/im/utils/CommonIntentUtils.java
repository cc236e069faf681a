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

    /** 裁剪头像：裁剪后的图片（extra "data"）以请求码 2 回到 fragment（onActivityResult 的 case 2） */
    public static void cropImageUri(Fragment fragment, Uri uri, File out, int aspectX, int aspectY,
                                    int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        fragment.startActivityForResult(intent, 2);
    }

    /** 裁剪背景 */
    public static void cropBgImageUri(Fragment fragment, Uri uri, File out, int aspectX, int aspectY,
                                     int outputX, int outputY) {
        cropImageUri(fragment, uri, out, aspectX, aspectY, outputX, outputY);
    }

    /** 通知图库加入新图片 */
    public static void galleryAddPic(Context context, Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
