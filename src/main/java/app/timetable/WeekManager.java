/*
 * Reads timetable settings from shared preferences, and lesson times from files in the app's files
 * directory, to answer scheduling questions. These are the order of week days, which days are
 * selected, whether week 1 or 2 of a two-week cycle is current, and what indicator colour a lesson
 * gets right now. Days are Calendar DAY_OF_WEEK values (Sunday 1 to Saturday 7) written as single
 * digits in strings, and positions are found with indexOf on those strings. Each week and day pair
 * maps to its own LessonDatabase, named from the two prefixes. Time files hold one HH:mm:ss value
 * per line, a start and an end for each lesson in turn.
 */
package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import app.dialog.MessageDialog;

import app.resources.PreferenceStore;

import com.jalrilio.school.SchoolUtils;

import com.jalrilio.school.pro.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class WeekManager {
    /**
     * Together these form each per-day database name, so changing them points at different
     * database files.
     */
    public final String weekPrefix, dayPrefix;

    Context context;

    public WeekManager(Context context) {
        weekPrefix = "week_";
        dayPrefix = "day_";
        this.context = context;
    }

    @SuppressWarnings("unused")
    public boolean hasEnded(int day_ofWeek) {
        // Prefers the day's own time file and falls back to the shared clock.txt when that file is
        // missing or empty.
        File file = new File(context.getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day_ofWeek) + ".txt");
        if (!file.exists() || file.length() == 0) file = new File(context.getFilesDir(), "/clock.txt");

        if(!file.exists() || file.length() == 0) return false;

        String[] times = SchoolUtils.readLines(file);
        if (times.length != 0) {
            // Both times are parsed with the same pattern, so only the time of day is compared,
            // and true means the current time is past the last listed time.
            DateFormat clock = new SimpleDateFormat("HH:mm:ss");
            String now = clock.format(Calendar.getInstance().getTime());
            try {
                Date now_ = clock.parse(now);
                Date lastTime = clock.parse(times[times.length - 1]);
                return now_.compareTo(lastTime) > 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getOrderedWeekDays() {
        // Calendar numbers Monday 2 through Saturday 7 and Sunday 1, so this string is "2345671".
        String scheduleLongString = String.valueOf(Calendar.MONDAY)
                + String.valueOf(Calendar.TUESDAY)
                + String.valueOf(Calendar.WEDNESDAY)
                + String.valueOf(Calendar.THURSDAY)
                + String.valueOf(Calendar.FRIDAY)
                + String.valueOf(Calendar.SATURDAY)
                + String.valueOf(Calendar.SUNDAY);

        int firstDay = Calendar.MONDAY;

        boolean isRTL = SchoolUtils.isRtlLocale(context);

        // Right-to-left locales default to Saturday as the first day.
        if (isRTL) {
            firstDay = Calendar.SATURDAY;
        }

        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        // The stored first day rotates the string: start 1 gives "1234567" and start 7 gives
        // "7123456". A value not found in the string leaves the Monday order.
        String startDay = String.valueOf(preferences.getInt("first_day_of_week", firstDay));

        if (!scheduleLongString.contains(startDay)) {
            return scheduleLongString;
        }

        String newOrder = "";

        for (int i = scheduleLongString.indexOf(startDay); i < scheduleLongString.length(); i++) {
            newOrder = newOrder + Character.toString(scheduleLongString.charAt(i));
        }

        for (int i = 0; i < scheduleLongString.indexOf(startDay); i++) {
            newOrder = newOrder + Character.toString(scheduleLongString.charAt(i));
        }

        return newOrder;
    }

    public int getCurrentWeek() {
        return getWeekNumber(true);
    }

    /**
     * Counts a two-week cycle from the saved first-week date, and gives week 1 when there is no
     * date or only one week. toSwap applies the user's swapWeeks setting, which exchanges 1 and 2.
     */
    public int getWeekNumber(boolean toSwap) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        String date = preferences.getString("firstWeekDate", null);

        if (date == null) return 1;

        int totalWeeks = preferences.getInt("totalWeeks", 1);
        if (totalWeeks == 1) return 1;

        /* date of first week */
        DateFormat askData = new SimpleDateFormat("dd.MM.yyyy");
        long startWeek;
        try {
            startWeek = askData.parse(date).getTime();
            // negative mod mistakes fix
            long difference = System.currentTimeMillis() - startWeek;
            // A start date in the future, such as 3 days ahead, gives |-3 - 7| = 10 days, which
            // lands in week 2.
            if (difference < 0) difference = Math.abs(difference - (1000 * 60 * 60 * 24 * 7));

            long weeksInMilli = 1000 * 60 * 60 * 24 * 14;

            // Reduces the gap modulo 14 days: 15 days becomes 1 day (week 1), while 9 days stays 9
            // (week 2). A gap of exactly 7 days still counts as week 1.
            while (difference >= weeksInMilli) {
                difference = difference - weeksInMilli;
            }
            int week;

            if (difference > 1000 * 60 * 60 * 24 * 7) {
                week = 2;
            } else {
                week = 1;
            }

            boolean swapWeek = PreferenceStore.getPreferences(context).getBoolean("swapWeeks", false);
            if (toSwap && swapWeek) {
                if (week == 1) {
                    return 2;
                } else if (week == 2) {
                    return 1;
                }
            }
            return week;
        } catch (ParseException e) {
            showError("Unexcepted error in setting week. Send screenshot to developer@mail.example please");
            return 1;
        }
    }

    public LessonDatabase openLessonDatabase(int week, int day) {
        String databaseName = getDatabaseName(week, day);
        return new LessonDatabase(context, databaseName);
    }

    /**
     * For example, week 2 and day 3 give "week_2_day_3".
     */
    public String getDatabaseName(int week, int day) {
        return weekPrefix + week + "_" + dayPrefix + day;
    }

    public int getToday() {
        // from 1 to 7
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public int getDayAt(int index) {
        String daysString = getSelectedDays();
        // With no days chosen, or with index -1, this answers with today. An index past the end
        // wraps to the first selected day.
        if (daysString.equals("no") || index == -1) return getToday();
        if (index >= daysString.length()) index = 0;
        return Character.getNumericValue(daysString.charAt(index));
    }

    public int findDayIndex(int day) {
        return resolveDayIndex(true, day);
    }

    /**
     * Returns the position of day among the selected days. If the day is not selected, it returns
     * the position of the next selected day met when walking forward to the end of the ordered
     * week, without wrapping, or 0 if none is met. For example, with selected "23456" and day 7 in
     * order "2345671", neither 7 nor 1 is selected, so the result is 0. When add is false, day is
     * replaced by the weekday number of the second entry in the localized days array.
     */
    public int resolveDayIndex(boolean add, int day) {
        if (!add) {
            day = SchoolUtils.getWeekdayNumber(SchoolUtils.getLocalizedResources(context).getStringArray(R.array.days)[1], context);
        }

        String days = getSelectedDays();
        int index = 0;
        if (!days.contains(String.valueOf(day))) {
            String scheduleLongString = getOrderedWeekDays(); // rearrange days
            int i = scheduleLongString.indexOf(String.valueOf(day));
            for (; i < scheduleLongString.length(); i++) {
                String dayStr = Character.toString(scheduleLongString.charAt(i));
                if (days.contains(dayStr)) {
                    return days.indexOf(dayStr);
                }
            }
        } else {
            return days.indexOf(String.valueOf(day));
        }

        return index;
    }

    /**
     * Filters the ordered week through the stored days, so the result follows display order
     * without repeats. For example, stored "62" with a Monday start gives "26", and a missing
     * setting gives "no".
     */
    public String getSelectedDays() {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        if (!preferences.contains("days") || preferences.getString("days", "no").equals("no")) {
            return "no";
        } else {
            String newOrder;
            String days = preferences.getString("days", String.valueOf(Calendar.MONDAY) + String.valueOf(Calendar.TUESDAY) + String.valueOf(Calendar.WEDNESDAY) + String.valueOf(Calendar.THURSDAY) + String.valueOf(Calendar.FRIDAY));
            newOrder = "";
            String scheduleLongString = getOrderedWeekDays();
            for (int i = 0; i < scheduleLongString.length(); i++) {
                String dayStr = Character.toString(scheduleLongString.charAt(i));
                if (days.contains(dayStr)) {
                    newOrder = newOrder + dayStr;
                }
            }
            return newOrder;
        }
    }

    /**
     * lesson arrives zero-based and becomes 1-based. Lesson n's start and end are time entries
     * 2n-2 and 2n-1, so index 1 reads entries 2 and 3, with entry 1 as the previous lesson's end.
     */
    public int getIndicatorColor(int lesson, int day, int week) {
        lesson++;
        // Lessons of the other week are always shown as future.
        if (getCurrentWeek() == 1 && week == 2
                || getCurrentWeek() == 2 && week == 1) {
            return ContextCompat.getColor(context, R.color.indicator_future);
        }

        // If today is not selected, findDayIndex gives the next selected day. When that day lies
        // earlier in the order than today, this week's selected days are over and the lesson
        // counts as future. isDayBefore is false for a one-week timetable, so this check then
        // never applies.
        if (isDayBefore(getToday(), getDayAt(findDayIndex(getToday())))) {
            return ContextCompat.getColor(context, R.color.indicator_future);
        }

        final File file;
        File tempFile = new File(context.getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day) + ".txt");

        // Uses the same file choice as hasEnded, but with no time file at all every lesson counts
        // as past.
        if (!tempFile.exists() || SchoolUtils.readLines(tempFile).length == 0) {
            file = new File(context.getFilesDir(), "/clock.txt");

            if (!file.exists()) {
                return ContextCompat.getColor(context, R.color.indicator_past);
            }
        } else {
            file = tempFile;
        }

        String days = getOrderedWeekDays();
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        // Days are compared by position in the ordered week, so a later day is future and an
        // earlier one is past.
        if (days.indexOf(String.valueOf(today)) < days.indexOf(String.valueOf(day))) {
            return ContextCompat.getColor(context, R.color.indicator_future);
        } else if (days.indexOf(String.valueOf(today)) > days.indexOf(String.valueOf(day))) {
            return ContextCompat.getColor(context, R.color.indicator_past);
        } else if (days.indexOf(String.valueOf(today)) == days.indexOf(String.valueOf(day))) {
            String[] times = SchoolUtils.readLines(file);
            // Too few lines for this lesson's pair means it has no time, so it shows as past.
            if (times.length < lesson * 2 || times.length == 0) {
                return ContextCompat.getColor(context, R.color.indicator_past);
            } else {
                DateFormat clock = new SimpleDateFormat("HH:mm:ss");
                String now = clock.format(calendar.getTime());
                try {
                    Date now_ = clock.parse(now);
                    Date start = clock.parse(times[lesson * 2 - 2]);
                    Date end = clock.parse(times[lesson * 2 - 1]);
                    // In the break before a lesson, from the previous lesson's end, it shows as
                    // present.
                    if (lesson > 1) {
                        Date previousEnd = clock.parse(times[lesson * 2 - 3]);
                        if (now_.compareTo(previousEnd) >= 0 && now_.compareTo(start) < 0) {
                            return ContextCompat.getColor(context, R.color.indicator_present);
                        }
                    }
                    if (now_.compareTo(start) < 0) {
                        return ContextCompat.getColor(context, R.color.indicator_future);
                    }
                    // A time exactly equal to the end matches neither branch and falls through to
                    // past.
                    if (now_.compareTo(start) >= 0 && now_.compareTo(end) < 0) {
                        return ContextCompat.getColor(context, R.color.indicator_present);
                    } else if (now_.compareTo(end) > 0) {
                        return ContextCompat.getColor(context, R.color.indicator_past);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return ContextCompat.getColor(context, R.color.indicator_past);
    }

    public ArrayList getLessons(int dayOfWeek, int week) {
        return openLessonDatabase(week, dayOfWeek).getAllLessons();
    }

    /**
     * Gives the most lessons on any selected day, counting a leading zero lesson apart so that
     * days with and without one line up. For example, Monday with a zero lesson plus 5 others and
     * Tuesday with 4 give a maximum of 5, plus 1 for the zero row, so 6.
     */
    public int getMaxLessons(int week) {
        String daysString = getSelectedDays();
        // "no" means no days are chosen, so there is no day to count.
        if (daysString.equals("no")) return 0;
        int lessonCount = 0;
        boolean isZero = false;

        for (int i = 0; i < daysString.length(); i++) {
            LessonDatabase database = openLessonDatabase(week, Character.getNumericValue(daysString.charAt(i)));
            int lessons = database.countLessons();

            if (lessons > 0) {
                boolean curIsZero = database.getLesson(1).isZero();
                // isZero stays true once any day starts with a zero lesson.
                if (!isZero) isZero = curIsZero;
                if (curIsZero) lessons--;
            }

            if (lessons > lessonCount) {
                lessonCount = lessons;
            }
        }

        if (isZero) lessonCount++;

        return lessonCount;
    }

    public int getTotalWeeks() {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        return preferences.getInt("totalWeeks", 1);
    }

    /**
     * True when the day's database for that week has at least one row.
     */
    public boolean hasLessons(int dayOfTheWeek, int week) {
        return openLessonDatabase(week, dayOfTheWeek).countLessons() > 0;
    }

    public boolean isDayBefore(int dayOfTheWeek, int dayOfTheWeek2) {
        // true when the second day comes earlier in the week order than the first
        if (getTotalWeeks() == 1) return false;
        String days = getOrderedWeekDays();
        return days.indexOf(String.valueOf(dayOfTheWeek)) > days.indexOf(String.valueOf(dayOfTheWeek2));
    }

    /**
     * Shows the text in a MessageDialog on the stored context.
     */
    public void showError(String text) {
        MessageDialog dialog = new MessageDialog(context, text);
        dialog.show();
    }
}
