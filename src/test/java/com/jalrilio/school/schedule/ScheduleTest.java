/*
 * Exercises Schedule, its lesson dialogs, menus and drawer, its home-screen widget, and the
 * WeekManager rules for week numbers and day order under Robolectric. setUp fixes the default zone
 * so local time is about noon, marks the first-run steps done and grants the notification
 * permission, so a start goes straight to the timetable. Tests seed lessons through
 * WeekManager.openLessonDatabase and preferences such as days, totalWeeks and firstWeekDate. They
 * then start the activity and compare the rendered rows, the day header or WeekManager's answers.
 * Days are stored as strings of Calendar weekday digits, Sunday 1 to Saturday 7.
 */
package com.jalrilio.school.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.widgets.ScheduleWidgetProvider;
import com.jalrilio.school.schedule.widgets.ScheduleWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.resources.PreferenceStore;
import app.timetable.Lesson;
import app.timetable.WeekManager;
import io.ghyeok.stickyswitch.widget.StickySwitch;
import ui.IconResolver;

/**
 * The timetable screen (issue 6): seeing, adding, editing and deleting lessons, moving between
 * days and weeks, the days and weeks settings, the drawer and the widget; and the week and day
 * rules behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Reads the same preferences and lesson databases as the activity, so it both seeds data and
     * checks what the screen saved.
     */
    private WeekManager weeks;
    /**
     * The default zone is JVM-wide, so the one replaced in setUp is kept here for tearDown to
     * restore for later tests.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        // A fixed zone in which it is now about noon: lesson times around now stay within the day.
        savedZone = TimeZone.getDefault();
        // Offset from UTC that puts local time at noon: at 09:xx UTC it is 3 and the zone is
        // "GMT+03:00", at 20:xx it is -8 giving "GMT-08:00"; the range -11 to +12 stays within
        // valid GMT offsets, and the minutes follow UTC's.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));

        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getPreferences(app);
        weeks = new WeekManager(app);
        // A second start: the first-run screens and questions are done.
        prefs.edit().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds and resumes Schedule, then drains the main looper so its start-up work and any
     * dialogs have run.
     */
    private Schedule start() {
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        return schedule;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dayText(Schedule schedule) {
        return ((TextView) schedule.findViewById(R.id.day_text)).getText().toString();
    }

    /** Taps "next day" until the header starts with the given text. */
    private static void goTo(Schedule schedule, String header) {
        // At most 14 taps, enough to pass every day of a two-week cycle of seven days; if the
        // header never matches, the assertion after the loop fails and reports the header reached.
        for (int i = 0; i < 14 && !dayText(schedule).startsWith(header); i++) {
            schedule.findViewById(R.id.next_day).performClick();
        }
        assertTrue(dayText(schedule), dayText(schedule).startsWith(header));
    }

    /** The lessons shown, as "number. name room". */
    private static String rows(Schedule schedule) {
        LinearLayout list = schedule.findViewById(R.id.scroll_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row layout holds its number, name and room in separate TextViews; the number
            // text already ends with a dot, as in "1. Maths 12;".
            text.append(((TextView) row.findViewById(R.id.number_text)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.lesson_text)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.cabinet_text)).getText()).append(';');
        }
        return text.toString();
    }

    /**
     * Depth-first join of every TextView's text, each followed by a bar, used to search dialog
     * content for a message.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks, then drains the looper, because button handlers post work such as refreshing the
     * list.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Fills the lesson dialog the add button or a row opened, then taps OK. */
    private static void saveLesson(AlertDialog dialog, String name, String room) {
        ((EditText) dialog.findViewById(R.id.input_lesson)).setText(name);
        ((EditText) dialog.findViewById(R.id.input_cabinet)).setText(room);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Stored lessons as "id name room icon;"; an unset icon leaves a space before the semicolon,
     * as in "1 Maths 1 ;".
     */
    private static String lessons(ArrayList list) {
        StringBuilder text = new StringBuilder();
        for (Object o : list) {
            Lesson lesson = (Lesson) o;
            text.append(lesson.getId()).append(' ').append(lesson.getLesson()).append(' ')
                    .append(lesson.getCabinet()).append(' ').append(lesson.getIcon()).append(';');
        }
        return text.toString();
    }

    /**
     * Monday of the current week moved back the given number of days, in the format firstWeekDate
     * is stored in: 0 is this week's Monday, 7 the one before, -7 the next one.
     */
    private static String weekStart(int daysBack) {
        Calendar day = Calendar.getInstance();
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) day.add(Calendar.DAY_OF_MONTH, -1);
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
    }

    @Test
    public void showsEachDaysLessonsAndMovesBetweenDays() {
        // "23" selects Monday (2) and Tuesday (3).
        prefs.edit().putString("days", "23").apply();
        // Assembly, inserted with the fourth argument true, is shown as number 0 and Maths after
        // it as 1, while Art, alone on Tuesday, is number 1.
        weeks.openLessonDatabase(1, Calendar.MONDAY).insertLesson(new Lesson(0, "Assembly", "Hall", true, false, ""));
        weeks.openLessonDatabase(1, Calendar.MONDAY).insertLesson(new Lesson(0, "Maths", "12", false, false, "math"));
        weeks.openLessonDatabase(1, Calendar.TUESDAY).insertLesson(new Lesson(0, "Art", "3", false, false, ""));

        Schedule schedule = start();
        goTo(schedule, "Monday");
        // Lessons are present, so the empty view is hidden.
        assertEquals("0. Assembly Hall;1. Maths 12;", rows(schedule));
        assertEquals(View.GONE, schedule.findViewById(R.id.empty).getVisibility());

        schedule.findViewById(R.id.next_day).performClick();
        assertEquals("Tuesday", dayText(schedule));
        assertEquals("1. Art 3;", rows(schedule));
        // With one week, next from the last school day wraps to the first, and previous steps back
        // across the wrap.
        schedule.findViewById(R.id.next_day).performClick();
        assertEquals("Monday", dayText(schedule));
        schedule.findViewById(R.id.previous_day).performClick();
        assertEquals("Tuesday", dayText(schedule));
    }

    @Test
    public void addsALessonWithRoomAndIconToTheDayShown() {
        // Only Monday and Tuesday are school days, and Tuesday starts with no lessons, so its
        // empty view shows.
        prefs.edit().putString("days", "23").apply();
        Schedule schedule = start();
        goTo(schedule, "Tuesday");
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.empty).getVisibility());

        schedule.findViewById(R.id.fab_add).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Add a lesson"));
        // The spinner offers the lesson list after the "choose" entry.
        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals("Choose a lesson", spinner.getAdapter().getItem(0));
        // From the first start, the default names follow it.
        assertEquals("Algebra", spinner.getAdapter().getItem(1));
        // The icon: the image opens the icon grid, a pick sets it.
        dialog.findViewById(R.id.image).performClick();
        idle();
        AlertDialog icons = latestDialog();
        // The grid holds rows of icons; the third icon of the first row matches index 2 of
        // IconResolver's names, which is what the lesson stores.
        LinearLayout grid = icons.findViewById(R.id.parent);
        ((LinearLayout) grid.getChildAt(0)).getChildAt(2).performClick();
        idle();
        saveLesson(dialog, "Physics", "204");

        // The new lesson goes to the day shown, Tuesday of week 1, with id 1 as the first on that
        // day; Monday stays empty.
        String icon = new IconResolver(app.getResources()).getIconNames()[2];
        assertEquals("1 Physics 204 " + icon + ";", lessons(weeks.getLessons(Calendar.TUESDAY, 1)));
        assertEquals("1. Physics 204;", rows(schedule));
        assertEquals("", lessons(weeks.getLessons(Calendar.MONDAY, 1)));
    }

    @Test
    public void anEmptyLessonNameShowsTheEmptyFieldMessageAndSavesNothing() {
        Schedule schedule = start();
        schedule.findViewById(R.id.fab_add).performClick();
        idle();
        // An empty name with a room filled in is refused: the error dialog opens and nothing is
        // stored for today or shown.
        saveLesson(latestDialog(), "", "204");

        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Please fill in the field."));
        assertEquals("", lessons(weeks.getLessons(weeks.getToday(), 1)));
        assertEquals("", rows(schedule));
    }

    @Test
    public void editsAndDeletesALesson() {
        // Monday is the only school day, so the started activity shows Monday's three lessons.
        prefs.edit().putString("days", "2").apply();
        for (String name : new String[] {"Maths", "Art", "Music"}) {
            weeks.openLessonDatabase(1, Calendar.MONDAY).insertLesson(new Lesson(0, name, "1", false, false, ""));
        }
        Schedule schedule = start();
        LinearLayout list = schedule.findViewById(R.id.scroll_layout);

        // A tap on a row opens the edit dialog filled with that lesson; saving replaces it in
        // place, keeping id 2.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Art", ((EditText) latestDialog().findViewById(R.id.input_lesson)).getText().toString());
        saveLesson(latestDialog(), "Biology", "Lab");
        assertEquals("1 Maths 1 ;2 Biology Lab ;3 Music 1 ;", lessons(weeks.getLessons(Calendar.MONDAY, 1)));
        assertEquals("1. Maths 1;2. Biology Lab;3. Music 1;", rows(schedule));

        // A long press asks for confirmation before anything is deleted.
        list.getChildAt(0).performLongClick();
        idle();
        AlertDialog confirm = latestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Delete the lesson 'Maths'?"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // The lessons after it move up a number.
        assertEquals("1 Biology Lab ;2 Music 1 ;", lessons(weeks.getLessons(Calendar.MONDAY, 1)));
        assertEquals("1. Biology Lab;2. Music 1;", rows(schedule));
    }

    @Test
    public void setsSchoolDaysWeeksAndFirstDay() {
        Schedule schedule = start();

        // Items 0 and 1 of the days dialog are Monday and Tuesday, stored as "23"; the header then
        // shows one of them.
        shadowOf(schedule).clickMenuItem(R.id.action_days);
        idle();
        AlertDialog days = latestDialog();
        ListView list = days.getListView();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        click(days, DialogInterface.BUTTON_POSITIVE);
        assertEquals("23", prefs.getString("days", null));
        String today = dayText(schedule);
        assertTrue(today, today.equals("Monday") || today.equals("Tuesday"));

        // Two weeks, this one being the second.
        shadowOf(schedule).clickMenuItem(R.id.action_weeks);
        idle();
        AlertDialog weeksDialog = latestDialog();
        ((StickySwitch) weeksDialog.findViewById(R.id.group)).performClick();
        // The switch turns on the second week and the swap button sets swapWeeks; OK stores both
        // with this week's Monday as firstWeekDate, which together with the swap makes this week
        // number 2.
        weeksDialog.findViewById(R.id.button_swap_weeks).performClick();
        click(weeksDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, prefs.getInt("totalWeeks", 1));
        assertTrue(prefs.getBoolean("swapWeeks", false));
        assertEquals(weekStart(0), prefs.getString("firstWeekDate", null));
        assertEquals(2, weeks.getCurrentWeek());
        // The day shown is this week's Monday or Tuesday in week 2, or, once both have passed,
        // next week's Monday, which falls in week 1.
        assertTrue(dayText(schedule), dayText(schedule).endsWith("Week 2") || dayText(schedule).equals("Monday, Week 1"));

        // Sunday first: the days keep their weekday digits, the order changes.
        shadowOf(schedule).clickMenuItem(R.id.action_first_day);
        idle();
        // Spinner entry 7 is Sunday, stored as Calendar.SUNDAY, which is 1.
        AlertDialog firstDay = latestDialog();
        ((Spinner) firstDay.findViewById(R.id.spinner)).setSelection(7);
        idle();
        click(firstDay, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Calendar.SUNDAY, prefs.getInt("first_day_of_week", 0));
        prefs.edit().putString("days", "71").apply();
        // With Sunday first, getSelectedDays orders the same digits from Sunday, so "71" reads as
        // "17".
        assertEquals("17", weeks.getSelectedDays());
    }

    @Test
    public void twoWeekCycleAndSwap() {
        // A two-week cycle starting this Monday makes this week 1.
        prefs.edit().putInt("totalWeeks", 2).putString("firstWeekDate", weekStart(0)).apply();
        assertEquals(1, weeks.getCurrentWeek());
        // A start one week earlier gives week 2; two weeks earlier wraps back to 1.
        prefs.edit().putString("firstWeekDate", weekStart(7)).apply();
        assertEquals(2, weeks.getCurrentWeek());
        prefs.edit().putString("firstWeekDate", weekStart(14)).apply();
        assertEquals(1, weeks.getCurrentWeek());
        // A cycle that starts next week: this week is the second of the cycle before it.
        prefs.edit().putString("firstWeekDate", weekStart(-7)).apply();
        assertEquals(2, weeks.getCurrentWeek());
        // swapWeeks turns the 2 into 1, while getWeekNumber(false) answers 2 here.
        prefs.edit().putBoolean("swapWeeks", true).apply();
        assertEquals(1, weeks.getCurrentWeek());
        assertEquals(2, weeks.getWeekNumber(false));
        // A single-week timetable gives week 1 even with the swap set.
        prefs.edit().putInt("totalWeeks", 1).apply();
        assertEquals(1, weeks.getCurrentWeek());
    }

    @Test
    public void pastTheWeeksLastSchoolDayComesTheOtherWeekInTheDayOrder() {
        // Saturday and Monday, each week with its own lessons.
        prefs.edit().putString("days", "72").putInt("totalWeeks", 2).putString("firstWeekDate", weekStart(0)).apply();
        // Each week has its own database per day, so the same weekday holds different lessons in
        // weeks 1 and 2.
        weeks.openLessonDatabase(1, Calendar.SATURDAY).insertLesson(new Lesson(0, "Sat1", "", false, false, ""));
        weeks.openLessonDatabase(2, Calendar.SATURDAY).insertLesson(new Lesson(0, "Sat2", "", false, false, ""));
        weeks.openLessonDatabase(1, Calendar.MONDAY).insertLesson(new Lesson(0, "Mon1", "", false, false, ""));
        weeks.openLessonDatabase(2, Calendar.MONDAY).insertLesson(new Lesson(0, "Mon2", "", false, false, ""));

        // Monday first: Monday, then Saturday of the same week, then Monday of the other week.
        Schedule schedule = start();
        // The stored "72" comes back Monday-first as "27".
        assertEquals("27", weeks.getSelectedDays());
        goTo(schedule, "Monday, Week 1");
        assertEquals("1. Mon1 ;", rows(schedule));
        // Next goes from Monday to Saturday within week 1, then on to Monday of week 2.
        schedule.findViewById(R.id.next_day).performClick();
        assertEquals("Saturday, Week 1", dayText(schedule));
        assertEquals("1. Sat1 ;", rows(schedule));
        schedule.findViewById(R.id.next_day).performClick();
        assertEquals("Monday, Week 2", dayText(schedule));
        assertEquals("1. Mon2 ;", rows(schedule));

        // Saturday first: Saturday, then Monday of the same week.
        prefs.edit().putInt("first_day_of_week", Calendar.SATURDAY).apply();
        // With Saturday first the same digits come back as "72", so each week runs Saturday, then
        // Monday.
        assertEquals("72", weeks.getSelectedDays());
        schedule = start();
        goTo(schedule, "Saturday, Week 2");
        schedule.findViewById(R.id.next_day).performClick();
        assertEquals("Monday, Week 2", dayText(schedule));
        // Back from Monday of week 2 passes Saturday of week 2 and lands on Monday of week 1.
        schedule.findViewById(R.id.previous_day).performClick();
        schedule.findViewById(R.id.previous_day).performClick();
        assertEquals("Monday, Week 1", dayText(schedule));
    }

    @Test
    public void opensOnTheNextSchoolDayOnceTodaysLessonsHaveEnded() throws Exception {
        // Every day is a school day, so the next school day is tomorrow.
        prefs.edit().putString("days", "1234567").apply();
        Calendar now = Calendar.getInstance();
        // The only lesson ran from three to two hours ago, so today's lessons have ended and the
        // start opens on tomorrow.
        writeTimes(now, -3, -2);
        Schedule schedule = start();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(com.jalrilio.school.SchoolUtils.getWeekdayName(tomorrow.get(Calendar.DAY_OF_WEEK), app), dayText(schedule));
    }

    /** clock.txt: an unused zero lesson, then one lesson per pair of hours from now. */
    private void writeTimes(Calendar now, int... hours) throws Exception {
        // Two zero times lead the file, then each offset becomes an HH:mm:ss line; with the zone
        // at noon, offsets from -3 to +4 hours stay between 09 and 16 o'clock of the same day.
        StringBuilder lines = new StringBuilder("00:00:00\n00:00:00\n");
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        for (int hour : hours) {
            Calendar time = (Calendar) now.clone();
            time.add(Calendar.HOUR_OF_DAY, hour);
            lines.append(clock.format(time.getTime())).append('\n');
        }
        // Written as clock.txt in the app's files directory, where the activity reads it on start.
        java.nio.file.Files.write(new File(app.getFilesDir(), "clock.txt").toPath(), lines.toString().getBytes());
    }

    @Test
    public void indicatorsShowPastPresentInTheBreakAndFuture() throws Exception {
        // Only today is a school day, so the start shows today's three lessons.
        int today = weeks.getToday();
        prefs.edit().putString("days", String.valueOf(today)).apply();
        for (String name : new String[] {"Maths", "Art", "Music"}) {
            weeks.openLessonDatabase(1, today).insertLesson(new Lesson(0, name, "", false, false, ""));
        }
        // Maths has ended, Art begins in an hour (the break now), Music later.
        writeTimes(Calendar.getInstance(), -3, -2, 1, 2, 3, 4);
        Schedule schedule = start();
        LinearLayout list = schedule.findViewById(R.id.scroll_layout);
        // Expected colours by row: the ended lesson past, the next lesson present because now
        // falls in the break before it, the last one future.
        int[] expected = {R.color.indicator_past, R.color.indicator_present, R.color.indicator_future};
        for (int i = 0; i < expected.length; i++) {
            // Each row's indicator view has a plain colour background, read as a ColorDrawable.
            ColorDrawable indicator = (ColorDrawable) list.getChildAt(i).findViewById(R.id.indicator).getBackground();
            assertEquals("lesson " + (i + 1), ContextCompat.getColor(app, expected[i]), indicator.getColor());
        }
    }

    @Test
    public void maxLessonsWithNoDaysChosenOpensNoDatabase() {
        // With no days stored the selection reads "no"; week 1 then allows at most zero lessons,
        // and the lookup leaves no day database file behind.
        assertEquals("no", weeks.getSelectedDays());
        assertEquals(0, weeks.getMaxLessons(1));
        assertFalse(app.getDatabasePath("week_1_day_23").exists());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Schedule schedule = start();
        NavigationView nav = schedule.findViewById(R.id.nav_view);
        int[] items = {R.id.Homework, R.id.Events, R.id.TimeToEnd, R.id.Handbook, R.id.Books, R.id.People,
                R.id.Notes, R.id.Trigonometry, R.id.Settings};
        Class<?>[] screens = {Homework.class, EventsActivity.class, TimeToEnd.class, Handbook.class, Books.class,
                People.class, Notes.class, Trigonometry.class, Settings.class};
        for (int i = 0; i < items.length; i++) {
            // Each drawer item, selected directly, starts its activity; the items and screens
            // arrays pair up by index.
            schedule.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        }
        // Insta starts no activity; once the looper has run, a fragment tagged AdDialog is
        // present.
        schedule.onNavigationItemSelected(nav.getMenu().findItem(R.id.Insta));
        idle();
        assertNotNull(schedule.getSupportFragmentManager().findFragmentByTag("AdDialog"));
    }

    @Test
    public void widgetListsTheDaysLessonsAndOpensSchedule() {
        int today = weeks.getToday();
        prefs.edit().putString("days", String.valueOf(today)).apply();
        weeks.openLessonDatabase(1, today).insertLesson(new Lesson(0, "Physics", "204", false, false, "physics"));
        weeks.openLessonDatabase(1, today).insertLesson(new Lesson(0, "Art", "3", false, false, ""));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget inflates its layout, and the header shows today's weekday name.
        int id = shadowOf(manager).createWidget(ScheduleWidgetProvider.class, R.layout.widget_schedule);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(com.jalrilio.school.SchoolUtils.getWeekdayName(today, app),
                ((TextView) widget.findViewById(R.id.day_text)).getText().toString());

        // The rows come from the widget's service.
        RemoteViewsService service = Robolectric.setupService(ScheduleWidgetService.class);
        // The factory takes the day and week from the intent extras; onDataSetChanged loads the
        // rows, and the second row is Art numbered "2.".
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent().putExtra("sDay", today).putExtra("sWeek", 1));
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View row = factory.getViewAt(1).apply(app, new LinearLayout(app));
        assertEquals("Art", ((TextView) row.findViewById(R.id.lesson_text)).getText().toString());
        assertEquals("2.", ((TextView) row.findViewById(R.id.number_text)).getText().toString());

        // A tap on the widget opens Schedule, telling which widget it came from.
        widget.findViewById(R.id.header_background).performClick();
        // The header tap starts Schedule and passes the widget's id as WidgetId.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("WidgetId", -1));
        // Refresh asks the provider to update this widget.
        widget.findViewById(R.id.refresh).performClick();
        // The newest broadcast is the refresh, an APPWIDGET_UPDATE whose id array starts with this
        // widget's id.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(id, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }
}
