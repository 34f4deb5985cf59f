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
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;

import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;

/**
 * Posts the homework reminder. It does not reschedule anything itself.
 */
public class HomeworkNotificationReceiver extends BroadcastReceiver {

    @Override public void onReceive( final Context context, final Intent intent ) {
        // This function is called when it's time to show the homework notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Create an intent to show Homework activity
        final Intent homeworkIntent = new Intent( context, Homework.class );
        homeworkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The homework alarm code is the request code, the notification id and the homework alarm
        // id used in NotificationsActivity. Reusing it with FLAG_UPDATE_CURRENT keeps a single pending
        // intent.
        final PendingIntent contentIntent = PendingIntent.getActivity( context, AlarmScheduler.HOMEWORK_NOTIFICATION_CODE, homeworkIntent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT) );
        final Resources resources = SchoolUtils.getLocalizedResources(context);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) new AlarmScheduler(context).createNotificationChannels( context );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "School_homework" )
                .setContentIntent(contentIntent)
                .setContentTitle(resources.getString(R.string.title_activity_homework))
                .setContentText(resources.getString(R.string.notification_homework));
        // KitKat and older get the separate PNG icon resource.
        builder = builder.setSmallIcon(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT ? R.drawable.logo_notification_png : R.drawable.logo_notification);

        final SharedPreferences prefs = PreferenceStore.getPreferences(context);
        // The builder is always prepared, but it is posted only when the preference is on and
        // notifications are allowed. An unset preference counts as on.
        if ( prefs.getBoolean("hmReminderNotificationState", true) && manager.areNotificationsEnabled() ) {
            manager.notify(AlarmScheduler.HOMEWORK_NOTIFICATION_CODE, builder.build());
        }
    }
}
