/*
 * Builds the homework home-screen widget and pushes it to the AppWidgetManager for each widget id.
 * onUpdate calls updateWidget once per id. updateWidget picks the day to show, then sets the
 * header text, theme colors and font sizes. It also wires a refresh button that re-triggers the
 * update, fills the list through HomeworkWidgetService for that day, and points taps on the
 * header, background and rows to the Homework activity.
 */
package com.jalrilio.school.homework.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RemoteViews;

import app.timetable.WeekManager;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;

import data.CalendarHelper;

import java.util.Calendar;

import theme.ThemeColors;

public class HomeworkWidgetProvider extends AppWidgetProvider {
	/*	Homework Widget Provider
	 *
	 *	Holds or updates homework
	 *	
	 *	NOTE: HomeworkWidgetFactory holds the data
	 */
	
	private final String widgetIdKey = "WidgetId";
	
	private PendingIntent homeworkIntent (Context context, int widgetId) {
		Intent homeworkIntent = new Intent(context, Homework.class);
		homeworkIntent.putExtra(widgetIdKey, widgetId);
		// The widget id as the request code keeps one PendingIntent, with its own extra, per
		// widget.
		return PendingIntent.getActivity(context, widgetId, homeworkIntent, SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	/**
	 * The service intent carries the widget id and the chosen date, split into day, month and year
	 * extras, so the list factory knows which widget and day to load.
	 */
	private Intent createServiceIntent(Context context, int appWidgetId, Calendar date) {
		Intent serviceIntent = new Intent(context, HomeworkWidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.putExtra("sDay", date.get(Calendar.DAY_OF_MONTH));
		serviceIntent.putExtra("sMonth", date.get(Calendar.MONTH));
		serviceIntent.putExtra("sYear", date.get(Calendar.YEAR));
		
		// Intent.filterEquals ignores extras, so without this data URI, intents for different
		// widgets or dates would compare equal and could share one cached list factory. The URI
		// encodes the extras and keeps them apart.
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		
		return serviceIntent;
	}
	
	/**
	 * The refresh broadcast targets this provider with a one-element id array, so a tap redraws
	 * only its own widget. The widget id as request code keeps one PendingIntent per widget.
	 */
	private PendingIntent createRefreshIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, HomeworkWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		
		return PendingIntent.getBroadcast(context, appWidgetId, intent,
			SchoolUtils.getImmutableFlags(PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	//	Update App Widget
	public void updateWidget(Context c, AppWidgetManager manager, int widgetId) {
		
		ThemeColors appColors = new ThemeColors(c);
		Resources res = SchoolUtils.getLocalizedResources(c);
		CalendarHelper calendarHelper = new CalendarHelper(c);
		
		Calendar date = Calendar.getInstance();
		// When WeekManager reports today's weekday as ended, the widget shows the next calendar
		// day instead. Calendar.add rolls over month and year, so 31 December becomes 1 January.
		if (new WeekManager(c).hasEnded(date.get(Calendar.DAY_OF_WEEK)))
			date.add(Calendar.DAY_OF_MONTH, 1);
		String todayWeekday = res.getString(SchoolUtils.getWeekdayStringRes(date.get(Calendar.DAY_OF_WEEK)));
		
		RemoteViews view = new RemoteViews(c.getPackageName(), R.layout.widget_homework);
		
		view.setTextViewText(R.id.date_text, todayWeekday + " " + calendarHelper.formatDate(date));
		
		//	Set header icon
		view.setImageViewResource(R.id.header_image, R.drawable.homework);
		
		//	Set refresh button icon
		view.setImageViewResource(R.id.refresh, R.drawable.refresh);
		
		//	Set theme colors
		view.setTextColor(R.id.header_text, appColors.getHeaderTextColor());
		view.setTextColor(R.id.date_text, appColors.getDateTextColor());
		view.setInt(R.id.header_background, "setColorFilter", appColors.getHeaderBackgroundColor());
		view.setInt(R.id.content_background, "setColorFilter", appColors.getContentBackgroundColor());
		view.setInt(R.id.separator, "setColorFilter", appColors.getSeparatorColor());
		
		//	Set font sizes
		view.setTextViewTextSize(R.id.header_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(c, 13));
		view.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(c, 13));
		view.setTextViewTextSize(R.id.empty, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(c, 12));
		
		//	Click events
		view.setOnClickPendingIntent(R.id.refresh, createRefreshIntent(c, widgetId));
		// The list's rows come from HomeworkWidgetService, built from the intent that carries this
		// date.
		view.setRemoteAdapter(R.id.content_layout, createServiceIntent(c, widgetId, date));
		view.setEmptyView(R.id.content_layout, R.id.empty);
		// On a holiday the empty view shows blank text rather than the no-homework message.
		view.setTextViewText(R.id.empty, calendarHelper.isHoliday(date) ? "" : res.getString(R.string.widget_empty_homework));
		view.setOnClickPendingIntent(R.id.header_background, homeworkIntent(c, widgetId));
		view.setOnClickPendingIntent(R.id.content_background, homeworkIntent(c, widgetId));
		// This is the click template for list rows; it opens the same per-widget Homework intent
		// as the header and background.
		view.setPendingIntentTemplate(R.id.content_layout, homeworkIntent(c, widgetId));
		
		// This forces the list factory to reload its data, even when the adapter intent is
		// unchanged from the previous update.
		manager.notifyAppWidgetViewDataChanged(widgetId, R.id.content_layout);
		
		//	Update widget layout
		manager.updateAppWidget(widgetId, view);
	}
	
	@Override
	public void onUpdate(Context c, AppWidgetManager manager, int[] appWidgetIds){
		// Each id is rebuilt on its own; an empty array changes nothing.
		for (int id : appWidgetIds)
			updateWidget(c, manager, id);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass routes ACTION_APPWIDGET_UPDATE broadcasts, including the refresh
		// button's, to onUpdate.
		super.onReceive(context, intent);
	}
}
