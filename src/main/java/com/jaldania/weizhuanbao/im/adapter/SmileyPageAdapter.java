/*
 * Builds each ViewPager page on demand as a GridLayout of square image cells, four per row, and
 * removes it on destroy; the page view itself serves as the page key. The smiley count comes from
 * the length of the smiley_values array, and images are looked up by name at run time.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.R;

/**
 * 表情面板：每页 PAGE_SIZE 个表情（mipmap smiley_n）和一个删除格，点击回调位置 n，删除为 -1
 */
public class SmileyPageAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 7;
    private static final int COLUMNS = 4;

    private Context context;
    private OnSmileyClickListener listener;
    private final int count;

    public SmileyPageAdapter(Context context) {
        this.context = context;
        count = context.getResources().getStringArray(R.array.smiley_values).length;
    }

    public void setOnSmileyClickListener(OnSmileyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 20 smileys give (20+6)/7 = 3 pages, the last holding 6; zero smileys give no
        // pages.
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        Resources res = context.getResources();
        // 56 dp in pixels; each cell is that size square, padded by a fifth of it on every side.
        int size = (int) (56 * res.getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int first = page * PAGE_SIZE;
        int cells = Math.min(PAGE_SIZE, count - first);
        // Runs cells+1 times; the extra last pass gets position -1 and becomes the delete cell, so
        // every page, even a short last one, ends with it.
        for (int i = 0; i <= cells; i++) {
            final int position = i < cells ? first + i : -1;
            ImageView cell = new ImageView(context);
            // Each index below count needs a mipmap named smiley_ followed by that index.
            cell.setImageResource(position < 0 ? R.drawable.ic_clear
                    : res.getIdentifier("smiley_" + position, "mipmap", context.getPackageName()));
            cell.setPadding(size / 5, size / 5, size / 5, size / 5);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at tap time, so it can be set after pages are built.
                    listener.onSmileyClickPos(position);
                }
            });
            grid.addView(cell, size, size);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnSmileyClickListener {
        void onSmileyClickPos(int position);
    }
}
