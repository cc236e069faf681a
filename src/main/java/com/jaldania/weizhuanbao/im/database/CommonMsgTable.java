package com.jaldania.weizhuanbao.im.database;

import android.content.ContentValues;

import com.jaldania.weizhuanbao.im.bean.PushChat;

public class CommonMsgTable {

    public static ContentValues getPushOptContentValues(PushChat chat) {
        return new ContentValues();
    }
}
