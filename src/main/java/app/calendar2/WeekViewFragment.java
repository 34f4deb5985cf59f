/*
 * Hosts a WeekView grid inside a fragment and fills it from the activity, which must implement
 * CalendarHost. WeekView asks onMonthChange for each date range it loads, and every CalendarEvent
 * in that range is wrapped as a ReminderEvent. A tapped event goes back through onEventClick and
 * onEventSelected, and the host opens it by id. The number of visible days must be set with
 * setVisibleDays before the view is created, since it is applied only in onViewCreated. The
 * update, redraw and repaint methods each make WeekView reload its events.
 */
package app.calendar2;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.WeekView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import calendar.CalendarHost;

import com.alamkanak.weekview.WeekViewEvent;

import model.CalendarEvent;
import model.ReminderEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import theme.ThemeColors;

public class WeekViewFragment extends Fragment implements com.alamkanak.weekview.MonthLoader.MonthChangeListener, WeekView.EventClickListener {
    /**
     * Applied only in onViewCreated; it stays 0 if setVisibleDays has not been called by then.
     */
    private int visibleDays;
    private WeekView weekView;
    private CalendarHost host;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the activity does not implement CalendarHost; the
        // host is needed for loading events and opening them.
        host = (CalendarHost) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        ThemeColors themeColors = new ThemeColors(context);
        weekView = view.findViewById(R.id.week_view);
        weekView.setNumberOfVisibleDays(visibleDays);

        // Set WeekView to also listen for date range changes.
        weekView.setMonthChangeListener(this);
        // Posting defers goToToday until the view has been laid out.
        weekView.post(this::refreshWeekView);

        // Set WeekView to also listen for event clicks.
        weekView.setOnEventClickListener(this);

        // Set colors
        weekView.setBackgroundColor(themeColors.getBackgroundColor());
        weekView.setDayBackgroundColor(themeColors.getBackgroundColor());
        weekView.setTodayBackgroundColor(themeColors.getBackgroundColor());
        weekView.setHeaderRowBackgroundColor(themeColors.getBackgroundColor());
        weekView.setTimeColumnBackgroundColor(themeColors.getBackgroundColor());
        weekView.setTimeColumnTextColor(themeColors.getTextColor());
        weekView.setHeaderRowTextColor(themeColors.getTextColor());
        weekView.setTodayHeaderTextColor(themeColors.getAccentColor());
        weekView.setEventTextColor(themeColors.getTextColor());

        // Set text size
        float headerTextSize = SchoolUtils.getFontSize(context, 11);
        float eventTextSize = SchoolUtils.getFontSize(context, 10);
        // Converts the scaled sizes from sp to pixels; the lines below then shrink them. For
        // example, 40 px gives a header of 20 px and a time column of 24 px.
        float headerTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, headerTextSize, getResources().getDisplayMetrics());
        float eventTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, eventTextSize, getResources().getDisplayMetrics());
        weekView.setHeaderRowTextSize((int) (headerTextSizePx * 0.5f));
        weekView.setTimeColumnTextSize((int) (headerTextSizePx * 0.6f));
        weekView.setEventTextSize((int) (eventTextSizePx * 0.6f));

        // Other settings
        weekView.setShowHeaderRowBottomLine(true);
        weekView.setHeaderRowBottomLineWidth(4);
        weekView.setHeaderRowBottomLineColor(themeColors.getHighlightColor());

        weekView.setDaySeparatorColor(themeColors.getAccentColor());
        // 2 dp turned into whole pixels for the current screen density.
        weekView.setDaySeparatorStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        weekView.setShowNowLineDot(true);
        weekView.setNowLineDotColor(themeColors.getHighlightColor());
        weekView.setNowLineDotRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        weekView.setEventCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
    }

    private void refreshWeekView() {
        weekView.goToToday();
    }

    public void goToToday() {
        weekView.goToToday();
    }

    /**
     * notifyDatasetChanged makes WeekView drop its events and load them again through
     * onMonthChange.
     */
    public void updateWeekView() {
        weekView.notifyDatasetChanged();
    }

    public void redrawWeekView() {
        weekView.notifyDatasetChanged();
    }

    /**
     * Opens the event in the host by the id the wrapper carries.
     */
    public void onEventSelected(ReminderEvent wvEvent, RectF rectF) {
        host.openEvent(wvEvent.getEventId());
    }

    public void repaintWeekView() {
        weekView.notifyDatasetChanged();
    }

    /**
     * Must be called before onViewCreated to take effect.
     */
    public void setVisibleDays(int days) {
        visibleDays = days;
    }

    @Override
    public List onMonthChange(Calendar start, Calendar end) {
        // WeekView passes the range as Calendar objects; the host is asked for events between the
        // two epoch-millisecond times.
        ArrayList<CalendarEvent> eventList = host.getEventsBetween(start.getTimeInMillis(), end.getTimeInMillis());
        List<ReminderEvent> wvEventList = new ArrayList<>();
        for (CalendarEvent event : eventList) {
            wvEventList.add(new ReminderEvent(event));
        }

        return wvEventList;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF rectF) {
        // The cast holds because onMonthChange only ever supplies ReminderEvent objects.
        onEventSelected((ReminderEvent) event, rectF);
    }
}
