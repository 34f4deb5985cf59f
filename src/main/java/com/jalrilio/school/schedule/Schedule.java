package com.jalrilio.school.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.AskIconDialog;
import app.timetable.Lesson;
import app.timetable.WeekManager;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import navigation.ActivityHelper;
import theme.ThemeColors;
import ui.IconResolver;

/**
 * The main screen: the lessons of the day the schedule widget shows (today, or the next selected
 * day), read from the timetable database, with the navigation drawer.
 */
public class Schedule extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** The icon picked in the icon grid; ImageClickListener's runnables show it. Never null. */
    String iconKey = "";

    private Resources resources;
    private ThemeColors theme;
    private ActivityHelper helper;
    private WeekManager weekManager;

    /**
     * Opens the icon grid. A pick is stored in iconKey and wakes the thread waiting on lock.
     */
    static void updateIcon(final Schedule schedule, IconResolver resolver, final Object lock) {
        new AskIconDialog(schedule, new AskIconDialog.IconPickListener() {
            @Override
            public void onIconSelected(String name) {
                schedule.iconKey = name;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Fills the list with the lessons of the given day and week, in the look of the widget rows.
     */
    private void showDay(int day, int week) {
        TextView dayText = (TextView) findViewById(R.id.day_text);
        dayText.setText(SchoolUtils.getWeekdayName(day, this));

        LinearLayout list = (LinearLayout) findViewById(R.id.scroll_layout);
        list.removeAllViews();
        IconResolver resolver = new IconResolver(resources);
        ArrayList lessons = weekManager.getLessons(day, week);
        for (int i = 0; i < lessons.size(); i++) {
            Lesson lesson = (Lesson) lessons.get(i);
            View row = getLayoutInflater().inflate(R.layout.fragment_schedule_row, list, false);
            TextView number = (TextView) row.findViewById(R.id.number_text);
            TextView name = (TextView) row.findViewById(R.id.lesson_text);
            TextView cabinet = (TextView) row.findViewById(R.id.cabinet_text);
            ImageView image = (ImageView) row.findViewById(R.id.image);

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
            list.addView(row);
        }

        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(lessons.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The same day and week as the schedule widget: today, or the next selected day, taken from
     * the other week of a two-week cycle when that day lies in the next week.
     */
    private void showCurrentDay() {
        int today = weekManager.getToday();
        int week = weekManager.getCurrentWeek();
        int day = weekManager.getDayAt(weekManager.findDayIndex(today));
        if (weekManager.isDayBefore(today, day)) {
            if (week == 1) {
                week = 2;
            } else if (week == 2) {
                week = 1;
            }
        }
        showDay(day, week);
    }

    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + resources.getString(R.string.title_activity_schedule) + "</font>"));

        TextView dayText = (TextView) findViewById(R.id.day_text);
        dayText.setTextColor(theme.getTextColor());
        dayText.setTextSize(SchoolUtils.getFontSize(this, 13));
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setText(resources.getString(R.string.widget_empty_lesson));
        empty.setTextColor(theme.getTextColor());
        empty.setTextSize(SchoolUtils.getFontSize(this, 12));

        // Window.setStatusBarColor needs API 21 and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void open(Class<?> screen) {
        helper.launch(new Intent(this, screen));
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

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_schedule);
        SchoolUtils.setupBackgroundAnimation(this);

        resources = SchoolUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        SchoolUtils.setupNavigationDrawer(this, theme, resources, 0);
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        helper = new ActivityHelper(this);
        weekManager = new WeekManager(this);
        applyTheme();
        showCurrentDay();
    }
}
