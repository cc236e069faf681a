/*
 * Keeps the running Application in a static field once onCreate runs, which FileCache reads;
 * getInstance returns null before then.
 */
package com.jaldania.weizhuanbao.im.base;

import android.app.Application;
import android.util.Log;

public class APP extends Application {

    public static boolean DEBUG = false;

    private static APP instance;

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void Log(String msg) {
        Log.d("weizhuanbao", msg);
    }
}
