package com.jaldania.weizhuanbao.im.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /** 以时间命名的照片文件名 */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /** 创建文件（type 1 为图片），父目录不存在时一并创建 */
    public static File creatNewFile(int type, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void reAvatarName(File file, String name) {
    }

    public static void reBgName(File file, String name) {
    }
}
