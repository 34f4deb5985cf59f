/*
 * Holds one calendar event in final fields, all set by the main constructor, which the other two
 * constructors call. The second constructor builds the RepeatRule from its three parts, and the
 * copy constructor moves every field but the id to a new object. The reminders list and the
 * RepeatRule object are shared with the source rather than copied.
 */
package model;

import java.util.ArrayList;

/**
 * A calendar event as stored in the Events table: times, title, notes, reminders, colour, icon
 * and repeat rule. An id of -1 marks an event that is not stored yet.
 */
public class CalendarEvent {
    private final long id;
    private final long beginTime;
    private final long endTime;
    private final String title;
    private final String notes;
    /**
     * The list passed in is kept as it is, so a caller that changes it later, or changes what
     * getReminders returns, changes this event too.
     */
    private final ArrayList<EventReminder> reminders;
    private final int color;
    private final String icon;
    private final RepeatRule repeatRule;

    public CalendarEvent(long id, long beginTime, long endTime, String title, String notes,
                         ArrayList<EventReminder> reminders, int color, String icon,
                         RepeatRule repeatRule) {
        this.id = id;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.title = title;
        this.notes = notes;
        this.reminders = reminders;
        this.color = color;
        this.icon = icon;
        this.repeatRule = repeatRule;
    }

    /**
     * frequency, param and bound become RepeatRule's interval, unit and endTime, in that order;
     * for example 1, 5, 0 gives a weekly rule with no end, by RepeatRule's units.
     */
    public CalendarEvent(long id, long beginTime, long endTime, String title, String notes,
                         ArrayList<EventReminder> reminders, int color, String icon,
                         int frequency, int param, long bound) {
        this(id, beginTime, endTime, title, notes, reminders, color, icon,
                new RepeatRule(frequency, param, bound));
    }

    /**
     * The same event under another id.
     */
    public CalendarEvent(CalendarEvent event, long newId) {
        // Only the id differs; both events point at the same reminders list and the same
        // RepeatRule.
        this(newId, event.beginTime, event.endTime, event.title, event.notes, event.reminders,
                event.color, event.icon, event.repeatRule);
    }

    public long getId() {
        return id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getNotes() {
        return notes;
    }

    public ArrayList<EventReminder> getReminders() {
        return reminders;
    }

    public int getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public RepeatRule getRepeatRule() {
        return repeatRule;
    }
}
