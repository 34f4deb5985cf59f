package com.jalrilio.school.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scheduling2.AlarmScheduler;

/**
 * Alarms do not survive a reboot: after BOOT_COMPLETED this sets the homework, time-to-end and
 * event alarms again. AlarmScheduler.ensureAlarms enables this receiver.
 */
public class NotificationsBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.ensureAlarms();
            // The stored time-to-end time may still be ahead, which ensureAlarms leaves alone.
            scheduler.updateTimeToEndAlarm(true);
            scheduler.rescheduleAllEvents();
        }
    }
}
