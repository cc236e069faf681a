/*
 * Builds in code a dialog that shows a spinner beside a fixed loading text.
 */
package com.jaldania.weizhuanbao.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 加载中对话框 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The padding values are raw pixels, not dp, so the box looks smaller on denser screens.
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(20, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // Outside taps do not close the dialog; the back key still cancels it, since setCancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);
    }
}
