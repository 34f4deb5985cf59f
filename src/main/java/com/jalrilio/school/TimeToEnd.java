/*
 * Shows a live countdown to the next lesson boundary of the day, plus a bar of how much of the
 * school year has passed. Lesson times come from a per-weekday file or the shared clock.txt in the
 * app's files directory, as "HH:mm:ss" lines in start/end pairs. getNextLessonInfo picks the first
 * time still ahead of now, updateCountdown turns it into a CountDownTimer via startCountdown, and
 * that timer's onFinish calls updateCountdown again to move on to the next boundary. The year bar
 * reads two millisecond timestamps from yearDates.cfg, which the dates dialog writes. The fields
 * active, timerRunning and countDownTimer are shared by these steps, and most navigation methods
 * cancel the timer before leaving.
 */
package com.jalrilio.school;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.MessageDialog;

import com.jalrilio.school.customViews.ProgressWheel;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.initTime.InitTime;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;
import com.mbh.timelyview.TimelyTimeView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.timetable.Lesson;
import app.timetable.WeekManager;

import settings.PreferenceKeys;

import app.resources.PreferenceStore;

import ui.TipPopup;
import theme.ThemeColors;

import navigation.ActivityHelper;

/**
 * Suppresses the deprecation warnings from calls used here such as Html.fromHtml(String),
 * Resources.getDrawable(int) and Drawable.setColorFilter(int, PorterDuff.Mode); the class is also
 * its own navigation drawer listener.
 */
