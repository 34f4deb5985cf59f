package calendar;

import android.content.Context;
import android.content.res.Resources;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import model.CalendarEvent;
import model.EventReminder;
import model.RepeatRule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the events calendar: default times of a new event, texts, the checks of a
 * repeat rule, and the occurrences and reminder times of repeating events.
 * Repeat units: 1 none, 2 minutes, 3 hours, 4 days, 5 weeks, 6 months, 7 years.
 * Reminder units: 0 at the time of the event, 1 minutes, 2 hours, 3 days, 4 weeks, 5 months.
 */
public class CalendarUtils {
    private static final long HOUR = 3600000L;

    /**
     * The next full hour from now.
     */
    public static long getDefaultBeginTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * One hour after the begin.
     */
    public static long getDefaultEndTime(long beginTime) {
        return beginTime + HOUR;
    }

    /**
     * "10 minutes before", or the text for a reminder at the time of the event.
     */
    public static String describeReminder(Resources res, EventReminder reminder) {
        switch (reminder.getUnit()) {
            case 1:
                return reminder.getCount() + " " + res.getString(R.string.minutes_before);
            case 2:
                return reminder.getCount() + " " + res.getString(R.string.hours_before);
            case 3:
                return reminder.getCount() + " " + res.getString(R.string.days_before);
            case 4:
                return reminder.getCount() + " " + res.getString(R.string.weeks_before);
            case 5:
                return reminder.getCount() + " " + res.getString(R.string.months_before);
            default:
                return res.getString(R.string.events_in_time);
        }
    }

