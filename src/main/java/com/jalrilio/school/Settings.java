/*
 * Shows the app's settings screen and routes the user from it to the other screens. onCreate
 * applies the stored language, inflates the layout, builds the side drawer, creates the launcher,
 * and then applies theme colours, text sizes, switch states and icon sizes, in that order. Drawer
 * items and most row clicks build explicit intents and hand them to the shared launcher. Two
 * switches store booleans in the app's shared preferences; each change also rebuilds the drawer.
 * The remaining rows open a license dialog, the system app settings or external store and web
 * pages.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.notifications.NotificationsActivity;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import app.resources.PreferenceStore;

import theme.ThemeColors;

import navigation.ActivityHelper;

public class Settings extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Localized resources obtained in onCreate from SchoolUtils.getLocalizedResources, so the
     * strings used here (toolbar title, license dialog titles) and passed to drawer setup follow
     * the stored language. It is null until onCreate runs.
     */
    Resources resources;
    /**
     * Created once in onCreate. applyThemeColors, the switch listeners and every drawer rebuild
     * read colours from it.
     */
    public ThemeColors themeColors;
    /**
     * Created in onCreate after the drawer is set up. Every open* helper and most row click
     * handlers launch through it, so none of them may run before onCreate has assigned it.
     */
    ActivityHelper launcher;

    /**
     * Each open* helper builds an explicit intent for one screen and passes it to launcher instead
     * of calling startActivity directly. onNavigationItemSelected selects which helper runs.
     */
    private void openBooks() {
        Intent i = new Intent(this, Books.class);
        launcher.launch(i);
    }

    private void openHandbook() {
        Intent i = new Intent(this, Handbook.class);
        launcher.launch(i);
    }

    private void openHomework() {
        Intent i = new Intent(this, Homework.class);
        launcher.launch(i);
    }

    private void openNotes() {
        Intent i = new Intent(this, Notes.class);
        launcher.launch(i);
    }

    private void openSchedule() {
        Intent i = new Intent(this, Schedule.class);
        launcher.launch(i);
    }

    private void openPeople() {
        Intent i = new Intent(this, People.class);
        launcher.launch(i);
    }

    private void openTimeToEnd() {
        Intent i = new Intent(this, TimeToEnd.class);
        launcher.launch(i);
    }

    private void openTrigonometry() {
        Intent i = new Intent(this, Trigonometry.class);
        launcher.launch(i);
    }

    /**
     * Persists the animation switch under "animationsEnabled". apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a read made right afterwards
     * already sees the new value.
     */
    private void applyAnimationsEnabled(boolean value) {
        SharedPreferences shPref = PreferenceStore.getPreferences(this);
        SharedPreferences.Editor ed = shPref.edit();
        ed.putBoolean("animationsEnabled", value);
        ed.apply();
    }

    /**
     * Paints the toolbar, the background, every row label and the status bar from themeColors. It
     * is called from both onCreate and onResume, so the colours are applied again each time the
     * screen comes back to the front.
     */
    private void applyThemeColors() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        // Sets the colour shown for this screen in the recent-tasks list.
        SchoolUtils.applyTaskDescription(this, resources, themeColors);

        actionBar.setBackgroundDrawable(new ColorDrawable(themeColors.getToolbarColor()));	// Установка основного цвета Toolbar'у
        mainLayout.setBackgroundColor(themeColors.getBackgroundColor());
        // The title is wrapped in an HTML font tag built from the theme's hex text colour, because
        // that sets the title colour without a custom toolbar view. The single-argument
        // Html.fromHtml is used.
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeColors.getToolbarTextColorHex() + "'>" + resources.getString(R.string.settings) + "</font>"));		// Установка цвета текста Toolbar'у

        ((TextView)findViewById(R.id.lesson_editor)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.language)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.textSize)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.notifications)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.about_us)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.pro)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.privacy)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.themes)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.animations)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.backgroundAnimations)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.translators)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.rate)).setTextColor(themeColors.getTextColor());
        ((TextView)findViewById(R.id.apis)).setTextColor(themeColors.getTextColor());

        // The status-bar colour can only be set on Android 5.0 (API 21) and later; older versions
        // keep the default status bar.
        int currentApiVersion = Build.VERSION.SDK_INT;  // Изменение цвета строки состояния
        // The translucent-status flag is cleared first because setStatusBarColor has no effect
        // while that flag is set.
        final Window window = this.getWindow();

        // Clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before setStatusBarColor takes effect.
        // Both calls are skipped below API 21.
        if(currentApiVersion >= Build.VERSION_CODES.LOLLIPOP){
            // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);	// Свойство доступно только в Android 5+
            // Status bar color from the theme:
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    /**
     * Sizes every row icon as a square twice the height of the lesson-editor label. View heights
     * are unknown until layout, so the work waits for a global-layout callback. For example, if
     * the label measures 40 px, each icon gets 80 × 80 px layout params.
     */
    private void resizeIcons() {
        final TextView lessonEditor = findViewById(R.id.lesson_editor);

        ViewTreeObserver vto = lessonEditor.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The measured height of this one label is the reference size for every row icon.
                final int measuredSize = lessonEditor.getMeasuredHeight();

                // If the label has not been measured yet (height 0), no icon is resized.
                if(measuredSize > 0) {
                    // Редактор уроков
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView lessonEditorImage = findViewById(R.id.lesson_editor_image);    // Добавление макета к иконке
                    lessonEditorImage.setLayoutParams(linearLayoutParams);

                    // Язык
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView languageImage = findViewById(R.id.language_image);    // Добавление макета к иконке
                    languageImage.setLayoutParams(linearLayoutParams);

                    // Размер текста
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView textSizeImage = findViewById(R.id.text_size_image);    // Добавление макета к иконке
                    textSizeImage.setLayoutParams(linearLayoutParams);

                    // Уведомления
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView notificationsIcon = findViewById(R.id.notifications_icon);    // Добавление макета к иконке
                    notificationsIcon.setLayoutParams(linearLayoutParams);

                    // О авторах
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView aboutUsIcon = findViewById(R.id.about_us_icon);    // Добавление макета к иконке
                    aboutUsIcon.setLayoutParams(linearLayoutParams);

                    // Школа PRO
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView schoolProIcon = findViewById(R.id.school_pro_icon);    // Добавление макета к иконке
                    schoolProIcon.setLayoutParams(linearLayoutParams);

                    // Конфиденциальность
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView privacyIcon = findViewById(R.id.privacy_icon);    // Добавление макета к иконке
                    privacyIcon.setLayoutParams(linearLayoutParams);

                    // Изображение темы
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView themesImage = findViewById(R.id.themesImage);    // Добавление макета к иконке
                    themesImage.setLayoutParams(linearLayoutParams);

                    // Изображение переводчиков
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView translatorsImage = findViewById(R.id.translatorsImage);    // Добавление макета к иконке
                    translatorsImage.setLayoutParams(linearLayoutParams);

                    // Оценить
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView rateIcon = findViewById(R.id.rate_icon);    // Добавление макета к иконке
                    rateIcon.setLayoutParams(linearLayoutParams);

                    // Анимации
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView animationsImage = findViewById(R.id.animationsImage);    // Добавление макета к иконке
                    animationsImage.setLayoutParams(linearLayoutParams);

                    // Анимированный фон
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                        measuredSize * 2,
                        measuredSize * 2
                    );

                    ImageView backgroundAnimationsImage = findViewById(R.id.backgroundAnimationsImage);    // Добавление макета к иконке
                    backgroundAnimationsImage.setLayoutParams(linearLayoutParams);

                    // Используемые API
                    linearLayoutParams = new LinearLayout.LayoutParams(  // Создание макета и задание ему параметров
                            measuredSize * 2,
                            measuredSize * 2
                    );

                    ImageView apiImage = findViewById(R.id.apis_icon);    // Добавление макета к иконке
                    apiImage.setLayoutParams(linearLayoutParams);
                }

                // The listener removes itself after its first callback, so icons are not resized
                // again on each later layout pass. It is removed even when the height was 0 and
                // nothing was resized.
                ViewTreeObserver vto = lessonEditor.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Sets both switches from stored preferences before attaching their listeners, so that setting
     * the initial state does not trigger a write or a drawer rebuild.
     */
    private void setupSwitches() {
        Switch animationsSwitch = findViewById(R.id.animationsSwitch);

        // The initial state of the animation switch comes from SchoolUtils.isAnimationsEnabled and
        // not from a direct preference read.
        boolean switchValue = SchoolUtils.isAnimationsEnabled(this);
        animationsSwitch.setChecked(switchValue);

        animationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                applyAnimationsEnabled(isChecked);
                // The drawer is rebuilt right after saving, so it reflects the new animation
                // setting. The value 9 is passed as it stands, as in every drawer setup call in
                // this class.
                SchoolUtils.setupNavigationDrawer(Settings.this, themeColors, resources, 9);
            }
        });

        final SharedPreferences prefs = PreferenceStore.getPreferences(this);
        // The background animation is treated as off when the key has never been written.
        boolean enabled = prefs.getBoolean("backgroundAnimationEnabled", false);

        final Switch backgroundAnimationSwitch = findViewById(R.id.backgroundAnimationsSwitch);
        backgroundAnimationSwitch.setChecked(enabled);

        backgroundAnimationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The new value is saved before the overlay is changed, so the setting is stored
                // even if the overlay step fails.
                prefs.edit().putBoolean("backgroundAnimationEnabled", isChecked).apply();

                // Turning the switch on adds the animated background overlay at once. Turning it
                // off removes the last overlay view, which undoes the overlay added by
                // setupBackgroundAnimation.
                if(isChecked) {
                    SchoolUtils.setupBackgroundAnimation(Settings.this);
                } else {
                    SchoolUtils.removeLastOverlayView(Settings.this);
                }

                SchoolUtils.setupNavigationDrawer(Settings.this, themeColors, resources, 9);
            }
        });
    }

    /**
     * Sets every row label to the size returned by SchoolUtils.getFontSize for base value 10.
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    private void applyTextSizes() {
        ((TextView)findViewById(R.id.lesson_editor)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.language)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.textSize)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.notifications)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.about_us)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.pro)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.privacy)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.themes)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.animations)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.backgroundAnimations)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.translators)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.rate)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((TextView)findViewById(R.id.apis)).setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    /**
     * Public, unlike the other open* helpers, but it launches through the same launcher.
     */
    public void openEvents() {
        Intent i = new Intent(this, EventsActivity.class);
        launcher.launch(i);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Runs the matching helper for the tapped drawer item. Ids that match no branch still
        // close the drawer. Returning true marks the item as handled and selected.
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        }
        else if (id == R.id.Events) {
            openEvents();
        }
        else if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        }
        else if (id == R.id.People) {
            openPeople();
        }
        else if (id == R.id.Trigonometry) {
            openTrigonometry();
        }
        else if (id == R.id.Homework) {
            openHomework();
        }
        else if (id == R.id.Handbook) {
            openHandbook();
        }
        else if (id == R.id.Notes) {
            openNotes();
        }
        else if (id == R.id.Books) {
            openBooks();
        }
        else if (id == R.id.Insta) {
            // This item calls a SchoolUtils helper instead of opening one of the app's screens.
            SchoolUtils.showInstagramAd(this);
        }

        // The drawer closes after every selection, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the activity uses it, so resources
        // loaded during onCreate already follow the saved language.
        Context context = SchoolUtils.applyStoredLocale(base);
        super.attachBaseContext(context);
    }

    /**
     * Uses startActivity directly instead of launcher.
     */
    public void onAboutUsClick(View view) {
        final Intent myIntent = new Intent(this, AboutUs.class);
        startActivity(myIntent);
    }

    /**
     * Flipping the switch fires its change listener, which saves the value and rebuilds the
     * drawer. The rebuild below therefore runs a second time for one tap.
     */
    public void onAnimationsClick(View v) {
        Switch animationsSwitch = findViewById(R.id.animationsSwitch);
        animationsSwitch.setChecked(!animationsSwitch.isChecked());

        SchoolUtils.setupNavigationDrawer(this, themeColors, resources, 9);
    }

    /**
     * Builds and shows a new license dialog on every tap. Titles come from the localized resources
     * and the background colour from the theme. The 0 is passed to the builder as it stands.
     */
    public void onApisClick(View view) {
        new licenses.LicenseDialogBuilder(this, 0)
                .setTitle(resources.getString(R.string.licenses))
                .setNoticesTitle(resources.getString(R.string.apis_notices))
                .setBackgroundColor(themeColors.getBackgroundColor())
                .addLibrary(new licenses.LicenseEntry("Android Support Libraries", "https://developer.android.com/topic/libraries/support-library/index.html", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("AndroidX Libraries", "https://developer.android.com/jetpack/androidx", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Android Material Library", "https://material.io/develop/android/", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Google Play Services", "https://developers.google.com/android/guides/overview", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Firebase SDK", "https://firebase.google.com", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("FloatingActionButton", "https://github.com/makovkastar/FloatingActionButton", licenses.LicenseCatalog.Companion.mit()))
                .addLibrary(new licenses.LicenseEntry("MathView", "https://github.com/jianzhongli/MathView", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Android Image Cropper", "https://github.com/ArthurHub/Android-Image-Cropper", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("TimelyView", "https://github.com/iballan/TimelyView", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("PhotoView", "https://github.com/chrisbanes/PhotoView", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("StickySwitch", "https://github.com/GwonHyeok/StickySwitch", licenses.LicenseCatalog.Companion.mit()))
                .addLibrary(new licenses.LicenseEntry("Toasty", "https://github.com/GrenderG/Toasty", licenses.LicenseCatalog.Companion.lgpl3()))
                .addLibrary(new licenses.LicenseEntry("FlipView", "https://github.com/davideas/FlipView", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("AppIntro", "https://github.com/AppIntro/AppIntro", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Lottie", "https://github.com/airbnb/lottie-android", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Material View Pager Dots Indicator", "https://github.com/tommybuonomo/dotsindicator", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Android Simple Tooltip", "https://github.com/douglasjunior/android-simple-tooltip", licenses.LicenseCatalog.Companion.mit()))
                .addLibrary(new licenses.LicenseEntry("Material DateTime Picker", "https://github.com/wdullaer/MaterialDateTimePicker", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Color Picker", "https://github.com/QuadFlask/colorpicker", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("Android Week View", "https://github.com/thellmund/Android-Week-View", licenses.LicenseCatalog.Companion.apache2()))
                .addLibrary(new licenses.LicenseEntry("CompactCalendarView", "https://github.com/SundeepK/CompactCalendarView", licenses.LicenseCatalog.Companion.mit()))
                .addLibrary(new licenses.LicenseEntry("Licenser", "https://github.com/marcoscgdev/Licenser", licenses.LicenseCatalog.Companion.mit()))
                .show();
    }

    /**
     * Only flips the switch. Its change listener does the saving and adds or removes the overlay.
     */
    public void onBackgroundAnimationClick(View view) {
        Switch backgroundAnimationSwitch = findViewById(R.id.backgroundAnimationsSwitch);
        backgroundAnimationSwitch.setChecked(!backgroundAnimationSwitch.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below keep a fixed order: setContentView comes before anything that looks up
        // views, resources and themeColors are set before the drawer uses them, and launcher
        // exists before the apply and setup methods run.
        super.onCreate(savedInstanceState);

        // Lets vector drawables referenced from resources load on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The result is discarded here, unlike in attachBaseContext.
        SchoolUtils.applyStoredLocale(this);

        setContentView(R.layout.activity_settings);

        // Called on every create, before the drawer and colours are set up, and whatever the
        // switch state.
        SchoolUtils.setupBackgroundAnimation(this);

        resources = SchoolUtils.getLocalizedResources(this);
        themeColors = new ThemeColors(this);
        // 9 is passed as it stands; the same value is used wherever this screen rebuilds the
        // drawer.
        SchoolUtils.setupNavigationDrawer(this, themeColors, resources, 9);
        // Registers drawer handling for the back action on the drawer_layout view.
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        // Создание лончера
        this.launcher = new ActivityHelper(this);

        // Must run after setContentView and after themeColors and resources exist, because these
        // methods dereference views and both fields.
        applyThemeColors();
        applyTextSizes();
        setupSwitches();
        // Runs last. It only registers a layout listener; the actual resizing happens after the
        // first layout pass.
        resizeIcons();
    }

    /**
     * Opens the language screen through launcher.
     */
    public void onLanguageClick(View v) {
        Intent i = new Intent(this, Language.class);
        launcher.launch(i);
    }

    /**
     * Opens the lesson editor through launcher.
     */
    public void onLessonsEditorClick(View v) {
        Intent i = new Intent(this, LessonEditor.class);
        launcher.launch(i);
    }

    public void onNotificationsClick(View view) {
        // If notifications are disabled for the app, the system app-settings page opens instead
        // and the notifications screen is not launched.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) { // Проверка на разрешённость уведомлений в приложении
            SchoolUtils.openAppSettings(this); // Открытие страницы разрешений приложения
            return;
        }

        Intent i = new Intent(this, NotificationsActivity.class);
        launcher.launch(i);
    }

    /**
     * Opens the privacy page in any app that handles a VIEW intent for a web link.
     */
    public void onPrivacyClick(View view) {
        try
        {
            String genericUrl = "https://privacy.example/";

            // If no app can handle the link, ActivityNotFoundException is caught below and the tap
            // does nothing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(genericUrl));

            startActivity(i);
        }
        catch ( android.content.ActivityNotFoundException exc)
        {
            // Делать здесь ничего не нужно...
        }
    }

    /**
     * Opens this app's store page. It tries the market: scheme first and falls back to the web
     * store page if no app handles that scheme.
     */
    public void onRateAppClick(View view) {
        // Ссылка на это приложение в Google Play Market
        String packageName = this.getPackageName();
        try {
            // The package name comes from the running app, so the link follows the installed
            // build.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

        // Сохранение в настройках, что оценка уже поставлена или пользователь пытался поставить оценку
        SharedPreferences sPref = PreferenceStore.getPreferences(this);
        // The flag is written after either attempt, whether or not the user actually rates the
        // app.
        SharedPreferences.Editor ed = sPref.edit();
        // Stored as true under "rateAppShown" once the user has opened the store page from here.
        ed.putBoolean("rateAppShown", true);
        ed.apply();
    }

    @Override
    public void onResume() {
        // Applies colours and the stored locale again each time the screen returns to the front.
        super.onResume();
        applyThemeColors();
        SchoolUtils.applyStoredLocale(this);
    }

    /**
     * Same market-then-web fallback as onRateAppClick, but for a fixed package name. It writes no
     * preference flag.
     */
    public void onSchoolProClick(View view) {
        // Ссылка на приложение School PRO в Google Play Market
        String packageName = "com.jalrilio.school.pro";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the text-size screen through launcher.
     */
    public void onTextSizeClick(View v) {
        Intent i = new Intent(this, TextSize.class);
        launcher.launch(i);
    }

    /**
     * Opens the theme picker through launcher.
     */
    public void onThemesClick(View v) {
        Intent i = new Intent(this, ThemesActivity.class);
        launcher.launch(i);
    }

    /**
     * Opens the translators screen through launcher.
     */
    public void onTranslatorsClick(View v) {
        Intent i = new Intent(this, TranslatorsActivity.class);
        launcher.launch(i);
    }
}
