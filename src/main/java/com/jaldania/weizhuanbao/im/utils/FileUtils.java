/*
 * Helpers for photo files: a timestamped file name, creating a file along with its folders, and
 * renaming an uploaded avatar or background image to the server's name while saving the resulting
 * local path in Config.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /** 以时间命名的照片文件名 */
    public static String getPhotoFileName() {
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /** 创建文件（type 1 为图片），父目录不存在时一并创建 */
    public static File creatNewFile(int type, String path) {
        File file = new File(path);
        // The path must include a directory, because getParentFile() returns null for a bare file
        // name.
        file.getParentFile().mkdirs();
        try {
            // A failure is only printed, so the returned File may not exist on disk; a file that
            // already exists is left as it is.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** 上传后的头像改用服务器的文件名，记下本地路径 */
    public static void reAvatarName(File file, String name) {
        Config.saveAvatarName(rename(file, name));
    }

    /** 同上，背景图片 */
    public static void reBgName(File file, String name) {
        Config.saveBgName(rename(file, name));
    }

    /** 改名后的路径；没有新名字或改名失败时为原路径 */
    private static String rename(File file, String name) {
        // An empty or null name makes the target the same file, so both branches of the next line
        // return the original path.
        File to = TextUtils.isEmpty(name) ? file : new File(file.getParentFile(), name);
        return file.renameTo(to) ? to.getAbsolutePath() : file.getAbsolutePath();
    }
}
