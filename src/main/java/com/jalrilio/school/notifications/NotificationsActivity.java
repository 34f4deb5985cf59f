/*
 * Settings screen for the homework, time-to-end and event reminders. Each switch mirrors a boolean
 * preference that the matching receiver reads before posting: "hmReminderNotificationState",
 * "tteReminderNotificationState" and "showEventNotification". Tapping the homework row opens a
 * 24-hour time picker, whose choice is saved through AlarmScheduler and then rescheduled. onCreate
 * sets the layout and localized resources before wiring switches, theme and sizes, since those
 * steps look up views and use the resources field. Back and the toolbar Up button both start
 * Settings and finish this activity.
 */
package com.jalrilio.school.notifications;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.pro.R;

import java.util.Calendar;
import java.util.Locale;

import navigation.ActivityHelper;
import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;
import theme.ThemeColors;

public class NotificationsActivity extends AppCompatActivity {

    /**
     * Enabled from creation, so every back press goes to Settings instead of returning to whatever
     * started this screen.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent (NotificationsActivity.this, Settings.class);
            startActivity(intent);
            NotificationsActivity.this.finish();
        }
    };

    /**
     * The switch listeners only write preferences and never touch alarms. A turned-off reminder
     * still fires its alarm, and the receiver then skips the notification.
     */
    private void setupReminderSwitches() {
        SharedPreferences prefs = PreferenceStore.getPreferences(NotificationsActivity.this);

        // Homework reminder switch
        Switch homeworkSwitch = findViewById(R.id.homework_reminder_switch);
        // Default true matches the default the receivers use, so an unset preference shows as on
        // and behaves as on.
        homeworkSwitch.setChecked(prefs.getBoolean("hmReminderNotificationState", true));
        homeworkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes in the background, so the receiver sees the new value without
                // this screen waiting on disk.
                prefs.edit().putBoolean("hmReminderNotificationState", isChecked).apply();
            }
        });

        // Time-to-end reminder switch
        Switch timeToEndSwitch = findViewById(R.id.time_to_end_reminder_switch);
        timeToEndSwitch.setChecked(prefs.getBoolean("tteReminderNotificationState", true));
        timeToEndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("tteReminderNotificationState", isChecked).apply();
            }
        });

        // Event notification switch
        Switch eventsSwitch = findViewById(R.id.events_reminder_switch);
        eventsSwitch.setChecked(prefs.getBoolean("showEventNotification", true));
        eventsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("showEventNotification", isChecked).apply();
            }
        });

        // Setup click listeners for the reminder layouts
        final AlarmScheduler scheduler = new AlarmScheduler(this);

        // Homework reminder time
        LinearLayout homeworkLayout = findViewById(R.id.homework_reminder_layout);
        // Captured for the picker, which writes the chosen time straight into this view.
        final TextView homeworkTimeText = findViewById(R.id.homework_reminder_time);
        homeworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the picker opens at the most recently saved time rather
                // than the one shown at startup.
                Calendar alarmTime = scheduler.getAlarmTime(AlarmScheduler.HOMEWORK_NOTIFICATION_CODE);
                showTimePicker(homeworkTimeText, AlarmScheduler.HOMEWORK_NOTIFICATION_CODE,
                        alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE));
            }
        });

        // Time-to-end reminder (no specific time, just toggle)
        LinearLayout timeToEndLayout = findViewById(R.id.time_to_end_reminder_layout);
        timeToEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() fires the switch's change listener, so tapping the row also stores the
                // preference.
                timeToEndSwitch.toggle();
            }
        });

        // Events reminder (no specific time, just toggle)
        LinearLayout eventsLayout = findViewById(R.id.events_reminder_layout);
        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventsSwitch.toggle();
            }
        });
    }

    /**
     * Uses the resources field, so it must run after onCreate assigns it.
     */
    private void applyTheme() {
        ThemeColors colors = new ThemeColors(this);
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout relativeLayout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, colors);

        // Color the toolbar
        actionBar.setBackgroundDrawable(new ColorDrawable(colors.getToolbarColor()));
        relativeLayout.setBackgroundColor(colors.getBackgroundColor());
        // The title colour is set by wrapping the localized string in an HTML font tag with the
        // theme's hex colour.
        actionBar.setTitle(Html.fromHtml("<font color='#" + colors.getTitleColorHex() + "'>" + resources.getString(R.string.title_activity_notifications) + "</font>"));

        int currentApiVersion = Build.VERSION.SDK_INT;
        Window window = this.getWindow();
        // The translucent status flag is cleared first, because a translucent bar would hide the
        // colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP){
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colors.getStatusBarColor());
        }

        // Text colors
        ((TextView)findViewById(R.id.homework_title)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.homework_reminder_title)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.homework_reminder_time)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.time_to_end_title)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.time_to_end_reminder_title)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.events_title)).setTextColor(colors.getTextColor());
        ((TextView)findViewById(R.id.events_reminder_title)).setTextColor(colors.getTextColor());

        // Switch colors
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        // Both the checked and unchecked states get the same colour, so the thumb looks the same
        // either way. The same holds for the track.
        int[] thumbColors = new int[]{ colors.getSwitchThumbColor(), colors.getSwitchThumbColor() };
        // The track uses the text colour at half opacity.
        int[] trackBackColors = new int[]{ SchoolUtils.withAlpha(colors.getTextColor(), 0.5f), SchoolUtils.withAlpha(colors.getTextColor(), 0.5f) };

        Switch homeworkSwitch = findViewById(R.id.homework_reminder_switch);
        // The two state lists are shared by all three switches. Each switch's thumb and track
        // drawables are wrapped and tinted with them.
        DrawableCompat.setTintList( DrawableCompat.wrap(homeworkSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors) );
        DrawableCompat.setTintList( DrawableCompat.wrap(homeworkSwitch.getTrackDrawable()), new ColorStateList(states, trackBackColors) );

        Switch timeToEndSwitch = findViewById(R.id.time_to_end_reminder_switch);
        DrawableCompat.setTintList( DrawableCompat.wrap(timeToEndSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors) );
        DrawableCompat.setTintList( DrawableCompat.wrap(timeToEndSwitch.getTrackDrawable()), new ColorStateList(states, trackBackColors) );

        Switch eventsSwitch = findViewById(R.id.events_reminder_switch);
        DrawableCompat.setTintList( DrawableCompat.wrap(eventsSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors) );
        DrawableCompat.setTintList( DrawableCompat.wrap(eventsSwitch.getTrackDrawable()), new ColorStateList(states, trackBackColors) );
    }

    /**
     * Section titles use base size 11 and rows use 10; SchoolUtils.getFontSize turns each base
     * value into the size actually applied.
     */
    private void applyTextSizes() {
        ((TextView)findViewById(R.id.homework_title)).setTextSize(SchoolUtils.getFontSize(this, 11));
        ((TextView)findViewById(R.id.homework_reminder_title)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.homework_reminder_time)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.time_to_end_title)).setTextSize(SchoolUtils.getFontSize(this, 11));
        ((TextView)findViewById(R.id.time_to_end_reminder_title)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.events_title)).setTextSize(SchoolUtils.getFontSize(this, 11));
        ((TextView)findViewById(R.id.events_reminder_title)).setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    /* Resources object for localized strings */
    Resources resources;

    /**
     * Created at the end of onCreate and not otherwise used in this class.
     */
    ActivityHelper helper;

    /**
     * Only on Android N and later is the base context replaced by one whose locale is built from
     * the stored locale string. On older versions the base passes through unchanged.
     */
    @Override protected void attachBaseContext(Context base) {
        Context context = base;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Configuration configuration = new Configuration();
            configuration.setLocale(new Locale(SchoolUtils.getStoredLocale(base)));
            context = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView so vector drawables referenced by the layout can be
        // inflated on older versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_notifications);
        // Applied after the layout is set and before getLocalizedResources is read on the next
        // step.
        SchoolUtils.applyStoredLocale(this);

        // Grab the localized resources
        resources = SchoolUtils.getLocalizedResources(this);

        // Clean up the toolbar
        setupToolbar();

        // Register callback to handle back presses
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Needs the inflated layout, since it looks up the switches and rows by id.
        setupReminderSwitches();
        // Fills the homework time label from the saved alarm time.
        updateHomeworkTime();
        // Arms the reminders not armed yet and enables the boot receiver that arms them again.
        new AlarmScheduler(this).ensureAlarms();

        // Set up the colors and all that
        applyTheme();

        // Set stuff to the right size
        applyTextSizes();

        // Created last, after all views are set up.
        helper = new ActivityHelper(this);
    }

    private void updateHomeworkTime() {
        TextView homeworkTimeText = findViewById(R.id.homework_reminder_time);
        setTimeText(homeworkTimeText, AlarmScheduler.HOMEWORK_NOTIFICATION_CODE);
    }

    /**
     * HOUR_OF_DAY runs from 0 to 23, so a 7 PM alarm reads with hour 19. Both parts go through
     * padTwoDigits before being joined with a colon.
     */
    private void setTimeText(TextView timeTextView, int notificationId) {
        AlarmScheduler scheduler = new AlarmScheduler(this);
        Calendar alarmTime = scheduler.getAlarmTime(notificationId);
        String hour = SchoolUtils.padTwoDigits(String.valueOf(alarmTime.get(Calendar.HOUR_OF_DAY)));
        String minute = SchoolUtils.padTwoDigits(String.valueOf(alarmTime.get(Calendar.MINUTE)));
        timeTextView.setText(hour + ":" + minute);
    }

    /**
     * When getActionBarHeight returns 0, the default navigation icon is kept. Otherwise the back
     * drawable is scaled to a square of that height, for example 56 by 56 when it returns 56, and
     * turned 180 degrees for right-to-left locales.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        int thickness = SchoolUtils.getActionBarHeight(this);
        if ( thickness != 0 ) {
            Bitmap icon = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            if ( SchoolUtils.isRtlLocale(this) )
                icon = SchoolUtils.rotateBitmap(icon, 180);
            Drawable backIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap( icon, thickness, thickness, true) );
            toolbar.setNavigationIcon(backIcon);
        }
    }

    // Time picker for homework reminder
    public void showTimePicker(final TextView timeTextView, final int notificationId, int currentHours, int currentMinutes){
        // The final true asks for 24-hour mode, matching the 0 to 23 hours shown by setTimeText.
        final TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                String hour = SchoolUtils.padTwoDigits(String.valueOf(hourOfDay));
                String minute = SchoolUtils.padTwoDigits(String.valueOf(minutes));
                // The label is updated before saving, so it shows the choice even if rescheduling
                // reports false.
                timeTextView.setText(hour + ":" + minute);

                AlarmScheduler scheduler = new AlarmScheduler(NotificationsActivity.this);
                // Starts from the current date and time, then overwrites the hour and minute and
                // zeroes the seconds.
                Calendar newAlarmTime = Calendar.getInstance();
                newAlarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newAlarmTime.set(Calendar.MINUTE, minutes);
                newAlarmTime.set(Calendar.SECOND, 0);

                // The time is saved first and rescheduling is requested after it. The boolean
                // result only decides the debug log text.
                scheduler.saveAlarmTime(notificationId, newAlarmTime);
                Log.d("School_notifications", scheduler.rescheduleAlarm(notificationId) ? "Notification recreated" : "Notification not recreated");
            }
        }, currentHours, currentMinutes, true);
        // An empty title keeps the dialog from showing a heading.
        tpd.setTitle("");
        tpd.show();
    }

    /**
     * Up behaves like back: Settings is started and this activity finished. super still runs
     * afterwards.
     */
    @Override public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == android.R.id.home ) {
            Intent intent = new Intent( this, Settings.class );
            startActivity( intent );
            finish();
        }
        return super.onOptionsItemSelected( item );
    }
}
