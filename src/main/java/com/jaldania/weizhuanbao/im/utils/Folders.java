/*
 * Returns the images subfolder of the app's external files directory, creating it first when it is
 * absent.
 */
package com.jaldania.weizhuanbao.im.utils;

import com.jaldania.weizhuanbao.im.base.APP;

import java.io.File;

public class Folders {

    /** 应用图片目录 */
    public static File getAppImageFolder() {
        File dir = new File(APP.getInstance().getExternalFilesDir(null), "images");
        // The result of mkdirs is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
