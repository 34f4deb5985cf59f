/*
 * Drives Schedule and the first-run screens it redirects to under Robolectric, checking which
 * screen each start opens and which preference each answer stores. Each test writes the shared
 * preferences from PreferenceStore directly to put the app at a given stage. It then starts a
 * fresh activity with start(), which drains the main looper so redirects and start-up dialogs have
 * happened before any check. Dialogs are read back as flattened text by dialogTexts() and answered
 * through their buttons. Preferences persist across starts within one test, so
 * ShadowDialog.reset() between starts keeps an earlier start's dialogs from being counted again.
 */
package com.jalrilio.school.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.ageCheck.AgeCheckActivity;
import com.jalrilio.school.notifications.HomeworkNotificationReceiver;
import com.jalrilio.school.notifications.NotificationsBootReceiver;
import com.jalrilio.school.notifications.TimeToEndNotificationReceiver;
import com.jalrilio.school.onboarding.OnBoarding;
import com.jalrilio.school.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resources.PreferenceStore;

/**
 * The first run (issue 7): onboarding, the age check and the start-up prompts that Schedule shows,
 * each until its flag is set.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The Robolectric application; setUp grants it no permission, so the permission test can start
     * without one and the other tests grant it themselves.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preference file the app reads, so values written here decide what Schedule does
        // on its next start.
        prefs = PreferenceStore.getPreferences(app);
    }

    /**
     * Runs every task queued on the main looper; clicks and activity starts post work there, so a
     * check made before this would see the old state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drives the activity through create, start and resume with setup(), then drains the looper so
     * dialogs Schedule shows on start are already open.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /**
     * Class name of the activity the given one started, read from its shadow, or null when it
     * started none; redirects are detected this way rather than by what is on screen.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The texts of every dialog on screen, top last. */
    private static String dialogTexts() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only those still showing add text; with
            // none showing the result is the empty string.
            if (dialog.isShowing()) text.append(texts(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    /**
     * Depth-first walk that joins every TextView's text, each followed by a bar; a title and one
     * button give "Title|OK|", and leaf views that aren't text add nothing.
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

    /**
     * First TextView, depth-first, whose whole text equals the given string, or null; used to tap
     * the onboarding's Skip button by its label.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Onboarding and the age check done, the notification permission given. */
    private void pastTheFirstScreens() {
        // Setting both keys lets Schedule pass the onboarding and age-check redirects, as the
        // first test shows; apply() updates the in-memory preferences at once, so the next start
        // sees them.
        prefs.edit().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L).apply();
        // Without this grant Schedule adds the notification prompt to its start-up dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void aFirstStartOpensOnboardingThenTheAgeCheckThenTheTimetable() {
        // With nothing stored, Schedule starts onboarding and finishes itself instead of staying
        // on the timetable.
        Schedule schedule = start(Schedule.class);
        assertEquals(OnBoarding.class.getName(), nextScreen(schedule));
        assertTrue(schedule.isFinishing());

        // Each stage sets only the next flag, so the redirects are checked in order: onboarding
        // first, then the age check.
        prefs.edit().putBoolean("is_on_boarding_completed", true).apply();
        schedule = start(Schedule.class);
        assertEquals(AgeCheckActivity.class.getName(), nextScreen(schedule));
        assertTrue(schedule.isFinishing());

        // With a birthday stored as well, no activity is started and Schedule stays open.
        prefs.edit().putLong("birthday_millis", 1L).apply();
        schedule = start(Schedule.class);
        assertNull(nextScreen(schedule));
        assertFalse(schedule.isFinishing());
    }

    @Test
    public void onboardingDoneStoresTheLanguageAndTheFlagAndOpensSchedule() {
        OnBoarding onBoarding = start(OnBoarding.class);
        // Back does nothing here.
        onBoarding.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(onBoarding.isFinishing());

        // Skip opens the language dialog rather than finishing onboarding directly.
        findText(onBoarding.getWindow().getDecorView(), "Skip").performClick();
        idle();
        Dialog languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.de).performClick();
        // Picking a language alone does not complete onboarding; only the done button stores the
        // flag.
        assertFalse(prefs.getBoolean(OnBoarding.ON_BOARDING_COMPLETED_KEY, false));
        languages.findViewById(R.id.doneButton).performClick();
        idle();

        // Done stores the chosen language code, sets the flag and hands over to Schedule.
        assertEquals("de", prefs.getString("locale", null));
        assertTrue(prefs.getBoolean(OnBoarding.ON_BOARDING_COMPLETED_KEY, false));
        assertEquals(Schedule.class.getName(), nextScreen(onBoarding));
        assertTrue(onBoarding.isFinishing());
    }

    @Test
    public void theAgeCheckStoresThePickedDateAndOpensSchedule() {
        AgeCheckActivity ageCheck = start(AgeCheckActivity.class);
        // Apply with no date does nothing.
        ageCheck.findViewById(R.id.apply_button).performClick();
        assertFalse(prefs.contains("birthday_millis"));
        assertNull(nextScreen(ageCheck));

        // The date comes from a picker dialog opened by this button.
        ageCheck.findViewById(R.id.select_date_button).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the picked date reads
        // 05.03.2008.
        picker.updateDate(2008, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05.03.2008", ((TextView) ageCheck.findViewById(R.id.date_text)).getText().toString());
        ageCheck.findViewById(R.id.apply_button).performClick();

        // The stored millis, formatted in the default zone, give back the picked day; the default
        // 0 used when the key is missing would format as a 1970 or 1969 date and fail the check.
        long stored = prefs.getLong("birthday_millis", 0);
        assertEquals("05.03.2008", new SimpleDateFormat("dd.MM.yyyy").format(new Date(stored)));
        assertEquals(Schedule.class.getName(), nextScreen(ageCheck));
    }

    @Test
    public void firstDayAndWeeksAreAskedUntilAnswered() {
        // Onboarding, the age check and the permission are out of the way, so only the two
        // questions appear on this first start.
        pastTheFirstScreens();
        start(Schedule.class);
        String shown = dialogTexts();
        assertTrue(shown, shown.contains("First day of the week"));
        assertTrue(shown, shown.contains("How many weeks does your timetable have?"));

        // The first day's question is on top; its answer stores the day.
        AlertDialog firstDay = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer with the untouched choice stores 2, which is Calendar.MONDAY, and
        // marks the question asked; the weeks question stays unanswered.
        firstDay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("askFirstDay", false));
        assertEquals(2, prefs.getInt("first_day_of_week", 0));
        assertFalse(prefs.getBoolean("askWeeks", false));

        // Clears the recorded dialogs so the next start's texts are read alone.
        ShadowDialog.reset();
        start(Schedule.class);
        shown = dialogTexts();
        assertFalse(shown, shown.contains("First day of the week"));
        assertTrue(shown, shown.contains("How many weeks does your timetable have?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("askWeeks", false));
        assertEquals(1, prefs.getInt("totalWeeks", 0));

        // Both flags are set now, so a third start shows no dialog at all.
        ShadowDialog.reset();
        start(Schedule.class);
        assertEquals("", dialogTexts());
    }

    @Test
    public void rateAndProPromptsFollowTheCountOfStarts() {
        pastTheFirstScreens();
        // Both questions marked answered, leaving only the rate and pro prompts, which depend on
        // startCount.
        prefs.edit().putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        // Each start increments startCount; starts one to four show nothing.
        for (int i = 1; i <= 4; i++) {
            start(Schedule.class);
            assertEquals("start " + i, "", dialogTexts());
        }
        // The fifth start reaches the rate prompt's position; remind later moves it on.
        start(Schedule.class);
        assertTrue(dialogTexts().contains("Do you like the app?"));
        assertEquals(5, prefs.getInt("startCount", 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button here is remind later: it moves the next rate prompt from start 5 to
        // start 11.
        assertEquals(11, prefs.getInt("rateAppShowPosition", 0));

        // The sixth start, past the rate prompt's first position: the pro version, once.
        ShadowDialog.reset();
        start(Schedule.class);
        assertTrue(dialogTexts().contains("Upgrade"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once answered, the pro prompt is flagged and starts 7 to 10 show nothing.
        assertTrue(prefs.getBoolean("proVersionShown", false));
        for (int i = 7; i <= 10; i++) {
            ShadowDialog.reset();
            start(Schedule.class);
            assertEquals("start " + i, "", dialogTexts());
        }
        // The rate prompt's moved position; its cancel ends it for good.
        ShadowDialog.reset();
        start(Schedule.class);
        assertTrue(dialogTexts().contains("Do you like the app?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button sets rateAppShown, after which even a count of 20 brings no prompt.
        assertTrue(prefs.getBoolean("rateAppShown", false));
        ShadowDialog.reset();
        prefs.edit().putInt("startCount", 20).apply();
        start(Schedule.class);
        assertEquals("", dialogTexts());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhileMissing() {
        // Everything but the permission is done, so the permission prompt is the only dialog.
        prefs.edit().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        Schedule schedule = start(Schedule.class);
        assertTrue(dialogTexts().contains("Allow notifications"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The prompt's positive button makes the activity request POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(schedule).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, a new start shows no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowDialog.reset();
        start(Schedule.class);
        assertEquals("", dialogTexts());
    }

    @Test
    public void aStartArmsTheRemindersAndEnablesTheBootReceiver() {
        pastTheFirstScreens();
        // A single start schedules alarms aimed at both reminder receivers and enables the boot
        // receiver's component.
        start(Schedule.class);
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is resolved through its shadow to the intent it wraps,
            // whose component names the receiver class.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(targets.toString(), targets.contains(HomeworkNotificationReceiver.class.getName()));
        assertTrue(targets.toString(), targets.contains(TimeToEndNotificationReceiver.class.getName()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotificationsBootReceiver.class)));
    }
}
