/*
 * Shows one handbook entry chosen by the "lesson", "topic" and "formula" intent extras, in the
 * stored locale and with theme colours on the bars and background. onCreate builds the toolbar,
 * the localized resources and the colours, then branches on the lesson. Maths and Physics read a
 * text asset into a MathView with a localized name. Geography builds icon-and-text rows from a
 * country asset. Chemistry shows one of several table images in a zoomable view. The back gesture
 * and the toolbar home button both open the parent screen and finish this one.
 */
package com.jalrilio.school.handbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.dialog.MessageDialog;

import app.reporting.CrashReporter;

import app.resources.PreferenceStore;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.github.chrisbanes.photoview.PhotoView;

import io.github.kexanie.library.MathView;

import theme.ThemeColors;

import navigation.ActivityHelper;

public class HandbookLessonTopicFormula extends AppCompatActivity {

    /**
     * Installs the toolbar as the action bar with an up arrow, then replaces the overflow and
     * navigation icons with bitmaps scaled to a square as tall as the action bar.
     */
    private void setupToolbar() {
        final androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int icon_size = SchoolUtils.getActionBarHeight(this);
        // A zero height keeps the toolbar's default icons, since Bitmap.createScaledBitmap rejects
        // a zero size.
        if (icon_size != 0) {
            // Three dots icon
            Bitmap icon = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
            Bitmap pref_btn = Bitmap.createScaledBitmap(icon, icon_size, icon_size, true);
            toolbar.setOverflowIcon(new BitmapDrawable(getResources(), pref_btn));

            // Back arrow icon
            Bitmap nav_btn = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            // In right-to-left locales the arrow is turned 180 degrees so it points toward the
            // start edge.
            if (SchoolUtils.isRtlLocale(this)) {
                nav_btn = SchoolUtils.rotateBitmap(nav_btn, 180);
            }
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(nav_btn, icon_size, icon_size, true)));
        }
    }

    /**
     * When the fourth asset line equals this marker, showFormula puts no formula text into the
     * MathView.
     */
    String imageMarker = "image";
    Resources resources;
    ThemeColors colors;
    ActivityHelper navigator;

    /**
     * Reads the asset name from the "formula" extra of the starting intent; getTopic and getLesson
     * read "topic" and "lesson" the same way.
     */
    private String getFormula() {
        Intent lastIntent = getIntent();
        Bundle extras = lastIntent.getExtras();

        return extras.getString("formula");
    }

    private String getTopic() {
        Intent lastIntent = getIntent();
        Bundle extras = lastIntent.getExtras();

        return extras.getString("topic");
    }

    private String getLesson() {
        Intent lastIntent = getIntent();
        Bundle extras = lastIntent.getExtras();

        return extras.getString("lesson");
    }

    /**
     * Fills the MathView and the name label from a text asset. The first three lines hold the name
     * for the default, ru and uk locales, the fourth is either the image marker or the start of
     * the formula, and every later line is appended to it.
     */
    private void showFormula() {
        MathView formula = findViewById(R.id.formula);
        formula.setVisibility(View.VISIBLE);
        formula.setBackgroundColor(Color.WHITE);
        // Turns on automatic line breaking in MathJax's CommonHTML, HTML-CSS and SVG output so
        // long formulas wrap inside the view.
        formula.config("MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});");

        String[][] str_array = new String[1][1];
        // A topic of no_topic means the asset sits at the top level; otherwise the path is
        // lesson/topic/formula, e.g. lesson Maths, topic T and formula F give Maths/T/F.
        if (getTopic().equals("no_topic")) {
            str_array[0] = SchoolUtils.readAssetLines(getAssets(), getFormula());
        } else {
            str_array[0] = SchoolUtils.readAssetLines(getAssets(), getLesson() + "/" + getTopic() + "/" + getFormula());
        }

        String formula_name = "";
        String add_on = "School Handbook unexpected crash... Text: ";
        // An asset with fewer than four lines throws an index exception here; the catch sends
        // every line read, space-separated, to the crash reporter, and the name stays empty.
        try {

            if (SchoolUtils.getStoredLocale(this).equals("ru")) {
                formula_name = str_array[0][1];
            } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
                formula_name = str_array[0][2];
            } else {
                formula_name = str_array[0][0];
            }

            if (!str_array[0][3].equals(imageMarker)) {
                formula.setText(str_array[0][3]);
                // Lines from index 4 on are joined in order with no separator, so a formula split
                // over lines must carry its own spacing.
                for (int i = 4; i < str_array[0].length; i++) {
                    formula.setText(formula.getText() + str_array[0][i]);
                }
            }

        } catch (Exception e) {
            for (String[] strings : str_array) {
                for (int j = 0; j < strings.length; j++) {
                    add_on += strings[j] + " ";
                }
                add_on += "\n";
            }

            CrashReporter.recordException(add_on);
        }

        // The label is filled even after a failure, then showing the empty initial name.
        TextView name = findViewById(R.id.name);
        name.setVisibility(View.VISIBLE);
        name.setTextSize(SchoolUtils.getFontSize(this, 11));
        name.setTextColor(colors.getTextColor());
        name.setText(formula_name);
    }

    /**
     * Shows a zoomable PhotoView above the other views with double the maximum zoom, picking the
     * picture by case-insensitive substrings of the formula extra; when none matches, no image is
     * set here.
     */
    private void showChemistryTable() {
        PhotoView image = findViewById(R.id.scalableImage);
        image.setMaximumScale(image.getMaximumScale() * 2);
        image.setVisibility(View.VISIBLE);
        image.bringToFront();

        String formula = getFormula();
        if (formula.toLowerCase().contains("mendeleev")) {
            image.setImageResource(R.drawable.mendeleev);
        }
        else if (formula.toLowerCase().contains("solubility")) {
            // Only the en locale gets the English solubility table; every other locale gets the
            // other one.
            if (SchoolUtils.getStoredLocale(this).equals("en")) {
                image.setImageResource(R.drawable.solubility_table_eng);
            } else {
                image.setImageResource(R.drawable.solubility_table_ukr);
            }
        }
        else if (formula.toLowerCase().contains("reactivity_series")) {
            image.setImageResource(R.drawable.reactivity_series);
        }
    }

    /**
     * Adds one row per country fact to scrollLayout, each an icon beside one line of text that
     * opens in a dialog when tapped.
     */
    private void showGeographyInfo() {
        String original_set = getLesson() + "/" + getTopic() + "/" + getFormula();
        SharedPreferences prefs = PreferenceStore.getPreferences(HandbookLessonTopicFormula.this);
        // The path depends on the stored handbook_last_topic preference, not the topic extra:
        // no_topic uses the bare formula name, any other value, the default "no" included, the
        // full lesson/topic/formula path.
        String last_topic = prefs.getString("handbook_last_topic", "no");
        String elements_set;
        if (last_topic.equals("no_topic")) {
            elements_set = getFormula();
        } else {
            elements_set = original_set;
        }
        String[] elements = SchoolUtils.readAssetLines(getAssets(), elements_set);

        LinearLayout scrollLayout = findViewById(R.id.scrollLayout);

        int start;
        if (SchoolUtils.getStoredLocale(this).equals("ru")) {
            start = 5;
        } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
            start = 0;
        } else {
            start = 10;
        }

        int end = start + 7;
        for (int i = start; i < end; i++) {
            // A three-line asset stops the loop before any row is built.
            if (elements.length == 3) {
                break;
            }

            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView picture = new ImageView(this);
            picture.setAdjustViewBounds(true);
            picture.setScaleType(ImageView.ScaleType.FIT_XY);

            if (i == start) {
                picture.setImageResource(R.drawable.address);
            } else if (i == start + 1) {
                picture.setImageResource(R.drawable.geography);
            } else if (i == start + 2) {
                picture.setImageResource(R.drawable.capital);
            } else if (i == start + 3) {
                picture.setImageResource(R.drawable.language);
            } else if (i == start + 4) {
                picture.setImageResource(R.drawable.form_of_government);
            }

            TextView text = new TextView(this);
            text.setPadding(10, 0, 0, 0);
            text.setTextSize(SchoolUtils.getFontSize(this, 11));
            text.setTextColor(colors.getTextColor());
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);

            if (end - i == 2) {
                text.setText(Html.fromHtml(elements[15] + " " + resources.getString(R.string.km) + "<sup>2</sup>"));
                picture.setImageResource(R.drawable.square);
            } else if (end - i == 1) {
                text.setText(elements[16]);
                picture.setImageResource(R.drawable.people);
            } else {
                // A line past the end of the asset leaves that row's text empty instead of
                // throwing.
                if (i < elements.length) {
                    text.setText(elements[i]);
                }
            }
            text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showMessage(text.getText().toString());
                }
            });

            final LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Text height is known only after layout; once positive, the icon becomes a centred
            // square twice that height with 10-pixel margins, and the listener removes itself so
            // this runs once.
            ViewTreeObserver vto = text.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (text.getMeasuredHeight() > 0) {
                        int pictureSize = text.getMeasuredHeight() * 2;
                        pictureParams.height = pictureSize;
                        pictureParams.width = pictureSize;

                        pictureParams.gravity = Gravity.CENTER;
                        pictureParams.setMargins(10, 10, 10, 10);
                        picture.setLayoutParams(pictureParams);
                        text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            rowLayout.addView(picture);
            rowLayout.addView(text);
            scrollLayout.addView(rowLayout);

            // A separator follows each row; the one after the last row is removed below.
            scrollLayout.addView(getLayoutInflater().inflate(R.layout.separator, null));
        }

        // Remove last separator; a three-line entry added no rows and so no separator.
        if (elements.length != 3) scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);
    }

    /**
     * Shows the text in a dialog, so a geography line cut short by the ellipsis can be read in
     * full.
     */
    public void showMessage(String message) {
        new MessageDialog(this, message).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); // Enable vector drawables for older versions
        SchoolUtils.applyStoredLocale(this);
        // The layout must be set before setupToolbar and applyTheme look up their views.
        setContentView(R.layout.activity_handbook_lesson_topic_formula);
        SchoolUtils.setupBackgroundAnimation(this);

        setupToolbar();

        // Tied to this activity's lifecycle, so the system back action runs goBack instead of the
        // default.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // resources and colors must be set before applyTheme and the show methods, which read
        // them.
        resources = SchoolUtils.getLocalizedResources(this);

        colors = new ThemeColors(this);
        navigator = new ActivityHelper(this);
        applyTheme();

        getSupportActionBar().setTitle("");

        // Any other lesson leaves only the toolbar and background on screen.
        if (getLesson().equals("Maths") || getLesson().equals("Physics")) {
            showFormula();
        } else if (getLesson().equals("Geography")) {
            showGeographyInfo();
        } else if (getLesson().equals("Chemistry")) {
            showChemistryTable();
        }
    }

    /**
     * Colours the task description, action bar and main background from the theme, and the status
     * bar on Lollipop and later.
     */
    private void applyTheme() {
        ActionBar actionbar = getSupportActionBar();
        View main_layout = findViewById(R.id.main_layout);
        SchoolUtils.applyTaskDescriptionCompat(this, resources, colors);
        actionbar.setBackgroundDrawable(new ColorDrawable(colors.getActionBarColor()));
        main_layout.setBackgroundColor(colors.getBackgroundColor());

        // Setting title text color
        actionbar.setTitle(Html.fromHtml("<font color='#" + colors.getTitleColorHex() + "'>" + (actionbar.getTitle()) + "</font>"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
            // this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colors.getStatusBarColor());
        }
    }

    /**
     * Called from the back callback; it opens the same parent screen as the home button.
     */
    static void goBack(HandbookLessonTopicFormula handbookLessonTopicFormula) {
        handbookLessonTopicFormula.openParentTopic();
    }

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goBack(HandbookLessonTopicFormula.this);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar; returning true marks the
        // event as handled.
        if (item.getItemId() == android.R.id.home) {
            openParentTopic();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the lesson screen when topic is no_topic, otherwise the topic screen, passing lesson
     * and topic along, then finishes this activity so back does not return to it.
     */
    private void openParentTopic() {
        Intent intent;
        if (getTopic().equals("no_topic")) {
            intent = new Intent(HandbookLessonTopicFormula.this, HandbookLesson.class);
        } else {
            intent = new Intent(HandbookLessonTopicFormula.this, HandbookLessonTopic.class);
        }
        intent.putExtra("lesson", getLesson());
        intent.putExtra("topic", getTopic());
        startActivity(intent);
        finish();
    }
}
