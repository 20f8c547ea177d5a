package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Date picker whose setDate takes the year, the month counted from 0 and the day, like updateDate.
 */
public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(int year, int month, int dayOfMonth) {
        updateDate(year, month, dayOfMonth);
    }
}
