package com.jaldania.weizhuanbao.im.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class MeunpopWindow extends PopupWindow {

    public MeunpopWindow(boolean hasUnreadMsg, boolean hasCollect, boolean isCollected, Activity activity,
                         MessageCallBack messageCallBack, CollectCallBack collectCallBack, MoCallBack moCallBack) {
        super(activity);
    }

    public void showPopupWindow(View anchor) {
    }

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
