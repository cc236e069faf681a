package com.jaldania.weizhuanbao.im.widget;

import android.content.Context;

public class DateTimeSelectorDialogBuilder {

    private Context context;
    private OnSaveListener onSaveListener;

    private DateTimeSelectorDialogBuilder(Context context) {
        this.context = context;
    }

    public static DateTimeSelectorDialogBuilder getInstance(Context context) {
        return new DateTimeSelectorDialogBuilder(context);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }

    public void show() {
    }

    public interface OnSaveListener {
        void onSaveSelectedDate(String selectedDate);
    }
}
