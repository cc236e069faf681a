/*
 * Backs a ListView of store rows inflated from item_search. Its list is one the caller also holds,
 * so clearing or appending here changes the caller's list until refreshState swaps in another. The
 * public constructor also listens for a follow broadcast and marks the matching row as followed.
 * getView hands each row, its item and the image worker to CollectAdapter.bind. stopWorkThread
 * shuts that worker down once rows no longer need loading.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 店铺行（item_search）的列表：搜索到的店铺，列表与 CollectFragment 的 collect_search 是同一个
 * ArrayList；选择店铺的两个列表也用它。
 */
public class SearchAdapter extends BaseAdapter {

    private Activity context;
    protected ArrayList<CollectInfo> mData;
    /** 加载店铺图片 */
    private final ExecutorService worker;

    /** 搜索列表中关注店铺后（UPDATE_COLLECT_BY_MALL_RECOMMEND），第 recommendPosition 行的店铺改为已关注 */
    public BroadcastReceiver updateCollectBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // recommendPosition arrives as a 1-based row number in a string, e.g. "3" becomes
            // index 2; an index outside the list is ignored.
            int index = Integer.parseInt(intent.getStringExtra("recommendPosition")) - 1;
            if (index >= 0 && index < mData.size()) {
                CollectInfo info = mData.get(index);
                info.setFavorite(1);
                info.setFid(Long.parseLong(intent.getStringExtra("recommendFid")));
                info.setExttime(intent.getStringExtra("recommendTime"));
                notifyDataSetChanged();
            }
        }
    };

    /** 关注标签页的搜索列表：接收 UPDATE_COLLECT_BY_MALL_RECOMMEND */
    public SearchAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        // Only this constructor creates its own single-thread worker and registers the receiver;
        // the protected one takes a worker from its caller and registers nothing.
        this(context, data, Executors.newSingleThreadExecutor());
        context.registerReceiver(updateCollectBroadCastReceiver,
                new IntentFilter("com.jaldania.weizhuanbao.UPDATE_COLLECT_BY_MALL_RECOMMEND"));
    }

    protected SearchAdapter(Activity context, ArrayList<CollectInfo> data, ExecutorService worker) {
        this.context = context;
        this.mData = data;
        this.worker = worker;
    }

    public void refreshState(ArrayList<CollectInfo> list) {
        // Swaps the reference, so later clear and add calls act on the new list, not the old one.
        mData = list;
        notifyDataSetChanged();
    }

    public void clearEarlyData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<CollectInfo> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void stopWorkThread() {
        // shutdownNow interrupts a running task and drops queued ones; the worker is not recreated
        // afterwards.
        worker.shutdownNow();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }
        CollectAdapter.bind(convertView, mData.get(position), worker);
        return convertView;
    }
}
