package calendar;

import model.CalendarEvent;

/**
 * Told by the event editor how it was closed. On save, old is the event that was opened (null
 * for a new one) and updated the edited version.
 */
public interface EventChangeListener {
    void onCancel();

    void onSave(CalendarEvent old, CalendarEvent updated);
}
