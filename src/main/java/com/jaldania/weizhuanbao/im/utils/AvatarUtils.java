package com.jaldania.weizhuanbao.im.utils;

import android.content.Context;

public class AvatarUtils {

    private Context context;

    public AvatarUtils(Context context) {
        this.context = context;
    }
}
