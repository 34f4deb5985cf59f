/*
 * Robolectric tests that drive the timetable editor through its dialogs and check both the rows on
 * screen and the files written to the app's files directory. A schedule is stored as lines of
 * HH:mm:ss, with two leading "00:00:00" lines and then a start and end line per lesson; clock.txt
 * is the general schedule, and TimeToEnd_day_N.txt holds one weekday's own times. Each test fills
 * or reads these files, runs the wizard or edits rows through helpers that idle the main looper
 * after every click, and then compares rows and files. Tests that depend on the time of day fix it
 * by swapping the default time zone, which is restored after each test.
 */
package com.jalrilio.school.initTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.notifications.TimeToEndNotificationReceiver;
import com.jalrilio.school.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.resources.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class InitTimeTest {
    /**
     * Zone in force before the test, saved so that setLocalTime cannot leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The app reads the time of day through Calendar: a zone is picked in which it is now h:m:s. */
    private static void setLocalTime(int h, int m, int s) {
        // The offset is the target second of the day minus the current UTC second of the day, in
        // ms, reduced modulo one day. Example: at 14:00:00 UTC with a target of 10:00:30, (36030 -
        // 50400) * 1000 = -14370000 ms, a zone about four hours behind UTC. Both steps below keep
        // the raw offset within half a day either way, because Java's % can return a negative
        // result.
        long day = 24 * 3600 * 1000L;
        long offset = ((h * 3600 + m * 60 + s) - System.currentTimeMillis() / 1000 % (day / 1000)) * 1000 % day;
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /**
     * Idling first lets a dialog posted by the last click appear before the latest one is fetched.
     */
    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(Dialog dialog) {
        click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * A negative hour leaves the hours field empty, which tests a missing hour.
     */
    private static void answer(int hours, int minutes) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.hours)).setText(hours < 0 ? "" : String.valueOf(hours));
        ((EditText) dialog.findViewById(R.id.minutes)).setText(String.valueOf(minutes));
        next(dialog);
    }

    private static void answer(String number) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.number)).setText(number);
        next(dialog);
    }

    private static List<String> shownRows(InitTime activity) {
        List<String> rows = new ArrayList<>();
        LinearLayout container = activity.findViewById(R.id.container);
        // Child 0 is never read, and children without a start view are skipped, so only lesson
        // rows are collected as "start-end".
        for (int i = 1; i < container.getChildCount(); i++) {
            TextView start = container.getChildAt(i).findViewById(R.id.start);
            if (start != null) {
                rows.add(start.getText() + "-" + ((TextView) container.getChildAt(i).findViewById(R.id.end)).getText());
            }
        }
        return rows;
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static List<String> lines(String name) throws Exception {
        return Files.readAllLines(file(name).toPath());
    }

    /**
     * Writes the given lines as clock.txt before launching in edit mode. With no lines the file is
     * empty, and the wizard's first dialog opens, as the wizard tests below expect.
     */
    private static InitTime openEditor(String... clock) throws Exception {
        Files.write(file("clock.txt").toPath(), Arrays.asList(clock));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitTime.class).putExtra("action", "edit");
        return Robolectric.buildActivity(InitTime.class, intent).setup().get();
    }

    /**
     * The picker is the latest dialog after the click; its positive button applies the new time to
     * the row.
     */
    private static void pickTime(TextView time, int hours, int minutes) {
        click(time);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hours, minutes);
        click(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    @Test
    public void newUserRunsTheWizardAndTimeToEndCountsDownToTheLessonEnd() throws Exception {
        // At 10:00:30 local time the third lesson (09:50-10:35) is running, so about 34:30 should
        // be left on the countdown.
        setLocalTime(10, 0, 30);
        TimeToEnd empty = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.not_set_layout).getVisibility());
        click(empty.findViewById(R.id.init_time_button));
        InitTime activity = Robolectric.buildActivity(InitTime.class, shadowOf(empty).getNextStartedActivity()).setup().get();

        // Each click or answer acts on the dialog that the previous step left open, so the order
        // of these steps must match the order of the wizard's questions.
        click(dialog().findViewById(R.id.button));      // set the timetable
        click(dialog().findViewById(R.id.button1));     // no zero lesson
        answer(8, 0);                                   // first lesson starts
        answer("6");                                    // lessons
        answer(0, 45);                                  // lesson
        answer(0, 10);                                  // break
        click(dialog().findViewById(R.id.button2));     // long breaks: yes
        Dialog breaks = dialog();
        click(breaks.findViewById(R.id.breaks_add));
        answer("3");                                    // after the third lesson
        answer(0, 20);
        next(breaks);

        // 45-minute lessons with 10-minute breaks from 08:00. The 20-minute long break after
        // lesson 3 takes the place of the 10-minute one, so lesson 4 starts at 10:35 + 20 = 10:55.
        List<String> expected = Arrays.asList("08:00-08:45", "08:55-09:40", "09:50-10:35",
                "10:55-11:40", "11:50-12:35", "12:45-13:30");
        assertEquals(expected, shownRows(activity));
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "08:00:00", "08:45:00", "08:55:00", "09:40:00",
                "09:50:00", "10:35:00", "10:55:00", "11:40:00", "11:50:00", "12:35:00", "12:45:00", "13:30:00"),
                lines("clock.txt"));

        // Leaving the editor schedules the time-to-end alarm, finishes the activity, and starts
        // TimeToEnd with the new schedule.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(TimeToEndNotificationReceiver.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        long since = System.currentTimeMillis();
        TimeToEnd countdown = Robolectric.buildActivity(TimeToEnd.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Until the end of lesson 3", ((TextView) countdown.findViewById(R.id.type)).getText().toString().trim());
        String[] shown = ((TextView) countdown.findViewById(R.id.timetoshow)).getText().toString().split(":");
        // The shown HH:mm:ss is turned into seconds for the comparison below.
        long seconds = Integer.parseInt(shown[0]) * 3600 + Integer.parseInt(shown[1]) * 60 + Integer.parseInt(shown[2]);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 10);
        end.set(Calendar.MINUTE, 35);
        end.set(Calendar.SECOND, 0);
        // The lower bound uses the time after the screen was read, the upper bound the time before
        // it was built, and one second of slack is allowed each way.
        assertTrue(seconds + " s shown", seconds >= (end.getTimeInMillis() - System.currentTimeMillis()) / 1000 - 1
                && seconds <= (end.getTimeInMillis() - since) / 1000 + 1);
    }

    @Test
    public void timesAreSavedAsTheyAreEditedAddedAndDeleted() throws Exception {
        // Rows sit at container children 2 and 4, so the end view of child 2 is the first lesson's
        // end time.
        InitTime activity = openEditor("00:00:00", "00:00:00", "08:00:00", "08:45:00", "09:00:00", "09:45:00");
        assertEquals(Arrays.asList("08:00-08:45", "09:00-09:45"), shownRows(activity));
        LinearLayout container = activity.findViewById(R.id.container);

        pickTime(container.getChildAt(2).findViewById(R.id.end), 8, 40);
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "08:00:00", "08:40:00", "09:00:00", "09:45:00"),
                lines("clock.txt"));

        // two new rows: the first one gets only its start, the second both times
        click(activity.findViewById(R.id.fab_add));
        click(activity.findViewById(R.id.fab_add));
        // The two rows added here land at children 6 and 8.
        pickTime(container.getChildAt(6).findViewById(R.id.start), 10, 0);
        pickTime(container.getChildAt(8).findViewById(R.id.start), 11, 0);
        pickTime(container.getChildAt(8).findViewById(R.id.end), 11, 45);
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "08:00:00", "08:40:00", "09:00:00", "09:45:00",
                "11:00:00", "11:45:00"), lines("clock.txt"));

        // a long press on a time offers to delete its row; the half-set row is kept on screen only
        container.getChildAt(2).findViewById(R.id.start).performLongClick();
        click(dialog().findViewById(R.id.itemOne));
        // The first row is deleted. The row with only a start shows "Tap" as its end and is left
        // out of clock.txt, which keeps 2 + 2 * 2 = 6 lines.
        assertEquals(Arrays.asList("09:00-09:45", "10:00-Tap", "11:00-11:45"), shownRows(activity));
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "09:00:00", "09:45:00", "11:00:00", "11:45:00"),
                lines("clock.txt"));

        // the wizard from the menu, skipped, leaves the rows as they are
        shadowOf(activity).clickMenuItem(R.id.action_set_time);
        // Skipping the wizard through its negative button must not rewrite the rows or the file.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("09:00-09:45", "10:00-Tap", "11:00-11:45"), shownRows(activity));
        assertEquals(6, lines("clock.txt").size());
    }

    @Test
    public void aWeekdayHasItsOwnTimesPickedWithTheSpinnerAndDeletedFromTheMenu() throws Exception {
        // Noon local time keeps the date, and so the weekday, well away from midnight while the
        // test runs.
        setLocalTime(12, 0, 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this wraps: 7 % 7 + 1 = 1.
        int tomorrow = today % 7 + 1;
        Files.write(file("TimeToEnd_day_" + today + ".txt").toPath(), Arrays.asList("00:00:00", "00:00:00", "09:00:00", "09:40:00"));
        Files.write(file("TimeToEnd_day_" + tomorrow + ".txt").toPath(), Arrays.asList("00:00:00", "00:00:00", "10:00:00", "10:40:00"));
        // clock.txt holds 08:00-08:45, but today's day file takes precedence on opening, so
        // 09:00-09:40 is shown.
        InitTime activity = openEditor("00:00:00", "00:00:00", "08:00:00", "08:45:00");
        assertEquals(Arrays.asList("09:00-09:40"), shownRows(activity));

        Spinner spinner = activity.findViewById(R.id.spinner);
        // The spinner is set to the index of tomorrow's name in the days array, which loads that
        // day's file.
        spinner.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.days))
                .indexOf(SchoolUtils.getWeekdayName(tomorrow, activity)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("10:00-10:40"), shownRows(activity));
        pickTime(((LinearLayout) activity.findViewById(R.id.container)).getChildAt(2).findViewById(R.id.start), 10, 5);
        // An edit made while a weekday is selected is written to that weekday's file.
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "10:05:00", "10:40:00"), lines("TimeToEnd_day_" + tomorrow + ".txt"));

        // Deleting removes the selected day's file, and the editor falls back to the general
        // clock.txt times.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        next(dialog());
        assertFalse(file("TimeToEnd_day_" + tomorrow + ".txt").exists());
        assertEquals(Arrays.asList("08:00-08:45"), shownRows(activity));
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "08:00:00", "08:45:00"), lines("clock.txt"));
    }

    @Test
    public void anAnswerGivenAgainAfterARefusedOneIsTheOneSaved() throws Exception {
        InitTime activity = openEditor();
        click(dialog().findViewById(R.id.button));
        // Choosing a zero lesson adds a first question for its start and end, before the first
        // lesson's start.
        click(dialog().findViewById(R.id.button2));     // a zero lesson
        answer(7, 0);
        answer(6, 50);                                  // ends before it starts: refused
        // The latest dialog after a refused answer is cancelled, and the next answer goes to the
        // dialog then on top.
        dialog().cancel();
        answer(7, 40);
        answer(-1, 15);                                 // no hour: refused
        dialog().cancel();
        answer(7, 50);
        answer("");                                     // no lesson count: refused
        dialog().cancel();
        answer("4");
        answer(0, 0);                                   // a lesson of no length: refused
        dialog().cancel();
        answer(0, 40);
        answer(0, 5);
        click(dialog().findViewById(R.id.button1));     // no long breaks

        // The zero lesson is 07:00-07:40. Four 40-minute lessons from 07:50 with 5-minute breaks
        // follow, ending at 10:45.
        assertEquals(Arrays.asList("07:00-07:40", "07:50-08:30", "08:35-09:15", "09:20-10:00", "10:05-10:45"),
                shownRows(activity));
        assertTrue(PreferenceStore.getPreferences(activity).getBoolean("askedLongBreaks", false));
    }

    @Test
    public void longBreaksReplaceTheBreakAfterTheirLessonAndLessonsStopAtMidnight() throws Exception {
        InitTime activity = openEditor();
        click(dialog().findViewById(R.id.button));
        click(dialog().findViewById(R.id.button1));
        answer(21, 0);
        answer("4");
        answer(1, 0);
        answer(0, 5);
        click(dialog().findViewById(R.id.button2));
        Dialog breaks = dialog();
        // Pairs of {lesson number, minutes}. Lesson 1 is given twice, first 30 and then 50
        // minutes.
        for (int[] longBreak : new int[][] {{1, 30}, {2, 40}, {1, 50}}) {
            click(breaks.findViewById(R.id.breaks_add));
            answer(String.valueOf(longBreak[0]));
            answer(0, longBreak[1]);
        }
        RecyclerView list = breaks.findViewById(R.id.breaks_list);
        // The RecyclerView creates its item views only when laid out, so it is measured and laid
        // out by hand before children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        // Only two entries remain: the second break given for lesson 1 replaced the first, so its
        // entry shows 50 min.
        assertEquals(2, list.getChildCount());
        assertEquals("Duration: 50 min", ((TextView) list.getChildAt(0).findViewById(R.id.duration_text)).getText().toString());
        // Deleting the second entry drops the 40-minute break after lesson 2.
        click(list.getChildAt(1).findViewById(R.id.button_delete));
        next(breaks);

        // 21:00-22:00, 50 min after the first lesson, 5 after the second; the third is cut at 23:59
        assertEquals(Arrays.asList("21:00-22:00", "22:50-23:50", "23:55-23:59"), shownRows(activity));
        // Three lessons are kept, because the fourth would start after midnight: 2 + 3 * 2 = 8
        // lines.
        assertEquals(8, lines("clock.txt").size());
    }

    /** The wizard up to its long-breaks question: no zero lesson, three 45-minute lessons from 8:00, 10-minute breaks. */
    private static void threeLessonsFromEight() {
        click(dialog().findViewById(R.id.button));
        click(dialog().findViewById(R.id.button1));
        answer(8, 0);
        answer("3");
        answer(0, 45);
        answer(0, 10);
    }

    @Test
    public void noLongBreaksInALaterRunLeavesOutTheOnesGivenBefore() throws Exception {
        InitTime activity = openEditor();
        threeLessonsFromEight();
        click(dialog().findViewById(R.id.button2));     // long breaks: yes, 25 min after the second lesson
        Dialog breaks = dialog();
        click(breaks.findViewById(R.id.breaks_add));
        answer("2");
        answer(0, 25);
        next(breaks);
        // The 25-minute break after lesson 2 moves lesson 3 from 09:50 to 09:40 + 25 = 10:05.
        assertEquals(Arrays.asList("08:00-08:45", "08:55-09:40", "10:05-10:50"), shownRows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_set_time);
        threeLessonsFromEight();
        // A later run that answers no to long breaks must not reuse the break given in the first
        // run.
        click(dialog().findViewById(R.id.button1));     // long breaks: no
        assertEquals(Arrays.asList("08:00-08:45", "08:55-09:40", "09:50-10:35"), shownRows(activity));
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "08:00:00", "08:45:00", "08:55:00", "09:40:00",
                "09:50:00", "10:35:00"), lines("clock.txt"));
    }
}
