package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.ClerkNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClerkNoteEditAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<ClerkNote> mData;
    private ListView listView;

    public ClerkNoteEditAdapter(Activity context, ArrayList<ClerkNote> data, ListView listView) {
        this.context = context;
        this.mData = data;
        this.listView = listView;
    }

    public HashMap<String, Boolean> newItemsIsPublishing() {
        return new HashMap<String, Boolean>();
    }

    public ArrayList<ClerkNote> toPublishNote() {
        return mData;
    }

    public void addNewItems(ArrayList<ClerkNote> list, int position, boolean isFocus) {
    }

    public void refresh() {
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
