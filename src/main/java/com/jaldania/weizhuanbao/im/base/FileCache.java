/*
 * Returns the chat image folder inside the app's external cache directory, creating it if needed,
 * with a trailing separator so file names can be appended.
 */
package com.jaldania.weizhuanbao.im.base;

import java.io.File;

public class FileCache {

    /** 聊天图片缓存目录，以分隔符结尾 */
    public static String getAppChatImageCacheDirectory() {
        File dir = new File(APP.getInstance().getExternalCacheDir(), "chat_images");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
