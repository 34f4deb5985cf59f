package com.jalrilio.school.schedule.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.ScheduleRemoteViewsFactory;

/**
 * Supplies the widget's lesson list with a ScheduleRemoteViewsFactory, built on the application
 * context with the requesting intent.
 */
public class ScheduleWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ScheduleRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
