/*
 * Supplies the rows of a home-screen widget list with one day's lessons. Day and week come from
 * the launching intent and are recomputed on each data refresh. Lessons are loaded from
 * WeekManager for that pair, and each row is built as RemoteViews with the theme text color, a
 * scaled font, an indicator color and a fill-in intent carrying its row index.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.ArrayList;

import app.timetable.Lesson;
import app.timetable.WeekManager;

import ui.IconResolver;
import theme.ThemeColors;

public class ScheduleRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private ArrayList lessons = new ArrayList();
    private Context context;
    private ThemeColors themeColors;
    private WeekManager weekManager;
    private Resources resources;
    private IconResolver iconResolver;
    private int day;
    private int week;

    public ScheduleRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        themeColors = new ThemeColors(context);
        weekManager = new WeekManager(context);
        resources = SchoolUtils.getLocalizedResources(context);
        iconResolver = new IconResolver(resources);
        // Missing extras default to -1, which getViewAt replaces with today and the current week.
        day = intent.getIntExtra("sDay", -1);
        week = intent.getIntExtra("sWeek", -1);
        loadLessons();
    }

    private Intent createRowIntent(int rowIndex) {
        Intent intent = new Intent();
        intent.putExtra("ListViewRowNumber", rowIndex);
        return intent;
    }

    private void loadLessons() {
        lessons = weekManager.getLessons(day, week);
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public long getItemId(int rowIndex) {
        return rowIndex;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int rowIndex) {
        if (day == -1) {
            day = weekManager.getToday();
        }
        if (week == -1) {
            week = weekManager.getCurrentWeek();
        }
        // The raw list is cast per row, so rowIndex must be below getCount().
        Lesson item = (Lesson) lessons.get(rowIndex);
        int iconId;
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.fragment_widget_schedule_row);
        // The row label is the lesson id followed by a dot; for example, id 3 becomes "3.".
        rv.setTextViewText(R.id.number_text, String.valueOf(item.getId()) + ".");
        // Empty lessons show a localized placeholder, a blank cabinet and the empty icon.
        if (item.isEmpty()) {
            rv.setTextViewText(R.id.lesson_text, resources.getString(R.string.empty_lesson));
            rv.setTextViewText(R.id.cabinet_text, "");
            iconId = R.drawable.empty;
        } else {
            rv.setTextViewText(R.id.lesson_text, item.getLesson());
            rv.setTextViewText(R.id.cabinet_text, item.getCabinet());
            // An empty icon name falls back to an icon chosen from the lesson name; otherwise the
            // stored name is mapped by IconResolver.
            if (item.getIcon().equals("")) {
                iconId = SchoolUtils.getLessonIcon(item.getLesson(), context);
            } else {
                iconId = iconResolver.getIconResource(item.getIcon());
            }
        }
        rv.setImageViewResource(R.id.image, iconId);
        rv.setTextColor(R.id.number_text, themeColors.getTextColor());
        rv.setTextColor(R.id.lesson_text, themeColors.getTextColor());
        rv.setTextColor(R.id.cabinet_text, themeColors.getTextColor());
        // The indicator color depends on the lesson id and on the resolved day and week, so both
        // must be set before this call.
        rv.setInt(R.id.indicator, "setBackgroundColor", weekManager.getIndicatorColor(item.getId(), day, week));
        rv.setTextViewTextSize(R.id.number_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));
        rv.setTextViewTextSize(R.id.lesson_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));
        rv.setTextViewTextSize(R.id.cabinet_text, TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(context, 12));
        // The fill-in intent is merged into the list's click template, so the receiver learns
        // which row was tapped from ListViewRowNumber.
        rv.setOnClickFillInIntent(R.id.parent, createRowIntent(rowIndex));
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Each refresh replaces the intent's values with the day found from today and with the
        // current week. It also rebuilds the theme colors so that color changes show up.
        int today = weekManager.getToday();
        day = weekManager.getDayAt(weekManager.findDayIndex(today));
        week = weekManager.getCurrentWeek();
        themeColors = new ThemeColors(context);
        // When isDayBefore(today, day) holds, weeks 1 and 2 swap, so 1 becomes 2 and 2 becomes 1;
        // any other week number is left as it is.
        if (weekManager.isDayBefore(today, day)) {
            if (week == 1) {
                week = 2;
            } else if (week == 2) {
                week = 1;
            }
        }
        loadLessons();
    }

    @Override
    public void onDestroy() {
    }
}
