/*
 * Writes a Bitmap to a file as JPEG at quality 90, replacing whatever the file held.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MBitmapUtils {

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } finally {
            // close sits in finally, so the stream is released even when compress or flush throws.
            fos.close();
        }
    }
}