    /**
     * True when the list holds a reminder with the same count and unit.
     */
    public static boolean containsReminder(ArrayList<EventReminder> reminders, EventReminder reminder) {
        for (EventReminder r : reminders) {
            if (r.getCount() == reminder.getCount() && r.getUnit() == reminder.getUnit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A repeating event may not overlap its own next occurrence: the next begin must not come
     * before this end. An event that does not repeat is always valid.
     */
    public static boolean isFrequencyValid(RepeatRule rule, long begin, long end) {
        if (rule.getUnit() == 1) {
            return true;
        }
        return occurrence(begin, rule, 1) >= end;
    }

    /**
     * The repetition must not end before the event does. A bound of 0 means endless.
     */
    public static boolean isBoundValid(long bound, long end) {
        return bound == 0 || bound >= end;
    }

    public static String formatDate(Context context, long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, SchoolUtils.getLocale(context))
                .format(new Date(millis));
    }

    /**
     * Midnight of the first day of the calendar's month.
     */
    public static long getMonthStart(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    /**
     * Midnight of the first day of the next month, the end of the month's range (exclusive).
     */
    public static long getMonthEnd(Calendar calendar) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(getMonthStart(calendar));
        end.add(Calendar.MONTH, 1);
        return end.getTimeInMillis();
    }

    /**
     * The month and year, such as "May 2024".
     */
    public static String formatMonth(Context context, long millis) {
        Locale locale = SchoolUtils.getLocale(context);
        String month = new SimpleDateFormat("LLLL yyyy", locale).format(new Date(millis));
        return month.substring(0, 1).toUpperCase(locale) + month.substring(1);
    }

    /**
     * The weekday and the date, such as "Monday, 20 May 2024".
     */
    public static String formatHeaderDate(Context context, Resources res, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String weekday = res.getString(SchoolUtils.getWeekdayStringRes(calendar.get(Calendar.DAY_OF_WEEK)));
        return weekday + ", " + formatDate(context, millis);
    }

    /**
     * The occurrences of a repeating event that overlap the range from start to end: each a copy
     * of the event, under its id, at its own begin and end. Occurrences begin up to the rule's
     * bound (0 = endless).
     */
    public static ArrayList<CalendarEvent> expandOccurrences(CalendarEvent event, long start, long end) {
        ArrayList<CalendarEvent> result = new ArrayList<>();
        RepeatRule rule = event.getRepeatRule();
        long duration = event.getEndTime() - event.getBeginTime();

        if (!repeats(rule)) {
            if (event.getBeginTime() < end && event.getEndTime() > start) {
                result.add(event);
            }
            return result;
        }

        for (int k = firstIndex(rule, event.getBeginTime(), start - duration); ; k++) {
            long begin = occurrence(event.getBeginTime(), rule, k);
            if (begin >= end || (rule.getEndTime() != 0 && begin > rule.getEndTime())) {
                break;
            }
            if (begin + duration > start) {
                result.add(new CalendarEvent(event.getId(), begin, begin + duration,
                        event.getTitle(), event.getNotes(), event.getReminders(),
                        event.getColor(), event.getIcon(), rule));
            }
        }
        return result;
    }

    /**
     * The earliest moment after now at which one of the event's reminders is due, for this or a
     * later occurrence, or null when there is none.
     */
    public static Calendar getNextReminderTime(CalendarEvent event) {
        long now = System.currentTimeMillis();
        RepeatRule rule = event.getRepeatRule();
        Calendar next = null;

        for (EventReminder reminder : event.getReminders()) {
            int k = repeats(rule) ? firstIndex(rule, event.getBeginTime(), now) : 0;
            while (true) {
                long begin = occurrence(event.getBeginTime(), rule, k);
                if (rule.getEndTime() != 0 && begin > rule.getEndTime()) {
                    break;
                }
                Calendar time = reminderTime(begin, reminder);
                if (time.getTimeInMillis() > now) {
                    if (next == null || time.before(next)) {
                        next = time;
                    }
                    break;
                }
                if (!repeats(rule)) {
                    break;
                }
                k++;
            }
        }
        return next;
    }

    private static boolean repeats(RepeatRule rule) {
        return rule.getUnit() != 1 && rule.getInterval() > 0;
    }

    /**
     * The begin of occurrence k (0 is the event itself).
     */
    private static long occurrence(long begin, RepeatRule rule, int k) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(begin);
        int field;
        switch (rule.getUnit()) {
            case 2:
                field = Calendar.MINUTE;
                break;
            case 3:
                field = Calendar.HOUR_OF_DAY;
                break;
            case 4:
                field = Calendar.DAY_OF_MONTH;
                break;
            case 5:
                field = Calendar.WEEK_OF_YEAR;
                break;
            case 6:
                field = Calendar.MONTH;
                break;
            case 7:
                field = Calendar.YEAR;
                break;
            default:
                return begin;
        }
        calendar.add(field, k * rule.getInterval());
        return calendar.getTimeInMillis();
    }

    /**
     * An index whose occurrence begins at or before time, counted with the longest step the unit
     * can take (a day may last 25 hours), so no later occurrence is skipped.
     */
    private static int firstIndex(RepeatRule rule, long begin, long time) {
        long step;
        switch (rule.getUnit()) {
            case 2:
                step = 60000L;
                break;
            case 3:
                step = HOUR;
                break;
            case 4:
                step = 25 * HOUR;
                break;
            case 5:
                step = (7 * 24 + 1) * HOUR;
                break;
            case 6:
                step = (31 * 24 + 1) * HOUR;
                break;
            default:
                step = (366 * 24 + 1) * HOUR;
                break;
        }
        return (int) Math.max(0, (time - begin) / (step * rule.getInterval()));
    }

    private static Calendar reminderTime(long begin, EventReminder reminder) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(begin);
        switch (reminder.getUnit()) {
            case 1:
                calendar.add(Calendar.MINUTE, -reminder.getCount());
                break;
            case 2:
                calendar.add(Calendar.HOUR_OF_DAY, -reminder.getCount());
                break;
            case 3:
                calendar.add(Calendar.DAY_OF_MONTH, -reminder.getCount());
                break;
            case 4:
                calendar.add(Calendar.WEEK_OF_YEAR, -reminder.getCount());
                break;
            case 5:
                calendar.add(Calendar.MONTH, -reminder.getCount());
                break;
        }
        return calendar;
    }
}
