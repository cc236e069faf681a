package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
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
 * 选择店铺：按商铺号搜到的关注店铺
 */
public class ClerkNoteSearchAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<CollectInfo> mData;
    /** 加载店铺图片；无人停止它，空闲的线程自行结束 */
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public ClerkNoteSearchAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        this.context = context;
        this.mData = data;
    }

    public void clearEarlyData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void refreshState(ArrayList<CollectInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<CollectInfo> list) {
        mData.addAll(list);
        notifyDataSetChanged();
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
