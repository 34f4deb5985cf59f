package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.pro.R;

import java.util.ArrayList;

import app.resources.PreferenceStore;

import settings.PreferenceKeys;

import theme.ThemeColors;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;

/**
 * This activity can be found in the settings section.
 * It displays all Themes with their colorscheme that can be selected.
 */
public class ThemesActivity extends AppCompatActivity {

    Handler handler;

    Resources resources;

    /**
     * Same back behavior as the home arrow in onOptionsItemSelected: open Settings, then finish.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent(ThemesActivity.this, Settings.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * This method sets up the colortheme of the app
     */
    private void applyTheme() {

        ThemeColors themeConfig = new ThemeColors(this);

        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, themeConfig);

        actionBar.setBackgroundDrawable(new ColorDrawable(themeConfig.getActionBarColor()));
        layout.setBackgroundColor(themeConfig.getBackgroundColor());
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeConfig.getTitleColorHex() +
                "'>" + resources.getString(R.string.title_activity_themes) + "</font>"));

        // Coloration of the statusbar, only if android 5 or higher
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Here the translucent flag is cleared only from Lollipop on, together with the other
        // status bar settings.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeConfig.getStatusBarColor());
        }
    }

    /**
     * This method is called when the user selects a theme
     * @param themeName The name of the theme
     */
    private void switchTheme(String themeName) {

        // Read before the new theme name is saved below, so each animation starts from the colors
        // shown so far.
        ThemeColors currentThemeColors = new ThemeColors(this);
        ThemeColors newThemeColors = new ThemeColors(this, themeName);

        //Save the newly selected theme
        PreferenceStore.getPreferences(this).edit().putString(PreferenceKeys.THEME, themeName).apply();

        Toolbar toolbar = findViewById(R.id.toolbar);

        /* Smooth toolbar background animation */
        int startBackground = currentThemeColors.getActionBarColor();
        int endBackground = newThemeColors.getActionBarColor();

        // The hex string from the theme gets a leading '#' so parseColor accepts it.
        int startTitleColor = Color.parseColor("#" + currentThemeColors.getTitleColorHex());
        int endTitleColor = Color.parseColor("#" + newThemeColors.getTitleColorHex());

        int startStatusBar = currentThemeColors.getStatusBarColor();
        int endStatusBar = newThemeColors.getStatusBarColor();

        int startMain = currentThemeColors.getBackgroundColor();
        int endMain = newThemeColors.getBackgroundColor();

        // Every transition runs 500 ms and starts at the same time, so toolbar, title, background,
        // circle and status bar change together.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startBackground, endBackground);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable((int) animation.getAnimatedValue()));
            }
        });
        anim.start();

        /* Smooth toolbar title color animation */
        anim = ValueAnimator.ofObject(new ArgbEvaluator(), startTitleColor, endTitleColor);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // toHexString of an ARGB int gives eight digits, alpha first: 0xFF336699 becomes
                // "ff336699".
                toolbar.setTitle(Html.fromHtml("<font color='#" + Integer.toHexString((int) animation.getAnimatedValue()) +
                        "'>" + resources.getString(R.string.themes) + "</font>"));
            }
        });
        anim.start();

        /* Smooth main layout color animation */
        final RelativeLayout layout = findViewById(R.id.main_layout);
        anim = ValueAnimator.ofObject(new ArgbEvaluator(), startMain, endMain);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        anim.start();

        /* Smooth circle color animation */
        final ImageView circle = findViewById(R.id.circle);
        // The circle fades between the same two background colors as the main layout.
        anim = ValueAnimator.ofObject(new ArgbEvaluator(), startMain, endMain);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circle.getDrawable().setColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
            }
        });
        anim.start();

        // Fades the circle in; animateAlpha then schedules its fade-out after 1500 ms.
        showView(circle);

        //Change status bar color
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Unlike applyTheme, the translucent flag is cleared here on every API level.
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            anim = ValueAnimator.ofObject(new ArgbEvaluator(), startStatusBar, endStatusBar);
            anim.setDuration(500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        window.setStatusBarColor((int) animation.getAnimatedValue());
                }
            });
            anim.start();
        }
    }

    /**
     * This method sets the themeLogin flag if it isn't set yet
     */
    private void setThemeLoginFlag() {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        // Written only when the key is absent, so an existing value, true or false, is kept.
        if(!preferences.contains("themeLogin")) preferences.edit().putBoolean("themeLogin", true).apply();
    }

    /**
     * This method sets up the main android toolbar and sets the back arrow
     */
    private void setupToolbar() {
        // Setup the toolbar with navigation
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the back arrow yourself to have full control
        int actionBarHeight = SchoolUtils.getActionBarHeight(this);

        if (actionBarHeight != 0) {
            Bitmap bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);

            if (SchoolUtils.isRtlLocale(this))
                bitmap = SchoolUtils.rotateBitmap(bitmap, 180f);

            // Get the bitmap
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, actionBarHeight, actionBarHeight, true);

            // Set the custom back arrow
            BitmapDrawable arrow = new BitmapDrawable(getResources(), bitmap2);
            toolbar.setNavigationIcon(arrow);
        }
    }

    /**
     * This method populates the layout with all the themes,
     * that currently exist
     */
    private void populateThemes() {
        LinearLayout layout = findViewById(R.id.scroll_layout);

        // Clears old rows so repeated calls do not add the themes twice.
        layout.removeAllViewsInLayout();

        // Get all themes
        final ArrayList<ThemeColors> themes = ThemeColors.getAllThemes(this);

        // Rows follow the order returned by getAllThemes.
        for (int i = 0; i < themes.size(); i++)
            layout.addView(createThemeView(themes.get(i)));
    }

    /**
     * This method checks if a specified theme is locked
     * @param themeName The name of the theme to check
     * @return True if it's not unlocked, false if it's unlocked
     */
    private boolean isLocked(String themeName) {

        //The theme is locked if the "boolean" with id "themeName" isn't found
        return !PreferenceStore.getPreferences(this).getBoolean("isUnlocked_" + themeName, false);
    }

    /**
     * This method unlocks the current theme
     */
    private void unlockCurrentTheme() {
        // Marks the active theme unlocked before the rows are built.
        unlockTheme(new ThemeColors(this).getName());
    }

    /**
     * This method unlocks the given theme
     * @param themeName The theme which should be unlocked
     */
    private void unlockTheme(String themeName) {
        // Key is "isUnlocked_" plus the theme name, the same key isLocked reads; a missing key
        // counts as locked.
        PreferenceStore.getPreferences(this).edit().putBoolean("isUnlocked_" + themeName, true).apply();
    }

    /**
     * This method is called back from the handler that runs after a theme was selected.
     * It fades the image out again after activating it when touching a new theme
     * @param view The image you want to fade out again
     * @param out Whether or not to fade the imageout or in
     * @see #animateAlpha(View, boolean)
     */
    static void fadeViewFromTimer(ThemesActivity activity, View view, boolean out) {
        // Entry point for the delayed Runnable posted in animateAlpha.
        activity.animateAlpha(view, out);
    }

    /**
     * This method calls the switchTheme method from an inner class
     * @see #switchTheme(String)
     * @param themeName The theme to switch to
     */
    static void switchThemeFromView(ThemesActivity activity, String themeName) {
        // Entry point for the row click listener in createThemeView.
        activity.switchTheme(themeName);
    }

    /**
     * Fade in; this also schedules the automatic fade-out.
     */
    private void showView(View view) {
        animateAlpha(view, false);
    }

    /**
     * This method lets the provided view fade in or out
     * @param view The view to fade in or out
     * @param out Whether or not to fade the image out or in
     */
    private void animateAlpha(final View view, final boolean out) {

        // Hide the image again after a few seconds if set to in
        if(!out) {
            // Drops a fade-out still pending from an earlier tap, so each new fade-in restarts the
            // 1500 ms wait.
            if(handler != null) handler.removeCallbacksAndMessages(null);

            // A new Handler on the current thread's looper, which here is the main thread, so the
            // delayed fade touches views on the UI thread.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes out = true, so this fade-out schedules nothing further.
                    fadeViewFromTimer(ThemesActivity.this, view, true);
                }
            }, 1500);
        }

        // Starting from the current alpha lets an interrupted fade continue from where it stopped
        // instead of jumping.
        float alpha = view.getAlpha();
        float target = out ? 0f : 1f;

        ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), alpha, target);
        anim.setDuration(500);
        anim.setRepeatCount(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    /**
     * This method creates a view for a given theme
     * @param themeConfig The colours of the theme for which to create a view
     * @return Returns a view (the row)
     */
    private View createThemeView(final ThemeColors themeConfig) {
        final View mainLayout = findViewById(R.id.main_layout);

        // Inflated without a parent, so the row's XML layout params are not used; the height is
        // set later by the layout listener.
        View rowView = this.getLayoutInflater().inflate(R.layout.fragment_theme, null);

        // Configure the layout
        RelativeLayout parentLayout = rowView.findViewById(R.id.parentLayout);
        RelativeLayout wrapperLayout = rowView.findViewById(R.id.wrapperLayout);

        // The row previews the theme by showing its background color.
        wrapperLayout.setBackgroundColor(themeConfig.getBackgroundColor());

        // Unlock the theme if it is still locked
        if(isLocked(themeConfig.getName())){
            // Every theme listed here ends up with its unlock flag set.
            unlockTheme(themeConfig.getName());
        }

        // Saves and animates the new theme, then refreshes the home screen widgets so they use it
        // as well.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchThemeFromView(ThemesActivity.this, themeConfig.getName());
                SchoolUtils.updateAllWidgets(ThemesActivity.this);
            }
        });

        final TextView themeName = rowView.findViewById(R.id.name);
        themeName.setTextColor(themeConfig.getTextColor());
        // Font size is looked up through the app's text size setting with base value 11.
        themeName.setTextSize(SchoolUtils.getFontSize(this, 11));
        themeName.setText(themeConfig.getDisplayName());

        // Set the height of the row to be 1/4.5th of the main layout height
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Each row adds its own listener on the main layout and removes it once the height
                // is known.
                int height = mainLayout.getMeasuredHeight();

                // Heights of 0 are skipped, so the listener stays attached until the first real
                // layout.
                if (height > 0) {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Each row is 1/4.5 of the main layout height, e.g. 900 px gives 200 px rows,
                    // so about four and a half rows fit on screen.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (height / 4.5));
                    rowView.setLayoutParams(params);
                }
            }
        });

        return rowView;
    }

    /**
     * This method sets the position and the visibility of the little bottom circle
     */
    private void setupCircle() {
        // The circle stays invisible until a theme is tapped and showView fades it in.
        final RelativeLayout main_layout = findViewById(R.id.main_layout);
        final ImageView circle = findViewById(R.id.circle);

        // Make it transparent
        circle.setAlpha(0f);


        // Make it come to the front
        circle.bringToFront();

        // Set its color
        ThemeColors tempColors = new ThemeColors(this);
        // Tinted with the current background color so its first fade-in matches the screen.
        circle.getDrawable().setColorFilter(tempColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        // Set the correct size and position
        main_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = main_layout.getMeasuredWidth();

                // Ignores layout passes before the width is known; the listener is removed only
                // after a real size has been applied.
                if (width > 0) {
                    // The circle is a quarter of the layout width, e.g. 1080 px gives 270 px.
                    int size = width / 4;

                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            size, ViewGroup.LayoutParams.MATCH_PARENT);

                    circle.setLayoutParams(relativeParams);
                    // Shifted left by half its width (integer division, e.g. -135 px for 270 px),
                    // so only the right half shows at the left edge.
                    circle.setX(-size / 2);

                    main_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_themes);

        SchoolUtils.setupBackgroundAnimation(this);

        // Resources for localized drawables
        resources = SchoolUtils.getLocalizedResources(this);

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);

        setupToolbar();

        // --- apply the custom back behavior
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Runs after setupToolbar, whose action bar it colors.
        applyTheme();

        // Must run before the first tap, since switchTheme animates the circle it prepares here.
        setupCircle();

        //Unlock current theme
        unlockCurrentTheme();
        // Runs after unlockCurrentTheme, so the active theme's flag is set before the rows are
        // built.
        populateThemes();

        //First login check
        setThemeLoginFlag();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than the home arrow is passed on to super unchanged.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        Intent intent = new Intent(this, Settings.class);
        startActivity(intent);
        finish();
        // The home arrow is consumed here; super is not called for it.
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);
    }

}
