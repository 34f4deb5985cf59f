/*
 * Tests the countdown screen, its school-year progress bar and the reminder broadcast receiver.
 * The app reads the time of day through Calendar, so each test sets the JVM default time zone to
 * one in which it is now a chosen wall-clock time, and @After puts the old zone back. Lesson times
 * are written as files in the app's files directory: clock.txt holds two leading lines followed by
 * start and end pairs, and a per-weekday file overrides it. Countdowns are checked against bounds
 * rather than exact values, because real time passes while the test runs.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.notifications.TimeToEndNotificationReceiver;
import com.jalrilio.school.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.resources.PreferenceStore;
import app.timetable.Lesson;
import app.timetable.WeekManager;

@RunWith(RobolectricTestRunner.class)
public class TimeToEndTest {
    /**
     * Captured when the test instance is built and restored after each test, because setLocalTime
     * changes the default zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The app reads the time of day through Calendar: a zone is picked in which it is now h:m:s. */
    private static void setLocalTime(int h, int m, int s) {
        long day = 24 * 3600 * 1000L;
        // Java's % keeps the sign, so the offset can be negative before the clamps. Example:
        // wanting 10:33:00 (37980 s) at 08:00:00 UTC (28800 s) gives 9,180,000 ms, which is
        // +2h33m. Wanting 01:00 at 23:00 UTC gives -79,200,000, and adding a day turns it into
        // +7,200,000.
        long offset = ((h * 3600 + m * 60 + s) - System.currentTimeMillis() / 1000 % (day / 1000)) * 1000 % day;
        // Clamping keeps the offset within ±12 hours, so the int cast below cannot overflow and
        // the zone keeps today's date close to UTC's.
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        // SimpleTimeZone with just an offset has no daylight-saving rules, so the chosen wall time
        // stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    private static Calendar today(int h, int m) {
        // Uses the current default zone, so it must be called after setLocalTime for h:m to match
        // the shifted clock.
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, h);
        when.set(Calendar.MINUTE, m);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private void write(String name, String... lines) throws Exception {
        // Overwrites the file, writing one argument per line.
        Files.write(new File(app.getFilesDir(), name).toPath(), Arrays.asList(lines));
    }

    private static String text(TimeToEnd activity, int id) {
        // Trimmed so padding around the shown text does not affect comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The countdown shown, started at some time since "since", must end at h:m today. */
    private static void assertCountsDownTo(TimeToEnd activity, int h, int m, long since) {
        String[] shown = text(activity, R.id.timetoshow).split(":");
        // Expects the shown text as H:M:S with three numeric fields.
        long seconds = Integer.parseInt(shown[0]) * 3600 + Integer.parseInt(shown[1]) * 60 + Integer.parseInt(shown[2]);
        long end = today(h, m).getTimeInMillis();
        // The countdown started between since and now, so the seconds left lie between end minus
        // now and end minus since, with one second of slack each way for truncation. Started at
        // 10:33:00 with the end at 10:35, at most 121 s may show.
        assertTrue(seconds + " s shown", seconds >= (end - System.currentTimeMillis()) / 1000 - 1
                && seconds <= (end - since) / 1000 + 1);
    }

    /**
     * Six lessons: 08:00–08:45, 08:55–09:40, 09:50–10:35, 10:55–11:40, 11:50–12:35 and
     * 12:45–13:30.
     */
    private static final String[] SIX_LESSONS = {"00:00:00", "00:00:00", "08:00:00", "08:45:00", "08:55:00",
            "09:40:00", "09:50:00", "10:35:00", "10:55:00", "11:40:00", "11:50:00", "12:35:00", "12:45:00", "13:30:00"};

    @Test
    public void countsDownToTheEndOfTheLessonUnderWayThenToTheNextStart() throws Exception {
        write("clock.txt", SIX_LESSONS);
        // 10:33 falls inside lesson 3, which ends at 10:35.
        setLocalTime(10, 33, 0);
        long since = System.currentTimeMillis();
        ActivityController<TimeToEnd> controller = Robolectric.buildActivity(TimeToEnd.class).setup();
        TimeToEnd activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        assertEquals("Until the end of lesson 3", text(activity, R.id.type));
        assertCountsDownTo(activity, 10, 35, since);

        // the clock reaches the end of the lesson as the countdown runs out
        setLocalTime(10, 35, 0);
        since = System.currentTimeMillis();
        String[] shown = text(activity, R.id.timetoshow).split(":");
        // Idles for the minutes and seconds still shown, about two minutes here, so the countdown
        // reaches zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(shown[1]) * 60 + Integer.parseInt(shown[2])));
        // Then up to 20 steps of 100 ms, two seconds in all, until the label no longer speaks of
        // an end.
        for (int i = 0; i < 20 && text(activity, R.id.type).contains("end"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Until the start of lesson 4", text(activity, R.id.type));
        // The next target is 10:55, the start of lesson 4.
        assertCountsDownTo(activity, 10, 55, since);

        // Once the screen is left, its countdown stops.
        controller.pause().stop().destroy();
        // After destroy the shown value must stay frozen through three seconds of looper time.
        String left = text(activity, R.id.timetoshow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(activity, R.id.timetoshow));
    }

    @Test
    public void todaysOwnTimesComeFirstAndAfterTheLastLessonTheDayIsOver() throws Exception {
        write("clock.txt", SIX_LESSONS);
        setLocalTime(10, 0, 0);
        // The file for today's Calendar.DAY_OF_WEEK overrides clock.txt; its last lesson ends at
        // 09:45, so at 10:00 the day is over even though clock.txt runs to 13:30.
        write("TimeToEnd_day_" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + ".txt",
                "00:00:00", "00:00:00", "08:00:00", "08:45:00", "09:00:00", "09:45:00");
        TimeToEnd activity = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        assertEquals("Lessons are over", text(activity, R.id.type));
        // Once the day is over, the countdown text is hidden and takes no space.
        assertEquals(View.GONE, activity.findViewById(R.id.timetoshow).getVisibility());
    }

    @Test
    public void theSchoolYearBarAsksForItsDatesAndShowsTheDaysLeft() throws Exception {
        // Noon keeps the picked dates and the part of today that has passed clear of midnight.
        setLocalTime(12, 0, 0);
        TimeToEnd activity = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        // Opening the screen once marks the tooltip as shown.
        assertTrue(PreferenceStore.getPreferences(app).getBoolean("timeToEndTooltipShown", false));
        assertEquals("Tap to set the school year's dates", text(activity, R.id.progressBarTextView));

        // The school year starts 100 days ago and ends 50 days ahead.
        Calendar end = pickYearDates(activity, -100, 50);

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "yearDates.cfg").toPath());
        assertEquals(2, lines.size());
        // The second stored line holds the last day as millis; only the day of the year is
        // compared, since the stored time of day may differ.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), dayOf(Long.parseLong(lines.get(1))).get(Calendar.DAY_OF_YEAR));
        assertEquals("Days left: 50", text(activity, R.id.progressBarTextView));
    }

    @Test
    public void theSchoolYearBarFillsWithThePartOfTheYearPassedAlsoWhenOpenedAgain() throws Exception {
        setLocalTime(12, 0, 0);
        TimeToEnd activity = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        pickYearDates(activity, -100, 60);
        assertEquals("Days left: 60", text(activity, R.id.progressBarTextView));
        // at noon, 100.5 of the year's 160 days have passed
        assertEquals(100.5f / 160, barShare(activity), 0.01f);
        // A freshly built screen reads the stored dates back and draws the same share.
        assertEquals(100.5f / 160, barShare(Robolectric.buildActivity(TimeToEnd.class).setup().get()), 0.01f);
    }

    /** Picks the school year's first and last day, in days from today, in the dialog the bar opens; returns the last. */
    private static Calendar pickYearDates(TimeToEnd activity, int fromToday, int toToday) {
        // Tapping the bar's parent opens the dates dialog; idling lets it show before it is
        // fetched.
        activity.findViewById(R.id.progressParent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, fromToday);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, toToday);
        // Each pair holds a button id and a date: the first button sets the start and the second
        // the end, and each opens its own DatePickerDialog, found as the latest dialog.
        for (Object[] pick : new Object[][] {{R.id.imageButton, start}, {R.id.imageButton2, end}}) {
            dates.findViewById((Integer) pick[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar day = (Calendar) pick[1];
            // Calendar.MONTH is zero-based, which is what updateDate expects.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        // Confirming the outer dialog stores both dates and refreshes the bar.
        dates.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return end;
    }

    /** The width of the bar shown, as a share of the room beside the icon. */
    private static float barShare(TimeToEnd activity) {
        // Relies on widths given by layout; if the parent and icon widths were equal, the share
        // would not be finite.
        int room = activity.findViewById(R.id.progressParent).getWidth() - activity.findViewById(R.id.image).getWidth();
        return activity.findViewById(R.id.progressBar).getWidth() / (float) room;
    }

    private static Calendar dayOf(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return day;
    }

    @Test
    public void theNotificationIsPostedWhenItsSwitchesAllowAndTheAlarmIsSetAgain() throws Exception {
        // A single lesson from 10:30 to 11:15, with the clock set to 10:00, before it starts.
        write("clock.txt", "00:00:00", "00:00:00", "10:30:00", "11:15:00");
        setLocalTime(10, 0, 0);
        WeekManager weeks = new WeekManager(app);
        weeks.openLessonDatabase(1, weeks.getToday()).insertLesson(new Lesson(1, "Physics", "204", false, false, "physics"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        new TimeToEndNotificationReceiver().onReceive(app, new Intent(app, TimeToEndNotificationReceiver.class));
        // Looked up by the notification id the receiver posts under.
        Notification posted = shadowOf(notifications).getNotification(2057);
        assertEquals("School_timeToEnd", posted.getChannelId());
        // Tapping the notification opens the countdown screen.
        assertEquals(TimeToEnd.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // five minutes before the first lesson of the day
        assertEquals(today(10, 25).getTimeInMillis() / 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() / 1000);

        // switched off by the user, or past the day's first lesson: nothing is posted, the alarm is set again
        notifications.cancelAll();
        // With the reminder preference off, nothing is posted, but the alarm is still set for
        // 10:25.
        PreferenceStore.getPreferences(app).edit().putBoolean("tteReminderNotificationState", false).apply();
        new TimeToEndNotificationReceiver().onReceive(app, new Intent(app, TimeToEndNotificationReceiver.class));
        assertEquals(today(10, 25).getTimeInMillis() / 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        PreferenceStore.getPreferences(app).edit().putBoolean("tteReminderNotificationState", true).apply();
        // At 10:40 the day's first lesson has started, so the next reminder time becomes the
        // coming midnight.
        setLocalTime(10, 40, 0);
        Calendar midnight = today(0, 0);
        midnight.add(Calendar.DATE, 1);
        assertEquals(midnight.getTimeInMillis() / 1000, TimeToEnd.getNotificationCalendar(app).getTimeInMillis() / 1000);
        new TimeToEndNotificationReceiver().onReceive(app, new Intent(app, TimeToEndNotificationReceiver.class));
        assertEquals(midnight.getTimeInMillis() / 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        // cancelAll ran before both later broadcasts, so an empty list proves that neither of them
        // posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A start line holding the "--" placeholder is read as midnight, which has passed.
        write("clock.txt", "00:00:00", "00:00:00", "--", "11:15:00");
        // Computed straight from the rewritten file, with no broadcast in between.
        assertEquals(midnight.getTimeInMillis() / 1000, TimeToEnd.getNotificationCalendar(app).getTimeInMillis() / 1000);
    }
}
