/*
 * Displays a moment as the medium date from CalendarUtils.formatDate, then a comma and the 24-hour
 * time, both in the app's stored locale.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrilio.school.SchoolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import calendar.CalendarUtils;

/**
 * A text showing a date and a time of day, such as "20 May 2024, 14:00".
 */
public class DateTextView extends AppCompatTextView {
    /**
     * These are the standard view constructors, so the view can be built in code or inflated from
     * layout XML.
     */
    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, 14:05 on some day gives that day's medium date followed by ", 14:05". HH counts
     * hours from 00 to 23.
     */
    public void setDate(long millis) {
        String time = new SimpleDateFormat("HH:mm", SchoolUtils.getLocale(getContext()))
                .format(new Date(millis));
        setText(CalendarUtils.formatDate(getContext(), millis) + ", " + time);
    }
}
