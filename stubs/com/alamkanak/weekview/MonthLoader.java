package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for Android-Week-View's MonthLoader (com.alamkanak.weekview), in the API of the later
 * fork that the app is written against; no registry serves that fork. It only holds the listener
 * that WeekView asks for the events of the days it shows.
 */
public final class MonthLoader {

    private MonthLoader() {
    }

    public interface MonthChangeListener {
        /** The events between startDate (the first day shown, 00:00) and endDate (the last, 23:59:59.999). */
        List<? extends WeekViewEvent> onMonthChange(Calendar startDate, Calendar endDate);
    }
}
