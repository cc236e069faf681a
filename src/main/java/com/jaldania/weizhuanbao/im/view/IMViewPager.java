/*
 * A ViewPager subclass with no behaviour of its own; the second constructor serves inflation from
 * XML.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 相册大图浏览用的 ViewPager */
public class IMViewPager extends ViewPager {

    public IMViewPager(Context context) {
        super(context);
    }

    public IMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
