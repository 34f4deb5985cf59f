/*
 * Supplies the list of events for a position index, and a double offset for a Calendar time.
 */
package app.calendar3;

import java.util.Calendar;
import java.util.List;

public interface EventSource {
    List getEventsOfDay(int position);

    double getOffset(Calendar time);
}
