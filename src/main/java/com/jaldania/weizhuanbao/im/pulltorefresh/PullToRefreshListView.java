/*
 * Pull-to-refresh list that puts an inflated header (progress bar, hint text, last-update time) at
 * the top of a ListView built for the pull-to-refresh base. It tells the base when the list is
 * scrolled to either end, so a pull can begin there. It also redraws the header on each pull or
 * refresh state change. The header's views are looked up once in createRefreshableView, so every
 * later method depends on that call having run first.
 */
package com.jaldania.weizhuanbao.im.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;

/**
 * 带下拉头部的 ListView。头部是列表的第一项（position 0），所以数据从 position 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private View mHeader;
    private ProgressBar mProgress;
    private TextView mHeaderText;
    private TextView mUpdatedAt;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, listView, false);
        mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
        mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
        // Added as a non-selectable header with no data, so it takes adapter position 0 and
        // getCount() counts it. It starts with its text, time and progress hidden.
        listView.addHeaderView(mHeader, null, false);
        showHeader(false);
        return listView;
    }

    public void setLastRefrshTime(String time) {
        // A fixed label is put before the given time; the string is not checked or formatted.
        mUpdatedAt.setText("最后更新：" + time);
    }

    private void showHeader(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mHeaderText.setVisibility(visibility);
        mUpdatedAt.setVisibility(visibility);
        if (!show) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView lv = mRefreshableView;
        if (lv.getChildCount() == 0) {
            return true;
        }
        // Ready only when position 0 is visible and its top has not scrolled above the top
        // padding. With no child views at all, a pull is always allowed.
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getListPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView lv = mRefreshableView;
        int count = lv.getCount();
        if (lv.getChildCount() == 0 || count == 0) {
            return true;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        // getCount() includes the header, so count - 1 is the last adapter position. The list is
        // ready when that row is visible and its bottom sits inside the bottom padding.
        return lv.getLastVisiblePosition() >= count - 1 && last.getBottom() <= lv.getHeight() - lv.getListPaddingBottom();
    }

    @Override
    protected void onPullStateChanged(boolean pulling, boolean refreshing, float distance) {
        if (refreshing) {
            // While refreshing, the text and time appear only if hasPullFromTop() is true. The
            // progress bar is shown either way, because showHeader(true) never touches it and the
            // next line makes it visible.
            showHeader(hasPullFromTop());
            mProgress.setVisibility(View.VISIBLE);
            mHeaderText.setText("正在刷新...");
        } else if (pulling) {
            showHeader(true);
            // A distance above 60 switches the hint to release: for example 75 gives 松开刷新 and 40
            // gives 下拉刷新.
            mHeaderText.setText(distance > 60 ? "松开刷新" : "下拉刷新");
        } else {
            showHeader(false);
            mHeaderText.setText("下拉刷新");
        }
    }
}
