/*
 * Store-picker list for followed shops found by shop number. It is built on SearchAdapter with a
 * cached thread pool that loads shop images.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 选择店铺：按商铺号搜到的关注店铺
 */
public class ClerkNoteSearchAdapter extends SearchAdapter {

    public ClerkNoteSearchAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        // 加载店铺图片；无人停止它，空闲的线程自行结束
        super(context, data, Executors.newCachedThreadPool());
    }
}
