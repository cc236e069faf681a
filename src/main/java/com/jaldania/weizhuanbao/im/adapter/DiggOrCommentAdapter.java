/*
 * Shows like and comment notifications: who acted, the like text or the comment, the note title
 * and the time. The list can be cleared, replaced or extended.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.PushOpt;

import java.util.ArrayList;

/**
 * 赞和评论列表：谁、赞或评论内容、哪篇笔记、时间
 */
public class DiggOrCommentAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<PushOpt> mData;

    public DiggOrCommentAdapter(Activity context, ArrayList<PushOpt> data, ListView listView) {
        this.context = context;
        this.mData = data;
    }

    /**
     * Clears the list it was given, which is the caller's own list.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference. Later addMoreData calls append to this new list.
     */
    public void refreshData(ArrayList<PushOpt> list) {
        mData = list;
        notifyDataSetChanged();
    }

    /**
     * Appends one page at the end and redraws.
     */
    public void addMoreData(ArrayList<PushOpt> list) {
        mData.addAll(list);
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_digg_comment, parent, false);
        }
        // optType 0 shows the fixed like string from resources; any other type shows optContent.
        // The title is formatted into the opt_note_title string.
        PushOpt opt = mData.get(position);
        ((TextView) convertView.findViewById(R.id.opt_nick)).setText(opt.getOptNick());
        ((TextView) convertView.findViewById(R.id.opt_content)).setText(
                opt.getOptType() == 0 ? context.getString(R.string.opt_digg) : opt.getOptContent());
        ((TextView) convertView.findViewById(R.id.opt_title)).setText(
                context.getString(R.string.opt_note_title, opt.getOptTitle()));
        ((TextView) convertView.findViewById(R.id.opt_time)).setText(opt.getOptTime());
        return convertView;
    }
}
