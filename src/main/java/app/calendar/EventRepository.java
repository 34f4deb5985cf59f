/*
 * Gives callers event storage backed by one EventDatabase and merges its queries into the lists
 * they need. getUpcomingEvents and getEventsInRange each join a single-event query with the
 * recurring query, but only getEventsInRange expands recurring events into dated occurrences.
 * close releases the database helper.
 */
package app.calendar;

import android.content.Context;

import model.CalendarEvent;

import calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class EventRepository {
    private Context context;
    private EventDatabase store;

    public EventRepository(Context context) {
        this.context = context;
        this.store = new EventDatabase(context);
    }

    public CalendarEvent add(CalendarEvent event) {
        long newId = store.insertEvent(event);
        // The new ID goes into a fresh CalendarEvent built from the given one, so a failed insert
        // yields an ID of -1 here.
        return new CalendarEvent(event, newId);
    }

    public void close() {
        store.close();
    }

    public void remove(CalendarEvent event) {
        store.deleteEvent(event);
    }

    public void update(CalendarEvent old, CalendarEvent updated) {
        // The boolean returned by updateEvent is dropped, so callers cannot tell whether a row
        // changed.
        store.updateEvent(old, updated);
    }

    public ArrayList getUpcomingEvents() {
        ArrayList result = new ArrayList<>();
        // Both queries use the same moment. Recurring events come after the single events and are
        // returned as their stored rules, not as occurrences.
        Calendar dateStart = Calendar.getInstance();
        // Single events starting from now on
        result.addAll(store.querySingleFrom(dateStart.getTimeInMillis()));
        // Recurring events that have not ended yet
        result.addAll(store.queryRecurringActive(dateStart.getTimeInMillis()));
        return result;
    }

    public CalendarEvent getEventById(long id) {
        return store.queryById(id);
    }

    public ArrayList getEventsInRange(long startDate, long endDate) {
        ArrayList result = new ArrayList<>();

        ArrayList singleEvents = store.queryOverlapping(startDate, endDate);
        // Recurring rules are filtered only by comparing their bound with startDate. Each one is
        // passed with the range to CalendarUtils.expandOccurrences, and what that returns is added
        // after all the single events.
        ArrayList recurringEvents = store.queryRecurringActive(startDate);

        result.addAll(singleEvents);
        for (CalendarEvent recurring : (ArrayList<CalendarEvent>) recurringEvents) {
            result.addAll(CalendarUtils.expandOccurrences(recurring, startDate, endDate));
        }
        return result;
    }

}
