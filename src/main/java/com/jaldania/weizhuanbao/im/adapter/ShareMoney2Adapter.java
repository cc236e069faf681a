/*
 * Reuses the today share list as is, changing only the second line of each row.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.ShareMoney;

import java.util.ArrayList;

/**
 * 往期分享赚钱列表：同今日列表，第二行为期号
 */
public class ShareMoney2Adapter extends ShareMoneyAdapter {

    public ShareMoney2Adapter(Activity context, ArrayList<ShareMoney> data, ListView listView) {
        super(context, data, listView);
    }

    /**
     * Shows the issue number in place of the time.
     */
    @Override
    protected String subText(ShareMoney note) {
        return note.getIssue();
    }
}
