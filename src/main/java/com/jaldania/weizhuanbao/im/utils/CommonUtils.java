package com.jaldania.weizhuanbao.im.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaldania.weizhuanbao.im.base.APP;

public class CommonUtils {

    /** 是否有可用网络 */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) APP.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 显示输入框所在的面板并弹出键盘 */
    public static void showKeyBoard2(View container, View view) {
        container.setVisibility(View.VISIBLE);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        showKeyBoard(view);
    }
}