@SuppressWarnings("deprecation")
public class TimeToEnd extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * A line holding exactly "--" becomes "00:00:00" so that SimpleDateFormat("HH:mm:ss") can
     * parse it; any other string is returned unchanged and may still fail to parse later.
     */
    public static String normalizeTime(String origin) {
        if (origin.equals("--")) {
            return "00:00:00";
        } else {
            return origin;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale before the activity uses it, so resources
        // resolved from this context follow that locale.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }
    /**
     * Set true in onCreate just before the first updateCountdown; checkTimeFiles sets it false
     * when both time files are empty, and its else-if branch only keeps an already-true value, so
     * nothing here turns it back on.
     */
    boolean active;
    /**
     * Localized resources from SchoolUtils, used for nearly every string and for the display
     * metrics in getPixel.
     */
    Resources resources;
    ThemeColors theme;
    ActivityHelper helper;

    /**
     * Replaced by a new helper on every setupProgressBar call, so its view lookups always reflect
     * the current layout.
     */
    ProgressBarHelper progressHelper;

    /**
     * Sizes the coloured bar inside the year progress track so that its width matches the fraction
     * of the year passed.
     */
    private class ProgressBarHelper {
        private void setClickListener(View.OnClickListener listener) {
            progressParent.setOnClickListener(listener);
        }

        /**
         * These initializers call findViewById when the helper is constructed, so it may only be
         * built after setContentView.
         */
        RelativeLayout progressParent = findViewById(R.id.progressParent);
        ImageView progressIcon = findViewById(R.id.image);
        RelativeLayout progressBar = findViewById(R.id.progressBar);

        public ProgressBarHelper() {
            init();
        }

        public void init() {
        }

        /**
         * Width is (track width minus icon width) times progress over maxProgress: a 1000 px
         * track, a 100 px icon and progress 2500 give 900 × 2500 / 5000 = 450 px. The -1 that
         * getProgressValue returns gives 900 × -1 / 5000 = -0.18, which the int cast truncates to
         * 0.
         */
        private void setProgress(int progress) {
            RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            // During onCreate nothing has been measured yet and widths read 0, so the resize waits
            // for a layout pass.
            if (progressParent.getMeasuredWidth() > 0) {
                pLayoutParams.width = (int) ((float) (progressParent.getMeasuredWidth() - progressIcon.getMeasuredWidth()) * progress / maxProgress);
                progressBar.setLayoutParams(pLayoutParams);
            } else {
                // wait for the first layout pass to know the widths
                progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (progressParent.getMeasuredWidth() > 0) {
                            pLayoutParams.width = (int) ((float) (progressParent.getMeasuredWidth() - progressIcon.getMeasuredWidth()) * progress / maxProgress);
                            progressBar.setLayoutParams(pLayoutParams);
                            // The listener removes itself only after it has applied a width; while
                            // the track still measures 0 it stays registered and tries again on
                            // the next pass.
                            progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Decides whether InitTime is opened with the "edit" action.
     */
    private boolean hasClockFile() {
        return getClockFile(this).exists();
    }

    /**
     * Shows the set-timetable tip once; the flag is written after showing, so later launches skip
     * it.
     */
    private void showFirstRunTooltip() {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        if (!preferences.getBoolean(PreferenceKeys.timeToEndTooltipShown, false)) {
            showSetTimeTooltip();
            preferences.edit()
                    .putBoolean(PreferenceKeys.timeToEndTooltipShown, true)
                    .apply();
        }
    }

    // util
    private static Date getLessonDate(File file, Context context, Calendar todayCal) {
        // Uses line id*2 as the start time of lesson id. It walks today's lessons for the week
        // containing todayCal, takes the first non-empty lesson that has such a line, and returns
        // that start on todayCal's day only if it is still ahead of now. It returns null for an
        // empty file, when no lesson matches, or when that first start has passed. It overwrites
        // the hour, minute and second of the caller's todayCal.
        String[] times = SchoolUtils.readLines(file);

        if (times.length > 0) {

            boolean nextDateFound = false;
            String date = null;
            int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);
            int week = getWeekForDate(context, todayCal);

            WeekManager weekManager = new WeekManager(context);
            ArrayList<Lesson> lessons = weekManager.openLessonDatabase(week, dayOfWeek).getAllLessons();

            for (int i = 0; i < lessons.size(); i++) {
                Lesson currentLesson = lessons.get(i);
                if (!currentLesson.isEmpty()) {
                    int id = currentLesson.getId();

                    // A lesson whose start line lies beyond the end of the file is skipped rather
                    // than failing; the loop stops at the first lesson that has one.
                    if (times.length > id * 2) {
                        nextDateFound = true;
                        date = normalizeTime(times[id * 2]);
                        break;
                    }
                }
            }

            if (!nextDateFound || date == null) {
                return null;
            }

            // Expects "H:M:..." text; any '-' characters in the hour and minute parts are removed
            // before parseInt, and a part that is still not a number throws NumberFormatException,
            // which this method does not catch.
            String[] split = date.split(":");
            if (split[0].contains("-")) {
                split[0] = split[0].replaceAll("-", "");
            }
            if (split[1].contains("-")) {
                split[1] = split[1].replaceAll("-", "");
            }
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            todayCal.set(Calendar.HOUR_OF_DAY, hour);
            todayCal.set(Calendar.MINUTE, minute);
            todayCal.set(Calendar.SECOND, 0);
            Date time = todayCal.getTime();

            // The comparison is strict, so a start equal to the current instant also yields null.
            if (time.compareTo(Calendar.getInstance().getTime()) > 0) {
                return time;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a Calendar weekday constant, where SUNDAY is 1 and SATURDAY is 7.
     */
    private static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps the weekday to its localized name and then to SchoolUtils' day number, giving
     * TimeToEnd_day_<number>.txt in the files directory; File(dir, child) resolves the leading
     * slash inside dir.
     */
    private static File getDayFile(Context context) {
        int dayOfWeek = getDayOfWeek();// Calendar.DAY_OF_WEEK
        String dayOfWeekName = SchoolUtils.getWeekdayName(dayOfWeek, context);
        int numDay = SchoolUtils.getWeekdayNumber(dayOfWeekName, context);
        String numDayString = "/TimeToEnd_day_" + numDay + ".txt";
        File dir = context.getFilesDir();
        return new File(dir, numDayString);
    }

    /**
     * @return days Left to End of the year
     */
    private int getDaysLeft() {
        // Reads yearDates.cfg, which must hold exactly two millisecond timestamps, start then end.
        // It returns -1 for any other line count, for an end before the start, or for an end
        // already past; callers treat -1 as "not set".
        File dates = getYearDatesFile();
        String[] times = SchoolUtils.readLines(dates);

        if (times.length != 2) {
            return -1;
        }

        long startDate = Long.valueOf(times[0]);
        long endDate = Long.valueOf(times[1]);

        if (endDate < startDate) {
            return -1;
        } else if (endDate < System.currentTimeMillis()) {
            return -1;
        }
        // Integer division drops partial days and 1 is added, so an end 36 hours away gives 36 /
        // 24 = 1, plus 1 = 2 days.
        int daysLeft = (int) (((endDate - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) + 1);

        return daysLeft;
    }

    /**
     * @return progress bar Text
     */
    private String getProgressText() {
        // Besides returning the label text, this recolours the label: background colours when a
        // day count exists, button colours and a prompt to tap when getDaysLeft returned -1.
        String days = String.valueOf(getDaysLeft());

        RelativeLayout textLayout = findViewById(R.id.progressBarTextLayout);
        TextView progressTextView = findViewById(R.id.progressBarTextView);
        if (!days.equals("-1")) {
            textLayout.getBackground().setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            progressTextView.setTextColor(theme.getTextColor());
            return resources.getString(R.string.days_left) + ": " + days;
        } else {
            textLayout.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
            progressTextView.setTextColor(theme.getButtonTextColor());
            return resources.getString(R.string.tap_to_set_progress);
        }
    }

    /**
     * The shared timetable file, used whenever today's own day file is missing or empty.
     */
    private static File getClockFile(Context context) {
        File dir = context.getFilesDir();
        return new File(dir, "/clock.txt");
    }

    /**
     * Computes when a pre-lesson notice should fire: five minutes before the first lesson start
     * still ahead today, or midnight at the start of tomorrow when there is none. The outcome is
     * stored as a boolean preference.
     */
    public static Calendar getNotificationCalendar(Context context) {
        Calendar todayCal = Calendar.getInstance();
        File todayFile = getDayFile(context);
        File clockFile = getClockFile(context);
        // Today's day file wins only when it exists and is non-empty, matching the choice in
        // getNextLessonInfo.
        Date nextDate = getLessonDate(todayFile.exists() && todayFile.length() != 0 ? todayFile : clockFile, context, todayCal);
        boolean nextDateFound = nextDate != null;
        if (nextDateFound) {
            Calendar nextDateCal = Calendar.getInstance();
            nextDateCal.setTimeInMillis(nextDate.getTime());
            // todayCal was already moved to the lesson time by getLessonDate; copying the fields
            // again keeps the result on todayCal's date before five minutes are subtracted.
            todayCal.set(Calendar.HOUR_OF_DAY, nextDateCal.get(Calendar.HOUR_OF_DAY));
            todayCal.set(Calendar.MINUTE, nextDateCal.get(Calendar.MINUTE));
            todayCal.set(Calendar.SECOND, nextDateCal.get(Calendar.SECOND));
            todayCal.add(Calendar.MINUTE, -5);
            // Example: for a lesson at 08:30 the result is 08:25; if it is already 08:27, 08:25 is
            // behind now and the midnight fallback below is used.
            nextDateFound = todayCal.getTime().compareTo(Calendar.getInstance().getTime()) > 0;
        }
        // The fallback keeps milliseconds from the moment todayCal was created, since only hour,
        // minute and second are cleared.
        if (!nextDateFound) {
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.add(Calendar.DATE, 1);
        }
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        // Records under "notification_show_timeToEnd" whether the returned time is a real
        // pre-lesson time rather than the midnight fallback.
        preferences.edit().putBoolean("notification_show_timeToEnd", nextDateFound).apply();
        return todayCal;
    }

    /**
     * Holds the single live countdown; startCountdown replaces it, and navigation methods and
     * onDestroy cancel it.
     */
    CountDownTimer countDownTimer;
    /**
     * Becomes true on the first onTick and false in onFinish; cancelling the timer elsewhere
     * leaves it unchanged. updateCountdown starts no new timer while it is true.
     */
    boolean timerRunning = false;


    /**
     * index is the position of the matching line in the time array that getNextLessonInfo scans,
     * and firstPairKept is its lessonDay flag.
     */
    private String getLessonIndex(int index, boolean firstPairKept) {
        int counter = 0;
        if (firstPairKept) {
            counter = 0;
        } else {
            counter = 1;
        }

        // The loop counts the complete start/end pairs before the index. When the leading pair was
        // dropped (firstPairKept false), counting starts at 1 so numbering still matches the full file. For
        // example, index 4 gives "2" with firstPairKept true and "3" with firstPairKept false.
        while (index > 1) {
            index -= 2;
            counter += 1;
        }
        return String.valueOf(counter);
    }

    /**
     * Reduces index to its parity by repeated subtraction: even positions are lesson starts ("s"),
     * odd positions are ends ("e"); 5 becomes 1 and gives "e".
     */
    private static String getLessonType(int index) {
        while (index > 1) {
            index -= 2;
        }

        if (index == 0) {
            return "s";
        } else {
            return "e";
        }
    }

    /**
     * Relies on the yearDatesFileName field, which is initialised when the instance is built,
     * before any lifecycle method runs.
     */
    private File getYearDatesFile() {
        return new File(getFilesDir(), yearDatesFileName);
    }

    /**
     * Requires at least two entries. If the first pair is literally "00:00:00" twice, the day
     * counts as having no lessons; otherwise the timetable for the current week and weekday must
     * contain at least one lesson.
     */
    private boolean isLessonDay(String[] timeToEnd) {
        boolean firstPairSet = false;


        String start = timeToEnd[0];
        String end = timeToEnd[1];

        if (start.equals("00:00:00") && end.equals("00:00:00")) {
            firstPairSet = false;
        } else {
            firstPairSet = true;
        }

        if (firstPairSet) {
            WeekManager manager = new WeekManager(this);
            return manager.openLessonDatabase(getCurrentWeek(), getDayOfWeek()).countLessons() > 0;
        } else {
            return firstPairSet;
        }
    }

    /**
     * Works out which week of a two-week rotation today belongs to, measured from the stored
     * "firstWeekDate" in dd.MM.yyyy form. It returns 1 when no date is stored or "totalWeeks" is
     * 1, and "swapWeeks" flips the result. getWeekForDate repeats this rule for any date, without
     * the message.
     */
    private int getCurrentWeek() {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);

        String value = preferences.getString("firstWeekDate", null);
        int totalWeeks = preferences.getInt("totalWeeks", 1);

        if (value == null) {
            return 1;
        } else {

            if (totalWeeks == 1) {
                return 1;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                long firstWeekDate = sdf.parse(value).getTime();
                long differenceFromFirstWeek = System.currentTimeMillis() - firstWeekDate;

                if(differenceFromFirstWeek < 0) {
                    // For dates before the first week, diff minus one week is negative, so the abs
                    // gives one week plus the gap: one day before gives 8 days, which lands in
                    // week 2.
                    differenceFromFirstWeek = Math.abs(differenceFromFirstWeek - DateUtils.WEEK_IN_MILLIS);
                }

                // 1209600000 ms is 14 × 86400000, i.e. two weeks, so this loop leaves the offset
                // within the current fortnight.
                while (differenceFromFirstWeek >= 1209600000L) {
                    differenceFromFirstWeek -= 1209600000L;
                }

                int result = 1;

                // Strictly more than seven days means week 2. An offset of 10 days gives week 2,
                // and 15 days reduces to 1 day and gives week 1.
                if (differenceFromFirstWeek > DateUtils.WEEK_IN_MILLIS) {
                    result = 2;
                }

                if (PreferenceStore.getPreferences(this).getBoolean("swapWeeks", false)) {
                    if (result == 1) {
                        result = 2;
                    } else if (result == 2) {
                        result = 1;
                    }

                }
                return result;
            } catch (ParseException e) {
                // An unparsable stored date is reported to the user, and week 1 is used.
                showMessage("Unexcepted error in setting week. Send screenshot to developer@mail.example please");
                return 1;
            }

        }
    }

    /**
     * Static form of the week rule, measured from when instead of now and falling back to week 1
     * silently on a parse failure, so that the static notification code can use it without an
     * activity.
     */
    private static int getWeekForDate(Context context, Calendar when) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);

        String value = preferences.getString("firstWeekDate", null);
        int totalWeeks = preferences.getInt("totalWeeks", 1);

        if (value == null) {
            return 1;
        } else {

            if (totalWeeks == 1) {
                return 1;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                long firstWeekDate = sdf.parse(value).getTime();
                long differenceFromFirstWeek = when.getTimeInMillis() - firstWeekDate;

                if(differenceFromFirstWeek < 0) {
                    differenceFromFirstWeek = Math.abs(differenceFromFirstWeek - DateUtils.WEEK_IN_MILLIS);
                }

                while (differenceFromFirstWeek >= 1209600000L) {
                    differenceFromFirstWeek -= 1209600000L;
                }

                int result = 1;

                if (differenceFromFirstWeek > DateUtils.WEEK_IN_MILLIS) {
                    result = 2;
                }

                if (PreferenceStore.getPreferences(context).getBoolean("swapWeeks", false)) {
                    if (result == 1) {
                        result = 2;
                    } else if (result == 2) {
                        result = 1;
                    }

                }
                return result;
            } catch (ParseException e) {
                return 1;
            }

        }
    }

    /**
     * Produces dd.MM.yyyy with single-digit day and month zero-padded, e.g. 5 becomes "05".
     * Calendar.MONTH is zero-based, so 1 is added. This matches the pattern saveYearDates parses,
     * so stored dates round-trip through the dialog.
     */
    private String formatDate(long timestamp) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(timestamp);

        String startDayOfWeek = String.valueOf(startCal.get(Calendar.DAY_OF_MONTH));
        String startMonthOfYear = String.valueOf(startCal.get(Calendar.MONTH) + 1);
        String startYear = String.valueOf(startCal.get(Calendar.YEAR));

        if (startDayOfWeek.length() == 1) {
            startDayOfWeek = "0" + startDayOfWeek;
        }
        if (startMonthOfYear.length() == 1) {
            startMonthOfYear = "0" + startMonthOfYear;
        }

        return startDayOfWeek + "." + startMonthOfYear + "." + startYear;
    }

    /**
     * @return next (lessonIndex, nextLessonTime, Type, previousLessonTime)
     */
    private String[] getNextLessonInfo() {
        //lesson index, next lesson, type, previous lesson
        String[] result = new String[4];
        // "-1" in slot 0 stays as the "no later time today" result that updateCountdown checks
        // for.
        result[0] = "-1";

        File dayFile = getDayFile(this);

        // The same file choice as getNotificationCalendar.
        File timesFile = dayFile.exists() && dayFile.length() != 0 ? dayFile : getClockFile(this);
        String[] fromFile = SchoolUtils.readLines(timesFile);

        // Unless isLessonDay is true, the first two lines are dropped before the scan, and
        // getLessonIndex then starts numbering at 1. For [s0, e0, s1, e1] with a zero first pair,
        // the scan sees [s1, e1], and a match at position 0 is labelled lesson 1.
        boolean lessonDay = isLessonDay(fromFile);
        if (!lessonDay) {
            String[] remaining = null;
            if (fromFile.length > 2) {
                remaining = new String[fromFile.length - 2];
            } else {
                remaining = new String[0];
            }
            for (int i = 0; i < remaining.length; i++) {
                remaining[i] = fromFile[i + 2];
            }
            fromFile = remaining;
        }


        // Both sides are parsed from "HH:mm:ss", so they fall on the same base day and the
        // comparison is by time of day only.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            //current time
            Date currentTime = getCurrentTime();

            for (int i = 0; i < fromFile.length; i++) {
                // A line that cannot be parsed ends the whole scan via the catch below, and the
                // result keeps whatever was filled in so far.
                Date lessonTime = timeFormat.parse(normalizeTime(fromFile[i]));

                // Strictly later, so a boundary equal to the current second is skipped in favour
                // of the next one.
                if (currentTime.compareTo(lessonTime) < 0) {
                    result[0] = getLessonIndex(i, lessonDay);

                    //set next lesson
                    result[1] = timeFormat.format(lessonTime);
                    //set type
                    result[2] = getLessonType(i);

                    // The first boundary has no predecessor, so its countdown span is measured
                    // from midnight.
                    result[3] = "00:00:00";
                    if (i != 0) {//из-за 1 урока
                        Date before = timeFormat.parse(normalizeTime(fromFile[i - 1]));
                        result[3] = timeFormat.format(before);
                    }
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showYearDatesDialog() {
        // Single-element arrays let the anonymous listeners below store values in variables that
        // must be effectively final.
        String[] startDates = new String[]{""};
        String[] endDates = new String[]{""};

        File yearDatesFile = getYearDatesFile();
        String[] lines = SchoolUtils.readLines(yearDatesFile);
        if (lines.length == 2) {
            startDates[0] = formatDate(Long.parseLong(lines[0]));
            endDates[0] = formatDate(Long.parseLong(lines[1]));
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View dialog_ask_year_dates = layoutInflater.inflate(R.layout.dialog_ask_year_dates, null);
        TextView startDateText = dialog_ask_year_dates.findViewById(R.id.date1);
        startDateText.setText(resources.getString(R.string.empty_field_error));
        startDateText.setTextColor(theme.getTextColor());
        startDateText.setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 12));
        startDateText.setText(resources.getString(R.string.start) + ": " + startDates[0]);

        TextView endDateText = dialog_ask_year_dates.findViewById(R.id.date2);
        endDateText.setText(resources.getString(R.string.empty_field_error));
        endDateText.setTextColor(theme.getTextColor());
        endDateText.setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 12));
        endDateText.setText(resources.getString(R.string.end) + ": " + endDates[0]);

        TextView header = dialog_ask_year_dates.findViewById(R.id.header);
        header.setTextColor(theme.getTextColor());
        header.setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 13));

        ImageButton firstPick = dialog_ask_year_dates.findViewById(R.id.imageButton);
        firstPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateText);
            }
        });

        ImageButton secondPick = dialog_ask_year_dates.findViewById(R.id.imageButton2);
        secondPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endDateText);
            }
        });


        AlertDialog.Builder dateRange = new AlertDialog.Builder(TimeToEnd.this);
        dateRange.setView(dialog_ask_year_dates)
                .setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        String d1 = startDateText.getText().toString();
                        // Stripping the localized "start: " label leaves only the picked date, or
                        // "" if no date was picked, which triggers the fill-both-fields message.
                        d1 = d1.replace(resources.getString(R.string.start) + ": ", "");

                        startDates[0] = d1;

                        String d2 = endDateText.getText().toString();
                        d2 = d2.replace(resources.getString(R.string.end) + ": ", "");
                        endDates[0] = d2;

                        if (startDates[0].length() != 0 && endDates[0].length() != 0) {
                            try {
                                // Date.compareTo returns -1, 0 or 1, so 1 means the start is after
                                // the end; equal dates are accepted.
                                int order = new SimpleDateFormat("dd.MM.yyyy").parse(startDates[0]).compareTo(new SimpleDateFormat("dd.MM.yyyy").parse(endDates[0]));

                                if (order == 1) {
                                    Runnable next = new Runnable() {
                                        @Override
                                        public void run() {
                                            showYearDatesDialog();
                                        }
                                    };

                                    // After the message is dismissed, the dialog reopens so the
                                    // user can choose again.
                                    showMessage(getResources().getString(R.string.dates_second_before_first), next);
                                } else {
                                    // Saving first lets setupProgressBar read the new dates
                                    // straight away.
                                    saveYearDates(startDates[0], endDates[0]);
                                    setupProgressBar();
                                    dialogInterface.cancel();
                                }
                            } catch (ParseException e) {
                                // A parse failure only prints the trace; nothing is saved.
                                e.printStackTrace();
                            }
                        } else {
                            showMessage(resources.getString(R.string.fill_both_fields));
                        }
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        final AlertDialog dialog = dateRange.create();
        // Taps outside do not close the dialog and lose the picked dates.
        dialog.setCanceledOnTouchOutside(false);
        // Styling happens on show because AlertDialog.getButton returns null until the dialog has
        // been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //default styling for all dialogs
                Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(drawable);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogButtonTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogButtonTextColor());

            }
        });
        dialog.show();
    }

    /**
     * The picker opens on today. The chosen date is written back as label plus dd.MM.yyyy, with
     * the zero-based month shifted by 1, and the label is picked by which one the view already
     * shows; text holding neither label is left unchanged.
     */
    private void showDatePicker(TextView dateView) {

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(TimeToEnd.this, R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String dayOfMonthString = String.valueOf(dayOfMonth);
                String monthString = String.valueOf(month + 1);
                String yearString = String.valueOf(year);

                if (dayOfMonthString.length() == 1) {
                    dayOfMonthString = "0" + dayOfMonthString;
                }
                if (monthString.length() == 1) {
                    monthString = "0" + monthString;
                }

                String startLabel = resources.getString(R.string.start) + ": ";
                String endLabel = resources.getString(R.string.end) + ": ";

                String dateString = dayOfMonthString + "." + monthString + "." + yearString;

                if (dateView.getText().toString().contains(startLabel)) {
                    dateView.setText(startLabel + dateString);
                } else if (dateView.getText().toString().contains(endLabel)) {
                    dateView.setText(endLabel + dateString);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Stores the two dd.MM.yyyy dates as millisecond strings, start then end, the form read by
     * getDaysLeft, getProgressValue and showYearDatesDialog. If either date fails to parse, the
     * file is left unchanged.
     */
    private void saveYearDates(String date1, String date2) {
        File yearDatesFile = getYearDatesFile();
        String[] dates = new String[2];
        try {
            long time1 = new SimpleDateFormat("dd.MM.yyyy").parse(date1).getTime();
            long time2 = new SimpleDateFormat("dd.MM.yyyy").parse(date2).getTime();
            dates[0] = String.valueOf(time1);
            dates[1] = String.valueOf(time2);
            SchoolUtils.writeLines(dates, yearDatesFile);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private ProgressWheel getProgress() {
        return findViewById(R.id.pw_spinner);
    }

    private TextView getTypeText() {
        return findViewById(R.id.type);
    }

    private TextView getNotSetText() {
        return findViewById(R.id.not_set);
    }

    private TimelyTimeView getTimeToEndText() {
        return findViewById(R.id.timetoshow);
    }

    /**
     * Full scale of the year bar: getProgressValue scales into 0..maxProgress, and setProgress
     * divides by the same value.
     */
    int maxProgress = 5000;
    String yearDatesFileName = "yearDates.cfg";

    /**
     * Needs setContentView done and resources and theme set, since it looks up views and reads
     * colours and strings from both.
     */
    private void applyTheme() {
        ActionBar supportActionBar = getSupportActionBar();
        RelativeLayout main = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, theme);

        ProgressWheel progress = getProgress();
        progress.setBarColor(theme.getProgressColor());
        progress.setRimColor(SchoolUtils.withAlpha(theme.getProgressRimColor(), 0.5f));

        supportActionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        main.setBackgroundColor(theme.getBackgroundColor());
        supportActionBar.setTitle(
                Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + resources.getString(R.string.title_activity_time_to_end) + "</font>")
        );

        getTypeText().setTextColor(theme.getTextColor());

        getNotSetText().setTextColor(theme.getTextColor());
        TextView progressTextView = findViewById(R.id.progressBarTextView);
        progressTextView.setTextColor(theme.getButtonTextColor());
        Button initTimeButton = findViewById(R.id.init_time_button);
        initTimeButton.setTextColor(theme.getButtonTextColor());
        RelativeLayout textLayout = findViewById(R.id.progressBarTextLayout);
        textLayout.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        TimelyTimeView time = getTimeToEndText();
        time.setTextColor(theme.getTextColor());

        RelativeLayout progressParent = findViewById(R.id.progressParent);
        progressParent.getBackground().setColorFilter(theme.getProgressRimColor(), PorterDuff.Mode.SRC_ATOP);

        RelativeLayout progressBar = findViewById(R.id.progressBar);
        // Right-to-left locales swap the left and right background drawables of the bar and of the
        // icon.
        if (SchoolUtils.isRtlLocale(this)) {
            progressBar.setBackgroundResource(R.drawable.progress_background_left);
        } else {
            progressBar.setBackgroundResource(R.drawable.progress_background_right);
        }
        progressBar.getBackground().setColorFilter(theme.getProgressColor(), PorterDuff.Mode.SRC_ATOP);

        ImageView progressIcon = findViewById(R.id.image);
        if (SchoolUtils.isRtlLocale(this)) {
            progressIcon.setBackgroundResource(R.drawable.progress_background_right);
        } else {
            progressIcon.setBackgroundResource(R.drawable.progress_background_left);
        }
        progressIcon.getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Window w = getWindow();
        // Setting a status bar colour requires the window to draw system bar backgrounds and not
        // be translucent, which is available only from Lollipop on.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void showNotSetLayout() {
        getNotSetLayout().setVisibility(View.VISIBLE);
        getContentLayout().setVisibility(View.GONE);
    }

    private LinearLayout getContentLayout() {
        return findViewById(R.id.contentLayout);
    }

    private LinearLayout getNotSetLayout() {
        return findViewById(R.id.not_set_layout);
    }

    /**
     * Both the bar track and its label open the year-dates dialog.
     */
    private void setupProgressBar() {
        progressHelper = new ProgressBarHelper();
        TextView textView = findViewById(R.id.progressBarTextView);

        int progressValue = getProgressValue();
        progressHelper.setProgress(progressValue);
        textView.setText(getProgressText());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearDatesDialog();
            }
        };
        progressHelper.setClickListener(clickListener);
        textView.setOnClickListener(clickListener);
    }

    /**
     * The countdown view's height is derived from the configured font size, converted from dp to
     * pixels with getPixel.
     */
    private void setTextSizes() {
        getTypeText().setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 10));
        getNotSetText().setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 10));
        TextView progressTextView = findViewById(R.id.progressBarTextView);
        progressTextView.setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 10));
        Button initTimeButton = findViewById(R.id.init_time_button);
        initTimeButton.setTextSize(SchoolUtils.getFontSize(TimeToEnd.this, 10));

        TimelyTimeView time = getTimeToEndText();

        ViewGroup.LayoutParams params = time.getLayoutParams();
        params.height = getPixel(SchoolUtils.getFontSize(TimeToEnd.this, 11));

        time.setLayoutParams(params);
    }

    /**
     * Returns elapsed year as a fraction of maxProgress, or -1 when the dates are missing or
     * reversed, the end has passed, or the start is less than a day ago. For a 100-day range, 25
     * days after the start gives 5000 × 0.25 = 1250.
     */
    private int getProgressValue() {
        File dates = getYearDatesFile();
        String[] times = SchoolUtils.readLines(dates);
        if (times.length != 2) {
            return -1;
        }
        long startDate = Long.valueOf(times[0]);
        long endDate = Long.valueOf(times[1]);
        if (endDate < startDate) {
            return -1;
        }
        long now = System.currentTimeMillis();
        // The day constant is 86400000, which still fits in an int, so the sum is done in long
        // without overflow.
        if (now <= endDate && (now >= startDate + (1000 * 60 * 60 * 24)))
        {
            return (int) (maxProgress * ((float) (now - startDate) / (float) (endDate - startDate)));
        } else {
            return -1;
        }
    }

    /**
     * Converts dp to pixels using the localized resources' display metrics.
     */
    private int getPixel(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    private void tintSetTimeLayout() {
        RelativeLayout setTimeLayout = findViewById(R.id.set_time_layout);
        Drawable background = setTimeLayout.getBackground();
        background.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

    }

    private void showMessage(String message) {
        showMessage(message, null);
    }

    /**
     * whenDone runs when the dialog is cancelled; null means nothing follows.
     */
    private void showMessage(String message, Runnable whenDone) {
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.setOnCancel(new Runnable() {
            @Override
            public void run() {
                if (whenDone != null) {
                    whenDone.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * Anchors the tip below the button that opens the timetable editor.
     */
    private void showSetTimeTooltip() {
        View init_time_button = findViewById(R.id.init_time_button);

        String message = resources.getString(R.string.tooltip_set_timetable);
        TipPopup tipTimeToEndButton = new TipPopup(this, message, init_time_button);
        tipTimeToEndButton.setGravity(Gravity.BOTTOM);
        tipTimeToEndButton.show();
    }

    private void openBooks() {
        Intent intent = new Intent(TimeToEnd.this, Books.class);
        helper.launch(intent);
    }

    private void openHandbook() {
        Intent intent = new Intent(TimeToEnd.this, Handbook.class);
        helper.launch(intent);
    }

    private void openHomework() {
        Intent intent = new Intent(TimeToEnd.this, Homework.class);
        helper.launch(intent);
    }

    private void openNotes() {
        Intent intent = new Intent(TimeToEnd.this, Notes.class);
        helper.launch(intent);
    }

    private void openSchedule() {
        // countDownTimer is assigned before its first tick sets timerRunning, so checking the flag
        // also rules out a null timer.
        if (timerRunning) {
            countDownTimer.cancel();
        }
        Intent intent2 = new Intent(TimeToEnd.this, Schedule.class);
        helper.launch(intent2);
    }

    private void openPeople() {
        if (timerRunning) {
            countDownTimer.cancel();
        }
        Intent intent2 = new Intent(TimeToEnd.this, People.class);
        helper.launch(intent2);
    }

    private void openTrigonometry() {
        if (timerRunning) {
            countDownTimer.cancel();
        }
        Intent intent2 = new Intent(TimeToEnd.this, Trigonometry.class);
        helper.launch(intent2);
    }

    /**
     * Returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.time_to_end, menu);
        return true;
    }

    /**
     * Public with a single View parameter, so it can be bound as a click handler; it opens the
     * timetable editor.
     */
    public void onInitTimeClick(View view) {
        openInitTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById use, including ProgressBarHelper's
        // field initializers, and resources and theme must be set before applyTheme and
        // setupProgressBar read them.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_time_to_end);
        SchoolUtils.setupBackgroundAnimation(this);
        resources = SchoolUtils.getLocalizedResources(this);
        SchoolUtils.applyStoredLocale(this);
        theme = new ThemeColors(this);
        SchoolUtils.setupNavigationDrawer(this, theme, resources, 3);
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        helper = new ActivityHelper(this);
        applyTheme();
        setTextSizes();
        setupProgressBar();
        showFirstRunTooltip();
        tintSetTimeLayout();
        // Must be set before updateCountdown, because checkTimeFiles can only keep an already-true
        // value and updateCountdown does nothing while it is false.
        active = true;

        try {
            updateCountdown();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Whichever way the screen is left, its countdown stops with it.
        if (countDownTimer != null) {
            // The timer exists only after startCountdown has run at least once.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Adds the "edit" action when clock.txt exists. checkTimeFiles creates that file during
     * onCreate, so by the time a user taps it normally exists even while still empty.
     */
    private void openInitTime() {
        Intent intent = new Intent(this, InitTime.class);
        boolean hasClockFile = hasClockFile();
        if (hasClockFile) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "edit");
            intent.putExtras(bundle);
        }
        if (timerRunning) {
            countDownTimer.cancel();
        }
        helper.launch(intent);
    }

    /**
     * Entry point from onCreate and from each finished timer. checkTimeFiles first switches
     * between the not-set and content layouts and may clear active. Then either a new countdown
     * starts toward the next boundary, or, when none is left today, the end-of-lessons text is
     * shown, the clock is hidden and the wheel is reset.
     */
    public void updateCountdown() throws ParseException {

        checkTimeFiles();

        if (active) {

            String[] lessonInfo = getNextLessonInfo();
            String lessonIndex = lessonInfo[0];

            if (!lessonIndex.equals("-1")) {
                //nextLessonTime
                String nextLesson = lessonInfo[1];

                //type
                String type = lessonInfo[2];
                String previousLesson = lessonInfo[3];

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                Date nextLessonTime = timeFormat.parse(nextLesson);
                Date previousLessonTime = timeFormat.parse(previousLesson);

                //current time
                Date currentTime = getCurrentTime();

                // Prevents a second timer from running alongside one that has already ticked.
                if (!timerRunning) {
                    startCountdown(currentTime, nextLessonTime, type, lessonIndex, previousLessonTime);
                }

            } else {
                TextView typeText = getTypeText();
                String endMessage = resources.getString(R.string.lesson_end);
                typeText.setText(endMessage);

                TimelyTimeView timeToEndText = getTimeToEndText();
                timeToEndText.setVisibility(View.GONE);

                ProgressWheel wheel = getProgress();
                wheel.setProgress(0);
            }
        }
    }

    /**
     * Formatting and reparsing drops the date part, leaving today's time of day on the same base
     * day that parsing "HH:mm:ss" gives, so it compares directly with lesson times.
     */
    public static Date getCurrentTime() throws ParseException {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();
        String nowString = timeFormat.format(nowDate);
        return timeFormat.parse(nowString);
    }

    /**
     * Creates missing time files as empty files so that later length checks and reads have a file
     * to work on; creation errors are only printed.
     */
    public void checkTimeFiles() {
        File clock = getClockFile(this);
        File day = getDayFile(this);
        try {
            if (!clock.exists()) {
                clock.createNewFile();
            }
            if (!day.exists()) {
                day.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        int clockFileSize = (int) clock.length();
        int dayFileSize = (int) day.length();

        // Both files empty means no timetable has been entered, so the prompt layout is shown and
        // countdown work stops.
        if (clockFileSize == 0 && dayFileSize == 0) {
            showNotSetLayout();
            active = false;
        } else if (active) {
            active = true;
            ((LinearLayout) findViewById(R.id.not_set_layout)).setVisibility(View.GONE);
            getContentLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * timeLeft runs from now to the next boundary, and span runs from the previous boundary to it.
     * The wheel shows elapsed span in degrees: with previous 08:00, next 08:45 and 15 minutes
     * left, it shows (45 − 15) / 45 × 360 = 240. The timer ticks every 100 ms.
     */
    public void startCountdown(final Date currentTime, final Date nextLessonTime, final String lessonType, String lesson_index, Date previousLessonTime) {
        final ProgressWheel progressWheel = getProgress();
        progressWheel.setProgress(0);

        final TimelyTimeView timeView = getTimeToEndText();

        long timeLeft = nextLessonTime.getTime() - currentTime.getTime();
        final long span = nextLessonTime.getTime() - previousLessonTime.getTime();

        TextView typeText = getTypeText();
        setLessonLabel(typeText, lessonType, lesson_index);


        countDownTimer = new CountDownTimer(timeLeft, 100) {

            public void onTick(long millisUntilFinished) {
                // Math.round on the float result keeps the value within 0..360 while the remaining
                // time is within span.
                int convertedProgress = Math.round(((span - millisUntilFinished) * 360.0f) / span);
                progressWheel.setProgress(convertedProgress);
                // Set on each tick rather than at start, so a timer that has not ticked yet still
                // reads as not running.
                timerRunning = true;
                // Shows whole hours, then minutes and seconds left after removing larger units:
                // 3725000 ms gives 01:02:05.
                timeView.setTime(String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            public void onFinish() {
                timerRunning = false;
                // A non-empty type chains into updateCountdown, which picks the next boundary; an
                // empty type shows the end text and hides the clock instead.
                if (!lessonType.equals("")) {
                    try {
                        updateCountdown();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    TextView typeText = getTypeText();
                    String endMessage = resources.getString(R.string.end);
                    typeText.setText(endMessage);

                    timeView.setVisibility(View.GONE);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Right-to-left locales omit the lesson word and leave the label empty for any type other than
     * "s" or "e"; other locales append the lesson word and use the to-end text with a colon for
     * other types.
     */
    public void setLessonLabel(TextView typeText, String lessonType, String lesson_index) {
        String result = "";
        if (SchoolUtils.isRtlLocale(this)) {
            if (lessonType.equals("s")) {
                result = resources.getString(R.string.to_start) + " " + lesson_index;
            } else if (lessonType.equals("e")) {
                result = resources.getString(R.string.to_end) + " " + lesson_index;
            }
        } else {
            if (lessonType.equals("s")) {
                result = resources.getString(R.string.to_start) + " " + lesson_index + " " + resources.getString(R.string.lesson_1);
            } else if (lessonType.equals("e")) {
                result = resources.getString(R.string.to_end) + " " + lesson_index + " " + resources.getString(R.string.lesson_1);
            } else {
                result = resources.getString(R.string.to_end) + ":";
            }
        }
        typeText.setText(result);
    }


    /**
     * Only action_edit does anything, but every item reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            openInitTime();
        }

        return true;
    }

    /**
     * The drawer is closed after every item, including the one for this screen.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else if (id == R.id.Events) {
            openEvents();
        } else if (id == R.id.TimeToEnd) {
            // already on this screen
        } else if (id == R.id.Trigonometry) {
            openTrigonometry();
        } else if (id == R.id.People) {
            openPeople();
        } else if (id == R.id.Homework) {
            openHomework();
        } else if (id == R.id.Settings) {
            openSettings();
        } else if (id == R.id.Handbook) {
            openHandbook();
        } else if (id == R.id.Notes) {
            openNotes();
        } else if (id == R.id.Books) {
            openBooks();
        } else if (id == R.id.Insta) {
            SchoolUtils.showInstagramAd(this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Cancels the running countdown before leaving, as the schedule, people and trigonometry
     * routes also do.
     */
    public void openEvents() {
        if (timerRunning) {
            countDownTimer.cancel();
        }

        Intent intent2 = new Intent(TimeToEnd.this, EventsActivity.class);
        helper.launch(intent2);
    }

    /**
     * Unlike openEvents, this launches settings without cancelling the countdown.
     */
    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        helper.launch(intent);
    }

}
