/*
 * A bare View subclass that only forwards its inflation constructor and draws nothing of its own.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SlipButton extends View {

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
