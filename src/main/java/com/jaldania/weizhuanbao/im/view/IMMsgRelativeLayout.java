package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 聊天界面根布局：高度明显变小视为软键盘弹出，恢复视为收起 */
public class IMMsgRelativeLayout extends RelativeLayout {

    private OnKeyboradListener mListener;

    public IMMsgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboradListener(OnKeyboradListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes larger than a fifth of the old height, at unchanged width, count:
        // old 1000 px to new 600 px passes (400 > 200) and reports visible, while 1000 to 900 is
        // ignored. An oldh of 0 skips the first layout.
        if (mListener != null && oldh != 0 && w == oldw && Math.abs(h - oldh) > oldh / 5) {
            mListener.onKeyboradChange(h < oldh);
        }
    }

    public interface OnKeyboradListener {
        void onKeyboradChange(boolean isVisiable);
    }
}
