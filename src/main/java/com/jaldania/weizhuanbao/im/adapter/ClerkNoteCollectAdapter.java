/*
 * Store-picker list for shops the user follows, taken from the local table. It reuses
 * SearchAdapter's rows, loads their images on one single-thread executor, and exposes that
 * adapter's list and a way to clear it.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 选择店铺：本地表中关注的店铺
 */
public class ClerkNoteCollectAdapter extends SearchAdapter {

    public ClerkNoteCollectAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        super(context, data, Executors.newSingleThreadExecutor());
    }

    public List<CollectInfo> getData() {
        return mData;
    }

    public void clearAllData() {
        clearEarlyData();
    }
}
