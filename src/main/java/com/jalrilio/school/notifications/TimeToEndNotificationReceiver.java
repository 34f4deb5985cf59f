/*
 * Posts the time-to-end reminder when its alarm fires and then calls updateTimeToEndAlarm, whose
 * flag depends on whether a notification was shown. Posting needs both the
 * "notification_show_timeToEnd" and "tteReminderNotificationState" preferences on (each default
 * true) and notifications allowed by the system. Tapping the notification opens TimeToEnd. Title
 * and text come from localized resources.
 */
package com.jalrilio.school.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.pro.R;

import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;

/**
 * Every run posts under the same notification id, so a new reminder replaces the previous one.
 */
public class TimeToEndNotificationReceiver extends BroadcastReceiver {
    @Override public void onReceive( final Context context, final Intent intent ) {
        // This function is called when it's time to show the time-to-end notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Create an intent to show TimeToEnd activity
        final Intent timeToEndIntent = new Intent( context, TimeToEnd.class );
        // CLEAR_TOP brings an existing TimeToEnd to the front instead of stacking another copy.
        timeToEndIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The alarm code serves as both the request code and the notification id, so repeated runs replace
        // one notification.
        final PendingIntent contentIntent = PendingIntent.getActivity( context, AlarmScheduler.TIME_TO_END_NOTIFICATION_CODE, timeToEndIntent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT) );
        // Localized resources follow the app's stored language rather than the device locale.
        Resources resources = SchoolUtils.getLocalizedResources(context);

        // Called before the "School_timeToEnd" channel is named by the builder, on Android O and
        // later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) new AlarmScheduler(context).createNotificationChannels( context );

        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        // All three checks must pass. If either preference is false or notifications are blocked,
        // no notification is built and the else branch runs.
        if ( prefs.getBoolean("notification_show_timeToEnd", true) && prefs.getBoolean("tteReminderNotificationState", true) && manager.areNotificationsEnabled() ) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "School_timeToEnd" )
                            .setContentIntent(contentIntent)
                            .setContentTitle(resources.getString(R.string.title_activity_time_to_end))
                            .setContentText(resources.getString(R.string.notification_time_to_end));
            builder = builder.setSmallIcon(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT ? R.drawable.logo_notification_png : R.drawable.logo_notification);
            manager.notify(AlarmScheduler.TIME_TO_END_NOTIFICATION_CODE, builder.build());
            // After a notification is posted the alarm is updated with false. The suppressed case
            // below passes true, so AlarmScheduler is told which outcome happened.
            new AlarmScheduler(context).updateTimeToEndAlarm(false);
        } else {
            // Also reached when the system has notifications disabled, not only when a preference
            // is off.
            new AlarmScheduler(context).updateTimeToEndAlarm(true);
        }
    }
}
