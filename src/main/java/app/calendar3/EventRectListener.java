/*
 * Callback that receives an event object together with a RectF.
 */
package app.calendar3;

import android.graphics.RectF;

public interface EventRectListener {
    void onEventRect(Object event, RectF rect);
}
