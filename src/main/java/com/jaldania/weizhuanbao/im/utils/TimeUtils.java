/*
 * Formats times in the device's default time zone: a short month-day-hour-minute form of a given
 * instant, and a full timestamp of the current moment.
 */
package com.jaldania.weizhuanbao.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** 刷新时间的显示，如 12-17 11:30 */
    public static String getTimeDisplay(long millis) {
        // A new formatter per call means that no formatter state is shared between threads.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String FormatTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
