/*
 * Lets the user pick a birth date, saves it as epoch milliseconds in the default shared
 * preferences under "birthday_millis", then opens Schedule and closes itself. onCreate applies the
 * stored locale, inflates the layout and builds ThemeColors, then runs applyTheme, applyTextSizes
 * and setupListeners in that order, since all three read theme. The state they share is
 * selectedDate, where 0 means nothing has been picked yet. refreshViews switches the screen
 * between its "no date" look and its "date chosen" look, and the picker callback and
 * setupListeners both call it. Every view is reached through findCachedViewById, which memoizes
 * findViewById per id.
 */
package com.jalrilio.school.ageCheck;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import theme.ThemeColors;

public final class AgeCheckActivity extends AppCompatActivity {
    /**
     * Raw map from boxed view id to View, created on first lookup.
     */
    private HashMap viewCache;
    private ThemeColors theme;
    /**
     * Epoch millis of the picked day; 0 is the only "no date" marker tested by refreshViews,
     * showDatePicker and saveAndOpenSchedule.
     */
    private long selectedDate;

    private final void setupListeners() {
        // Runs before the listeners exist so the first frame already reflects selectedDate, which
        // is 0 here, with the apply area hidden.
        refreshViews();
        Button select_date_button = (Button) findCachedViewById(R.id.select_date_button);
        select_date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AgeCheckActivity.this.showDatePicker();
            }
        });
        Button apply_button = (Button) findCachedViewById(R.id.apply_button);
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AgeCheckActivity.this.saveAndOpenSchedule();
            }
        });
    }

    private final void saveAndOpenSchedule() {
        // Without a picked date nothing is saved and the screen stays open.
        if (this.selectedDate == 0) {
            return;
        }
        // apply() writes asynchronously, so the value is kept even though the activity finishes
        // right after.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("birthday_millis", this.selectedDate).apply();
        startActivity(new Intent(this, Schedule.class));
        // Finishing removes this screen from the back stack, so leaving Schedule does not return
        // here.
        finish();
    }

    private final void refreshViews() {
        boolean hasDate = this.selectedDate != 0;
        RelativeLayout apply_layout = (RelativeLayout) findCachedViewById(R.id.apply_layout);
        // INVISIBLE, not GONE, so the apply area keeps its layout space while hidden.
        apply_layout.setVisibility(hasDate ? View.VISIBLE : View.INVISIBLE);
        // Unpicked look: the same primary tint and secondary text color that applyTheme sets.
        if (!hasDate) {
            RelativeLayout select_date_layout = (RelativeLayout) findCachedViewById(R.id.select_date_layout);
            Drawable background = select_date_layout.getBackground();
            background.setColorFilter(this.theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            Button select_date_button = (Button) findCachedViewById(R.id.select_date_button);
            select_date_button.setTextColor(this.theme.getSecondaryColor());
            return;
        }
        RelativeLayout select_date_layout = (RelativeLayout) findCachedViewById(R.id.select_date_layout);
        // A fully transparent filter color with DST_ATOP gives zero alpha, so the filled
        // background vanishes and the button reads as primary-colored text only.
        select_date_layout.getBackground().setColorFilter(0, PorterDuff.Mode.DST_ATOP);
        Button select_date_button = (Button) findCachedViewById(R.id.select_date_button);
        select_date_button.setTextColor(this.theme.getPrimaryColor());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.selectedDate);
        // Day and month are zero-padded, e.g. 5 March 2008 becomes "05.03.2008", using Calendar's
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", SchoolUtils.getLocale(this));
        TextView date_text = (TextView) findCachedViewById(R.id.date_text);
        date_text.setText(simpleDateFormat.format(calendar.getTime()));
    }

    private final void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Reopening the picker starts on the date already chosen.
        if (this.selectedDate != 0) {
            calendar.setTimeInMillis(this.selectedDate);
        } else {
            // No date chosen yet: start the picker sixteen years back
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            // Example: opened on 10 June of year Y, the dialog starts at 10 June of year Y−16; the
            // dialog reads only year, month and day.
            calendar.add(Calendar.YEAR, -16);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Starts from the current moment, so any field not set below keeps its current
                // value.
                Calendar picked = Calendar.getInstance();
                // Calendar.HOUR is the 12-hour hour; AM_PM is left as it was, so the stored time
                // can still vary with the time of day the date was picked.
                picked.set(Calendar.MILLISECOND, 0);
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MINUTE, 0);
                picked.set(Calendar.HOUR, 0);
                picked.set(Calendar.YEAR, year);
                // DatePicker months are 0-based, the same as Calendar.MONTH, so no shift is
                // needed.
                picked.set(Calendar.MONTH, month);
                picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                AgeCheckActivity.this.selectedDate = picked.getTimeInMillis();
                // Redraws so the date text appears and the apply area becomes visible.
                AgeCheckActivity.this.refreshViews();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private final void applyTheme() {
        // Sets the unpicked styling; refreshViews later overrides the select-date colors once a
        // date exists.
        ConstraintLayout root = (ConstraintLayout) findCachedViewById(R.id.root);
        root.setBackgroundColor(this.theme.getBackgroundColor());
        TextView header = (TextView) findCachedViewById(R.id.header);
        header.setTextColor(this.theme.getPrimaryColor());
        RelativeLayout select_date_layout = (RelativeLayout) findCachedViewById(R.id.select_date_layout);
        Drawable background = select_date_layout.getBackground();
        background.setColorFilter(this.theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        Button select_date_button = (Button) findCachedViewById(R.id.select_date_button);
        select_date_button.setTextColor(this.theme.getSecondaryColor());
        TextView date_text = (TextView) findCachedViewById(R.id.date_text);
        date_text.setTextColor(this.theme.getPrimaryColor());
        RelativeLayout apply_layout = (RelativeLayout) findCachedViewById(R.id.apply_layout);
        Drawable applyBackground = apply_layout.getBackground();
        applyBackground.setColorFilter(this.theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        Button apply_button = (Button) findCachedViewById(R.id.apply_button);
        apply_button.setTextColor(this.theme.getSecondaryColor());
        Resources resources = getResources();
        // Passes the theme on so the task description matches these colors.
        SchoolUtils.applyTaskDescription(this, resources, this.theme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Clearing FLAG_TRANSLUCENT_STATUS lets the status bar take a solid
            // color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is the flag setStatusBarColor
                // needs in order to take effect, and both exist only from API 21.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.theme.getStatusBarColor());
            }
        }
    }

    private final void applyTextSizes() {
        TextView header = (TextView) findCachedViewById(R.id.header);
        // The header is 1.25 times the size returned for 11, e.g. 16 becomes 20;
        // setTextSize(float) is in sp.
        header.setTextSize(SchoolUtils.getFontSize(this, 11) * 1.25f);
        TextView date_text = (TextView) findCachedViewById(R.id.date_text);
        date_text.setTextSize(SchoolUtils.getFontSize(this, 11));
        Button select_date_button = (Button) findCachedViewById(R.id.select_date_button);
        select_date_button.setTextSize(SchoolUtils.getFontSize(this, 10));
        Button apply_button = (Button) findCachedViewById(R.id.apply_button);
        apply_button.setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context before the activity uses it, so its resources resolve with the
        // stored locale.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(context));
    }

    // Looks up a view by id, caching the result
    public View findCachedViewById(int id) {
        // Built lazily, so this works even when called before anything else has touched the cache.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null from findViewById is stored too, but get then returns null again, so that id is
        // looked up on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets AppCompat inflate vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_age_check);
        SchoolUtils.applyStoredLocale(this);
        SchoolUtils.getLocalizedResources(this);
        // Must come before applyTheme and setupListeners, which dereference theme through
        // refreshViews.
        this.theme = new ThemeColors(this);
        applyTheme();
        applyTextSizes();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored locale each time the activity returns to the foreground.
        SchoolUtils.applyStoredLocale(this);
    }
}
