package com.jaldania.weizhuanbao.im.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

public class SmileyPageAdapter extends PagerAdapter {

    private Context context;
    private OnSmileyClickListener listener;

    public SmileyPageAdapter(Context context) {
        this.context = context;
    }

    public void setOnSmileyClickListener(OnSmileyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnSmileyClickListener {
        void onSmileyClickPos(int position);
    }
}
