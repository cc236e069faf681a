/*
 * Shows a date picker opened at today's date and passes the confirmed date to an OnSaveListener as
 * a yyyy-MM-dd string. getInstance returns a new builder on each call, and setOnSaveListener must
 * be called before the user confirms, since the callback calls it without a null check.
 */
package com.jaldania.weizhuanbao.im.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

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

    /** 日期选择框，从今天开始；确定后回调 onSaveSelectedDate("yyyy-MM-dd") */
    public void show() {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, hence month + 1: month 0 prints as 01; Locale.US
                // keeps the digits ASCII.
                onSaveListener.onSaveSelectedDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface OnSaveListener {
        void onSaveSelectedDate(String selectedDate);
    }
}
