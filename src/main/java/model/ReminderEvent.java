package model;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;

/**
 * A CalendarEvent as the week view shows it: its title, times and colour, under the event's id.
 */
public class ReminderEvent extends WeekViewEvent {

    public ReminderEvent(CalendarEvent event) {
        super(event.getId(), event.getTitle(), toCalendar(event.getBeginTime()),
                toCalendar(event.getEndTime()));
        setColor(event.getColor());
    }

    private static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public long getEventId() {
        return getId();
    }
}
