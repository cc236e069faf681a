package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClerkNoteSearchAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<CollectInfo> mData;
    private ListView listView;

    public ClerkNoteSearchAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        this.context = context;
        this.mData = data;
        this.listView = listView;
    }

    public void clearEarlyData() {
    }

    public void refreshState(ArrayList<CollectInfo> list) {
    }

    public void addMoreData(ArrayList<CollectInfo> list) {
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
        return convertView;
    }
}
