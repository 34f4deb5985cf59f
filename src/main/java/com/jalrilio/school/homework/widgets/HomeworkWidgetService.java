/*
 * Supplies the widget list with a HomeworkWidgetFactory built from the application context and the
 * intent holding the widget id and date.
 */
package com.jalrilio.school.homework.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.HomeworkWidgetFactory;

public class HomeworkWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new HomeworkWidgetFactory(getApplicationContext(), intent);
	}
}
