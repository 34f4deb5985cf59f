/*
 * Tests for the reminder settings screen and the homework reminder, run under Robolectric against
 * the application context. Alarms are found in ShadowAlarmManager by the receiver class of the
 * intent saved in their PendingIntent. A reminder is made to fire by sending that PendingIntent
 * directly and idling the main looper, and the posted notification is then looked up by its id in
 * the shadow NotificationManager. Preferences are read through PreferenceStore, under the same
 * keys as the screen's switches.
 */
package com.jalrilio.school.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalrilio.school.Settings;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.resources.PreferenceStore;

/**
 * The reminder settings and the daily homework reminder: its time (21:00 unless the user picks
 * another), its switch, and its alarm, armed from the settings and again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theSettingsShowNineOClockAndArmTheDailyReminder() {
        // The Settings row (its XML onClick) opens the reminder settings.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The handler ignores its view argument here, so null is enough to follow the row's click.
        settings.onNotificationsClick(null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
        assertEquals("21:00", ((TextView) screen.findViewById(R.id.homework_reminder_time)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = homeworkAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The first trigger lies within the next day, and the alarm repeats once a day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The boot receiver is enabled while the reminder is on, so the alarm can be armed again
        // after a restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, NotificationsBootReceiver.class)));
    }

    @Test
    public void theReminderIsPostedOnlyWhileItsSwitchIsOn() throws Exception {
        NotificationsActivity screen = open();
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        screen.findViewById(R.id.homework_reminder_switch).performClick();
        // The time-to-end and events rows are also clicked, to check that each switch writes its
        // own preference.
        screen.findViewById(R.id.time_to_end_reminder_layout).performClick();
        screen.findViewById(R.id.events_reminder_layout).performClick();
        assertFalse(preferences.getBoolean("hmReminderNotificationState", true));
        assertFalse(preferences.getBoolean("tteReminderNotificationState", true));
        assertFalse(preferences.getBoolean("showEventNotification", true));

        // Sending the alarm's PendingIntent runs the receiver as the alarm would, without waiting
        // for 21:00.
        homeworkAlarm().operation.send();
        idle();
        // 2056 is the id that the homework reminder is posted under, as the lookup below with the
        // switch on shows.
        assertNull(shadowOf(notifications()).getNotification(2056));

        screen.findViewById(R.id.homework_reminder_switch).performClick();
        homeworkAlarm().operation.send();
        idle();
        Notification reminder = shadowOf(notifications()).getNotification(2056);
        assertNotNull(reminder);
        assertEquals("Homework", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Don't forget your homework!", shadowOf(reminder).getContentText().toString());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(Homework.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aTimeAlreadyPastTodayIsArmedForTomorrow() {
        NotificationsActivity screen = open();
        Calendar now = Calendar.getInstance();
        screen.findViewById(R.id.homework_reminder_layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking the current hour and minute gives a time that is not later than now, since
        // seconds have passed, so the next trigger is the same time tomorrow.
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                ((TextView) screen.findViewById(R.id.homework_reminder_time)).getText().toString());

        Calendar expected = (Calendar) now.clone();
        expected.add(Calendar.DATE, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(homeworkAlarm().triggerAtTime);
        // Comparing DAY_OF_YEAR is enough unless today is the last day of the year, when both
        // values must wrap together.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(now.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
    }

    @Test
    public void afterARebootTheRemindersAreArmedAgain() {
        open();
        // A reboot drops every alarm and its pending intent; the time-to-end time stored stays ahead.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Both the alarm and its PendingIntent are cancelled, so the receiver cannot find the
            // old intent and must create new ones.
            alarms().cancel(alarm.operation);
            alarm.operation.cancel();
        }
        assertNull(homeworkAlarmOrNull());

        // The receiver is called directly with the boot action, as the system would call it after
        // a restart.
        new NotificationsBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(homeworkAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        // The time-to-end alarm is armed again too, from the time stored earlier.
        assertNotNull(alarmOrNull(TimeToEndNotificationReceiver.class));
    }

    private NotificationsActivity open() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm homeworkAlarmOrNull() {
        return alarmOrNull(HomeworkNotificationReceiver.class);
    }

    /**
     * Returns the first scheduled alarm whose saved intent targets the given receiver class.
     * Alarms with an implicit intent, which have no component, are skipped, and null means that
     * none match.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOrNull(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    /**
     * Fails the test at once when the homework alarm is missing, so that callers can read its
     * fields directly.
     */
    private ShadowAlarmManager.ScheduledAlarm homeworkAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = homeworkAlarmOrNull();
        assertNotNull(alarm);
        return alarm;
    }
}
