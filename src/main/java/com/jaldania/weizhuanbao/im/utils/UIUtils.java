/*
 * Shows a titled dialog with a radio list; checkedItem preselects an index, -1 for none, and the
 * listener receives each tap with its index while the dialog stays open until something dismisses
 * it.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UIUtils {

    /** 单选对话框 */
    public static void showSingleDialog(Context context, String title, String[] items, int checkedItem,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items, checkedItem, listener).show();
    }
}
