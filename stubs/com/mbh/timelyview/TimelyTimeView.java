package com.mbh.timelyview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for TimelyView's TimelyTimeView (com.mbh.timelyview), which no registry serves. The
 * library morphs each digit into the next; this view shows the "HH:mm:ss" time given to setTime
 * as text, in the text colour set with setTextColor.
 */
public class TimelyTimeView extends AppCompatTextView {

    public TimelyTimeView(Context context) {
        this(context, null);
    }

    public TimelyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(String time) {
        setText(time);
    }
}
