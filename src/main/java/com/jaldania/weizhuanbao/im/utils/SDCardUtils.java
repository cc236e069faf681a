/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.os.Environment;

public class SDCardUtils {

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
