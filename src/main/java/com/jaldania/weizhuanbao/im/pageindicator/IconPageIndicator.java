/*
 * Draws one dot per ViewPager page, dark for the selected page and light for the others.
 * setViewPager builds the dots from the adapter count and registers for page changes.
 * onPageSelected then recolors every dot whenever the page changes.
 */
package com.jaldania.weizhuanbao.im.pageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** 每页一个圆点，当前页高亮 */
public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        removeAllViews();
        // A pager without an adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // 8dp in pixels. For example, density 2.0 gives 16px dots with 8px margins on every side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, lp);
        }
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialPosition);
        // Called directly because setCurrentItem does not report a selection when the pager is
        // already on that page.
        onPageSelected(initialPosition);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own drawable, so coloring one cannot affect another.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.rgb(80, 80, 80) : Color.rgb(200, 200, 200));
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
