/*
 * Shows a month calendar with event indicators and, beneath it, card fragments for the selected
 * day's events, sized to fill the screen space left over. The attached Activity, cast to
 * CalendarHost, supplies events both per month (for the indicators) and per day (for the cards).
 * onViewCreated sets selectedMillis to today's midnight and currentMillis to the first of the
 * month, wires the views and loads the month. The cards are held back until a layout pass yields
 * eventsHeight. Month scrolls, day clicks and the add, update and delete callbacks keep eventPairs
 * and the view's indicators in step and then refresh the cards.
 */
package app.calendar2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import calendar.CalendarHost;

import calendar.CalendarUtils;

import model.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TimeZone;

import theme.ThemeColors;

import com.github.sundeepk.compactcalendarview.domain.Event;

public class CalendarFragment extends Fragment implements CompactCalendarView.CompactCalendarViewListener {

    private TextView headerView;
    private CompactCalendarView calendarView;

    private CalendarHost host;
    private ThemeColors colorTheme;
    private Resources resources;

    /**
     * Start of the query window for the day's cards; it is kept across month scrolls, so the cards
     * keep showing the chosen day.
     */
    private long selectedMillis = 0;
    /**
     * First instant of the month on screen; reloadEvents builds its month range from this value.
     */
    private long currentMillis = 0;

    /**
     * Pixel height left for the card list; while it is 0, showEventsForMillis does nothing, so no
     * cards appear before the first measured layout.
     */
    private int eventsHeight = 0;

    /**
     * Pairs each loaded CalendarEvent with the exact Event object handed to the calendar view, so
     * a delete can remove that same object; reloadEvents replaces the whole list.
     */
    private LinkedList<Pair<CalendarEvent, Event>> eventPairs = new LinkedList<>();

    /**
     * Defers the card height until a layout pass gives nonzero heights for both the root and the
     * header; passes with a zero height leave the listener in place to try again.
     */
    private void setupHeightLayout(View view, int calendarHeight) {

        View rootLayout = view.findViewById(R.id.root);
        View headerLayout = view.findViewById(R.id.header_layout);

        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int totalHeight = rootLayout.getMeasuredHeight();
                int headerHeight = headerLayout.getMeasuredHeight();

                if (totalHeight > 0 && headerHeight > 0) {

                    // Example: root 1800 px, header 150 px, calendar 768 px and density 3, so 10
                    // dp is 30 px and eventsHeight is 1800 - 150 - 768 - 30 = 852.
                    float tablePadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

                    eventsHeight = (int) (totalHeight - headerHeight - calendarHeight - tablePadding);

                    // after measuring size
                    showEventsForMillis(selectedMillis);

                    // The listener removes itself after the first successful measure, so later
                    // layout passes do not recompute the height and replace the card fragment
                    // again.
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    // region date helpers
    private Event toCalendarViewEvent(CalendarEvent event) {
        // Only the color and the begin time reach the view, so the indicator shows on the day the
        // event begins.
        return new Event(event.getColor(), event.getBeginTime());
    }

    /**
     * Midnight today in the default time zone, built by zeroing every field below the day.
     */
    private long todayMillis() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        return today.getTimeInMillis();
    }

    private Calendar firstDayOfMonth() {
        // set to first day of the month
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(todayMillis());
        // Example: on the 14th at 15:20 this gives the 1st of that month at 00:00.
        firstDay.set(Calendar.DAY_OF_MONTH, 1);

        return firstDay;
    }
    // endregion

    private void onBackClick(View view) {
        // The view scrolls on its own, and the header and events are then reloaded through
        // onMonthScroll.
        calendarView.scrollLeft();
    }

    private void onForwardClick(View view) {
        calendarView.scrollRight();
    }

    private void showEventsForMillis(long millis) {
        // Guard for calls made before setupHeightLayout has measured, such as goToToday or event
        // callbacks fired early.
        if (eventsHeight == 0)
            return;

        // 86400000 ms is 24 hours, so the window runs from millis to the same clock time on the
        // next day.
        ArrayList<CalendarEvent> dayEvents = host.getEventsBetween(millis, 86400000L + millis);

        // A new card fragment is built for every refresh and replaces whatever is in
        // events_layout, using the Activity's fragment manager with slide animations.
        EventCardsFragment eventCardsFragment = EventCardsFragment.newInstance(dayEvents);
        eventCardsFragment.setDate(millis);
        eventCardsFragment.setMaxHeight(eventsHeight);

        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_left)
                .replace(R.id.events_layout, eventCardsFragment)
                .commit();
    }

    private void reloadEvents() {
        // Indicators and pairs are both dropped first; without this, reloading the same month
        // would draw every indicator twice.
        calendarView.removeAllEvents();
        eventPairs = new LinkedList<>();

        Calendar monthCal = Calendar.getInstance();
        monthCal.setTimeInMillis(currentMillis);

        addEventsForMonth(monthCal);
    }

    private void applyColorTheme() {
        headerView.setTextColor(colorTheme.getHeaderTextColor());

        calendarView.setCalendarBackgroundColor(colorTheme.getCalendarBackgroundColor());
        calendarView.setCurrentDayBackgroundColor(colorTheme.getCurrentDayBackgroundColor());
        calendarView.setCurrentDayTextColor(colorTheme.getCurrentDayTextColor());
        calendarView.setCurrentSelectedDayBackgroundColor(colorTheme.getSelectedDayBackgroundColor());
        calendarView.setCurrentSelectedDayTextColor(colorTheme.getSelectedDayTextColor());
    }

