/*
 * Schedules the app's Android alarms and notification channels, and stores alarm times in shared
 * preferences. ensureAlarms is the entry point: it registers the daily homework alarm and the
 * one-shot "time to end" alarm only when no matching PendingIntent exists yet, then enables the
 * boot receiver. Alarm times are stored under their request code as a long of epoch millis, where
 * 0 means "none". getAlarmTime falls back to 21:00 and persists it. Event reminders are separate
 * one-shot alarms keyed by the event id.
 */
package app.scheduling2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import model.CalendarEvent;
import calendar.CalendarUtils;
import app.calendar.EventRepository;
import app.resources.PreferenceStore;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.notifications.EventsNotificationReceiver;
import com.jalrilio.school.notifications.HomeworkNotificationReceiver;
import com.jalrilio.school.notifications.NotificationsBootReceiver;
import com.jalrilio.school.notifications.TimeToEndNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmScheduler {
    /**
     * Each code serves both as the PendingIntent request code and, in decimal string form (for
     * example "2056"), as the preference key for that alarm's time.
     */
    public static final int HOMEWORK_NOTIFICATION_CODE = 2056;
    public static final int TIME_TO_END_NOTIFICATION_CODE = 2057;
    private static final String NOTIFICATION_LOG_CONSTANT = "School_notification";

    /**
     * The application context is kept so this object does not hold a shorter-lived context such as
     * an Activity.
     */
    private Context appContext;

    public AlarmScheduler(Context  context)
    {
        appContext = context.getApplicationContext();
    }

    public void createNotificationChannels(Context context)
    {
        // Uses the context passed in rather than appContext, so it can be called before or without
        // constructing with the same context.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel;

        final String CHANNEL_ID_HOMEWORK = "School_homework";
        String CHANNEL_NAME_HOMEWORK = "Homework";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // All three channels share IMPORTANCE_HIGH and public lock-screen visibility. Recreating a
        // channel with an existing ID does not reset user-changed settings, so calling this on
        // every start is harmless.
        notificationChannel = new NotificationChannel(CHANNEL_ID_HOMEWORK, CHANNEL_NAME_HOMEWORK, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        final String CHANNEL_ID_TIME_TO_END = "School_timeToEnd";
        String CHANNEL_NAME_TIME_TO_END = "Time To End";
        notificationChannel = new NotificationChannel(CHANNEL_ID_TIME_TO_END, CHANNEL_NAME_TIME_TO_END, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        final String CHANNEL_ID_EVENTS = "School_events";
        String CHANNEL_NAME_EVENTS = "Events";
        notificationChannel = new NotificationChannel(CHANNEL_ID_EVENTS, CHANNEL_NAME_EVENTS, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        // Only the events channel uses a blue light; the homework and time-to-end channels use
        // green.
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public void ensureAlarms()
    {
        boolean isRegistered;
        Calendar calendar;
        Intent intent;
        PendingIntent pendingIntent;
        AlarmScheduler alarmScheduler;

        // standard homework notification repeating alarm
        intent = new Intent(appContext, HomeworkNotificationReceiver.class);
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so null
        // means no homework alarm is registered yet.
        pendingIntent = PendingIntent.getBroadcast(appContext, HOMEWORK_NOTIFICATION_CODE, intent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_NO_CREATE));

        if(pendingIntent == null) {
            alarmScheduler = new AlarmScheduler(appContext);
            isRegistered = alarmScheduler.scheduleRepeatingAlarm(HOMEWORK_NOTIFICATION_CODE, HomeworkNotificationReceiver.class, AlarmManager.INTERVAL_DAY);
            // getAlarmTime returns the stored time of day, or stores and returns the 21:00
            // default, so the log shows the hour and minute that setRepeatingAlarm used.
            calendar = alarmScheduler.getAlarmTime(HOMEWORK_NOTIFICATION_CODE);
            // Calendar.MONTH is zero-based, hence +1. Minutes are not zero-padded, so 21:00 logs
            // as "21:0".
            Log.d(NOTIFICATION_LOG_CONSTANT, "Homework notification" + ((isRegistered) ? " is created for " + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH)
                    + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", repeating interval: 1 day" : " is not created"));
        }

        // register "time to end" notification if it is not scheduled
        intent = new Intent(appContext, TimeToEndNotificationReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(appContext, TIME_TO_END_NOTIFICATION_CODE, intent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_NO_CREATE));
        if(pendingIntent == null) {
            alarmScheduler = new AlarmScheduler(appContext);
            // false means the stored time is still in the future or no end date is available. In
            // both cases nothing new is set.
            isRegistered = alarmScheduler.updateTimeToEndAlarm(false);

            if(!isRegistered)
            {
                Log.d(NOTIFICATION_LOG_CONSTANT, "TimeToEnd notification is not created");
            }
        }

        // enable boot receiver
        enableBootReceiver();
    }
    /**
     * Flags 0 creates a matching PendingIntent if needed; extras are not part of the match, so
     * this hits the alarm set in scheduleEventAlarm.
     */
    public void cancelEventAlarm(CalendarEvent event)
    {
        Intent intent = new Intent(appContext, EventsNotificationReceiver.class);
        // The (int) cast keeps the low 32 bits of the event id, and it must match the cast in
        // scheduleEventAlarm for the same alarm to be found.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                (int)event.getId(), intent, SchoolUtils.getImmutableFlags(0));
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // Only the AlarmManager entry is removed. The PendingIntent itself stays registered.
        alarmManager.cancel(pendingIntent);
    }

    // Get the alarm set time. If there is no time saved for the provided alarm ID,
    // 9 p.m. (today or tomorrow) is saved and returned
    public Calendar getAlarmTime(int alarmID)
    {
        long alarmTime;
        Calendar calendar = Calendar.getInstance();

        alarmTime = getStoredTime(alarmID);

        // 0 is the "not stored" marker from getStoredTime, so any alarm code other than the two
        // constants always takes this branch. saveAlarmTime then refuses to persist it.
        if (alarmTime == 0) {
            Calendar currentTime = calendar;
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 21);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // If current time is equal to or greater than 9p.m., set the first alarm for tomorrow
            if (calendar.getTime().compareTo(currentTime.getTime()) <= 0)
                calendar.add(Calendar.DAY_OF_MONTH, 1);

            // save the default time for the alarm
            saveAlarmTime(alarmID, calendar);
        } else {
            calendar.setTimeInMillis(alarmTime);
        }

        return calendar;
    }



    public boolean rescheduleAlarm(int alarmCode)
    {
        boolean isResheduled = false;

        // Any other code returns false without touching any alarm.
        switch (alarmCode) {
            case HOMEWORK_NOTIFICATION_CODE:
                // cancelExisting=true skips the "already registered" check. The new
                // setInexactRepeating call with the same PendingIntent replaces the previous
                // schedule.
                isResheduled = setRepeatingAlarm(HOMEWORK_NOTIFICATION_CODE, HomeworkNotificationReceiver.class, AlarmManager.INTERVAL_DAY, true);
                break;
            case TIME_TO_END_NOTIFICATION_CODE:
                isResheduled = updateTimeToEndAlarm(true);
                break;
        }

        return isResheduled;
    }

    public boolean saveAlarmTime(int alarmId, Calendar calendar)
    {
        SharedPreferences preferences = PreferenceStore.getPreferences(appContext);
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        boolean isSaved = true;

        // Only the two known codes are written. For other ids isSaved is false, and apply()
        // commits an empty edit.
        switch (alarmId)
        {
            case HOMEWORK_NOTIFICATION_CODE:
                preferenceEditor.putLong(String.valueOf(HOMEWORK_NOTIFICATION_CODE), calendar.getTimeInMillis());
                break;
            case TIME_TO_END_NOTIFICATION_CODE:
                preferenceEditor.putLong(String.valueOf(TIME_TO_END_NOTIFICATION_CODE), calendar.getTimeInMillis());
                break;
            default:
                isSaved = false;
                break;
        }

        preferenceEditor.apply();
        return isSaved;
    }

    public boolean scheduleRepeatingAlarm(int code, Class receiver, long interval)
    {
        // Passing false means it returns false, and does nothing, when an alarm for this code and
        // receiver is already registered.
        return setRepeatingAlarm(code, receiver, interval, false);
    }

    // If cancelExistingAlarm flag is true, the method cancels the existing alarm
    // and creates a new one
    public boolean updateTimeToEndAlarm(boolean cancelExistingAlarm)
    {
        Intent intent = new Intent(appContext, TimeToEndNotificationReceiver.class);
        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, TIME_TO_END_NOTIFICATION_CODE, intent,
                SchoolUtils.getImmutableFlags(PendingIntent.FLAG_NO_CREATE));

        // if "cancel and then create alarm" command given
        if (cancelExistingAlarm) {
            // if the alarm was created, cancel it
            if (broadcast != null) {
                AlarmManager manager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(broadcast);
            }

            // scheduleTimeToEndAlarm sets a new alarm with the same request code and receiver, so
            // it replaces any alarm that was not found above.
            return scheduleTimeToEndAlarm();
        } else {
            // if some time is saved in preferences and it's not in the future
            if (hasStoredTime(TIME_TO_END_NOTIFICATION_CODE) && !isTimeToEndInFuture())
                return scheduleTimeToEndAlarm();
                // if no time is saved in preferences
            else if (!hasStoredTime(TIME_TO_END_NOTIFICATION_CODE))
                return scheduleTimeToEndAlarm();
        }
        // Reached only when a stored time exists and is still in the future, so the existing alarm
        // is left as it is.
        return false;
    }

    /**
     * Only events from getUpcomingEvents are scheduled here.
     */
    public void rescheduleAllEvents()
    {
        EventRepository eventRepository = new EventRepository(appContext);
        ArrayList<CalendarEvent> events = eventRepository.getUpcomingEvents();
        for(CalendarEvent event : events)
        {
            scheduleEventAlarm(event);
        }
        // The repository is closed only after every event has been scheduled.
        eventRepository.close();
    }

    public boolean scheduleEventAlarm(CalendarEvent event)
    {
        boolean isCreated = true;

        // An event with no reminders gets its alarm cancelled. The method still reports success.
        if(event.getReminders().size() == 0) {
            cancelEventAlarm(event);
            return isCreated;
        }

        Intent intent = new Intent(appContext, EventsNotificationReceiver.class);
        // The receiver gets the event id from this extra. Extras are not part of PendingIntent
        // matching, so the request code (the event id) is what tells one event's alarm from
        // another's.
        intent.putExtra(IntentExtras.eventIdKey, event.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                (int)event.getId(), intent, SchoolUtils.getImmutableFlags(0));

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // A null result means there is no next reminder time. The method then returns false
        // without calling set.
        Calendar calendar = CalendarUtils.getNextReminderTime(event);

        if(calendar != null) {

            // A one-shot RTC_WAKEUP alarm fires only once, so the next reminder has to be
            // scheduled by calling this again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            isCreated = true;
        }
        else
        {
            isCreated = false;
        }

        return isCreated;
    }

    private Calendar getTimeToEndDate(Context context)
    {

        return TimeToEnd.getNotificationCalendar(context);
    }

    // Returns true if "Time To End" alarm time
    // is scheduled for time in the future
    private boolean isTimeToEndInFuture()
    {
        boolean isInFuture = false;
        Calendar savedTime;

        savedTime = getAlarmTime(TIME_TO_END_NOTIFICATION_CODE);
        // Strictly later than now counts as future. A saved time equal to the current instant is
        // treated as passed.
        isInFuture = (savedTime.getTime().compareTo(Calendar.getInstance().getTime()) > 0) ? true : false;

        return isInFuture;
    }

    private void enableBootReceiver()
    {
        ComponentName receiver = new ComponentName(appContext, NotificationsBootReceiver.class);
        PackageManager pm = appContext.getPackageManager();
        // Makes the manifest's boot receiver active, so alarms can be restored after a reboot.
        // DONT_KILL_APP keeps the app process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private long getStoredTime(int id)
    {
        SharedPreferences preferences = PreferenceStore.getPreferences(appContext);
        long time = 0;

        // Unknown ids fall through and return 0, the same value as "nothing stored".
        switch(id)
        {
            case HOMEWORK_NOTIFICATION_CODE:
                time = preferences.getLong(String.valueOf(HOMEWORK_NOTIFICATION_CODE), 0);
                break;

            case TIME_TO_END_NOTIFICATION_CODE:
                time = preferences.getLong(String.valueOf(TIME_TO_END_NOTIFICATION_CODE), 0);
                break;
        }

        return time;
    }

    private boolean setRepeatingAlarm(int alarmCode, Class alarmReceiverClass, long interval, boolean cancelExisting)
    {
        Intent intent;
        PendingIntent alarmIntent;
        AlarmManager alarmManager;
        Calendar time, savedTime;
        boolean isCreated = true;

        intent = new Intent(appContext, alarmReceiverClass);
        alarmIntent = PendingIntent.getBroadcast(appContext, alarmCode, intent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_NO_CREATE));
        // A matching PendingIntent already exists and no replacement was requested, so it returns
        // false without rescheduling.
        if(!cancelExisting && alarmIntent != null)
        {
            return false;
        }

        // Flags 0 returns the existing matching PendingIntent or creates one, so a cancelled or
        // new alarm gets a usable intent.
        alarmIntent = PendingIntent.getBroadcast(appContext, alarmCode, intent, SchoolUtils.getImmutableFlags(0));
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // Copy current time
        time = Calendar.getInstance();

        // Set time of day for the alarm
        savedTime = getAlarmTime(alarmCode);
        // Only the hour and minute of the stored time are used. The date always starts from today.
        time.set(Calendar.HOUR_OF_DAY, savedTime.get(Calendar.HOUR_OF_DAY));
        time.set(Calendar.MINUTE, savedTime.get(Calendar.MINUTE));
        time.set(Calendar.SECOND, 0);

        // If today's alarm time has already passed, set the first alarm for tomorrow
        if(time.getTime().compareTo(Calendar.getInstance().getTime())<=0)
            time.add(Calendar.DAY_OF_MONTH, 1);

        // Inexact repeating lets the system shift delivery, so the alarm may fire somewhat after
        // the set time each day.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), interval, alarmIntent);

        return isCreated;
    }

    private boolean scheduleTimeToEndAlarm()
    {
        boolean isScheduled = true;
        Calendar time;
        Intent intent;
        PendingIntent alarmIntent;
        AlarmManager alarmManager;

        intent = new Intent(appContext, TimeToEndNotificationReceiver.class);

        // A null result means no notification date is available. Nothing is saved or scheduled,
        // and the method returns false.
        time = getTimeToEndDate(appContext);

        if(time != null) {

            alarmIntent = PendingIntent.getBroadcast(appContext, TIME_TO_END_NOTIFICATION_CODE, intent, SchoolUtils.getImmutableFlags(0));
            alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            // Saved before the alarm is set, so updateTimeToEndAlarm's future check later sees
            // this trigger time.
            saveAlarmTime(TIME_TO_END_NOTIFICATION_CODE, time);

            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
            isScheduled = true;

            Log.d(NOTIFICATION_LOG_CONSTANT, "TimeToEnd notification is created for " + (time.get(Calendar.MONTH) + 1) + "." + time.get(Calendar.DAY_OF_MONTH)
                    + " " + time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));

        }
        else
        {
            isScheduled = false;
        }

        return isScheduled;
    }

    private boolean hasStoredTime(int id)
    {
        // A stored value of 0 cannot be told apart from "not stored".
        return (getStoredTime(id) != 0);
    }
}
