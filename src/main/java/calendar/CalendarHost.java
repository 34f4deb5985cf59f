package calendar;

import model.CalendarEvent;

import java.util.ArrayList;

/**
 * The activity that hosts the calendar fragments: it supplies their events and handles taps on
 * them.
 */
public interface CalendarHost {
    ArrayList<CalendarEvent> getEventsBetween(long startMillis, long endMillis);

    void onEventClick(CalendarEvent event);

    void openEvent(long id);
}
