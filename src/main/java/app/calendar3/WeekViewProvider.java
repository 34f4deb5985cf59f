/*
 * Exposes an r_2 instance through a single getter.
 */
package app.calendar3;

import com.alamkanak.weekview.r_2;

public interface WeekViewProvider {
    r_2 getWeekView();
}
