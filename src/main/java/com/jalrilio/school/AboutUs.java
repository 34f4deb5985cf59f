/*
 * Shows the about-us screen in the stored locale, with themed bars and a sized body text. onCreate
 * inflates the layout, starts the background animation and loads localized resources before the
 * toolbar, colors and text size are set. setupColors reads those resources and the action bar that
 * setupToolbar installs, so it must follow both. The title is written as an HTML font tag so it
 * takes the theme's title color.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.pro.R;

import navigation.ActivityHelper;
import theme.ThemeColors;

public class AboutUs extends androidx.appcompat.app.AppCompatActivity {

    Resources resources;
    ActivityHelper activityHelper;

    /**
     * Colors the task entry, action bar and status bar from a fresh ThemeColors, relying on the
     * toolbar already being the support action bar.
     */
    private void setupColors() {
        ThemeColors themeColors = new ThemeColors(this);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        SchoolUtils.applyTaskDescription(this, resources, themeColors);
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColors.getBarColor()));
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeColors.getTitleColorHex() + "'>" + resources.getString(R.string.about_us) + "</font>"));

        int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // Translucent status is cleared so the color set below shows; setting the status bar color
        // needs Lollipop or later, and the draw flag lets the window paint that bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
    }

    /**
     * Body text size comes from getFontSize with base 10, the same base Books uses for book titles
     * and its empty text.
     */
    private void setupTextSize() {
        TextView textView = findViewById(R.id.textView);
        textView.setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // A height of 0 keeps the default up arrow; otherwise the back drawable is scaled to a
        // square of the bar height, e.g. 56 by 56 px for a 56 px bar.
        int topBarHeight = SchoolUtils.getActionBarHeight(this);
        if (topBarHeight != 0) {
            Bitmap backB = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            Bitmap backBScaled = Bitmap.createScaledBitmap(backB, topBarHeight, topBarHeight, true);
            Drawable backDr = new BitmapDrawable(getResources(), backBScaled);
            toolbar.setNavigationIcon(backDr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_about_us);
        SchoolUtils.setupBackgroundAnimation(this);
        resources = SchoolUtils.getLocalizedResources(this);
        setupToolbar();
        setupColors();
        setupTextSize();

        activityHelper = new ActivityHelper(this);
    }

    /**
     * Runs applyStoredLocale on this activity at each resume, not only when its base context is
     * first attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        SchoolUtils.applyStoredLocale(this);
    }
}
