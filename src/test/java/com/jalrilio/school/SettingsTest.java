/*
 * Robolectric tests open the Settings screen, tap its rows and follow each row into the screen or
 * page it starts. They then check that the choice made there is stored in the app's preferences
 * and picked up by other screens, such as the timetable, the splash screen and the handbook.
 * Before each test the preferences mark the first-run screens and questions as done and the
 * notification permission is granted, so screens open straight to their content. Every test builds
 * fresh activities, so the values those activities show are read back from stored preferences and
 * files rather than from live objects.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.notifications.NotificationsActivity;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.PreferenceStore;
import settings.PreferenceKeys;
import theme.ThemeColors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application context; every helper goes through it, so activities and
     * assertions share one preference store and one files directory.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A second start: the timetable opens without the first-run screens and questions. */
    @Before
    public void firstRunDone() {
        // These keys are what the app reads to treat onboarding and the first-day and weeks
        // questions as answered; dropping one could bring a first-run screen back and break the
        // view lookups below.
        prefs().edit().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        // Granted up front so the screens under test do not stop to ask for notification
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The store PreferenceStore hands to the app, so assertions read exactly what the screens
     * wrote.
     */
    private static SharedPreferences prefs() {
        return PreferenceStore.getPreferences(app());
    }

    /** Taps the Settings row holding the given label and returns the intent it started. */
    private static Intent tapRow(Settings settings, int labelId) {
        ((View) settings.findViewById(labelId).getParent()).performClick();
        // The click goes to the label's parent, because the listener sits on the whole row.
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once, and a row that started nothing gives null.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target class first makes a wrong destination fail as a clear name mismatch,
        // not as a later cast or a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is fully laid out when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Settings settings() {
        // A new Settings on each call, so its switches show the stored state rather than state
        // carried over from an earlier instance.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Walks the tree depth-first and records each TextView's text before its children. Buttons are
     * TextViews too, so their labels are collected. The list is filled in place and returned for
     * chaining.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static int background(View view) {
        // Casts to ColorDrawable, so it fails on any view whose background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void themeChosenIsDrawnByTheTimetable() {
        // The themes screen lists two rows, and the second one is expected to be Dark.
        ThemesActivity themes = open(ThemesActivity.class, tapRow(settings(), R.id.themes));
        LinearLayout rows = themes.findViewById(R.id.scroll_layout);
        assertEquals(2, rows.getChildCount());
        TextView darkName = rows.getChildAt(1).findViewById(R.id.name);
        assertEquals("Dark", darkName.getText().toString());

        rows.getChildAt(1).findViewById(R.id.parentLayout).performClick();
        // Two seconds of main-looper time let work posted after the click run before the stored
        // theme is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ThemeColors.DARK, prefs().getString(PreferenceKeys.THEME, null));

        ThemeColors dark = new ThemeColors(app(), ThemeColors.DARK);
        // Without differing light and dark backgrounds, the colour checks below could not tell
        // whether the dark theme was applied.
        assertNotEquals(new ThemeColors(app(), ThemeColors.LIGHT).getBackgroundColor(), dark.getBackgroundColor());
        assertEquals(dark.getBackgroundColor(), background(themes.findViewById(R.id.main_layout)));

        // A timetable built after the choice takes its colours from the stored theme: background,
        // toolbar and day-label text.
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        assertEquals(dark.getBackgroundColor(), background(schedule.findViewById(R.id.main_layout)));
        assertEquals(dark.getActionBarColor(), background(schedule.findViewById(R.id.toolbar)));
        assertEquals(dark.getTextColor(), ((TextView) schedule.findViewById(R.id.day_text)).getCurrentTextColor());
    }

    @Test
    public void languageChosenIsShownByTheTimetableAndOthersFallBackToEnglish() {
        // A Russian lessons file is written first; choosing Russian must delete it, which is
        // asserted right after the click.
        File ruLessons = new File(app().getFilesDir(), "lessons/ru.cfg");
        ruLessons.getParentFile().mkdirs();
        SchoolUtils.writeLines(new String[] {"Old"}, ruLessons);

        Language language = open(Language.class, tapRow(settings(), R.id.language));
        language.findViewById(R.id.rus).performClick();
        assertEquals("ru", prefs().getString("locale", null));
        assertFalse(ruLessons.exists());

        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        assertEquals("Расписание", schedule.getSupportActionBar().getTitle().toString());
        String day = ((TextView) schedule.findViewById(R.id.day_text)).getText().toString();
        // The day label depends on the date the test runs, so any Russian day name passes; the
        // shown text is the failure message.
        assertTrue(day, java.util.Arrays.asList("Понедельник", "Вторник", "Среда", "Четверг", "Пятница",
                "Суббота", "Воскресенье").contains(day));
        // The lesson list is refilled with the Russian defaults.
        schedule.findViewById(R.id.fab_add).performClick();
        // Runs the main looper so the dialog opened by the add button is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner lessons = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        // Position 1 of the dialog's lesson spinner must hold a Russian default lesson name.
        assertEquals("Алгебра", lessons.getAdapter().getItem(1));

        // The handbook's tiles are translated, but they still open the English asset folders.
        Handbook handbook = Robolectric.buildActivity(Handbook.class).setup().get();
        assertEquals("Математика", ((TextView) handbook.findViewById(R.id.math)).getText().toString());
        handbook.findViewById(R.id.math).performClick();
        // The tile's label is translated, but the "lesson" extra it sends stays English.
        assertEquals("Maths", shadowOf(handbook).getNextStartedActivity().getStringExtra("lesson"));

        // A language without its own texts shows the English ones.
        language = Robolectric.buildActivity(Language.class).setup().get();
        language.findViewById(R.id.de).performClick();
        assertEquals("de", prefs().getString("locale", null));
        schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        // With German stored, the timetable title falls back to the English text.
        assertEquals("Timetable", schedule.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void textSizeChosenIsUsedByTheTimetable() {
        TextSize textSize = open(TextSize.class, tapRow(settings(), R.id.textSize));
        // Medium is checked when no size has been stored yet.
        assertTrue(((android.widget.RadioButton) textSize.findViewById(R.id.medium)).isChecked());
        // getFontSize maps a base size by the stored setting: base 11 gives 16 at medium, 20 at
        // xlarge and 12 at xsmall.
        assertEquals(16, SchoolUtils.getFontSize(app(), 11));

        textSize.findViewById(R.id.xlarge).performClick();
        // The stored value is not ordered by size: xlarge is stored as 1, and xsmall as 5 further
        // down.
        assertEquals(1, prefs().getInt("textSize", 0));
        assertEquals(20, SchoolUtils.getFontSize(app(), 11));
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        // getTextSize reports pixels, so the expected value converts the sp size for base 13 with
        // the activity's display metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SchoolUtils.getFontSize(app(), 13),
                schedule.getResources().getDisplayMetrics());
        // A small tolerance absorbs float rounding in the sp-to-pixel conversion.
        assertEquals(px, ((TextView) schedule.findViewById(R.id.day_text)).getTextSize(), 0.01f);

        textSize.findViewById(R.id.xsmall).performClick();
        assertEquals(5, prefs().getInt("textSize", 0));
        assertEquals(12, SchoolUtils.getFontSize(app(), 11));
        // A reopened screen must restore xsmall from the stored value.
        textSize = Robolectric.buildActivity(TextSize.class).setup().get();
        assertTrue(((android.widget.RadioButton) textSize.findViewById(R.id.xsmall)).isChecked());
    }

    @Test
    public void notificationsOpenTheirScreenOnlyWhileAllowed() {
        // Notifications are enabled by default, so the row opens the app's own notifications
        // screen.
        Intent next = tapRow(settings(), R.id.notifications);
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());

        // With notifications turned off for the app, the same row opens the system's notification
        // settings for this package instead.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        next = tapRow(settings(), R.id.notifications);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(app().getPackageName(), next.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void animationSwitchesAreStoredAndSplashSkipsItsAnimation() {
        Settings settings = settings();
        Switch animations = settings.findViewById(R.id.animationsSwitch);
        // The animations switch starts on; the background animations switch starts off, as the
        // later default reads show.
        assertTrue(animations.isChecked());
        ((View) settings.findViewById(R.id.animations).getParent()).performClick();
        // Tapping the row flips the switch and stores the new value, and SchoolUtils reads the
        // same preference.
        assertFalse(prefs().getBoolean("animationsEnabled", true));
        assertFalse(SchoolUtils.isAnimationsEnabled(app()));

        ((View) settings.findViewById(R.id.backgroundAnimations).getParent()).performClick();
        assertTrue(prefs().getBoolean("backgroundAnimationEnabled", false));

        // A new Settings must read both switches back from the preferences.
        settings = settings();
        assertFalse(((Switch) settings.findViewById(R.id.animationsSwitch)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.backgroundAnimationsSwitch)).isChecked());

        // With animations off the splash screen opens the timetable at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Only create() is run: with animations off, the splash screen starts the timetable and
        // finishes from onCreate alone.
        assertEquals(Schedule.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void translatorsAndAboutUsShowTheirTextAndGoUpToSettings() {
        TranslatorsActivity translators = open(TranslatorsActivity.class, tapRow(settings(), R.id.translators));
        // The translators list must contain a known credited name somewhere under its scroll
        // layout.
        assertTrue(texts(translators.findViewById(R.id.scroll_layout), new ArrayList<>()).contains("Karl Beispiel"));
        // The up button is handled in two ways: the translators screen starts Settings itself and
        // finishes, while About Us returns true and leaves going up to the parent declared for it.
        shadowOf(translators).clickMenuItem(android.R.id.home);
        assertEquals(Settings.class.getName(), shadowOf(translators).getNextStartedActivity().getComponent().getClassName());
        assertTrue(translators.isFinishing());

        AboutUs about = open(AboutUs.class, tapRow(settings(), R.id.about_us));
        assertEquals(app().getString(R.string.about_us_text), ((TextView) about.findViewById(R.id.textView)).getText().toString());
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        // NavUtils reads the parent activity declared in the manifest, which must be Settings.
        assertEquals(Settings.class.getName(), NavUtils.getParentActivityIntent(about).getComponent().getClassName());
    }

    @Test
    public void licencesListTheLibraries() {
        Settings settings = settings();
        ((View) settings.findViewById(R.id.apis).getParent()).performClick();
        // The licences dialog's texts are gathered from its whole decor view, titles included.
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.contains("Licences"));
        assertTrue(shown.contains("Libraries used in this app"));
        assertTrue(shown.contains("Lottie"));
        assertTrue(shown.contains("https://github.com/airbnb/lottie-android"));
        assertTrue(shown.contains("Licenser"));
        // Exactly 22 texts name a licence, counted as those ending in "License" or containing
        // "License " with a space, so "Apache License 2.0" counts; a text matching both tests is
        // counted once.
        assertEquals(22, shown.stream().filter(t -> t.endsWith("License") || t.contains("License ")).count());
    }

    @Test
    public void storeAndPrivacyLinksOpenTheirPagesAndOnlyRatingIsRemembered() {
        Settings settings = settings();
        Intent pro = tapRow(settings, R.id.pro);
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        // The pro row points the store at the pro package and records no rating flag.
        assertEquals("market://details?id=com.jalrilio.school.pro", pro.getDataString());
        assertFalse(prefs().contains("rateAppShown"));

        Intent privacy = tapRow(settings, R.id.privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy row opens a fixed web page with a view intent.
        assertEquals("https://privacy.example/", privacy.getDataString());

        Intent rate = tapRow(settings, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the rate row uses the app's own package name, and only it sets rateAppShown.
        assertEquals("market://details?id=" + app().getPackageName(), rate.getDataString());
        assertTrue(prefs().getBoolean("rateAppShown", false));
    }
}
