/*
 * Turns an event alarm broadcast into a notification and then asks for the event's next alarm. The
 * event id comes from the intent extra, and the event is loaded through EventRepository. The
 * notification is posted only when the "showEventNotification" preference is on (default true) and
 * the system allows notifications. Its title is the event title, and tapping it opens
 * EventsActivity. Alarm rescheduling runs whether or not anything was shown.
 */
package com.jalrilio.school.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.pro.R;

import app.calendar.EventRepository;
import model.CalendarEvent;
import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;
import app.scheduling2.IntentExtras;

public class EventsNotificationReceiver extends BroadcastReceiver {
    @Override public void onReceive( final Context context, final Intent intent ) {
        // This function is called when it's time to show the event notification
        long eventId = intent.getLongExtra( IntentExtras.eventIdKey, -1 );
        // -1 is the default for a missing extra, so an intent without an id stops here and no
        // alarm is scheduled.
        if ( eventId == -1 ) return;

        EventRepository repository = new EventRepository(context);
        CalendarEvent event = repository.getEventById(eventId);
        // An id with no stored event also ends the chain, because scheduleEventAlarm below is
        // never reached.
        if ( event == null ) return;

        final Intent eventIntent = new Intent( context, EventsActivity.class );
        eventIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        AlarmScheduler scheduler = new AlarmScheduler(context);
        // The id cast to int keeps its low 32 bits and serves as both the request code and the
        // notification id at the notify call. With FLAG_UPDATE_CURRENT, a second alarm for the
        // same event reuses one pending intent.
        final PendingIntent contentIntent = PendingIntent.getActivity( context, (int)eventId,
                                                                       eventIntent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT) );

        // Runs before the builder names the "School_events" channel, on Android O and later where
        // channels exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) scheduler.createNotificationChannels( context );
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        final SharedPreferences prefs = PreferenceStore.getPreferences(context);

        if ( prefs.getBoolean("showEventNotification", true) && manager.areNotificationsEnabled() ) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "School_events" )
                    .setContentIntent(contentIntent)
                    .setContentTitle(event.getTitle());
            // Empty notes leave the body unset, so only the title shows.
            if ( event.getNotes().length() > 0 )
                builder = builder.setContentText(event.getNotes());
            builder = builder.setSmallIcon(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT ? R.drawable.logo_notification_png : R.drawable.logo_notification);
            manager.notify( (int)eventId, builder.build() );
        }

        // Reached whether the notification was posted, switched off or blocked.
        scheduler.scheduleEventAlarm(event);
    }
}
