/*
 * Shows one lesson of the handbook: it lists the lesson's topic folders from the app assets as
 * tappable rows, and a search dialog opens single formula files. The lesson name comes from the
 * intent extras, or from the last lesson saved in preferences. A TopicLoader builds two parallel
 * lists, topic names and their asset paths, and caches them as line files under the app's files
 * directory, with a per-lesson loaded flag in preferences. When both cache files already have
 * content, the lists are read from them at once during onCreate. The search dialog relies on index
 * i of lessonTopics matching index i of topicPaths.
 */
package com.jalrilio.school.handbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Pair;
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
import android.widget.ProgressBar;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.resources.PreferenceStore;

import theme.ThemeColors;

import navigation.ActivityHelper;

/**
 * Activity for one lesson; onCreate sets up the fields before the loader, toolbar, theme and rows
 * use them.
 */
public class HandbookLesson extends AppCompatActivity {

    /**
     * Starts every navigation from this screen; it is created in onCreate, before any row or
     * button can be tapped.
     */
    ActivityHelper navigator;
    ThemeColors theme;
    Resources resources;

    /**
     * Display names of searchable files, parallel to topicPaths: the same index in both lists
     * refers to the same file.
     */
    ArrayList lessonTopics;
    ArrayList topicPaths;

    /**
     * Registered in onCreate, so Back goes to the handbook index activity rather than simply
     * finishing this one.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            openHandbookIndex();
        }
    };

    /**
     * Per-lesson cache of topic names, one per line; for lesson "Maths" this is
     * Handbook/Maths_names.cfg. The file is created empty if absent, so callers can test its
     * length. A failed creation is only printed, and the File is still returned.
     */
    private File getNamesFile() {

        String lesson = getLessonName();
        File folder = getHandbookDir();

        File file = new File(folder, lesson + "_names.cfg");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Companion cache holding one asset path per line, in the same order as the names file; both
     * are written together by TopicLoader.saveLists.
     */
    private File getPathsFile() {

        String lesson = getLessonName();
        File folder = getHandbookDir();

        File file = new File(folder, lesson + "_paths.cfg");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * The "Handbook" folder under internal storage, created with any parents on first use.
     */
    private File getHandbookDir() {

        File folder = new File(getFilesDir(), "Handbook");

        if (!folder.exists())
            folder.mkdirs();

        return folder;
    }

    /**
     * Without extras, the last lesson saved by openTopic is reopened, with "Maths" as the default.
     * If extras exist but have no "lesson" key, this returns null.
     */
    private String getLessonName() {

        if (getIntent().getExtras() == null) {
            SharedPreferences sp = PreferenceStore.getPreferences(this);
            return sp.getString("handbook_last_lesson", "Maths");
        } else {
            return getIntent().getExtras().getString("lesson");
        }
    }

    /**
     * Shared by the back callback and the toolbar's home button.
     */
    private void openHandbookIndex() {

        Intent handbookIntent = new Intent(this, Handbook.class);

        navigator.launch(handbookIntent);
    }

    /**
     * Reads the flag "hbLoaded_<lesson>", which is false when it was never stored.
     */
    private boolean isLessonLoaded() {

        SharedPreferences sp = PreferenceStore.getPreferences(this);

        String lesson = getLessonName();

        return sp.getBoolean("hbLoaded_" + lesson, false);
    }

    /**
     * Appends to the existing lists rather than replacing them. Names and paths are added in file
     * order, so the lists stay aligned as long as both files came from the same saveLists call.
     */
    private void loadLessonLists() {

        String[] topics;

        File namesFile = getNamesFile();
        File pathsFile = getPathsFile();

        topics = SchoolUtils.readLines(namesFile);
        String[] paths = SchoolUtils.readLines(pathsFile);

        lessonTopics.addAll(Arrays.asList(topics));

        topicPaths.addAll(Arrays.asList(paths));
    }

    /**
     * Builds the search lists. The constructor runs on the UI thread and fills the lists from the
     * cache when it can; the background step always rebuilds from assets and rewrites the cache.
     */
    public class TopicLoader extends AsyncTask<Void, Void, Void> {

        /**
         * True when both cache files had content when the loader was constructed.
         */
        boolean loadedFromCache;
        /**
         * Set only when there was no cache, so the progress bar appears only for a first build.
         */
        boolean showProgress = false;
        ProgressBar progressBar;

        public TopicLoader(ProgressBar progress) {

            progressBar = progress;

            loadedFromCache = isLessonLoaded();

            File namesFile = getNamesFile();
            File pathsFile = getPathsFile();

            // The cache counts as present only when both files are non-empty. The result is also
            // stored as the flag, so a stored true with an empty file is reset to false.
            loadedFromCache = namesFile.length() != 0 && pathsFile.length() != 0;
            storeLoadedFlag(loadedFromCache);

            // With a cache, the lists are usable as soon as onCreate returns, before the
            // background work finishes.
            if (loadedFromCache) {
                loadLessonLists();
            } else {
                showProgress = true;
            }
        }

        /**
         * Passes loadedFromCache as noAssign: when the lists came from the cache they are left
         * alone, and otherwise collectTopics replaces them. For example, on a first launch the
         * files are empty, so the fields get the fresh lists and the files are written; on the
         * next launch the constructor reads those files.
         */
        protected Void buildInBackground(Void... params) {
            Pair pair = collectTopics(loadedFromCache);

            ArrayList topicNames = (ArrayList) pair.first;
            ArrayList paths = (ArrayList) pair.second;

            // Cache is rewritten even when it was already present, so it follows the current
            // assets and locale.
            saveLists(topicNames, paths);
            storeLoadedFlag(true);

            return null;
        }

        /**
         * Names are written first, then paths, each as one entry per line in list order.
         */
        private void saveLists(ArrayList topicNames, ArrayList paths) {

            File namesFile = getNamesFile();
            File pathsFile = getPathsFile();

            String[] names = new String[topicNames.size()];
            topicNames.toArray(names);

            SchoolUtils.writeLines(names, namesFile);

            String[] pathsArray = new String[paths.size()];
            paths.toArray(pathsArray);

            SchoolUtils.writeLines(pathsArray, pathsFile);
        }

        /**
         * Called from onPostExecute on the UI thread, so the view can be changed here.
         */
        protected void hideProgress(Void result) {
            if (showProgress)
                progressBar.setVisibility(View.GONE);
        }

        /**
         * Runs on the UI thread before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            if (showProgress)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return buildInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgress(aVoid);
        }
    }

    /**
     * Passes the lesson and the topic folder name. It also saves this lesson as the last one,
     * which getLessonName falls back to when the activity is started without extras.
     */
    private void openTopic(String topic) {

        Intent topicIntent = new Intent(this, HandbookLessonTopic.class);

        topicIntent.putExtra("lesson", getLessonName());
        topicIntent.putExtra("topic", topic);

        SharedPreferences sp = PreferenceStore.getPreferences(this);
        sp.edit().putString("handbook_last_lesson", getLessonName()).apply();

        navigator.launch(topicIntent);
    }

    /**
     * Search results point straight at a file by its full asset path, so the topic extra is the
     * fixed value "no_topic", and that value is also saved as the last topic.
     */
    private void openFormula(String path) {

        Intent formulaIntent = new Intent(this, HandbookLessonTopicFormula.class);

        String lesson = getLessonName();
        String topic = "no_topic";

        formulaIntent.putExtra("lesson", lesson);
        formulaIntent.putExtra("topic", topic);
        formulaIntent.putExtra("formula", path);

        SharedPreferences sp = PreferenceStore.getPreferences(this);
        sp.edit().putString("handbook_last_topic", topic).apply();

        navigator.launch(formulaIntent);
    }

    /**
     * Builds the search dialog. The spinner offers every topic, the autocomplete field suggests
     * matches, and the open button is enabled only for an exact match.
     */
    private void showSearchDialog() {

        // If neither the cache nor the loader has filled the lists yet, they are built here on the
        // UI thread with noAssign false, so the fields hold the result.
        if (lessonTopics.size() == 0 || topicPaths.size() == 0) {
            collectTopics(false);
        }

        LayoutInflater li = LayoutInflater.from(this);
        View inflateDialog = li.inflate(R.layout.dialog_get_string, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set title
        TextView dialogText = inflateDialog.findViewById(R.id.text);
        dialogText.setText(resources.getString(R.string.search));
        dialogText.setTextColor(theme.getTextColor());
        dialogText.setTextSize(SchoolUtils.getFontSize(this, 13));

        final MyAutoCompleteTextView input = inflateDialog
                .findViewById(R.id.input_language);

        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(theme.getTextColor()));

        SchoolUtils.tintEditTextWithTheme(input, theme);
        input.setTextColor(theme.getTextColor());
        input.setTextSize(SchoolUtils.getFontSize(this, 13));
        // Suggestions come from lessonTopics, so any suggestion picked can be found again with
        // indexOf.
        input.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, lessonTopics));

        builder.setView(inflateDialog);

        final Spinner spinner = inflateDialog.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);

        // Populate spinner with the topics, after a "choose" placeholder at position 0
        ArrayList spinnerTopics = new ArrayList<>(lessonTopics);
        spinnerTopics.add(0, resources.getString(R.string.choose));
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.ghost_text, spinnerTopics);

