package data;

import android.content.Context;

import app.resources.PreferenceStore;
import app.timetable.WeekManager;

import com.jalrilio.school.SchoolUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dates and the homework filter of the homework screen and widget: the date texts, the filter
 * stored as "filterHM" (1 all, 2 done, 3 undone) and the day's homework as the filter shows it.
 */
public class CalendarHelper {
    private Context context;

    public CalendarHelper(Context context) {
        this.context = context;
    }

    /**
     * The long date in the app's language, e.g. "March 5, 2024".
     */
    public String formatDate(Calendar date) {
        return DateFormat.getDateInstance(DateFormat.LONG, SchoolUtils.getLocale(context))
                .format(date.getTime());
    }

    /**
     * The date in a shared text, e.g. "05.03.2024".
     */
    public String formatShareDate(Calendar date) {
        return new SimpleDateFormat("dd.MM.yyyy", SchoolUtils.getLocale(context))
                .format(date.getTime());
    }

    public static int getFilterMode(Context context) {
        return PreferenceStore.getPreferences(context).getInt("filterHM", 1);
    }

    /**
     * The day's homework, keeping only what the filter shows: all, the done or the undone items.
     */
    public ArrayList<HomeworkItem> getHomework(Calendar date) {
        HomeworkRepository repository = new HomeworkRepository(context);
        ArrayList<HomeworkItem> items = repository.getByDate(date);
        repository.close();
        int mode = getFilterMode(context);
        ArrayList<HomeworkItem> shown = new ArrayList<>();
        for (HomeworkItem item : items) {
            if (mode == 1 || (mode == 2 && item.isDone()) || (mode == 3 && !item.isDone()))
                shown.add(item);
        }
        return shown;
    }

    /**
     * True when the day is not one of the school days chosen in the timetable. With no days
     * chosen ("no"), no day is a holiday.
     */
    public boolean isHoliday(Calendar date) {
        String days = new WeekManager(context).getSelectedDays();
        return !days.equals("no") && !days.contains(String.valueOf(date.get(Calendar.DAY_OF_WEEK)));
    }
}
