/*
 * Reads timetable timing settings from the app preferences, with a default for each missing key,
 * and does the clock arithmetic used with them. The keys are the ones TimetableSetup writes. Times
 * travel as two-digit hour:minute strings. formatTime builds them, addTimes adds two of them, and
 * breakAfterLesson picks a long break's length from the list that getLongBreaks loads from
 * LongBreakDatabase.
 */
package app.breaks;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.resources.PreferenceStore;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import app.reporting.CrashReporter;

public class SettingsReader {

    Context context;
    SharedPreferences preferences;

    public SettingsReader(Context context) {
        this.context = context;
        preferences = PreferenceStore.getPreferences(context);
    }

    public int getZeroLessonStartHour() {
        int hour = preferences.getInt("zeroLessonHour", 0);
        // Zero-lesson times read as 0 whenever hasZeroLessons is false, even if a time was stored
        // earlier.
        return hasZeroLessons() ? hour :  0;
    }

    public int getZeroLessonEndHour() {
        int hour = preferences.getInt("zeroLessonEndHour", 0);
        return hasZeroLessons() ? hour :  0;
    }

    public int getZeroLessonStartMinute() {
        int minute = preferences.getInt("zeroLessonMinute", 0);
        return hasZeroLessons() ? minute :  0;
    }

    public int getZeroLessonEndMinute() {
        int minute = preferences.getInt("zeroLessonEndMinute", 0);
        return hasZeroLessons() ? minute :  0;
    }

    public int getFirstLessonStartHour() {
        int hour = preferences.getInt("firstLessonStartHour", 8);
        return hour;
    }

    public int getFirstLessonStartMinute() {
        int minute = preferences.getInt("firstLessonStartMinute", 30);
        return minute;
    }

    public int getLessonDurationHours() {
        int hours = preferences.getInt("lessonsDurationHours", 0);
        return hours;
    }

    public int getLessonDurationMinutes() {
        int minutes = preferences.getInt("lessonsDurationMinutes", 45);
        return minutes;
    }

    public int getBreakDurationHours() {
        int hours = preferences.getInt("breaksDurationHours", 0);
        return hours;
    }

    public int getBreakDurationMinutes() {
        int minutes = preferences.getInt("breaksDurationMinutes", 20);
        return minutes;
    }

    public int getLessonsCount() {
        // Returns -1 when no count has been saved; isLessonsCountSet is a separate flag that is
        // written along with the count.
        return preferences.getInt("LessonsCount", -1);
    }

    public boolean isLessonsCountSet() {
        return preferences.getBoolean("LessonsCountSet", false);
    }

    public boolean hasZeroLessons() {
        // Defaults to true, so until the setup question is answered the zero-lesson getters return
        // whatever is stored.
        boolean value = preferences.getBoolean("hasZeroLessons", true);
        return value;
    }


    public ArrayList getLongBreaks() {
        // Action 2 keeps the stored rows. The table is read even when long breaks are off; the
        // hasLongBreaks flag, true by default, only decides whether those rows or an empty list is
        // returned.
        LongBreakDatabase database = new LongBreakDatabase(context, 2);
        ArrayList breaks = database.getBreaks();
        return preferences.getBoolean("hasLongBreaks", true) ? breaks : new ArrayList();
    }

    /**
     * Pads each part below 10 with a zero: formatTime(8, 5) gives 08:05, and formatTime(13, 45)
     * gives 13:45.
     */
    public String formatTime(int hours, int minutes) {
        String hourslabel = "";
        if (hours < 10) {
            hourslabel += "0";
        }
        hourslabel += String.valueOf(hours);
        hourslabel += ":";
        if (minutes < 10) {
            hourslabel += "0";
        }
        hourslabel += String.valueOf(minutes);

        return hourslabel;
    }

    public String addTimes(String time1, String time2) {
        try {
            String[] time1ele = time1.split(":");
            String[] time2ele = time2.split(":");

            int time1hours = Integer.valueOf(time1ele[0]);
            int time1minutes = Integer.valueOf(time1ele[1]);
            int time2hours = Integer.valueOf(time2ele[0]);
            int time2minutes = Integer.valueOf(time2ele[1]);

            int resultHour = time1hours + time2hours;
            int resultMinute = time1minutes + time2minutes;

            // Carries whole hours out of the minutes: 08:30 plus 00:45 gives 8 h 75 min, then 9 h
            // 15 min, returned as 09:15.
            while (resultMinute >= 60) {
                resultHour += 1;
                resultMinute -= 60;
            }

            // A sum at or past 24:00 returns null instead of wrapping; for example, 23:30 plus
            // 00:45 gives 24:15 and therefore null.
            if (resultHour >= 24) {
                return null;
            }
            return formatTime(resultHour, resultMinute);
        } catch (Exception e) {
            Toasty.error(context, "Unexpected error. We'll fix it soon", Toast.LENGTH_SHORT, true).show();
            CrashReporter.logTimeError(context, time1, time2);
            return null;
        }
    }

    /**
     * If a break follows the given lesson, its hours and minutes are returned as a time string.
     * Otherwise breakTime is returned unchanged.
     */
    public String breakAfterLesson(String breakTime, ArrayList breaks, int lesson) {
        String result = breakTime;

        // The first entry for the lesson wins; for example, an entry after lesson 3 of 0 h 30 min
        // turns any breakTime into 00:30 when lesson is 3.
        for (int i = 0; i < breaks.size(); i++) {
            BreakEntry bEntry = (BreakEntry) breaks.get(i);
            if (bEntry.getLessonAfter() == lesson) {
                result = formatTime(bEntry.getHours(), bEntry.getMinutes());
                break;
            }
        }

        return result;
    }

}
