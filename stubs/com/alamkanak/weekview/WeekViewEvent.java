package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Stand-in for Android-Week-View's WeekViewEvent (com.alamkanak.weekview), in the API of the
 * later fork that the app is written against; no registry serves that fork. One event for the
 * WeekView: an id, a name, its start and end, and the colour it is drawn in.
 */
public class WeekViewEvent {
    private final long id;
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;
    private int color;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
