/*
 * Activity screen for choosing the app language. It embeds a LanguageSelector in the container
 * layout and sets it to apply choices immediately. The activity wraps its base context with the
 * stored locale, applies that locale again in onCreate and onResume, and takes its title from
 * separately localized resources. Toolbar icons are scaled to the action bar height and colors
 * come from ThemeColors. The toolbar up button and system back both open Settings and finish this
 * screen. A static helper maps the device language to one of the supported codes.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.language.ui.LanguageSelector;

import com.jalrilio.school.pro.R;

import java.util.Locale;

import theme.ThemeColors;
import navigation.ActivityHelper;

public class Language extends AppCompatActivity {

    LanguageSelector layoutHelper;
    Resources resources;

    ActivityHelper languageHelper;

    /**
     * Tests the device language against a fixed list in order with contains, so the first match
     * wins and any language not listed falls back to "en". For example, a device language of "pt"
     * fails the checks from ru through sk and returns "pt".
     */
    public static String deviceLanguageCode() {
        String sDevLanguageCode = "en";

        // Reads Resources.getSystem() rather than this activity's resources, so the result
        // reflects the device setting and not the app's stored locale. From API 24 the first entry
        // of the locale list is the user's top preference; older versions expose a single locale
        // field.
        Locale current = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Resources.getSystem().getConfiguration().locale;

        String devLang = current.getLanguage();

        if (devLang.contains("ru")) {
            sDevLanguageCode = "ru";
        }
        else
        if (devLang.contains("uk")) {
            sDevLanguageCode = "uk";
        }
        else
        if (devLang.contains("tr")) {
            sDevLanguageCode = "tr";
        }
        else
        if (devLang.contains("es")) {
            sDevLanguageCode = "es";
        }
        else
        if (devLang.contains("ro")) {
            sDevLanguageCode = "ro";
        }
        else
        if (devLang.contains("pl")) {
            sDevLanguageCode = "pl";
        }
        else
        if (devLang.contains("ar")) {
            sDevLanguageCode = "ar";
        }
        else
        if (devLang.contains("sk")) {
            sDevLanguageCode = "sk";
        }
        else
        if (devLang.contains("pt")) {
            sDevLanguageCode = "pt";
        }
        else
        if (devLang.contains("it")) {
            sDevLanguageCode = "it";
        }
        else
        if (devLang.contains("el")) {
            sDevLanguageCode = "el";
        }
        else
        if (devLang.contains("in")) {
            sDevLanguageCode = "in";
        }
        else
        if (devLang.contains("de")) {
            sDevLanguageCode = "de";
        }
        else
        if (devLang.contains("fr")) {
            sDevLanguageCode = "fr";
        }
        else
        if (devLang.contains("nl")) {
            sDevLanguageCode = "nl";
        }
        else
        if (devLang.contains("fa")) {
            sDevLanguageCode = "fa";
        }
        else
        if (devLang.contains("bg")) {
            sDevLanguageCode = "bg";
        }
        return sDevLanguageCode;
    }

    /**
     * File.delete returns false rather than throwing when the file is absent, so calling this with
     * no cached file does nothing.
     */
    public static void clearCache(Context context) {
        SchoolUtils.getLocaleLessonFile(context).delete();
    }

    /**
     * Created enabled, so it intercepts system back and does the same as the toolbar up button: it
     * opens Settings and finishes this screen.
     */
    private final OnBackPressedCallback backCallback =
       new OnBackPressedCallback(true) {
           @Override
           public void handleOnBackPressed() {
               Intent intent;
               intent = new Intent(Language.this, Settings.class);
               startActivity(intent);
               finish();
           }
   };

    /**
     * Reads the current action bar title and wraps it in a font tag with the theme's title color.
     * It must therefore run after the title is set in onCreate.
     */
    private void applyStatusBarStyle() {
        final ThemeColors theme = new ThemeColors(this);
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);
        // Uses the resources field, which onCreate assigns before calling this method.
        SchoolUtils.applyTaskDescription(this, resources, theme);
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        String hex = theme.getTitleColorHex();
        final CharSequence title = actionBar.getTitle();
        actionBar.setTitle(Html.fromHtml("<font color='#" + hex + "'>" + title + "</font>"));
        // Status bar color
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        Window window = getWindow();
        // Translucent status is cleared and system-bar drawing enabled, because setStatusBarColor
        // only takes effect with that flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int actionBarHeight = SchoolUtils.getActionBarHeight(this);
        // Icons are replaced only when the height is nonzero, because createScaledBitmap rejects a
        // width or height of zero.
        if (actionBarHeight != 0) {
            Bitmap bitmap;
            Drawable d;
            bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
            // Scaled version
            bitmap = Bitmap.createScaledBitmap(bitmap, actionBarHeight, actionBarHeight,
                    true);
            d = new BitmapDrawable(getResources(), bitmap);
            toolbar.setOverflowIcon(d);
            // Navigation button
            bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            // In right-to-left locales the back arrow is turned 180 degrees so it points toward
            // the start edge.
            if (SchoolUtils.isRtlLocale(this)) {
                bitmap = SchoolUtils.rotateBitmap(bitmap, 180.0F);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, actionBarHeight, actionBarHeight,
                    true);
            d = new BitmapDrawable(getResources(), bitmap);
            toolbar.setNavigationIcon(d);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping here makes the stored locale active before any resources or layouts are loaded.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	    SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_language);

        SchoolUtils.setupBackgroundAnimation(this);

        RelativeLayout layout = findViewById(R.id.container);
        layoutHelper = new LanguageSelector(this, layout);
        layoutHelper.setApplyImmediately(true);

        // These localized resources supply the title string and the task description.
        resources = SchoolUtils.getLocalizedResources(this);

        languageHelper = new ActivityHelper(this);

        // The toolbar becomes the action bar here so the title can be set; setupToolbar sets it
        // again before replacing the icons.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(resources.getString(R.string.lang));

        setupToolbar();

	getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Runs last because it restyles the title set above and reads the resources field.
        applyStatusBarStyle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, Settings.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored locale each time the screen comes back to the foreground.
        SchoolUtils.applyStoredLocale(this);
    }
}