        // Specify dropdown list layout
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The button is enabled only when the text equals an entry of lessonTopics. indexOf
        // therefore finds it, and with duplicate names it picks the first match and its path.
        builder.setPositiveButton(resources.getString(R.string.open),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String topic = input.getText().toString();

                        int index = lessonTopics.indexOf(topic);

                        String path = (String) topicPaths.get(index);

                        openFormula(path);

                        dialog.cancel();
                    }
                }).setNegativeButton(resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });


        final AlertDialog dialog = builder.create();

        // Only the buttons or a selection close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        //open keyboard
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard is requested once the dialog is visible, since the input has no
                // window to attach to before that.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

                Window window = dialog.getWindow();
                // SRC_ATOP keeps the drawable's shape (its alpha) and paints it in the theme
                // background colour.
                Drawable draw = resources.getDrawable(R.drawable.dialog_bg);
                draw.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(draw);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(theme.getButtonTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(theme.getButtonTextColor());

                // Starts disabled because the input is empty; the text watcher turns it on later.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(false);
            }
        });

        // Picking a suggestion opens it at once, with the same name-to-index lookup as the open
        // button.
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                int index = lessonTopics.indexOf(selectedItem);

                String path = (String) topicPaths.get(index);

                openFormula(path);

                dialog.cancel();
            }
        });

        // Picking a topic in the spinner opens it
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which the spinner also reports for its initial
                // selection, so that callback is ignored.
                if (position != 0) {
                    String selectedItem = (String) adapter.getItem(position);
                    input.setText(selectedItem);
                    input.dismissDropDown();

                    // The spinner lists lessonTopics after the placeholder, so position - 1
                    // indexes topicPaths.
                    String path = (String) topicPaths.get(position - 1);
                    openFormula(path);
                    input.setSelection(input.getText().length());

                    dialog.cancel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The watcher is added after show, when the dialog's buttons exist, so getButton in it
        // returns them.
        dialog.show();

        // Enable the open button only for a known topic
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // ArrayList.contains compares with equals, so the match is exact and
                // case-sensitive: if "Algebra" is a topic, "Alg" and "algebra" keep the button
                // disabled and "Algebra" enables it.
                if (input.getText().toString().length() != 0
                        && lessonTopics.contains(input.getText().toString())) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Colours the action bar, layout and status bar from a freshly built ThemeColors. The title is
     * wrapped as it stands, so setTitleFromHeader must run first.
     */
    private void applyTheme() {

        ThemeColors theme = new ThemeColors(this);
        ActionBar mActionBar = getSupportActionBar();
        RelativeLayout mLayout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, theme);

        mActionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        mLayout.setBackgroundColor(theme.getBackgroundColor());

        // If getTextColorHex gives "ff0000", the title "Maths" becomes <font
        // color='#ff0000'>Maths</font>, which Html.fromHtml turns into styled text.
        String colorTitle = "<font color='#" + theme.getTextColorHex() + "'>"
                + mActionBar.getTitle() + "</font>";

        mActionBar.setTitle(Html.fromHtml(colorTitle));

        // setStatusBarColor needs API 21, and the flag must be set for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Written with apply, so the write is asynchronous. The key includes the lesson name, giving
     * each lesson its own flag.
     */
    private void storeLoadedFlag(boolean loaded) {

        SharedPreferences sp = PreferenceStore.getPreferences(this);

        String lesson = getLessonName();

        sp.edit().putBoolean("hbLoaded_" + lesson, loaded).apply();
    }

    private void setTitleFromHeader() {

        String[] title = SchoolUtils.readAssetLines(getAssets(), getLessonName() + "/header.txt");

        if (SchoolUtils.getStoredLocale(this).equals("ru")) {
            getSupportActionBar().setTitle(title[1]);
        } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
            getSupportActionBar().setTitle(title[2]);
        } else {
            getSupportActionBar().setTitle(title[0]);
        }
    }

    /**
     * Replaces the overflow and back icons with square bitmaps sized to the action bar height.
     * When the height is 0, the default icons are kept.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final int size = SchoolUtils.getActionBarHeight(this);

        if (size != 0) {
            Bitmap bitmap = SchoolUtils.drawableToBitmap(HandbookLesson.this, R.drawable.three_dots);
            Bitmap scaledDots = Bitmap.createScaledBitmap(bitmap, size, size, true);

            toolbar.setOverflowIcon(new BitmapDrawable(getResources(), scaledDots));

            Bitmap bitmapBack = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            // In right-to-left locales the back arrow is turned 180 degrees to point the other
            // way.
            if (SchoolUtils.isRtlLocale(this)) {
                bitmapBack = SchoolUtils.rotateBitmap(bitmapBack, 180);
            }
            Bitmap scaledBack = Bitmap.createScaledBitmap(bitmapBack, size, size, true);
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), scaledBack));
        }
    }

    /**
     * One row per topic folder of the lesson, labelled from that folder's header.txt with the same
     * line-per-locale rule as the title. Geography and Chemistry put their rows in a centred,
     * clickable layout; other lessons stack them with separators.
     */
    private void loadContent() {

        String lesson = getLessonName();

        AssetManager am = getAssets();

        String[] topics = null;

        try {
            topics = am.list(lesson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout mRoot = findViewById(R.id.scrollLayout);
        RelativeLayout mLayout = findViewById(R.id.contentLayout);

        for (int i = 0; i < topics.length; i++) {

            // Skips the lesson's own header.txt, and any other entry whose name contains "header",
            // so only topic folders remain.
            if (topics[i].contains("header"))
                continue;

            final String topic = topics[i];

            String[] lessonInfo = SchoolUtils.readAssetLines(getAssets(),
                    getLessonName() + "/" + topics[i] + "/header.txt");

            String text;

            if (SchoolUtils.getStoredLocale(this).equals("ru")) {
                text = lessonInfo[1];
            } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
                text = lessonInfo[2];
            } else {
                text = lessonInfo[0];
            }

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.fragment_handbook_row, null);

            TextView contentText = row.findViewById(R.id.text);
            contentText.setTextSize(SchoolUtils.getFontSize(this, 10));
            contentText.setText(text);
            contentText.setTextColor(theme.getTextColor());

            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openTopic(topic);
                }
            });

            // Each loop pass sets the layout-wide click listener again, so a tap on the layout
            // opens the topic from the most recent pass.
            if (lesson.equals("Geography")) {

                mLayout.setBackgroundResource(R.drawable.geography_background_xml);

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentText.setLayoutParams(layoutParams);

                contentText.setTextSize(SchoolUtils.getFontSize(this, 11));
                contentText.setPadding(0, 15, 0, 15);

                mLayout.addView(row);

                mLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openTopic(topic);
                    }
                });

                // An alpha of 30 out of 255 draws the background at about 12% opacity, leaving the
                // text readable over it.
                mLayout.getBackground().setAlpha(30);
                mLayout.bringToFront();

            } else if (lesson.equals("Chemistry")) {

                mLayout.setBackgroundResource(R.drawable.chemistry_background_xml);

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentText.setLayoutParams(layoutParams);

                contentText.setPadding(0, 15, 0, 15);

                contentText.setTextSize(SchoolUtils.getFontSize(this, 11));

                mLayout.addView(row);

                mLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openTopic(topic);
                    }
                });

                mLayout.getBackground().setAlpha(30);
                mLayout.bringToFront();

            } else {
                // Every row is followed by a separator; the last separator is removed after the
                // loop.
                mRoot.addView(row);
                View view = getLayoutInflater().inflate(R.layout.separator, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                mRoot.addView(view);
            }
        }

        if (lesson.equals("Maths")) {
            mRoot.setBackgroundResource(R.drawable.maths_background_xml);
            mRoot.getBackground().setAlpha(30);
        } else if (lesson.equals("Physics")) {
            mRoot.setBackgroundResource(R.drawable.physics_background_xml);
            mRoot.getBackground().setAlpha(30);
        }

        // With n topics the scroll layout holds 2n children. Removing the last one drops the
        // trailing separator, so 3 topics give 6 children and index 5 is removed.
        if (!lesson.equals("Geography") && !lesson.equals("Chemistry")) {
            mRoot.removeViewAt(mRoot.getChildCount() - 1);
        }
    }

    /**
     * Walks the assets two levels deep, lesson/topic/file, and names each non-header file from one
     * of its lines chosen by locale. Returns the names and paths as a Pair of parallel lists. When
     * noAssign is false it also stores them in the fields. If an IOException occurs, the lists
     * keep whatever was added before it.
     */
    public Pair collectTopics(boolean noAssign) {

        ArrayList topicNames = new ArrayList<>();
        ArrayList paths = new ArrayList<>();

        String lesson = getLessonName();

        AssetManager am = getAssets();

        String[] topics;

        try {
            topics = am.list(lesson);

            for (int i = 0; i < topics.length; i++) {

                String[] html = getAssets().list(getLessonName() + "/" + topics[i]);

                for (int i2 = 0; i2 < html.length; i2++) {

                    if (html[i2].contains("header"))
                        continue;

                    String[] lessonInfo = SchoolUtils.readAssetLines(getAssets(),
                            getLessonName() + "/" + topics[i] + "/" + html[i2]);

                    String text = "";

                    if (getLessonName().equals("Geography")) {
                        if (SchoolUtils.getStoredLocale(this).equals("ru")) {
                            if (lessonInfo.length > 5)
                                text = lessonInfo[5];
                        } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
                            if (lessonInfo.length > 0)
                                text = lessonInfo[0];
                        } else {
                            if (lessonInfo.length > 10)
                                text = lessonInfo[10];
                        }

                        // The name and path are both skipped, so the two lists stay aligned.
                        if (text.equals(""))
                            continue;
                    } else {
                        if (SchoolUtils.getStoredLocale(this).equals("ru")) {
                            text = lessonInfo[1];
                        } else if (SchoolUtils.getStoredLocale(this).equals("uk")) {
                            text = lessonInfo[2];
                        } else {
                            text = lessonInfo[0];
                        }
                    }

                    topicNames.add(text);
                    paths.add(getLessonName() + "/" + topics[i] + "/" + html[i2]);

                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        // The fields are replaced with new list objects rather than appended to.
        if (!noAssign) {
            lessonTopics = topicNames;
            topicPaths = paths;
        }

        return new Pair<ArrayList, ArrayList>(topicNames, paths);
    }

    /**
     * Wraps the base context with the stored locale, so resources resolve in the chosen language
     * from the start.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        SchoolUtils.applyStoredLocale(this);

        setContentView(R.layout.activity_handbook_lesson);

        SchoolUtils.setupBackgroundAnimation(this);

        // Localized resources used for the search dialog's strings and drawable.
        resources = SchoolUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);

        // Created before the loader, whose constructor may append cached entries to them.
        lessonTopics = new ArrayList<>();
        topicPaths = new ArrayList<>();

        final ProgressBar mProgress = findViewById(R.id.progress_bar);

        // The constructor reads the cache synchronously; execute then runs the rebuild in the
        // background.
        TopicLoader loader = new TopicLoader(mProgress);

        loader.execute();

        setupToolbar();

        // The title is set before applyTheme, which wraps the current title in a colour tag.
        setTitleFromHeader();

        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Created before loadContent attaches row listeners that call openTopic.
        navigator = new ActivityHelper(this);

        applyTheme();

        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.handbook_lesson_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Search opens the dialog; the home arrow leads to the handbook index, as Back does.
        if (id == R.id.action_search) {

            showSearchDialog();
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                openHandbookIndex();
                return true;
        }

        return false;
    }

}
