/*
 * Lists the formula entries of one handbook topic, built from the asset files under the
 * lesson/topic folder, and opens the chosen entry in the formula screen. Lesson and topic come
 * from intent extras, or from stored preferences when the activity starts without extras. onCreate
 * applies locale, theme and toolbar, seeds the shared topics list with a prompt entry, then the
 * loaders fill the scroll layout and add each entry's title to that list. The search dialog reuses
 * the same list for its autocomplete and spinner, and maps a picked title back to a file through
 * findFileContaining. Back and home both return to the lesson screen and close this one.
 */
package com.jalrilio.school.handbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.pro.R;

import app.resources.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;

import theme.ThemeColors;

import navigation.ActivityHelper;

public class HandbookLessonTopic extends AppCompatActivity {
    /**
     * Registered in onCreate with enabled set to true, so system back always goes to the lesson
     * screen instead of popping this activity.
     */
    final private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            handleBack(HandbookLessonTopic.this);
        }
    };
    /**
     * Entry titles in the order they were added; index 0 is the localized "choose" prompt added in
     * onCreate, followed by one title per listed file.
     */
    ArrayList topics;
    /**
     * Built in onCreate and read by applyTheme, the loaders and the search dialog, so it must
     * exist before any of them run.
     */
    ThemeColors theme;
    Resources resources;
    /**
     * Starts the formula screen in openFormula; created in onCreate after the theme is applied.
     */
    ActivityHelper helper;

    /**
     * Static forwarders like this one let the anonymous listeners below reach the private instance
     * methods through an explicit host.
     */
    private static String lookupFile(HandbookLessonTopic host, String query) {
        return host.findFileContaining(query);
    }

    private static void handleBack(HandbookLessonTopic host) {
        host.navigateToLesson();
    }

    private static void openFormulaFor(HandbookLessonTopic host, String file) {
        host.openFormula(file);
    }

    /**
     * Sends only the lesson extra, so HandbookLesson opens on the same lesson; finish() removes
     * this screen from the back stack, so pressing back there does not return here.
     */
    private void navigateToLesson() {
        Intent i = new Intent(HandbookLessonTopic.this, HandbookLesson.class);
        i.putExtra("lesson", getLesson());
        startActivity(i);
        finish();
    }

    /**
     * Unlike navigateToLesson, this keeps the current screen open beneath the formula screen.
     */
    private void openFormula(String file) {
        Intent i = new Intent(this, HandbookLessonTopicFormula.class);
        i.putExtra("lesson", getLesson());
        i.putExtra("topic", getTopic());
        i.putExtra("formula", file);

        // Saving the topic lets getTopic find it again when this activity is later started without
        // extras.
        SharedPreferences.Editor editor =
                PreferenceStore.getPreferences(HandbookLessonTopic.this).edit();
        editor.putString("handbook_last_topic", getTopic()).apply();

        helper.launch(i);
    }

    private void showSearchDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_get_string, null);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        HandbookLessonTopic.this);
        final TextView text = view.findViewById(R.id.text);
        text.setText(resources.getString(R.string.search));
        text.setTextColor(theme.getTextColor());
        text.setTextSize(SchoolUtils.getFontSize(this, 13));
        final MyAutoCompleteTextView input =
                view.findViewById(R.id.input_language);

        ViewCompat.setBackgroundTintList(
                input,
                ColorStateList.valueOf(theme.getTextColor()));
        SchoolUtils.tintEditTextWithTheme(input, theme);
        input.setTextColor(theme.getTextColor());
        input.setTextSize(SchoolUtils.getFontSize(this, 13));
        // Both the autocomplete and the spinner read the topics list directly, so they offer
        // exactly the titles the loader added, the prompt at index 0 included.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                HandbookLessonTopic.this,
                android.R.layout.simple_dropdown_item_1line, topics);
        input.setAdapter(adapter);
        builder.setView(view);

        final Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                HandbookLessonTopic.this, R.layout.ghost_text, topics);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        builder.setPositiveButton(resources.getString(R.string.open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                String value = input.getText().toString();
                                // The positive button is enabled only when the text matches a
                                // title exactly, so the lookup runs on a full title and not on a
                                // partial query.
                                openFormulaFor(HandbookLessonTopic.this, lookupFile(HandbookLessonTopic.this, value));
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog dialog = builder.create();
        // Only the two buttons or an item pick close the dialog; a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system
                        // may decline.
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

                        Window window = dialog.getWindow();
                        Drawable drawable =
                                resources.getDrawable(
                                        R.drawable.dialog_bg);
                        drawable.setColorFilter(
                                theme.getBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
                        window.setBackgroundDrawable(drawable);

                        // The buttons exist only once the dialog is shown, so they are styled here.
                        dialog.getButton(
                                        AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(theme.getButtonTextColor());
                        dialog.getButton(
                                        AlertDialog.BUTTON_NEGATIVE)
                                .setTextColor(theme.getButtonTextColor());
                        // Starts disabled because the input is empty when shown; the text watcher
                        // below enables it.
                        dialog.getButton(
                                        AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(false);
                    }
                });
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the prompt entry. Android also reports the initial
                        // selection, position 0, once the spinner is laid out, and this check
                        // ignores that call.
                        if (position != 0) {
                            input.setText(spinnerAdapter.getItem(position));
                            input.dismissDropDown();
                            // Uses the text of the picked row, so picking "B" from topics
                            // ["Choose", "A", "B"] searches the files for the line "B".
                            openFormulaFor(HandbookLessonTopic.this, lookupFile(HandbookLessonTopic.this, ( (TextView)view).getText().toString()));
                            input.setSelection(input.getText().length());
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Picking a suggestion opens the entry at once, without waiting for the open button.
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFormulaFor(HandbookLessonTopic.this, lookupFile(HandbookLessonTopic.this, ( (TextView)view).getText().toString()));
                dialog.cancel();
            }
        });
        // Shown before the watcher is attached, so getButton(BUTTON_POSITIVE) in the watcher has a
        // button to return.
        dialog.show();

        // The open button is enabled only for a known entry
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button only on an exact, case-sensitive match. With titles
                // ["Choose", "Speed"], typing "Spe" keeps it disabled and "Speed" enables it.
                if (input.getText().toString().length() == 0 || !topics.contains(input.getText().toString()))
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Reads the action bar, so it must run after setupToolbar has installed the toolbar.
     */
    private void applyTheme() {
        // Setup action bar
        ActionBar ab = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);
        SchoolUtils.applyTaskDescription(this, resources, theme);
        ab.setBackgroundDrawable(
                new ColorDrawable(
                        theme.getPrimaryColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());
        // Wraps the current title in a font tag so it renders in the theme's text color;
        // getHexTextColor is used after a '#' and must give the digits alone.
        ab.setTitle(Html.fromHtml(
                "<font color='#"
                        + theme.getHexTextColor()
                        + "'>"
                        + ab.getTitle()
                        + "</font>"));

        // Change status bar color
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build
                .VERSION_CODES
                .LOLLIPOP) {
            Window window =
                    getWindow();
            // setStatusBarColor takes effect only when the window draws the system bar
            // backgrounds, so the flag is set first.
            window.addFlags(
                    WindowManager.LayoutParams
                            .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /*
     * Loads the formula list for science lessons (physics, maths, chemistry)
     */
    private void loadScienceTopics() {
        // Stays null if listing the asset folder throws.
        String[] files = null;
        try {
            files = getAssets().list(getLesson() + "/" + getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout scrollLayout =
                findViewById(R.id.scrollLayout);
        // Each science lesson gets its own background; a lesson other than these three keeps the
        // layout's default.
        if (getLesson().equals("Chemistry")) {
            scrollLayout.setBackgroundResource(
                    R.drawable
                            .chemistry_background_xml);
            // Alpha ranges from 0 to 255, so 30 gives roughly 12% opacity and keeps the image
            // faint behind the rows.
            scrollLayout.getBackground().setAlpha(30);
        }
        if (getLesson().equals("Maths")) {
            scrollLayout.setBackgroundResource(
                    R.drawable
                            .maths_background_xml);
            scrollLayout.getBackground().setAlpha(30);
        }
        if (getLesson().equals("Physics")) {
            scrollLayout.setBackgroundResource(
                    R.drawable
                            .physics_background_xml);
            scrollLayout.getBackground().setAlpha(30);
        }
        // Entries follow the order returned by the asset listing, not any order inside the files.
        for (int i = 0; i < files.length; i++) {
            // Any file whose name contains "header" holds the topic title and is not an entry.
            if (files[i].contains("header"))
                continue;

            String[] arr = SchoolUtils.readAssetLines(getAssets(), getLesson() +
                    "/" + getTopic() + "/" + files[i]);
            String title;
            if (SchoolUtils.getStoredLocale(this).equals("ru"))
                title = arr[1];
            else if (SchoolUtils.getStoredLocale(this).equals("uk"))
                title = arr[2];
            else
                title = arr[0];

            View topicView =
                    getLayoutInflater()
                            .inflate(R.layout.fragment_handbook_row, null);
            TextView textview =
                    topicView
                            .findViewById(R.id.text);
            textview.setText(title);
            textview.setTextSize(SchoolUtils.getFontSize(this, 10));
            textview.setTextColor(theme.getTextColor());
            final String fileName = files[i];
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFormulaFor(HandbookLessonTopic.this, fileName);
                }
            });
            scrollLayout.addView(topicView);
            View separator = getLayoutInflater()
                    .inflate(R.layout.separator, null);
            separator.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            scrollLayout.addView(separator);
            // Adding the title here keeps the search list in the same order as the rows on screen.
            topics.add(title);
        }
        // Rows and separators are added in pairs, so this drops the separator that follows the
        // final row.
        scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);
    }

    /*
     * Loads the formula list for the geography lesson
     */
    private void loadGeographyTopics() {
        // Follows the same steps as loadScienceTopics but builds plain TextViews, and its files
        // keep titles on other lines.
        String[] files = null;
        try {
            files = getAssets().list(getLesson() + "/" + getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout scrollLayout =
                findViewById(R.id.scrollLayout);

        scrollLayout.setBackgroundResource(
                R.drawable
                        .geography_background_xml);
        scrollLayout.getBackground().setAlpha(30);

        for (int i = 0; i < files.length; i++) {
            if (files[i].contains("header"))
                continue;

            String[] arr = SchoolUtils.readAssetLines(getAssets(), getLesson() +
                    "/" + getTopic() + "/" + files[i]);
            String title;
            if (SchoolUtils.getStoredLocale(this).equals("ru"))
                title = arr[5];
            else if (SchoolUtils.getStoredLocale(this).equals("uk"))
                title = arr[0];
            else
                title = arr[10];
            TextView textView = new TextView(this);
            textView.setText(title);
            textView.setTextSize(SchoolUtils.getFontSize(this, 10));
            textView.setTextColor(theme.getTextColor());
            // Long titles stop at two lines and end with an ellipsis, so each row stays short.
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            textView.setPadding(5, 10, 5, 10);
            textView.setGravity(Gravity.CENTER);
            final String fileName = files[i];
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFormulaFor(HandbookLessonTopic.this, fileName);
                }
            });
            scrollLayout.addView(textView);
            View separator = getLayoutInflater().inflate(R.layout.separator, null);
            // Keeps the separator's inflated layout params, unlike the science loader, which sets
            // match-parent width.
            scrollLayout.addView(separator);
            topics.add(title);
        }
    }
    /*
     * Sets the title from the topic header, empty if the header lacks the line
     */
    private void loadHeaderSubtitle() {
        // The length checks let a short header file give an empty title instead of an index error.
        String desc;

        String[] arr = SchoolUtils.readAssetLines(
                getAssets(),
                getLesson() + "/" + getTopic() + "/header.txt");
        if (SchoolUtils.getStoredLocale(this).equals("ru"))
            desc = arr.length > 1 ? arr[1] : "";
        else if (SchoolUtils.getStoredLocale(this).equals("uk"))
            desc = arr.length > 2 ? arr[2] : "";
        else
            desc = arr.length > 0 ? arr[0] : "";
        getSupportActionBar().setTitle(desc);
    }
    /*
     * Setup toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get the ActionBar height
        int actionBarHeight =
                SchoolUtils.getActionBarHeight(this);

        // SchoolUtils.getActionBarHeight gives 0 in some cases, and createScaledBitmap rejects a
        // size of 0, so the default icons stay in place then.
        if (actionBarHeight != 0) {
            Bitmap bitmap =
                    SchoolUtils.drawableToBitmap(
                            this, R.drawable.three_dots);
            // Both icons are scaled to a square the height of the action bar, e.g. 56 by 56 when
            // the height is 56.
            toolbar.setOverflowIcon(
                    new BitmapDrawable(
                            getResources(),
                            Bitmap.createScaledBitmap(
                                    bitmap, actionBarHeight, actionBarHeight, true)));
            Bitmap backBitmap =
                    SchoolUtils.drawableToBitmap(
                            this, R.drawable.back);
            // In right-to-left locales the back arrow is turned 180 degrees so it points toward
            // the start edge.
            if (SchoolUtils.isRtlLocale(this)) backBitmap = SchoolUtils.rotateBitmap(backBitmap,180f);
            toolbar.setNavigationIcon(
                    new BitmapDrawable(
                            getResources(),
                            Bitmap.createScaledBitmap(
                                    backBitmap,
                                    actionBarHeight,
                                    actionBarHeight, true)));
        }
    }
    /*
     * Load topic
     */
    private void loadTopicContent() {
        String title;
        // Sets the same header title as loadHeaderSubtitle but indexes the lines directly, so
        // header.txt needs at least three lines for uk, two for ru and one otherwise.
        String[] arr =
                SchoolUtils.readAssetLines(getAssets(), getLesson() +
                        "/" + getTopic() + "/header.txt");
        if (SchoolUtils.getStoredLocale(this).equals("ru"))
            title = arr[1];
        else if (SchoolUtils.getStoredLocale(this).equals("uk"))
            title = arr[2];
        else
            title = arr[0];
        getSupportActionBar().setTitle(title);

        // A lesson outside these four gets only its title and an empty list.
        if (getLesson().equals("Physics") || getLesson().equals("Maths") ||
                getLesson().equals("Chemistry")) {
            loadScienceTopics();
        } else if (getLesson().equals("Geography")) {
            loadGeographyTopics();
        }
    }

    /**
     * Scans the entry files in listing order and returns the first one in which any line contains
     * the value as a substring, in any language. A short query can therefore match an earlier file
     * than the one whose title it is part of.
     */
    private String findFileContaining(String value) {
        String[] files = null;
        try {
            files = getAssets().list(getLesson() + "/" + getTopic());
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].contains("header"))
                continue;
            String[] arr = SchoolUtils.readAssetLines(getAssets(), getLesson() +
                    "/" + getTopic() + "/" + files[i]);
            for (int j = 0; j < arr.length; j++) {
                if (arr[j].contains(value))
                    return files[i];
            }
        }
        // Callers get this fixed name back when no line matches, and openFormula passes it on as
        // the formula extra unchanged.
        return "noooo";
    }

    /**
     * With extras present, the "lesson" extra is returned even if it is missing and therefore
     * null; otherwise the stored lesson is used, defaulting to "Maths".
     */
    private String getLesson() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("lesson");
        } else {
            return PreferenceStore.getPreferences(HandbookLessonTopic.this)
                    .getString(
                            "handbook_last_lesson", "Maths");
        }
    }

    /**
     * Mirrors getLesson: the "topic" extra when extras exist, otherwise the topic last saved by
     * openFormula, defaulting to "1".
     */
    private String getTopic() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("topic");
        } else {
            return PreferenceStore.getPreferences(HandbookLessonTopic.this).getString("handbook_last_topic", "1");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the stored locale before any resources are loaded for
        // this activity.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_handbook_lesson_topic);
        SchoolUtils.setupBackgroundAnimation(this);
        // resources and theme must be set before applyTheme and the loaders, which read both.
        resources = SchoolUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        setupToolbar();
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Must be created before the loaders run, because they append to it.
        topics = new ArrayList();
        // The prompt sits at index 0, which the spinner listener skips.
        topics.add(resources.getString(R.string.choose));

        applyTheme();

        helper = new ActivityHelper(this);

        // Both calls set the action bar title; the one made by loadTopicContent runs last, so its
        // title is the one shown.
        loadHeaderSubtitle();
        loadTopicContent();
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        getMenuInflater().inflate(R.menu.handbook_lesson_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        int id = item.getItemId();
        // Search opens the dialog, and home acts like back; returning false for any other item
        // lets the system handle it.
        if (id == R.id.action_search) {
            showSearchDialog();
            return true;
        } else if (id == android.R.id.home) {
            navigateToLesson();
            return true;
        }
        return false;
    }
}
