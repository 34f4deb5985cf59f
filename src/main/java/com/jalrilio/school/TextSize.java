/*
 * Lets the user pick one of five text sizes from a radio group and stores the choice as an integer
 * under "textSize" in the preferences from PreferenceStore, with 1 for extra large through 5 for
 * extra small and 3 as the default. onCreate inflates the layout, installs the toolbar, registers
 * the back handler and colors the views from ThemeColors. It then preselects the stored size and
 * attaches a listener that saves each new selection and refreshes widgets through SchoolUtils.
 * Both the back press and the toolbar home arrow open Settings and finish this activity.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;

import com.jalrilio.school.pro.R;

import app.resources.PreferenceStore;

import theme.ThemeColors;

import navigation.ActivityHelper;

/**
 * This activity can be found in the settings section.
 * It lets the user choose the text size
 */
public class TextSize extends AppCompatActivity {

    /**
     * Assigned as the last step of onCreate.
     */
    ActivityHelper helper;

    /**
     * Localized resources from SchoolUtils.getLocalizedResources, assigned in onCreate before
     * applyTheme, which reads the title string from it; calling applyTheme earlier would hit a
     * null field.
     */
    Resources resources;

    /**
     * Enabled from construction and registered in onCreate with this activity as owner, so each
     * system back press runs this instead of the default finish-only behavior.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent(TextSize.this, Settings.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * This method applies the current colortheme
     */
    private void applyTheme() {

        // A new ThemeColors is built from this context and supplies every color set below.
        ThemeColors themeConfig = new ThemeColors(this);

        // Non-null only because setupToolbar has already made the toolbar the support action bar.
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, themeConfig);

        actionBar.setBackgroundDrawable(new ColorDrawable(themeConfig.getActionBarColor()));
        layout.setBackgroundColor(themeConfig.getBackgroundColor());
        // The localized title is wrapped in a font tag so the color from getTitleColorHex, which
        // is given without a leading '#', tints the text.
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeConfig.getTitleColorHex() +
                "'>" + resources.getString(R.string.title_activity_text_size) + "</font>"));

        // Each of the five radio buttons gets the theme text color for both its label and its
        // button tint, so the circle and the label match on the theme background.
        AppCompatRadioButton xlarge = findViewById(R.id.xlarge);
        xlarge.setTextColor(themeConfig.getTextColor());
        CompoundButtonCompat.setButtonTintList(xlarge, ColorStateList.valueOf(themeConfig.getTextColor()));

        AppCompatRadioButton large = findViewById(R.id.large);
        large.setTextColor(themeConfig.getTextColor());
        CompoundButtonCompat.setButtonTintList(large, ColorStateList.valueOf(themeConfig.getTextColor()));

        AppCompatRadioButton medium = findViewById(R.id.medium);
        medium.setTextColor(themeConfig.getTextColor());
        CompoundButtonCompat.setButtonTintList(medium, ColorStateList.valueOf(themeConfig.getTextColor()));

        AppCompatRadioButton small = findViewById(R.id.small);
        small.setTextColor(themeConfig.getTextColor());
        CompoundButtonCompat.setButtonTintList(small, ColorStateList.valueOf(themeConfig.getTextColor()));

        AppCompatRadioButton xsmall = findViewById(R.id.xsmall);
        xsmall.setTextColor(themeConfig.getTextColor());
        CompoundButtonCompat.setButtonTintList(xsmall, ColorStateList.valueOf(themeConfig.getTextColor()));

        // Coloration of the statusbar, only if android 5 or higher
        int currentApiVersion = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // The translucent status flag is cleared on every API level, but the bar color is set only
        // from Lollipop, where setStatusBarColor exists and needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeConfig.getStatusBarColor());
        }
    }

    /**
     * This method checks the saved text size and saves a new one when the selection changes
     */
    private void setupRadioGroup() {
        // A missing key yields 3, which checks medium; a stored value outside 1 to 5 matches no
        // case and leaves the group unchecked.
        int size = PreferenceStore.getPreferences(this).getInt("textSize", 3);

        RadioGroup mRadioGroup = findViewById(R.id.radioGroup);

        switch (size) {
            case 1:
                mRadioGroup.check(R.id.xlarge);
                break;
            case 2:
                mRadioGroup.check(R.id.large);
                break;
            case 3:
                mRadioGroup.check(R.id.medium);
                break;
            case 4:
                mRadioGroup.check(R.id.small);
                break;
            case 5:
                mRadioGroup.check(R.id.xsmall);
                break;
        }

        // Fetched once here and captured by the listener, which writes to it on every change.
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        // The listener is attached only after the initial check above, so preselecting the stored
        // size neither writes it back nor refreshes widgets.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The default of 3 covers an id that matches no case, such as -1 when the group
                // has no selection, so medium is stored.
                int textSize = 3;

                switch (group.getCheckedRadioButtonId()) {
                    case R.id.xlarge:
                        textSize = 1;
                        break;
                    case R.id.large:
                        textSize = 2;
                        break;
                    case R.id.medium:
                        textSize = 3;
                        break;
                    case R.id.small:
                        textSize = 4;
                        break;
                    case R.id.xsmall:
                        textSize = 5;
                        break;
                }

                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                preferences.edit().putInt("textSize", textSize).apply();

                // Runs after the write, once per selection change.
                SchoolUtils.updateAllWidgets(TextSize.this);
            }
        });
    }

    /**
     * This method sets up the main android toolbar and sets the back arrow
     */
    private void setupToolbar() {
        // Setup the toolbar with navigation
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before getSupportActionBar is used here and in applyTheme.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the back arrow yourself to have full control
        int actionBarHeight = SchoolUtils.getActionBarHeight(this);

        // A height of 0 skips the custom arrow and keeps the default up indicator enabled on the
        // line above.
        if (actionBarHeight != 0) {
            Bitmap bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);

            // In right-to-left locales the arrow is turned 180 degrees so it points toward the
            // start edge.
            if (SchoolUtils.isRtlLocale(this))
                bitmap = SchoolUtils.rotateBitmap(bitmap, 180f);

            // Get the bitmap
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, actionBarHeight, actionBarHeight, true);

            // Set the custom back arrow
            BitmapDrawable arrow = new BitmapDrawable(getResources(), bitmap2);
            // The arrow has been scaled to a square of the action bar height; for example, a
            // height of 168 px gives a 168 by 168 bitmap.
            toolbar.setNavigationIcon(arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow leads to Settings, just as the back callback does; super is still
        // called and its result is returned after finish.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored locale before attaching, so resources loaded
        // through this activity use that language.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turned on before the layout below is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_text_size);

        SchoolUtils.setupBackgroundAnimation(this);

        // Resources for localized drawables
        resources = SchoolUtils.getLocalizedResources(this);

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);

        // applyTheme needs both the support action bar set here and the resources field assigned
        // above, and setupRadioGroup runs last.
        setupToolbar();

        // --- apply the custom back behavior
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        applyTheme();

        setupRadioGroup();

        //Initialize activity helper
        helper = new ActivityHelper(this);
    }

    @Override
    public void onResume() {
        // The stored locale is applied again on every resume.
        super.onResume();

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);
    }

}
