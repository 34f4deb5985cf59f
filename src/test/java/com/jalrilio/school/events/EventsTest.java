/*
 * These Robolectric tests drive the events screen end to end and check the results in the day
 * cards, the month dots, the pixels the week view draws, the Events SQLite table, the scheduled
 * alarms and the posted notifications. Each test either stores events through EventRepository
 * before opening the screen or builds them in the editor. The view helpers all read the `activity`
 * field, so open() must run before any of them. After each click, idle() lets posted work and
 * dialogs settle before the next assertion, and day() counts every date from the moment the test
 * runs.
 */
package com.jalrilio.school.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.flask.colorpicker.ColorPickerView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.jalrilio.school.notifications.EventsNotificationReceiver;
import com.jalrilio.school.notifications.NotificationsBootReceiver;
import com.jalrilio.school.pro.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.calendar.EventRepository;
import app.resources.PreferenceStore;
import model.CalendarEvent;
import model.EventReminder;
import model.RepeatRule;
import ui.IconResolver;

/**
 * The events screen as a user drives it: the month, day, 3-day and week views, the editor with its
 * pickers and checks, opening, editing and deleting events, and their reminders. Every date is
 * counted from today. The screen is tall enough for the week view to show all 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class EventsTest {
    /**
     * One hour in milliseconds; store() makes each event exactly this long.
     */
    private static final long HOUR = 3600000L;
    /**
     * Opaque ARGB colours (alpha byte ff) given to stored events, so drawnAt can find their blocks
     * by an exact pixel match.
     */
    private static final int GREEN = 0xff2e7d32;
    private static final int BLUE = 0xff1565c0;

    /**
     * The Robolectric application, shared by the repository, the preference store and the
     * system-service shadows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and replaced each time it runs; it stays null until the first call.
     */
    private EventsActivity activity;

    // region helpers
    private static void idle() {
        // Runs the main-looper tasks that fall due within the next two seconds, delayed posts
        // included, and moves the clock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private EventsActivity open() {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // when this returns. Calling open() again builds a fresh instance, which is how a test
        // checks what a new screen restores from preferences.
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Today (or days from today) at the given hour. */
    private static Calendar day(int days, int hour) {
        // Starts from now, so the result depends on when the test runs. Calendar.add rolls across
        // month and year ends. For example, day(2, 0) is midnight two days ahead, and day(-7, 15)
        // is 15:00 a week ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Writes one event straight to the repository with id -1 and returns what add() gives back.
     * The reminders varargs are copied into a mutable list, and the end is begin + HOUR. The fixed
     * notes text is what the notification test expects as EXTRA_TEXT.
     */
    private CalendarEvent store(String title, long begin, int color, RepeatRule repeat, EventReminder... reminders) {
        EventRepository repository = new EventRepository(context);
        CalendarEvent saved = repository.add(new CalendarEvent(-1, begin, begin + HOUR, title, "Bring a pen",
                new ArrayList<>(Arrays.asList(reminders)), color, IconResolver.DEFAULT_ICON, repeat));
        // Closes the repository, so each helper call opens and closes its own.
        repository.close();
        return saved;
    }

    /** The events in the Events store, each once. */
    private List<CalendarEvent> stored() {
        EventRepository repository = new EventRepository(context);
        List<CalendarEvent> events = new ArrayList<>();
        // Opens the Events database read-only by its path, so this check cannot change what it
        // reads.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Events").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Reads only the IDs, in ID order, and rebuilds each event through getEventById. The list
        // order is therefore ID order, not the order of begin times.
        try (Cursor c = db.rawQuery("SELECT ID FROM Events ORDER BY ID", null)) {
            while (c.moveToNext()) events.add(repository.getEventById(c.getLong(0)));
        }
        db.close();
        repository.close();
        return events;
    }

    /** A view of the editor (its ids are also used by the day cards). */
    private <T extends View> T editor(int id) {
        // Searching inside fragment_container makes an id such as header_text match the editor's
        // field instead of the same id on a day card.
        return activity.findViewById(R.id.fragment_container).findViewById(id);
    }

    /**
     * Returns the header titles of the day cards in child order, which is the order the screen
     * shows them in.
     */
    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        View layout = activity.findViewById(R.id.events_layout);
        ViewGroup container = layout.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    private View card(String title) {
        ViewGroup container = activity.findViewById(R.id.events_layout).findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            // Returns the first card whose header matches exactly.
            if (((TextView) card.findViewById(R.id.header_text)).getText().toString().equals(title)) return card;
        }
        // The failure message lists the titles that are present, to show what the screen held.
        throw new AssertionError("no card " + title + " in " + cards());
    }

    /**
     * Walks the tree depth-first and collects a TextView's text when that view itself is VISIBLE.
     * Only a view's own flag is checked, so a visible text under a hidden parent is still
     * collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Dialog dialog() {
        // Robolectric's most recently shown dialog. The assertion fails if there is none or if it
        // has already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    private static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    private static void button(int which) {
        button(dialog(), which);
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private void menu(int id) {
        // Fires the options item as a menu selection would.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void viewMode(int button) {
        // Opens the view-mode chooser from the menu, then clicks one of its mode buttons.
        menu(R.id.action_view_mode);
        clickInDialog(button);
    }

    /** Picks a day in the date picker of the begin (or end) and keeps the time of day. */
    private void pickDate(int layout, Calendar date) {
        editor(layout).performClick();
        idle();
        // The picker fragments are found by the tags "Datepickerdialog" and "Timepickerdialog".
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Sets year, month and day as a tap on a day would. Calendar.MONTH is zero-based, as the
        // picker call takes it here.
        picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
        // Confirming the date opens a time picker. Pressing OK on it unchanged keeps the editor's
        // previous time of day.
        DialogFragment time = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        time.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
    }

    private void repeat(int option) {
        // Opens the repeat dialog, picks an option and confirms with Positive on the latest
        // dialog. If the editor rejects the choice, that dialog is the error message.
        editor(R.id.repeat_layout).performClick();
        idle();
        clickInDialog(option);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private CompactCalendarView month() {
        return activity.findViewById(R.id.month_view);
    }

    private List<Integer> dots(Calendar day) {
        List<Integer> colors = new ArrayList<>();
        // Asks the month view for its events on the day of `day`. The colours come back in the
        // order the view returns them.
        for (com.github.sundeepk.compactcalendarview.domain.Event e : month().getEvents(day.getTime())) {
            colors.add(e.getColor());
        }
        return colors;
    }

    /** Where the week view draws something in this colour, or null. */
    private Point drawnAt(int color) {
        WeekView weekView = activity.findViewById(R.id.week_view);
        // Renders the whole week view into an ARGB bitmap. The class-level NATIVE graphics mode
        // makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888);
        weekView.draw(new Canvas(bitmap));
        // Scans every second row and column, top to bottom and left to right, so the topmost match
        // wins.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // Needs the colour both at (x, y) and 4 pixels down and right. This skips thin
                // lines and anti-aliased text edges and keeps only filled event blocks.
                if (bitmap.getPixel(x, y) == color && bitmap.getPixel(x + 4, y + 4) == color) {
                    // Returns a point 2 pixels inside the match. A block whose corner is at (100,
                    // 300) gives (102, 302), a spot inside the block that is safe to tap.
                    return new Point(x + 2, y + 2);
                }
            }
        }
        return null;
    }

    private void tap(View view, Point p) {
        // Down and up share one down time and point, with the up 50 ms later. The view reads this
        // as a quick tap, and the coordinates are relative to the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms that go to the events' receiver (not the homework and time-to-end ones). */
    private List<ShadowAlarmManager.ScheduledAlarm> eventAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(EventsNotificationReceiver.class.getName())) list.add(alarm);
        }
        return list;
    }

    private List<Notification> notifications() {
        // Every notification still posted through the shadow NotificationManager; cancelAll()
        // clears this list.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
    // endregion

    /** Job 1: both kinds of event in the month view and in the 1-, 3- and 7-day views; the choice is kept. */
    @Test
    public void eachViewShowsTheEventsAndTheChosenViewIsKept() {
        // Chess club is today at 9:00 with RepeatRule(0, 1, 0). The test that saves a one-off
        // event reads back unit 1.
        store("Chess club", day(0, 9).getTimeInMillis(), GREEN, new RepeatRule(0, 1, 0));
        // A weekly event that began a week ago is on today too.
        store("Choir", day(-7, 15).getTimeInMillis(), BLUE, new RepeatRule(1, 5, 0));
        // The screen opens in the month view on today, so the day cards list today's events.
        open();

        assertEquals(Arrays.asList("Chess club", "Choir"), cards());
        // Dots are read for noon today, and they follow the same order as the cards.
        assertEquals(Arrays.asList(GREEN, BLUE), dots(day(0, 12)));

        // Each row pairs a mode button with the lastEventViewType value it must save. The default
        // of 4 in getInt makes the check fail if nothing was written.
        int[][] modes = {{R.id.button_day, 1}, {R.id.button_3_days, 2}, {R.id.button_week, 3}};
        for (int[] mode : modes) {
            viewMode(mode[0]);
            assertEquals(mode[1], PreferenceStore.getPreferences(context).getInt("lastEventViewType", 4));
            // Each mode must draw both the one-off and the repeating block somewhere in the view.
            assertNotNull(drawnAt(GREEN));
            assertNotNull(drawnAt(BLUE));
        }

        // A tap on an event in the week view opens it in the editor.
        tap(activity.findViewById(R.id.week_view), drawnAt(GREEN));
        assertEquals("Chess club", ((EditText) editor(R.id.header_text)).getText().toString());
        editor(R.id.cancel_button).performClick();
        idle();

        // The screen opens again in the view chosen last.
        open();
        assertNotNull(activity.findViewById(R.id.week_view));
        assertNotNull(drawnAt(BLUE));

        // Back to the month; after a month forward, "go to today" shows this month and today's cards.
        viewMode(R.id.button_month);
        TextView header = activity.findViewById(R.id.header);
        String thisMonth = header.getText().toString();
        activity.findViewById(R.id.button_forward).performClick();
        idle();
        // After one month forward, the header shows a different month name.
        assertFalse(thisMonth.equals(header.getText().toString()));
        // Go to today must bring the header back to this month and the cards back to today's
        // events.
        menu(R.id.action_go_to_today);
        assertEquals(thisMonth, header.getText().toString());
        assertEquals(Arrays.asList("Chess club", "Choir"), cards());
    }

    /** Job 2: a one-off event two days ahead with the default 10-minute reminder and one more. */
    @Test
    public void addsAnEventWithItsRemindersAndSetsItsAlarm() {
        open();
        activity.findViewById(R.id.fab_add).performClick();
        // Opens an empty editor for a new event.
        idle();
        ((EditText) editor(R.id.header_text)).setText("Maths test");
        ((EditText) editor(R.id.notes_text)).setText("Chapter 4");
        // Midnight two days ahead; pickDate keeps the editor's time of day, so only the day
        // changes.
        Calendar date = day(2, 0);
        pickDate(R.id.begin_layout, date);

        // The default reminder is 10 minutes before; taken away and given again, with a custom one.
        RecyclerView list = editor(R.id.notifications_recycler_view);
        // A new event starts with one reminder row, 10 minutes before.
        assertEquals(Collections.singletonList("10 minutes before"), texts(list));
        // Tapping a reminder row asks whether to keep it, and "no" removes it.
        list.getChildAt(0).performClick();
        idle();
        clickInDialog(R.id.button_no);
        assertTrue(texts(list).isEmpty());
        // With the list empty, its placeholder text opens the reminder chooser; the 10-minute
        // reminder is added back this way.
        editor(R.id.no_notifications_text).performClick();
        idle();
        clickInDialog(R.id.button_10_minutes);
        editor(R.id.notifications_add).performClick();
        idle();
        clickInDialog(R.id.button_custom);
        // OK waits for a count; a count above 99 becomes 99, and an emptied field waits again.
        AlertDialog custom = (AlertDialog) dialog();
        EditText count = custom.findViewById(R.id.input);
        // Positive stays disabled until the count field holds a number.
        assertFalse(custom.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        count.setText("150");
        // The field caps its value, so 150 is rewritten to 99 as it is typed.
        assertEquals("99", count.getText().toString());
        count.setText("");
        assertFalse(custom.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        count.setText("90");
        button(DialogInterface.BUTTON_POSITIVE);
        // The rows list the reminders in the order they were added.
        assertEquals(Arrays.asList("10 minutes before", "90 minutes before"), texts(list));

        editor(R.id.save_button).performClick();
        idle();
        // After a save the editor closes, so its save button is gone.
        assertNull(activity.findViewById(R.id.fragment_container).findViewById(R.id.save_button));

        List<CalendarEvent> events = stored();
        assertEquals(1, events.size());
        CalendarEvent event = events.get(0);
        assertEquals("Maths test", event.getTitle());
        assertEquals("Chapter 4", event.getNotes());
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getBeginTime());
        // Only the day of the year is compared, because pickDate kept the editor's own time of
        // day.
        assertEquals(date.get(Calendar.DAY_OF_YEAR), begin.get(Calendar.DAY_OF_YEAR));
        assertEquals(2, event.getReminders().size());
        // An event saved without a repeat reads back unit 1.
        assertEquals(1, event.getRepeatRule().getUnit());

        // A dot on its day (a month on, if it falls there), and a block in the 3-day view.
        if (date.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            activity.findViewById(R.id.button_forward).performClick();
            idle();
        }
        // The test expects a new event to get opaque red when no colour is chosen, shown as a
        // single dot.
        assertEquals(Collections.singletonList(0xffff0000), dots(date));
        viewMode(R.id.button_3_days);
        assertNotNull(drawnAt(0xffff0000));

        // The alarm goes off at the first reminder, 90 minutes before.
        assertEquals(event.getBeginTime() - 90 * 60000L, eventAlarms().get(0).triggerAtTime);
    }

    /** Job 2: a weekly event with its own icon and colour is on each week's day. */
    @Test
    public void addsAWeeklyEventWithAnIconAndAColour() {
        open();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        ((EditText) editor(R.id.header_text)).setText("Swimming");

        // The second icon of the icon dialog.
        editor(R.id.icon_layout).performClick();
        idle();
        // The icon dialog lays its icons out in rows under R.id.parent. Child 1 of row 0 is the
        // second icon, which matches index 1 of getIconNames.
        ViewGroup rows = dialog().findViewById(R.id.parent);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        idle();
        String icon = new IconResolver(context.getResources()).getIconNames()[1];

        // A swatch of the colour picker.
        editor(R.id.color_layout).performClick();
        idle();
        // The colour picker is the first ColorPickerView found depth-first in the dialog's window.
        ColorPickerView picker = findView(dialog().getWindow().getDecorView(), ColorPickerView.class);
        // One cell is the inner width divided by 8, which assumes eight swatches per row. With a
        // width of 800 and no padding, cell = 100, so x = 50 (centre of the first column) and y =
        // 250 (centre of the third row).
        float cell = (picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight()) / 8f;
        float x = picker.getPaddingLeft() + cell / 2;
        float y = picker.getPaddingTop() + cell * 2.5f;
        // A lone ACTION_UP at that point selects the swatch under it, and the picker's selected
        // colour is read back as the expected value.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        int color = picker.getSelectedColor();
        button(DialogInterface.BUTTON_POSITIVE);

        repeat(R.id.button_every_week);
        // The repeat row's text shows the choice before saving.
        assertEquals("Every week", ((TextView) editor(R.id.repeat_content)).getText().toString());
        editor(R.id.save_button).performClick();
        idle();

        CalendarEvent event = stored().get(0);
        assertEquals(icon, event.getIcon());
        assertEquals(color, event.getColor());
        // A weekly event reads back unit 5.
        assertEquals(5, event.getRepeatRule().getUnit());

        View card = card("Swimming");
        // The card's icon must be drawn from the resource that IconResolver maps to the chosen
        // icon name.
        assertEquals(new IconResolver(context.getResources()).getIconResource(icon),
                shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, card.findViewById(R.id.repeating_indicator).getVisibility());

        // A dot on the same weekday of each week: this month, then the next.
        for (int pass = 0; pass < 2; pass++) {
            Calendar shown = Calendar.getInstance();
            shown.setTime(month().getFirstDayOfCurrentMonth());
            // Ten weeks (70 days) reach past the end of the next month. Only days from today on
            // are checked, each seven days apart.
            for (int week = 0; week < 10; week++) {
                // On the event's weekday, there must be exactly one dot in its colour.
                Calendar day = day(7 * week, 12);
                if (day.get(Calendar.MONTH) == shown.get(Calendar.MONTH)) {
                    assertEquals(Collections.singletonList(color), dots(day));
                    Calendar next = day(7 * week + 1, 12);
                    // The following day, when it is still in the shown month, must have no dot.
                    // This proves the event does not spill onto other days.
                    if (next.get(Calendar.MONTH) == shown.get(Calendar.MONTH)) assertTrue(dots(next).isEmpty());
                }
            }
            activity.findViewById(R.id.button_forward).performClick();
            idle();
        }
    }

    /** Job 2: the editor's checks show their messages and save nothing. */
    @Test
    public void editorRefusesTimesAndRepeatsThatDoNotFit() {
        open();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        TextView begin = editor(R.id.begin_time);
        TextView end = editor(R.id.end_time);
        // Kept so the test can see that the begin time moves.
        String firstBegin = begin.getText().toString();

        // An end before the begin moves the begin back, keeping the length.
        Calendar earlier = day(-3, 0);
        // An end three days in the past falls before the begin. The editor must move the begin
        // back, and the end's text must start with the picked date.
        pickDate(R.id.end_layout, earlier);
        assertFalse(firstBegin.equals(begin.getText().toString()));
        assertTrue(end.getText().toString().startsWith(calendar.CalendarUtils.formatDate(context, earlier.getTimeInMillis())));

        // An event some days long cannot repeat every day; the message leads back to the repeat dialog.
        pickDate(R.id.end_layout, day(2, 0));
        repeat(R.id.button_every_day);
        assertTrue(dialogTexts().contains(context.getString(R.string.frequency_error)));
        // Cancelling the message returns to the repeat dialog, and Negative there leaves the event
        // without a repeat.
        dialog().cancel();
        idle();
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Does not repeat", ((TextView) editor(R.id.repeat_content)).getText().toString());

        // A custom repeat of less than 15 minutes.
        editor(R.id.repeat_layout).performClick();
        idle();
        // The repeat dialog is kept so the test can use it again after its nested dialogs close.
        Dialog repeatDialog = dialog();
        clickInDialog(R.id.button_custom);
        ((EditText) dialog().findViewById(R.id.input)).setText("5");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains(context.getString(R.string.low_repeat_error)));
        dialog().cancel();
        idle();
        button(DialogInterface.BUTTON_NEGATIVE);

        // A repeat that ends before the event does.
        repeatDialog.findViewById(R.id.button_every_week).performClick();
        idle();
        repeatDialog.findViewById(R.id.bound_layout).performClick();
        idle();
        Dialog boundDialog = dialog();
        // The bound dialog's "to" option opens a date picker for the last day of the repeat.
        clickInDialog(R.id.button_to);
        DatePickerDialog bound = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Tomorrow falls before the event's end two days ahead, so the bound must be refused with
        // bound_error.
        Calendar tooEarly = day(1, 0);
        bound.onDayOfMonthSelected(tooEarly.get(Calendar.YEAR), tooEarly.get(Calendar.MONTH), tooEarly.get(Calendar.DAY_OF_MONTH));
        bound.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
        button(boundDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains(context.getString(R.string.bound_error)));
        dialog().cancel();
        idle();
        // The bound dialog opens again; a date after the end is taken.
        boundDialog = dialog();
        clickInDialog(R.id.button_to);
        bound = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Twenty days ahead is after the end, so this bound is accepted and the repeat row then
        // names that date.
        Calendar later = day(20, 0);
        bound.onDayOfMonthSelected(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        bound.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
        button(boundDialog, DialogInterface.BUTTON_POSITIVE);
        // Both nested dialogs are confirmed by their saved references, inner first.
        button(repeatDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Every week, until " + calendar.CalendarUtils.formatDate(context, later.getTimeInMillis()),
                ((TextView) editor(R.id.repeat_content)).getText().toString());

        // Made longer than a week after the repeat was set, it is refused on save.
        pickDate(R.id.end_layout, day(12, 0));
        editor(R.id.save_button).performClick();
        idle();
        assertTrue(dialogTexts().contains(context.getString(R.string.frequency_error)));
        // Nothing is written, and the editor stays open.
        assertTrue(stored().isEmpty());
        assertNotNull(editor(R.id.save_button));
    }

    /** Job 3: open from a day card; reminder edits that are cancelled leave the event; a save updates it. */
    @Test
    public void opensAnEventAndSavesItsChanges() {
        // A stored reminder of EventReminder(10, 1) appears as "10 minutes before".
        store("Chess club", day(0, 9).getTimeInMillis(), GREEN, new RepeatRule(0, 1, 0), new EventReminder(10, 1));
        open();

        // A tap on the card opens a summary dialog that shows the title; Positive there opens the
        // editor.
        card("Chess club").findViewById(R.id.click_layout).performClick();
        idle();
        assertTrue(dialogTexts().contains("Chess club"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Chess club", ((EditText) editor(R.id.header_text)).getText().toString());

        // Remove the reminder, then cancel the editor: the event keeps its reminder.
        RecyclerView list = editor(R.id.notifications_recycler_view);
        list.getChildAt(0).performClick();
        idle();
        clickInDialog(R.id.button_no);
        assertTrue(texts(list).isEmpty());
        // Cancel throws away the removal made in the editor, so the card still shows its reminder
        // indicator.
        editor(R.id.cancel_button).performClick();
        idle();
        assertEquals(View.VISIBLE, card("Chess club").findViewById(R.id.notification_indicator).getVisibility());

        card("Chess club").findViewById(R.id.click_layout).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        // Reopened, the editor loads the stored reminder again.
        assertEquals(Collections.singletonList("10 minutes before"), texts(editor(R.id.notifications_recycler_view)));
        ((EditText) editor(R.id.header_text)).setText("Chess tournament");
        editor(R.id.save_button).performClick();
        idle();

        // The save replaces the event and does not add a second one: there is one card, one stored
        // row, and the reminder is kept.
        assertEquals(Collections.singletonList("Chess tournament"), cards());
        List<CalendarEvent> events = stored();
        assertEquals(1, events.size());
        assertEquals("Chess tournament", events.get(0).getTitle());
        assertEquals(1, events.get(0).getReminders().size());
    }

    /** Job 3: delete after the confirmation; the event's alarm goes with it. */
    @Test
    public void deletesAnEventAfterConfirmationWithItsAlarm() {
        open();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        ((EditText) editor(R.id.header_text)).setText("Swimming");
        // A weekly event with the default reminder, saved from the editor, schedules one event
        // alarm.
        repeat(R.id.button_every_week);
        editor(R.id.save_button).performClick();
        idle();
        assertEquals(1, eventAlarms().size());

        // Cancelling the question keeps it.
        card("Swimming").findViewById(R.id.click_layout).performClick();
        idle();
        // Neutral in the card's dialog asks for delete confirmation, and Negative cancels it.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialogTexts().contains(context.getString(R.string.delete_event_message)));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored().size());

        card("Swimming").findViewById(R.id.click_layout).performClick();
        idle();
        button(DialogInterface.BUTTON_NEUTRAL);
        // Positive on the confirmation deletes the event.
        button(DialogInterface.BUTTON_POSITIVE);

        assertTrue(cards().isEmpty());
        // Day 7 at noon is where the next weekly occurrence's dot would be.
        assertTrue(dots(day(7, 12)).isEmpty());
        assertTrue(stored().isEmpty());
        // Deleting the event also cancels its alarm.
        assertTrue(eventAlarms().isEmpty());
    }

    /** Job 4: a reminder's alarm posts a notification that opens the events screen. */
    @Test
    public void remindersPostNotificationsThatOpenTheEventsScreen() {
        // The reminder is 10 minutes before noon two days ahead, so the alarm must fire at 11:50
        // that day.
        CalendarEvent event = store("Maths test", day(2, 12).getTimeInMillis(), GREEN, new RepeatRule(0, 1, 0),
                new EventReminder(10, 1));
        open();
        // Update notifications reschedules the alarms and confirms with a toast.
        menu(R.id.action_update_notifications);
        assertEquals(context.getString(R.string.notifications_updated), ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager.ScheduledAlarm alarm = eventAlarms().get(0);
        assertEquals(event.getBeginTime() - 10 * 60000L, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The fired intent must resolve through the manifest to the same receiver. This shows the
        // app can deliver it without the test calling the receiver itself.
        assertEquals(EventsNotificationReceiver.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
        new EventsNotificationReceiver().onReceive(context, fired);

        Notification notification = notifications().get(0);
        assertEquals("Maths test", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification shows the event's title and notes; store() sets the notes to "Bring a
        // pen".
        assertEquals("Bring a pen", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(EventsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With event notifications off, it posts nothing.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // commit() writes the preference at once, before the receiver reads it.
        PreferenceStore.getPreferences(context).edit().putBoolean("showEventNotification", false).commit();
        new EventsNotificationReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        assertTrue(notifications().isEmpty());

        // After a reboot the alarm is set again.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertTrue(eventAlarms().isEmpty());
        // The boot broadcast must schedule the event's alarm again, one alarm for the one
        // reminder.
        new NotificationsBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, eventAlarms().size());
    }

    /** Job 4: with notifications off, saving an event with reminders leads to the app's settings. */
    @Test
    public void remindersWithNotificationsOffLeadToTheSettings() {
        // Turns off the app's notifications in the shadow before the screen opens.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        open();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        // A new event with its default reminder is saved, which brings up the message asking the
        // user to turn notifications on.
        editor(R.id.save_button).performClick();
        idle();

        assertTrue(dialogTexts().contains(context.getString(R.string.events_enable_notifications_message)));
        button(DialogInterface.BUTTON_POSITIVE);
        // Positive must start the system's notification settings screen for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search that returns the first view of the given type, including the root itself,
     * or null when there is none.
     */
    private static <T> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
