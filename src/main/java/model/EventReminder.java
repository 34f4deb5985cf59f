package model;

/**
 * A reminder count units before an event.
 * Units: 0 at the time of the event, 1 minutes, 2 hours, 3 days, 4 weeks, 5 months.
 */
public class EventReminder {
    private final int count;
    private final int unit;

    public EventReminder(int count, int unit) {
        this.count = count;
        this.unit = unit;
    }

    public int getCount() {
        return count;
    }

    public int getUnit() {
        return unit;
    }
}
