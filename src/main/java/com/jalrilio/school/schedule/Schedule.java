package com.jalrilio.school.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.AskIconDialog;
import app.dialog.FirstDayDialog;
import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import app.dialog.ProVersionDialog;
import app.dialog.RateAppDialog;
import app.dialog.WeeksDialog;
import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;
import app.timetable.Lesson;
import app.timetable.LessonDatabase;
import app.timetable.WeekManager;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.ageCheck.AgeCheckActivity;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.onboarding.OnBoarding;
import com.jalrilio.school.pro.R;
import com.google.android.material.navigation.NavigationView;
import com.melnykov.fab.ObservableScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import navigation.ActivityHelper;
import theme.ThemeColors;
import ui.IconResolver;

/**
 * The main screen: the lessons of one school day of the timetable, read from the timetable
 * database, with buttons to the previous and next school day, the add button, the timetable's
 * settings in the toolbar menu and the navigation drawer. On a first start it opens onboarding and
 * the age check, then asks the start-up questions.
 */
public class Schedule extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** The icon picked in the icon grid; ImageClickListener's runnables show it. Never null. */
    String iconKey = "";

    /** Picks and cancels in the icon grid so far; a waiting runnable goes on once this changes. */
    int iconPicks;

    private Resources resources;
    private ThemeColors theme;
    private ActivityHelper helper;
    private WeekManager weekManager;

    /** The day (Calendar weekday) and week shown. */
    private int day, week;

    /**
     * Opens the icon grid. A pick is stored in iconKey; a pick or a cancel wakes the threads
     * waiting on lock.
     */
    static void updateIcon(final Schedule schedule, IconResolver resolver, final Object lock) {
        new AskIconDialog(schedule, new AskIconDialog.IconPickListener() {
            @Override
            public void onIconSelected(String name) {
                schedule.iconKey = name;
                synchronized (lock) {
                    schedule.iconPicks++;
                    lock.notifyAll();
                }
            }

            @Override
            public void onCancel() {
                synchronized (lock) {
                    schedule.iconPicks++;
                    lock.notifyAll();
                }
            }
        }).show();
    }

    /**
     * Fills the list with the lessons of the given day and week, in the look of the widget rows.
     */
    private void showDay(int day, int week) {
        this.day = day;
        this.week = week;
        TextView dayText = findViewById(R.id.day_text);
        String header = SchoolUtils.getWeekdayName(day, this);
        // With two weeks, the header also tells which week the day is taken from.
        if (weekManager.getTotalWeeks() == 2) {
            header = header + ", " + resources.getString(R.string.schedule_week, week);
        }
        dayText.setText(header);

        LinearLayout list = findViewById(R.id.scroll_layout);
        list.removeAllViews();
        IconResolver resolver = new IconResolver(resources);
        ArrayList lessons = weekManager.getLessons(day, week);
        for (int i = 0; i < lessons.size(); i++) {
            final Lesson lesson = (Lesson) lessons.get(i);
            View row = getLayoutInflater().inflate(R.layout.fragment_schedule_row, list, false);
            TextView number = row.findViewById(R.id.number_text);
            TextView name = row.findViewById(R.id.lesson_text);
            TextView cabinet = row.findViewById(R.id.cabinet_text);
            ImageView image = row.findViewById(R.id.image);

            number.setText(lesson.getId() + ".");
            if (lesson.isEmpty()) {
                name.setText(resources.getString(R.string.empty_lesson));
                cabinet.setText("");
                image.setImageResource(R.drawable.empty);
            } else {
                name.setText(lesson.getLesson());
                cabinet.setText(lesson.getCabinet());
                // With no stored icon, the icon is looked up from the lesson name.
                if (lesson.getIcon().equals("")) {
                    image.setImageResource(SchoolUtils.getLessonIcon(lesson.getLesson(), this));
                } else {
                    image.setImageResource(resolver.getIconResource(lesson.getIcon()));
                }
            }
            int size = SchoolUtils.getFontSize(this, 12);
            number.setTextSize(size);
            name.setTextSize(size);
            cabinet.setTextSize(size);
            number.setTextColor(theme.getTextColor());
            name.setTextColor(theme.getTextColor());
            cabinet.setTextColor(theme.getTextColor());
            row.findViewById(R.id.indicator).setBackgroundColor(weekManager.getIndicatorColor(lesson.getId(), day, week));
            // A tap edits the lesson, a long press deletes it.
            row.setOnClickListener(v -> showLessonDialog(lesson));
            row.setOnLongClickListener(v -> {
                confirmDeleteLesson(lesson);
                return true;
            });
            list.addView(row);
        }

        TextView empty = findViewById(R.id.empty);
        empty.setVisibility(lessons.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The same day and week as the schedule widget: today, or the next selected day (also once
     * today's lessons have ended), taken from the other week of a two-week cycle when that day lies
     * in the next week.
     */
    private void showCurrentDay() {
        int today = weekManager.getToday();
        int week = weekManager.getCurrentWeek();
        int index = weekManager.findDayIndex(today);
        if (weekManager.getDayAt(index) == today && weekManager.hasEnded(today)) {
            index++;
        }
        int day = weekManager.getDayAt(index);
        if (weekManager.isDayBefore(today, day)) {
            if (week == 1) {
                week = 2;
            } else if (week == 2) {
                week = 1;
            }
        }
        showDay(day, week);
    }

    /**
     * The school days in week order; every day of the week while none are chosen.
     */
    private String getDays() {
        String days = weekManager.getSelectedDays();
        return days.equals("no") ? weekManager.getOrderedWeekDays() : days;
    }

    /**
     * Shows the next (step 1) or previous (step -1) school day. Going past either end of the week
     * gives the other week of a two-week cycle.
     */
    private void moveDay(int step) {
        String days = getDays();
        int index = days.indexOf(String.valueOf(day)) + step;
        int newWeek = week;
        if (index < 0 || index >= days.length()) {
            index = (index + days.length()) % days.length();
            if (weekManager.getTotalWeeks() == 2) {
                newWeek = week == 1 ? 2 : 1;
            }
        }
        showDay(Character.getNumericValue(days.charAt(index)), newWeek);
    }

    /**
     * Adds a lesson to the day shown (lesson null) or edits the given one: its name, typed or
     * picked from the lesson list, its room and its icon.
     */
    private void showLessonDialog(final Lesson lesson) {
        iconKey = lesson == null ? "" : lesson.getIcon();
        final IconResolver resolver = new IconResolver(resources);
        // Shared by ImageClickListener's waiting thread and the icon grid's pick.
        final Object lock = new Object();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_schedule_lesson, null);
        builder.setView(view);

        TextView header = view.findViewById(R.id.header);
        header.setText(resources.getString(lesson == null ? R.string.add_lesson : R.string.edit));
        header.setTextColor(theme.getTextColor());
        header.setTextSize(SchoolUtils.getFontSize(this, 13));

        final MyAutoCompleteTextView lessonInput = view.findViewById(R.id.input_lesson);
        final AppCompatEditText cabinetInput = view.findViewById(R.id.input_cabinet);
        EditText[] inputs = {lessonInput, cabinetInput};
        for (EditText input : inputs) {
            ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(theme.getTextColor()));
            SchoolUtils.tintEditTextWithTheme(input, theme);
            input.setTextColor(theme.getTextColor());
            input.setHintTextColor(theme.getHintColor());
            input.setTextSize(SchoolUtils.getFontSize(this, 12));
        }
        if (lesson != null) {
            lessonInput.setText(lesson.getLesson());
            cabinetInput.setText(lesson.getCabinet());
        }

        final String[] lessons = SchoolUtils.prependChooseLesson(SchoolUtils.getSortedLessons(this), this);
        lessonInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lessons));
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.ghost_text, lessons);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the "choose" entry, which leaves the typed lesson as it is.
                if (position != 0) {
                    lessonInput.setText(lessons[position]);
                    lessonInput.setSelection(lessonInput.getText().length());
                }
                lessonInput.dismissDropDown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no icon of its own, a lesson shows the icon kept for its name.
        ImageView image = view.findViewById(R.id.image);
        if (iconKey.equals("")) {
            image.setImageResource(SchoolUtils.getLessonIcon(lessonInput.getText().toString(), this));
        } else {
            image.setImageResource(resolver.getIconResource(iconKey));
        }
        image.setOnClickListener(new ImageClickListener(this, lock, image, resolver));

        builder.setPositiveButton(resources.getString(R.string.ok), (dialogInterface, i) -> {
            String name = lessonInput.getText().toString();
            if (name.length() == 0) {
                new MessageDialog(this, resources.getString(R.string.empty_field_error)).show();
                return;
            }
            LessonDatabase database = weekManager.openLessonDatabase(week, day);
            if (lesson == null) {
                database.insertLesson(new Lesson(0, name, cabinetInput.getText().toString(), false, false, iconKey));
            } else {
                database.updateLesson(lesson, new Lesson(lesson.getId(), name, cabinetInput.getText().toString(),
                        lesson.isZero(), lesson.isEmpty(), iconKey));
            }
            showDay(day, week);
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(d -> {
            Drawable background = resources.getDrawable(R.drawable.dialog_bg);
            background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getButtonTextColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getButtonTextColor());
        });
        dialog.show();
    }

    private void confirmDeleteLesson(final Lesson lesson) {
        String message = resources.getString(R.string.ask_delete_lesson) + " '" + lesson.getLesson() + "'?";
        PermissionDialog dialog = new PermissionDialog(this, message, resources.getString(R.string.yes),
                resources.getString(R.string.no), () -> {
                    weekManager.openLessonDatabase(week, day).deleteLesson(lesson);
                    showDay(day, week);
                });
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * The school days, chosen among the weekdays of R.array.days (item 0, Default, is no day) and
     * kept under "days" as Calendar weekday digits; "no" when none is chosen.
     */
    private void showDaysDialog() {
        String[] array = resources.getStringArray(R.array.days);
        final String[] names = Arrays.copyOfRange(array, 1, array.length);
        final boolean[] checked = new boolean[names.length];
        String selected = weekManager.getSelectedDays();
        for (int i = 0; i < names.length; i++) {
            checked[i] = selected.contains(String.valueOf(SchoolUtils.getWeekdayNumber(names[i], this)));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resources.getString(R.string.schedule_days));
        builder.setMultiChoiceItems(names, checked, (dialogInterface, which, isChecked) -> checked[which] = isChecked);
        builder.setPositiveButton(resources.getString(R.string.ok), (dialogInterface, i) -> {
            String days = "";
            for (int d = 0; d < names.length; d++) {
                if (checked[d]) {
                    days = days + SchoolUtils.getWeekdayNumber(names[d], this);
                }
            }
            PreferenceStore.getPreferences(this).edit().putString("days", days.length() == 0 ? "no" : days).apply();
            showCurrentDay();
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            Drawable background = resources.getDrawable(R.drawable.dialog_bg);
            background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getButtonTextColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getButtonTextColor());
        });
        dialog.show();
    }

    /**
     * One or two weeks, and which week is now. The dialog's card shows the current week, so the
     * cycle is first restarted at this week, with the same week current, before it opens.
     */
    private void showWeeksDialog() {
        saveWeeks(weekManager.getTotalWeeks() == 2, weekManager.getCurrentWeek() == 2);
        final WeeksDialog dialog = new WeeksDialog(this, false, resources.getString(R.string.schedule_weeks_message));
        dialog.setOnOk(() -> {
            saveWeeks(dialog.isRightSelected(), dialog.isSwapped());
            showCurrentDay();
        });
        dialog.showWeeksDialog(weekManager.getTotalWeeks(), weekManager.getCurrentWeek());
    }

    /**
     * Stores the weeks as WeekManager reads them: the cycle starts ("firstWeekDate", dd.MM.yyyy) on
     * the first day of this week, which is week 2 when swapped.
     */
    private void saveWeeks(boolean twoWeeks, boolean swapped) {
        Calendar start = Calendar.getInstance();
        int firstDay = Character.getNumericValue(weekManager.getOrderedWeekDays().charAt(0));
        while (start.get(Calendar.DAY_OF_WEEK) != firstDay) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        PreferenceStore.getPreferences(this).edit()
                .putInt("totalWeeks", twoWeeks ? 2 : 1)
                .putBoolean("swapWeeks", swapped)
                .putString("firstWeekDate", new SimpleDateFormat("dd.MM.yyyy").format(start.getTime()))
                .apply();
    }

    /**
     * The start-up prompts, each until its flag is set: the first day of the week, the weeks, the
     * rate prompt when the count of starts reaches its position, the pro version once after the
     * rate prompt's first position (5), then the notification permission while it is missing.
     * Later dialogs open on top, so they are shown last first.
     */
    private void showStartPrompts() {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        int starts = preferences.getInt("startCount", 0) + 1;
        preferences.edit().putInt("startCount", starts).apply();

        SchoolUtils.requestNotificationPermissionIfNeeded(this, 1);
        if (!preferences.getBoolean("rateAppShown", false) && starts >= preferences.getInt("rateAppShowPosition", 5)) {
            new RateAppDialog(this).show();
        } else if (!preferences.getBoolean("proVersionShown", false) && starts > 5) {
            new ProVersionDialog(this).show();
        }
        if (!preferences.getBoolean("askWeeks", false)) {
            showWeeksDialog();
        }
        if (!preferences.getBoolean("askFirstDay", false)) {
            new FirstDayDialog(this, this::showCurrentDay).show();
        }
    }

    private void setupButtons() {
        TextView previous = findViewById(R.id.previous_day);
        TextView next = findViewById(R.id.next_day);
        previous.setTextColor(theme.getTextColor());
        next.setTextColor(theme.getTextColor());
        previous.setOnClickListener(v -> moveDay(-1));
        next.setOnClickListener(v -> moveDay(1));

        MyFloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setImageResource(R.drawable.add);
        fab.setColor(theme.getFabIconColor());
        fab.attachToScrollView((ObservableScrollView) findViewById(R.id.scrollview));
        fab.setColorNormal(theme.getFabColor());
        fab.setColorPressed(theme.getFabPressedColor());
        fab.setColorRipple(theme.getFabRippleColor());
        fab.setOnClickListener(v -> showLessonDialog(null));
    }

    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + resources.getString(R.string.title_activity_schedule) + "</font>"));

        TextView dayText = findViewById(R.id.day_text);
        dayText.setTextColor(theme.getTextColor());
        dayText.setTextSize(SchoolUtils.getFontSize(this, 13));
        TextView empty = findViewById(R.id.empty);
        empty.setText(resources.getString(R.string.widget_empty_lesson));
        empty.setTextColor(theme.getTextColor());
        empty.setTextSize(SchoolUtils.getFontSize(this, 12));

        // Window.setStatusBarColor needs API 21 and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void open(Class<?> screen) {
        helper.launch(new Intent(this, screen));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_days) {
            showDaysDialog();
        } else if (id == R.id.action_weeks) {
            showWeeksDialog();
        } else if (id == R.id.action_first_day) {
            new FirstDayDialog(this, this::showCurrentDay).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            // already on this screen
        } else if (id == R.id.Homework) {
            open(Homework.class);
        } else if (id == R.id.Events) {
            open(EventsActivity.class);
        } else if (id == R.id.TimeToEnd) {
            open(TimeToEnd.class);
        } else if (id == R.id.Handbook) {
            open(Handbook.class);
        } else if (id == R.id.Books) {
            open(Books.class);
        } else if (id == R.id.People) {
            open(People.class);
        } else if (id == R.id.Notes) {
            open(Notes.class);
        } else if (id == R.id.Trigonometry) {
            open(Trigonometry.class);
        } else if (id == R.id.Settings) {
            open(Settings.class);
        } else if (id == R.id.Insta) {
            SchoolUtils.showInstagramAd(this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first start goes through onboarding, then the age check; each opens Schedule again.
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        if (!preferences.getBoolean(OnBoarding.ON_BOARDING_COMPLETED_KEY, false)) {
            startActivity(new Intent(this, OnBoarding.class));
            finish();
            return;
        }
        if (!preferences.contains("birthday_millis")) {
            startActivity(new Intent(this, AgeCheckActivity.class));
            finish();
            return;
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_schedule);
        SchoolUtils.setupBackgroundAnimation(this);

        resources = SchoolUtils.getLocalizedResources(this);
        // The stored locale's lesson names, filled with its defaults while the file is missing.
        File lessons = SchoolUtils.getLocaleLessonFile(this);
        if (!lessons.exists()) SchoolUtils.writeLines(resources.getStringArray(R.array.lessons), lessons);
        new AlarmScheduler(this).ensureAlarms();
        theme = new ThemeColors(this);
        SchoolUtils.setupNavigationDrawer(this, theme, resources, 0);
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        helper = new ActivityHelper(this);
        weekManager = new WeekManager(this);
        applyTheme();
        setupButtons();
        showCurrentDay();
        if (savedInstanceState == null) {
            showStartPrompts();
        }
    }
}
