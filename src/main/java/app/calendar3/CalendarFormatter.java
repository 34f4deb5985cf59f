/*
 * Turns a Calendar date and an hour number into display strings.
 */
package app.calendar3;

import java.util.Calendar;

public interface CalendarFormatter {
    String formatDate(Calendar date);

    String formatHour(int hour);
}
