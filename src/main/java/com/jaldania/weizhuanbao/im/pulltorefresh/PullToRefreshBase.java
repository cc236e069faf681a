/*
 * Wraps a view created by the subclass in a vertical LinearLayout and watches touches for a pull
 * down at the top or a pull up at the bottom. dispatchTouchEvent records where a touch starts,
 * reports progress to onPullStateChanged while moving, and starts a refresh on release when the
 * drag passed PULL_DISTANCE in an allowed direction. While a refresh runs, no gestures are tracked
 * until onRefreshComplete. Every event is still passed on to the wrapped view.
 */
package com.jaldania.weizhuanbao.im.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的外层容器，包住可刷新的 View。
 * mode：1 只能下拉刷新，2 只能上拉加载，3 两者都可以。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;
    public static final int MODE_BOTH = 3;

    /** 拉动超过这个距离（像素）松手才刷新 */
    private static final int PULL_DISTANCE = 60;

    protected T mRefreshableView;
    private OnRefreshListener mOnRefreshListener;
    private boolean mPullToRefreshEnabled = true;
    private int mMode = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * Set by startRefresh and cleared only by onRefreshComplete. While it is true,
     * dispatchTouchEvent tracks nothing.
     */
    private boolean mRefreshing = false;
    private boolean mPullFromTop = true;
    private float mDownY;
    private boolean mTracking;
    private int mTouchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Drags must move past the touch slop before they count as a pull, which filters out small
        // finger jitter.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor, so it runs before the subclass's own field initializers
        // and must rely only on its arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的 View 是否已在顶部 */
    protected abstract boolean isReadyForPullDown();

    /** 可刷新的 View 是否已在底部 */
    protected abstract boolean isReadyForPullUp();

    /** 拉动中、刷新中、完成时更新头部的显示 */
    protected abstract void onPullStateChanged(boolean pulling, boolean refreshing, float distance);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /** 本次刷新是否由下拉（从顶部）触发；false 表示上拉加载更多 */
    public boolean hasPullFromTop() {
        return mPullFromTop;
    }

    public void onRefreshComplete() {
        // The flag is cleared before the header resets, so the next gesture can be tracked.
        mRefreshing = false;
        onPullStateChanged(false, false, 0);
    }

    /** 由代码触发一次下拉刷新 */
    public void pullRefreshViewDown() {
        // Skips the mode and isReadyForPullDown checks that a touch gesture must pass.
        startRefresh(true);
    }

    private void startRefresh(boolean fromTop) {
        mRefreshing = true;
        mPullFromTop = fromTop;
        // The header enters its refreshing state before the listener runs, so a listener that
        // completes at once leaves the header idle.
        onPullStateChanged(false, true, 0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPullToRefreshEnabled && !mRefreshing) {
            // Measured from the last down position. On ACTION_DOWN the value is stale, but that
            // branch does not use it.
            float dy = ev.getY() - mDownY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    mTracking = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTracking && canPullDown(dy)) {
                        onPullStateChanged(true, false, dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTracking) {
                        mTracking = false;
                        // For example, with a touch slop of 16, a 70px drag down at the top in
                        // mode 1 or 3 refreshes from the top. A 40px drag only resets the header.
                        // A 70px drag up at the bottom in mode 2 or 3 loads more.
                        if (dy > PULL_DISTANCE && canPullDown(dy)) {
                            startRefresh(true);
                        } else if (-dy > PULL_DISTANCE && canPullUp(dy)) {
                            startRefresh(false);
                        } else {
                            onPullStateChanged(false, false, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    onPullStateChanged(false, false, 0);
                    break;
                default:
                    break;
            }
        }
        // Always passes the event on, so the wrapped view still scrolls and handles taps during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown(float dy) {
        // Pulling down is allowed in modes 1 and 3, only past the touch slop and only when the
        // view reports it is at the top.
        return dy > mTouchSlop && mMode != MODE_PULL_UP_TO_REFRESH && isReadyForPullDown();
    }

    private boolean canPullUp(float dy) {
        return -dy > mTouchSlop && mMode != MODE_PULL_DOWN_TO_REFRESH && isReadyForPullUp();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
