package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import model.CalendarEvent;
import model.EventReminder;
import model.RepeatRule;

/**
 * The rules under the events calendar: which occurrences of a repeating event fall in a range, when
 * the next reminder of an event is due, and the range of a month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {
    private static final long HOUR = 3600000L;

    private static Calendar day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long at(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date, 10, 0);
        return c.getTimeInMillis();
    }

    private static CalendarEvent event(long begin, long length, RepeatRule rule, EventReminder... reminders) {
        return new CalendarEvent(7, begin, begin + length, "Choir", "", new ArrayList<>(Arrays.asList(reminders)),
                0, "", rule);
    }

    private static List<Long> begins(List<CalendarEvent> events) {
        List<Long> begins = new ArrayList<>();
        for (CalendarEvent e : events) begins.add(e.getBeginTime());
        return begins;
    }

    @Test
    public void occurrencesInARange() {
        // Weekly since three weeks ago: this week's, next week's and the one after, each an hour long.
        CalendarEvent weekly = event(day(-21, 10).getTimeInMillis(), HOUR, new RepeatRule(1, 5, 0));
        long from = day(-1, 0).getTimeInMillis();
        long to = day(15, 0).getTimeInMillis();
        List<CalendarEvent> found = CalendarUtils.expandOccurrences(weekly, from, to);
        assertEquals(Arrays.asList(day(0, 10).getTimeInMillis(), day(7, 10).getTimeInMillis(), day(14, 10).getTimeInMillis()),
                begins(found));
        assertEquals(7, found.get(1).getId());
        assertEquals(HOUR, found.get(1).getEndTime() - found.get(1).getBeginTime());

        // A bound a week on keeps the occurrence that begins before it and drops the later ones.
        CalendarEvent bounded = event(day(-21, 10).getTimeInMillis(), HOUR, new RepeatRule(1, 5, day(7, 12).getTimeInMillis()));
        assertEquals(Arrays.asList(day(0, 10).getTimeInMillis(), day(7, 10).getTimeInMillis()),
                begins(CalendarUtils.expandOccurrences(bounded, from, to)));

        // Every other day from 23:00 for two hours: the one begun before the range still runs into it.
        CalendarEvent late = event(day(-5, 23).getTimeInMillis(), 2 * HOUR, new RepeatRule(2, 4, 0));
        assertEquals(Arrays.asList(day(-1, 23).getTimeInMillis(), day(1, 23).getTimeInMillis()),
                begins(CalendarUtils.expandOccurrences(late, day(0, 0).getTimeInMillis(), day(2, 0).getTimeInMillis())));

        // Monthly from the 31st: the end of February, then the 31st again.
        CalendarEvent monthly = event(at(2024, Calendar.JANUARY, 31), HOUR, new RepeatRule(1, 6, 0));
        assertEquals(Arrays.asList(at(2024, Calendar.FEBRUARY, 29), at(2024, Calendar.MARCH, 31)),
                begins(CalendarUtils.expandOccurrences(monthly, at(2024, Calendar.FEBRUARY, 1), at(2024, Calendar.APRIL, 1))));

        // A one-off event only when it overlaps the range.
        CalendarEvent once = event(day(3, 10).getTimeInMillis(), HOUR, new RepeatRule(0, 1, 0));
        assertEquals(1, CalendarUtils.expandOccurrences(once, from, to).size());
        assertTrue(CalendarUtils.expandOccurrences(once, day(3, 11).getTimeInMillis(), to).isEmpty());
    }

    @Test
    public void nextReminderTime() {
        // The earliest reminder still to come: a day before, not ten minutes before.
        Calendar begin = day(2, 12);
        CalendarEvent once = event(begin.getTimeInMillis(), HOUR, new RepeatRule(0, 1, 0),
                new EventReminder(10, 1), new EventReminder(1, 3));
        assertEquals(day(1, 12).getTimeInMillis(), CalendarUtils.getNextReminderTime(once).getTimeInMillis());

        // Once the hour-before reminder has passed, the ten-minute one is next.
        long soon = System.currentTimeMillis() + HOUR / 2;
        CalendarEvent close = event(soon, HOUR, new RepeatRule(0, 1, 0), new EventReminder(1, 2), new EventReminder(10, 1));
        assertEquals(soon - 10 * 60000L, CalendarUtils.getNextReminderTime(close).getTimeInMillis());

        // Weekly: this week's reminder has passed, so next week's is due.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(soon);
        first.add(Calendar.WEEK_OF_YEAR, -1);
        CalendarEvent weekly = event(first.getTimeInMillis(), HOUR, new RepeatRule(1, 5, 0), new EventReminder(1, 2));
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(soon);
        expected.add(Calendar.WEEK_OF_YEAR, 1);
        expected.add(Calendar.HOUR_OF_DAY, -1);
        assertEquals(expected.getTimeInMillis(), CalendarUtils.getNextReminderTime(weekly).getTimeInMillis());

        // Nothing more to come: a past event, and a repetition whose bound has passed.
        assertNull(CalendarUtils.getNextReminderTime(event(day(-1, 10).getTimeInMillis(), HOUR,
                new RepeatRule(0, 1, 0), new EventReminder(0, 0))));
        assertNull(CalendarUtils.getNextReminderTime(event(day(-30, 10).getTimeInMillis(), HOUR,
                new RepeatRule(1, 5, day(-2, 0).getTimeInMillis()), new EventReminder(0, 0))));
    }

    @Test
    public void monthRange() {
        Calendar december = Calendar.getInstance();
        december.setTimeInMillis(at(2026, Calendar.DECEMBER, 17));
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2026, Calendar.DECEMBER, 1);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(2027, Calendar.JANUARY, 1);
        assertEquals(start.getTimeInMillis(), CalendarUtils.getMonthStart(december));
        assertEquals(end.getTimeInMillis(), CalendarUtils.getMonthEnd(december));

        Calendar february = Calendar.getInstance();
        february.setTimeInMillis(at(2024, Calendar.FEBRUARY, 29));
        end.set(2024, Calendar.MARCH, 1);
        assertEquals(end.getTimeInMillis(), CalendarUtils.getMonthEnd(february));
    }
}
