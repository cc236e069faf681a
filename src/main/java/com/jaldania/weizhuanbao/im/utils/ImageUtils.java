/*
 * Decodes an image file into a Bitmap, returning null for a null or missing file.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

    public static Bitmap readImageFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile also returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
