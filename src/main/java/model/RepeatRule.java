package model;

/**
 * How an event repeats: every interval units until endTime (0 = endless).
 * Units: 1 none, 2 minutes, 3 hours, 4 days, 5 weeks, 6 months, 7 years.
 */
public class RepeatRule {
    private final int interval;
    private final int unit;
    private final long endTime;

    public RepeatRule(int interval, int unit, long endTime) {
        this.interval = interval;
        this.unit = unit;
        this.endTime = endTime;
    }

    public int getInterval() {
        return interval;
    }

    public int getUnit() {
        return unit;
    }

    public long getEndTime() {
        return endTime;
    }
}
