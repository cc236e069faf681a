package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.PushChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<PushChat> mData;
    private ListView listView;

    public MessageAdapter(Activity context, ArrayList<PushChat> data, ListView listView) {
        this.context = context;
        this.mData = data;
        this.listView = listView;
    }

    public void addDataFromLocal(ArrayList<PushChat> list) {
    }

    public void addSendDataFromNet(PushChat chat, int total) {
    }

    public void DeletAllDataFromLocal() {
    }

    public void addReceiveDataFromNet(ArrayList<PushChat> list, int total, int size) {
    }

    public void stopWorkThread() {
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