    private void addEventsForMonth(Calendar monthCal) {

        // The month's bounds come from CalendarUtils, and the host returns every event between
        // them.
        long startOfMonth = CalendarUtils.getMonthStart(monthCal);
        long endOfMonth = CalendarUtils.getMonthEnd(monthCal);

        ArrayList<CalendarEvent> monthSchedule = host.getEventsBetween(startOfMonth, endOfMonth);

        for (CalendarEvent event : monthSchedule) {
            // CalendarViewEvent is needed by CompactCalendarView
            Event viewEvent = toCalendarViewEvent(event);

            // keep each event together with its view event,
            // so the view event can be found again when the event is deleted
            eventPairs.add(Pair.create(event, viewEvent));
            calendarView.addEvent(viewEvent);
        }
    }

    private void applyHeaderTextSize(Context ctx) {
        headerView.setTextSize(SchoolUtils.getFontSize(ctx, 11));
    }

    /**
     * Start of the selected day; it stays the same across month scrolls.
     */
    public long getSelectedDate() {
        return selectedMillis;
    }

    public void goToToday() {

        // Both fields are reset before the view moves, so reloadEvents loads the month that holds
        // today.
        selectedMillis = todayMillis();
        currentMillis = firstDayOfMonth().getTimeInMillis();

        calendarView.setCurrentDate(new Date(selectedMillis));
        reloadEvents();
        headerView.setText(CalendarUtils.formatMonth(requireContext(), currentMillis));

        showEventsForMillis(selectedMillis);
    }

    public void onEventAdded(CalendarEvent newEvent) {

        // A repeat unit of 1 is added in place as one pair and one indicator; any other unit
        // reloads the whole month from the host.
        if (newEvent.getRepeatRule().getUnit() == 1) {
            Event viewEvent = toCalendarViewEvent(newEvent);
            eventPairs.add(Pair.create(newEvent, viewEvent));
            calendarView.addEvent(viewEvent);
        } else {
            reloadEvents();
        }
        showEventsForMillis(selectedMillis);
    }

    public void onEventUpdated(CalendarEvent updatedEvent) {

        reloadEvents();
        showEventsForMillis(selectedMillis);
    }

    public void onEventDeleted(CalendarEvent deletedEvent) {
        if (deletedEvent.getRepeatRule().getUnit() == 1) {
            // Every pair with the deleted id is removed from the list, and the view event of the
            // last match is kept to be removed from the calendar.
            ListIterator<Pair<CalendarEvent, Event>> listIterator = eventPairs.listIterator();

            Event matchingViewEvent = null;
            while (listIterator.hasNext()) {
                Pair<CalendarEvent, Event> next = listIterator.next();
                if (next.first.getId() == deletedEvent.getId()) {
                    matchingViewEvent = next.second;
                    listIterator.remove();
                }
            }

            if (matchingViewEvent != null) {
                calendarView.removeEvent(matchingViewEvent);
            } else {
                // If no pair matched, a fresh Event built from the deleted event's color and begin
                // time is passed to removeEvent.
                calendarView.removeEvent(toCalendarViewEvent(deletedEvent));
            }
        } else {
            reloadEvents();
        }

        showEventsForMillis(selectedMillis);
    }

    @Override
    public void onDayClick(Date dateClicked) {
        // The clicked date's time becomes the new start of the card window.
        selectedMillis = dateClicked.getTime();
        showEventsForMillis(dateClicked.getTime());
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {

        // Only the month changes here; selectedMillis stays the same, so the cards below are not
        // refreshed.
        currentMillis = firstDayOfNewMonth.getTime();
        headerView.setText(CalendarUtils.formatMonth(requireContext(), firstDayOfNewMonth.getTime()));

        // clear old events and load only the new ones
        reloadEvents();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host Activity does not implement CalendarHost.
        host = (CalendarHost) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context ctx = requireContext();

        selectedMillis = todayMillis();
        currentMillis = firstDayOfMonth().getTimeInMillis();
        colorTheme = new ThemeColors(ctx);
        // Localized resources supply the display metrics for the calendar height and the 10 dp
        // padding.
        resources = SchoolUtils.getLocalizedResources(ctx);

        // init views
        calendarView = view.findViewById(R.id.month_view);
        headerView = view.findViewById(R.id.header);
        View back = view.findViewById(R.id.button_back);
        View forward = view.findViewById(R.id.button_forward);

        // setup views
        back.setOnClickListener(this::onBackClick);
        forward.setOnClickListener(this::onForwardClick);

        calendarView.setLocale(TimeZone.getDefault(), SchoolUtils.getLocale(ctx));
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setListener(this);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setIsRtl(SchoolUtils.isRtlLocale(ctx));

        // calendar height is a fixed share of the screen height
        int maxHeight = (int) (resources.getDisplayMetrics().heightPixels / 2.5f);
        calendarView.setTargetHeight(maxHeight);

        ViewGroup.LayoutParams params = calendarView.getLayoutParams();
        // The layout params get the same height as the target height, and setupHeightLayout
        // subtracts this value from the root height.
        params.height = maxHeight;
        calendarView.setLayoutParams(params);

        setupHeightLayout(view, maxHeight);
        applyColorTheme();
        applyHeaderTextSize(ctx);

        // load current month with events
        Calendar monthCal = firstDayOfMonth();
        // monthCal holds the same instant as currentMillis, so the header and the loaded month
        // agree.
        headerView.setText(CalendarUtils.formatMonth(ctx, monthCal.getTimeInMillis()));

        // add calendar events
        reloadEvents();
    }

}
