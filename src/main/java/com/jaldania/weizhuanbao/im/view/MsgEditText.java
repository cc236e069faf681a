/*
 * Inserts a smiley as its code string at the cursor and covers that code with an ImageSpan of the
 * matching drawable, so the text keeps the code.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/** 可插入表情的输入框：表情以图片显示，文本中保存其编码 */
public class MsgEditText extends EditText {

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSmiley(int drawableResId, String code) {
        Drawable drawable = getResources().getDrawable(drawableResId);
        // The icon is 1.3 times the text size: 40 px text gives a 52 px square.
        int size = (int) (getTextSize() * 1.3f);
        drawable.setBounds(0, 0, size, size);
        Editable text = getText();
        // The selection start is -1 when there is no cursor, and insertion then falls back to the
        // beginning.
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, code);
        // EXCLUSIVE_EXCLUSIVE keeps text typed just before or after out of the image span.
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + code.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + code.length());
    }
}
