/*
 * Draws each home-screen schedule widget as RemoteViews. updateWidget chooses the day and week to
 * show, applies theme colours and font sizes, and binds the lesson list to ScheduleWidgetService
 * through an intent that carries the widget id, day and week. The refresh button sends
 * ACTION_APPWIDGET_UPDATE for that single id back to this provider, which goes through onUpdate to
 * updateWidget again. Taps on the header, background or list items open Schedule.
 */
package com.jalrilio.school.schedule.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;

import app.timetable.WeekManager;

import theme.ThemeColors;

public class ScheduleWidgetProvider extends AppWidgetProvider {

    private final String widgetIdKey = "WidgetId";

    private String getDayName(Context context, int dayIndex) {
        return SchoolUtils.getWeekdayName(dayIndex, context);
    }

    /**
     * Builds the intent the list adapter uses to reach ScheduleWidgetService, with the widget id,
     * day and week as extras.
     */
    private Intent createServiceIntent(Context context, int widgetId, int dayIndex, int week) {
        Intent serviceIntent = new Intent(context, ScheduleWidgetService.class);
        serviceIntent.putExtra("appWidgetId", widgetId);
        serviceIntent.putExtra("sDay", dayIndex);
        serviceIntent.putExtra("sWeek", week);
        // Putting the extras into the data URI makes intents for different widgets, days or weeks
        // unequal under Intent.filterEquals, so the system does not reuse one list factory for all
        // of them.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return serviceIntent;
    }

    private PendingIntent createActivityPendingIntent(Context context, int widgetId) {
        Intent activityIntent = new Intent(context, Schedule.class);
        activityIntent.putExtra(widgetIdKey, widgetId);
        // Using the widget id as request code keeps one widget's pending intent from overwriting
        // another's extras under FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, widgetId, activityIntent,
            SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
        return pendingIntent;
    }

    private PendingIntent createRefreshPendingIntent(Context context, int widgetId) {
        Intent refreshIntent = new Intent(context, ScheduleWidgetProvider.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        // Activity and broadcast pending intents are kept apart, so sharing widgetId as the
        // request code with the activity intent does not make them collide.
        return PendingIntent.getBroadcast(
            context, widgetId, refreshIntent,
            SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    public void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        ThemeColors themeColors = new ThemeColors(context);
        Resources resources = SchoolUtils.getLocalizedResources(context);
        WeekManager weekManager = new WeekManager(context);

        int today = weekManager.getToday();
        int currentWeek = weekManager.getCurrentWeek();
        int todayIndex = weekManager.findDayIndex(today);
        int displayDayIndex = weekManager.getDayAt(todayIndex);
        int displayWeek = currentWeek;

        // When isDayBefore(today, displayDayIndex) holds, the shown week switches to the other
        // week of the two-week cycle: 1 becomes 2 and 2 becomes 1, while any other week number
        // stays as it is.
        if (weekManager.isDayBefore(today, displayDayIndex)) {
            if (currentWeek == 1) {
                displayWeek = 2;
            } else if (currentWeek == 2) {
                displayWeek = 1;
            }
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_schedule);

        views.setImageViewResource(R.id.header_image, R.drawable.schedule);
        views.setImageViewResource(R.id.refresh, R.drawable.refresh);
        views.setTextViewText(R.id.day_text, getDayName(context, displayDayIndex));

        views.setTextColor(R.id.header_text, themeColors.getHeaderTextColor());
        views.setTextColor(R.id.day_text, themeColors.getDayTextColor());
        views.setInt(R.id.header_background, "setColorFilter", themeColors.getHeaderBackgroundColor());
        views.setInt(R.id.content_background, "setColorFilter", themeColors.getContentBackgroundColor());
        views.setInt(R.id.separator, "setColorFilter", themeColors.getSeparatorColor());

        // Sizes in sp follow the user's font scale.
        views.setTextViewTextSize(R.id.header_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 13));
        views.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 13));
        views.setTextViewTextSize(R.id.empty, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));

        views.setOnClickPendingIntent(R.id.refresh, createRefreshPendingIntent(context, widgetId));

        views.setRemoteAdapter(
            R.id.content_layout,
            createServiceIntent(context, widgetId, displayDayIndex, displayWeek)
        );

        // An empty string hides the placeholder text when the chosen day and week have lessons;
        // otherwise the localized "no lessons" message is shown.
        String emptyText = weekManager.hasLessons(displayDayIndex, displayWeek)
            ? "" : resources.getString(R.string.widget_empty_lesson);
        views.setTextViewText(R.id.empty, emptyText);

        views.setOnClickPendingIntent(R.id.header_background, createActivityPendingIntent(context, widgetId));
        views.setOnClickPendingIntent(R.id.content_background, createActivityPendingIntent(context, widgetId));
        // List item clicks are filled in on this template, so they also open Schedule for this
        // widget.
        views.setPendingIntentTemplate(R.id.content_layout, createActivityPendingIntent(context, widgetId));

        // Asks the list factory to reload its data, so a refresh or a change of day shows current
        // lessons rather than the cached rows.
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.content_layout);
        manager.updateAppWidget(widgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh broadcasts reach onUpdate through the base class, which handles
        // ACTION_APPWIDGET_UPDATE.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt on its own; an empty array updates nothing.
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }
}
