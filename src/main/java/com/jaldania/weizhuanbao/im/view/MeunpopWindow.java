/*
 * A drop-down menu anchored under a view, inflated from menu_popup_window, with three entries
 * whose clicks go to three separate callbacks. The constructor sets the unread dot and the
 * visibility of the collect entry once, so a changed state needs a new window. The window takes
 * focus and accepts outside touches, and the static dismiss closes a window only if it exists and
 * is showing.
 */
package com.jaldania.weizhuanbao.im.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaldania.weizhuanbao.R;

public class MeunpopWindow extends PopupWindow {

    /** 店铺页菜单：店铺消息（有未读时带红点）、关注（未关注时才有）、第三项 */
    public MeunpopWindow(boolean hasUnreadMsg, boolean hasCollect, boolean isCollected, Activity activity,
                         final MessageCallBack messageCallBack, final CollectCallBack collectCallBack, final MoCallBack moCallBack) {
        super(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.menu_popup_window, null);
        view.findViewById(R.id.menu_unread_mark).setVisibility(hasUnreadMsg ? View.VISIBLE : View.GONE);
        // The collect entry shows only when hasCollect is true and isCollected is false; for a
        // shop already collected it is hidden.
        view.findViewById(R.id.menu_collect).setVisibility(hasCollect && !isCollected ? View.VISIBLE : View.GONE);
        // The callbacks are called without a null check, so every visible entry needs a non-null
        // callback.
        view.findViewById(R.id.menu_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageCallBack.onClick(v);
            }
        });
        view.findViewById(R.id.menu_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectCallBack.onClick(v);
            }
        });
        view.findViewById(R.id.menu_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moCallBack.onClick(v);
            }
        });
        setContentView(view);
        // A PopupWindow built from a context starts at zero size, so these sizes are needed for
        // anything to show.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Static, so callers can pass a field that may still be null or already closed.
     */
    public static void dismiss(MeunpopWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public interface MessageCallBack {
        void onClick(View v);
    }

    public interface CollectCallBack {
        void onClick(View v);
    }

    public interface MoCallBack {
        void onClick(View v);
    }
}
