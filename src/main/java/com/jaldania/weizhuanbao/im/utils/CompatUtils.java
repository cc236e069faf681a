package com.jaldania.weizhuanbao.im.utils;

import android.app.AlertDialog;
import android.content.Context;

public class CompatUtils {

    public static AlertDialog.Builder getCompatDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
