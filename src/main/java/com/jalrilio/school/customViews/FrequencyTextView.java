/*
 * Turns a RepeatRule into one line of text: a "don't repeat" text, the single-step phrase for an
 * interval of 1, or a count with a unit word. An "until" date is added when the rule has an end
 * time.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import calendar.CalendarUtils;
import model.RepeatRule;

/**
 * A text telling how an event repeats, such as "Every day" or "Every 3 weeks, until 20 May 2024".
 */
public class FrequencyTextView extends AppCompatTextView {
    // Indexed by the repeat unit minus 2 (minutes to years).
    private static final int[] EVERY_ONE = {R.string.events_every_minute, R.string.events_every_hour,
            R.string.events_every_day, R.string.events_every_week, R.string.events_every_month,
            R.string.events_every_year};
    /**
     * These are the unit words used with a count, indexed the same way as EVERY_ONE: units 2 to 7
     * map to indexes 0 to 5.
     */
    private static final int[] PARAMS = {R.string.every_minute_param, R.string.every_hour_param,
            R.string.every_day_param, R.string.every_week_param, R.string.every_month_param,
            R.string.every_year_param};

    public FrequencyTextView(Context context) {
        super(context);
    }

    public FrequencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrequencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(RepeatRule rule) {
        Resources res = SchoolUtils.getLocalizedResources(getContext());
        int unit = rule.getUnit();
        // A unit of 1 or an interval of 0 both mean the event does not repeat.
        if (unit == 1 || rule.getInterval() == 0) {
            setText(res.getString(R.string.events_dont_repeat));
            return;
        }
        // For example, unit 4 with interval 1 gives EVERY_ONE[2], the every-day text. Unit 5 with
        // interval 3 formats events_every_count with 3 and PARAMS[3], the week word.
        String text = rule.getInterval() == 1
                ? res.getString(EVERY_ONE[unit - 2])
                : res.getString(R.string.events_every_count, rule.getInterval(), res.getString(PARAMS[unit - 2]));
        // An end time of 0 means the rule never ends, so no "until" part is added.
        if (rule.getEndTime() != 0) {
            text += ", " + res.getString(R.string.events_until, CalendarUtils.formatDate(getContext(), rule.getEndTime()));
        }
        setText(text);
    }
}
