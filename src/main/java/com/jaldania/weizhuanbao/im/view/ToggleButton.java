/*
 * Draws a pill-shaped switch, green when on and grey when off, with a white knob at the right or
 * left end. A click and toggle flip the state, redraw and notify the listener, while setToggleOn
 * and setToggleOff change the state and redraw without notifying it.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 开关按钮：点击切换开 / 关 */
public class ToggleButton extends View {

    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /**
     * No listener call here, so setting the initial state does not fire onToggle.
     */
    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are full semicircles and the knob of radius r -
        // 3 sits 3 px inside the track; a 100 by 40 px view puts the knob centre at x 80 when on
        // and x 20 when off.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r - 3, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
