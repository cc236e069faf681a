/*
 * Reads two device facts: the ANDROID_ID from the secure settings of the application-wide context,
 * and the screen width in pixels from the default display's metrics.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jaldania.weizhuanbao.im.base.APP;

public class DeviceParameter {

    /** 设备标识（ANDROID_ID） */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(APP.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing setting becomes the empty string, so callers get a non-null value.
        return id == null ? "" : id;
    }

    /** 屏幕宽度（像素） */
    public static int getPhysicalWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
