/*
 * Feeds a home-screen widget's list with homework rows for one day. The day comes from the sDay,
 * sMonth and sYear intent extras or, if any of them is missing, from today, moved on to tomorrow
 * once WeekManager reports the current weekday as ended. The constructor and onDataSetChanged both
 * settle the day and then call reload, which replaces the item list through CalendarHelper.
 * getCount and getViewAt then read that list to build one RemoteViews row per item, styled with
 * the current theme colors.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import data.CalendarHelper;
import data.HomeworkItem;

import java.util.ArrayList;
import java.util.Calendar;

import app.timetable.WeekManager;

import ui.IconResolver;
import theme.ThemeColors;

public class HomeworkWidgetFactory implements RemoteViewsService.RemoteViewsFactory  {
	
	private Context context;
	private ThemeColors colors;
	private Resources resources;
	private CalendarHelper calendarHelper;
	private Calendar date;
	private IconResolver iconResolver;
	private ArrayList<HomeworkItem> items=new ArrayList<>();
	// True when the intent named the day, which a refresh then keeps.
	private boolean dateGiven;

	
	 public HomeworkWidgetFactory(Context context, Intent intent) {
		this.context=context;
		colors = new ThemeColors(context);
		resources = SchoolUtils.getLocalizedResources(context);
		calendarHelper = new CalendarHelper(context);
		iconResolver = new IconResolver(resources);
		
		// -1 marks a missing extra; all three must be present for the intent's date to be used.
		int day=intent.getIntExtra("sDay", -1);
		int month=intent.getIntExtra("sMonth", -1);
		int year=intent.getIntExtra("sYear", -1);
        
		date = Calendar.getInstance();
		if (day==-1||month==-1||year==-1) {
			WeekManager weeks = new WeekManager(context);
        	
        	if (weeks.hasEnded(date.get(Calendar.DAY_OF_WEEK))) {
	    		date.add(Calendar.DATE, 1);
        	}
		} else {			
			dateGiven = true;
			// The month extra goes straight into Calendar.MONTH, which counts January as 0, so
			// senders must pass a zero-based month.
			date.set(Calendar.DATE, day);
			date.set(Calendar.MONTH, month);
			date.set(Calendar.YEAR, year);
		}
		
		reload();
	}
	
	private Intent createRowIntent(int n) {
		   Intent i=new Intent();
		   i.putExtra("ListViewRowNumber",n);
		   return i;
		}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onDataSetChanged() {
		// Without a date in the intent, the date is rebuilt from the current time.
		colors = new ThemeColors(context);
		if (!dateGiven) {
			date = Calendar.getInstance();

			WeekManager weeks = new WeekManager(context);
    	
    		if (weeks.hasEnded(date.get(Calendar.DAY_OF_WEEK))) {
    			date.add(Calendar.DATE, 1);
    		}
		}
		
		reload();
	}

	private void reload() {
		items = calendarHelper.getHomework(date);		
	}
	
	@Override
	public int getCount() {
		return (items.size());
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row;

		// position must be below getCount; an index outside the list throws.
		HomeworkItem homeworkListItem = items.get(position);

		row=new RemoteViews(context.getPackageName(), R.layout.fragment_widget_homework_row);
		
		row.setImageViewResource(R.id.icon, SchoolUtils.getLessonIcon(homeworkListItem.getLesson(), context));
		row.setImageViewResource(R.id.arrow, R.drawable.content_arrow_right);
		row.setImageViewResource(R.id.doneImage, R.drawable.done_overlay);
		
		row.setTextViewText(R.id.lesson, homeworkListItem.getLesson());
		row.setTextViewText(R.id.homework, homeworkListItem.getHomework());
		
		// An empty homework text, or one made only of spaces, shows the localized photo label
		// instead.
		if (homeworkListItem.getHomework().replace(" ", "").equals("")) {
			row.setTextViewText(R.id.homework, resources.getText(R.string.photo));
		}
		
		row.setInt(R.id.line1, "setBackgroundColor", colors.getLineColor());
		row.setInt(R.id.line2, "setBackgroundColor", colors.getLineColor());
		row.setImageViewResource(R.id.arrow, R.drawable.content_arrow_right);
		
		row.setTextColor(R.id.lesson, colors.getTextColor());
		row.setTextColor(R.id.homework, colors.getTextColor());
		row.setTextViewTextSize(R.id.lesson, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));
		row.setTextViewTextSize(R.id.homework, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));

		row.setImageViewResource(R.id.doneImage, R.drawable.done_overlay);
		row.setInt(R.id.doneImage, "setColorFilter", colors.getTextColor());
		row.setInt(R.id.arrow, "setColorFilter", colors.getTextColor());
		// Fully opaque for done items and fully transparent otherwise, so the done overlay shows
		// only on finished homework.
		row.setInt(R.id.doneImage, "setImageAlpha", homeworkListItem.isDone() ? 0xff : 0);

		// The row's position travels in the fill-in intent under ListViewRowNumber, so a click can
		// tell which row was tapped.
		row.setOnClickFillInIntent(R.id.parent, createRowIntent(position));
		
		return(row);
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the platform show its default loading view.
		return(null);
	}

	@Override
	public int getViewTypeCount() {
		return(1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, and hasStableIds is false because a reload can reorder or
		// replace items.
		return(position);
	}

	@Override
	public boolean hasStableIds() {
		return(false);
	}

}
