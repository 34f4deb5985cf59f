/*
 * Lists the notes kept as text files in the app's internal storage and lets the user add, open and
 * delete them. onCreate sets up locale, layout, theme and the add button, then loadNotes reads
 * each file as a header line, content lines and a final date line, deletes blank files and builds
 * one tappable row per remaining note. When no note files remain, updateEmptyView shows a hint and
 * placeholder rows instead. Photos and recordings live in two sibling folders under entries named
 * after the note file, and entries with no matching note are removed. Opening a note stores its
 * path in preferences, so the next onResume can delete the note if it was left unedited; the
 * drawer menu launches the other screens.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;

import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;
import com.melnykov.fab.ObservableScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import app.resources.PreferenceStore;

import theme.ThemeColors;

import navigation.ActivityHelper;

/**
 * Also serves as the drawer's item listener, so menu taps arrive in onNavigationItemSelected.
 */
public class Notes extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

/**
 * Colour source for every view built here; it must be created before applyTheme, setupFab and any
 * row building.
 */
ThemeColors theme;
/**
 * Localized resources from SchoolUtils, used for strings and display metrics so texts follow the
 * stored locale rather than the system one.
 */
Resources resources;
/**
 * Launches every other screen, including the note screen from openNote; it is created before
 * loadNotes, whose rows call openNote on tap.
 */
ActivityHelper navigator;

/**
 * Folder names under getFilesDir: note files, and per-note photo and recording entries that share
 * the note file's name.
 */
String notesDirName = "notes";
String photoDirName = "notesPhoto";
String recordsDirName = "notesRecords";

/**
 * Marker lines: a note whose first line equals defaultHeader and second equals defaultContent
 * counts as unset, so loadNotes shows those parts as empty and onResume deletes such a note.
 */
static String defaultHeader = "header_is_not_set";
static String defaultContent = "content_is_not_set";
/**
 * Preference holding the path of the last opened note, or "NA" when there is nothing to check.
 */
static String lastNotePathKey = "last_note_path";
/**
 * Preference set to "yes" by the add button and "no" by a row tap, just before openNote runs.
 */
static String noteIsNewKey = "note_is_new";

@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

	// Applied before setContentView so the inflated layout resolves strings in the stored
	// language.
	SchoolUtils.applyStoredLocale(this);

	setContentView(R.layout.activity_notes);

	SchoolUtils.setupBackgroundAnimation(this);

	resources = SchoolUtils.getLocalizedResources(this);

	theme = new ThemeColors(this);
	SchoolUtils.setupNavigationDrawer(this, theme, resources, 7);
	SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

	// The title must be set before applyTheme, which reads it back from the action bar to wrap it
	// in a colour tag.
	setTitle(resources.getString(R.string.notes));

	applyTheme();
	setupEmptyText();
	setupFab();

	navigator = new ActivityHelper(this);

	// Rows are built before orphan cleanup: loadNotes may delete note files, for example empty
	// ones, without touching their attachments, and the two calls below then remove those leftover
	// entries.
	loadNotes();

	deleteOrphanEntries(getPhotoDir());
	deleteOrphanEntries(getRecordsDir());

}

@Override
protected void attachBaseContext(Context newBase) {
	// Wraps the base context before any resources are read, so the whole activity uses the stored
	// locale.
	super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
}

@Override
public void onConfigurationChanged(Configuration newConfig){
	super.onConfigurationChanged(newConfig);
	// Rebuilds every row, so placeholder counts, which depend on orientation, and the text sizes
	// are recomputed for the new configuration.
	reloadNotes();
}

@Override
public void onResume(){

	super.onResume();

	SharedPreferences sp = PreferenceStore.getPreferences(this);
	// "NA" means no note was left since the last check. openNote stores the path, and the note
	// screen returns to a new Notes, whose first onResume checks that note and resets the path.
	if (!sp.getString(lastNotePathKey, "NA").equals("NA")){
		File lastNote = new File(sp.getString(lastNotePathKey, "NA"));

		// A note counts as untouched only when it has at least two lines and both equal the
		// default markers; any edited header or content keeps the file.
		String[] content = SchoolUtils.readLines(lastNote);
		if (content.length > 1 && content[0].equals(defaultHeader) && content[1].equals(defaultContent)){
		    showNotSavedMessage();
		    lastNote.delete();

		    reloadNotes();

		}
		// Reset whether or not the note was deleted, so the same note is checked only once.
		PreferenceStore.getPreferences(this).edit().putString(lastNotePathKey, "NA").apply();

	}

}

//======================================================================================================================================

private void addNoteRow(String header, String content, String date, boolean hasPhoto, boolean hasRecord, final String path){

    // Rows go into the scroll container; loadNotes calls this once per note, and every row is
    // followed by a separator, which loadNotes removes after the last row.
    LinearLayout mainLayout = findViewById(R.id.scrollLayout);

    LinearLayout rowLayout = new LinearLayout(this);
    rowLayout.setClickable(true);
    rowLayout.setFocusable(true);
    rowLayout.setBackground(SchoolUtils.getSelectableBackground(this));
    rowLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams rowLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Margins are raw pixels, not dp.
    rowLayoutLayoutParams.setMargins(5, 10, 5, 10);
    rowLayout.setLayoutParams(rowLayoutLayoutParams);

    //headerView
    TextView headerView = new TextView(this);
    headerView.setText(header);
    headerView.setTextColor(theme.getTextColor());
    headerView.setTextSize(SchoolUtils.getFontSize(this, 11));

    LinearLayout.LayoutParams headerViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    headerViewLayoutParams.setMargins(0, 0, 0, 5);
    headerView.setLayoutParams(headerViewLayoutParams);
    headerView.setMaxLines(2);
    headerView.setEllipsize(TextUtils.TruncateAt.END);

    // An empty header hides its view entirely, so a content-only note shows no blank first line.
    if (header.length() == 0){
        headerView.setVisibility(View.GONE);
    }

    //contentView
    TextView contentView = new TextView(this);
    contentView.setText(content);
    contentView.setTextColor(theme.getTextColor());
    contentView.setTextSize(SchoolUtils.getFontSize(this, 10));

    LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    contentView.setLayoutParams(contentViewLayoutParams);

    //infoLayout
    RelativeLayout infoLayout = new RelativeLayout(this);
    LinearLayout.LayoutParams infoLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    infoLayout.setLayoutParams(infoLayoutLayoutParams);

    //photo attached
    final ImageView photoIcon = new ImageView(this);
    photoIcon.setBackgroundResource(R.drawable.gallery);
    photoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Icons start at 0x0 and are resized below to match the date text height, so they scale with
    // the font size.
    final RelativeLayout.LayoutParams photoIconLayoutParams = new RelativeLayout.LayoutParams(0,0);
    photoIcon.setLayoutParams(photoIconLayoutParams);
    photoIcon.setId(View.generateViewId());

    if (!hasPhoto){
        photoIcon.setVisibility(View.GONE);
    }

    //record attached
    final ImageView micIcon = new ImageView(this);
    micIcon.setBackgroundResource(R.drawable.microphone);
    micIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    micIcon.setAdjustViewBounds(true);
    final RelativeLayout.LayoutParams micIconLayoutParams = new RelativeLayout.LayoutParams(0,0);
    // Placed to the end of the photo icon, so the two icons sit side by side at the start of the
    // info line while the date sits at the far end.
    micIconLayoutParams.addRule(RelativeLayout.END_OF, photoIcon.getId());
    micIcon.setLayoutParams(micIconLayoutParams);

    if (!hasRecord){
        micIcon.setVisibility(View.GONE);
    }

    //date
    final TextView dateView = new TextView(this);
    dateView.setText(date);
    dateView.setTextColor(theme.getTextColor());
    dateView.setTextSize(SchoolUtils.getFontSize(this, 10));
    final RelativeLayout.LayoutParams dateViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    dateViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    dateView.setLayoutParams(dateViewLayoutParams);
    dateView.setAlpha(0.5F);

    //wait for dateView to set up it's size in runtime
    dateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The first layout passes can report a height of 0; the listener stays attached until
            // a real height arrives, then makes both icons squares of that height and removes
            // itself. For example, a date line measuring 42 px gives 42x42 icons.
            if (dateView.getMeasuredHeight() > 0){
                int dateViewHeight = dateView.getMeasuredHeight();

                photoIconLayoutParams.height = dateViewHeight;
                photoIconLayoutParams.width = dateViewHeight;
                photoIcon.setLayoutParams(photoIconLayoutParams);

                micIconLayoutParams.width = dateViewHeight;
                micIconLayoutParams.height = dateViewHeight;
                micIcon.setLayoutParams(micIconLayoutParams);

                dateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    });

    rowLayout.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sharedPreferences = PreferenceStore.getPreferences(Notes.this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Marks the note as existing; the add button writes "yes" for a freshly created file.
            editor.putString(Notes.noteIsNewKey, "no");
            editor.apply();
            Notes.this.openNote(path);
        }
    });
    rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Notes.this.showNoteActions(path);
            // Returning true consumes the long press, so the plain click listener does not also
            // open the note.
            return true;
        }
    });

    // Inflated without a parent, so the separator takes its size from its own layout params once
    // added.
    View separator = getLayoutInflater().inflate(R.layout.separator, null);

    infoLayout.addView(photoIcon);
    infoLayout.addView(micIcon);
    infoLayout.addView(dateView);

    rowLayout.addView(headerView);
    rowLayout.addView(contentView);
    rowLayout.addView(infoLayout);

    mainLayout.addView(rowLayout);
    mainLayout.addView(separator);

}

private void setupEmptyText(){

    TextView emptyTextView = findViewById(R.id.empty);
    emptyTextView.setTextSize(SchoolUtils.getFontSize(this, 10));
}

/**
 * Builds a skeleton row shaped like a note row, with tinted images in place of header and content
 * text; it is returned unattached for addPlaceholderRows to insert.
 */
private View createPlaceholderRow(){

    LinearLayout rowLayout = new LinearLayout(this);
    rowLayout.setClickable(true);
    rowLayout.setFocusable(true);
    rowLayout.setBackground(SchoolUtils.getSelectableBackground(this));
    rowLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams rowLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    rowLayoutLayoutParams.setMargins(5, 10, 5, 10);
    rowLayout.setLayoutParams(rowLayoutLayoutParams);

    //header view
    ImageView headerView = new ImageView(this);
    headerView.setImageResource(R.drawable.done_overlay);
    headerView.setColorFilter(theme.getHintColor());

    headerView.setAdjustViewBounds(true);
    // 25 dp is converted to pixels with the display density, so at a density of 2.0 the header
    // image is 50 px tall; the content image below uses 20 dp, 40 px at that density.
    headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics())));

    //content view
    ImageView contentView = new ImageView(this);
    contentView.setImageResource(R.drawable.done_overlay);
    contentView.setColorFilter(theme.getHintColor());

    contentView.setAdjustViewBounds(true);
    contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics())));

    //infoLayout
    RelativeLayout infoLayout = new RelativeLayout(this);
    LinearLayout.LayoutParams infoLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    infoLayout.setLayoutParams(infoLayoutLayoutParams);

    //photo attached
    final ImageView photoIcon = new ImageView(this);
    photoIcon.setImageResource(R.drawable.gallery);
    photoIcon.setColorFilter(theme.getHintColor());
    photoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    final RelativeLayout.LayoutParams photoIconLayoutParams = new RelativeLayout.LayoutParams(0, 0);
    photoIcon.setLayoutParams(photoIconLayoutParams);
    photoIcon.setId(View.generateViewId());

    Random rand = new Random();
    // Each icon is hidden on a 1-in-2 chance, so placeholder rows vary between none, one or both
    // icons.
    if (rand.nextInt(2) == 1) photoIcon.setVisibility(View.GONE);

    //record attached
    final ImageView micIcon = new ImageView(this);
    micIcon.setImageResource(R.drawable.microphone);
    micIcon.setColorFilter(theme.getHintColor());
    micIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    micIcon.setAdjustViewBounds(true);
    final RelativeLayout.LayoutParams micIconLayoutParams = new RelativeLayout.LayoutParams(0,0);
    micIconLayoutParams.addRule(RelativeLayout.END_OF, photoIcon.getId());
    micIcon.setLayoutParams(micIconLayoutParams);

    if (rand.nextInt(2) == 1) micIcon.setVisibility(View.GONE);

    //date
    final TextView dateView = new TextView(this);
    // Placeholder text gives the date view a measured height, which the layout listener uses to
    // size the icons exactly as in real rows.
    dateView.setText("xx.xx.xxxx");
    dateView.setTextColor(theme.getHintColor());
    dateView.setTextSize(SchoolUtils.getFontSize(this, 10));
    final RelativeLayout.LayoutParams dateViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    dateViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    dateView.setLayoutParams(dateViewLayoutParams);

    //wait for dateView to set up it's size in runtime
    dateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (dateView.getMeasuredHeight() > 0){
                int dateViewHeight = dateView.getMeasuredHeight();

                photoIconLayoutParams.height = dateViewHeight;
                photoIconLayoutParams.width = dateViewHeight;
                photoIcon.setLayoutParams(photoIconLayoutParams);

                micIconLayoutParams.width = dateViewHeight;
                micIconLayoutParams.height = dateViewHeight;
                micIcon.setLayoutParams(micIconLayoutParams);

                dateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    });

    infoLayout.addView(photoIcon);
    infoLayout.addView(micIcon);
    infoLayout.addView(dateView);

    rowLayout.addView(headerView);
    rowLayout.addView(contentView);
    rowLayout.addView(infoLayout);

    return rowLayout;
}

private void addPlaceholderRows(){

    LinearLayout mainLayout = findViewById(R.id.scrollLayout);

    Random rand = new Random();
    // Portrait gives 1 to 3 rows. Landscape draws 0 to 2, and since one row is always added before
    // the loop, 0 or 1 gives one row and 2 gives two.
    int random = 1 + rand.nextInt(3);
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) random = rand.nextInt(3);

    mainLayout.addView(createPlaceholderRow());

    for (int i = 1; i < random; i++){
        View separator = getLayoutInflater().inflate(R.layout.separator, null);
        // Separators between placeholders are tinted with the hint colour to match the skeleton
        // rows.
        separator.findViewById(R.id.separator).setBackgroundColor(theme.getHintColor());
        mainLayout.addView(separator);

        mainLayout.addView(createPlaceholderRow());
    }

}

private void applyTheme(){

    ActionBar mActionBar;
    mActionBar = getSupportActionBar();

    RelativeLayout mLayout;
    mLayout = findViewById(R.id.main_layout);

    SchoolUtils.applyTaskDescription(this, resources, theme);

    mActionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
    mLayout.setBackgroundColor(theme.getBackgroundColor());

    CharSequence text = mActionBar.getTitle();
    String colorTitle = theme.getTitleColorHex();
    // The title is rebuilt as HTML with a font colour tag, which is how the theme's title colour
    // reaches the action bar text.
    mActionBar.setTitle(Html.fromHtml("<font color='#"+colorTitle+"'>"+text+"</font>"));

    // Status bar colouring exists only from API 21; older devices keep the default bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(theme.getStatusBarColor());
    }

}

//returns note directory
private File getNotesDir(){

    // Every note file sits directly in this folder; loadNotes, updateEmptyView and
    // deleteOrphanEntries all list it.
    File internalDir = getFilesDir();
    return new File(internalDir, notesDirName);

}

private void openNote(String path){
    // The path is written before launching, so the onResume check on return knows which note to
    // inspect.
    SharedPreferences sp = PreferenceStore.getPreferences(this);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(lastNotePathKey, path).apply();
    Intent intent = new Intent(this, NoteView.class);
    navigator.launch(intent);

}

//deletes entries of dir that have no matching note
private void deleteOrphanEntries(File dir){

    // Collects the note file names that attachment entries must match; if the notes folder is
    // missing, the list stays empty and every entry in dir is deleted.
    File[] notes = getNotesDir().listFiles();
    ArrayList<String> notesList = new ArrayList<>();

    if (notes != null){
        for (int i = 0; i < notes.length; i++){
            notesList.add(notes[i].getName());
        }
    }

    File[] toCheck = dir.listFiles();
    ArrayList<String> toCheckList = new ArrayList<>();

    if (toCheck != null){
        for (int i = 0; i < toCheck.length; i++){
            toCheckList.add(toCheck[i].getName());
        }
    }

    // Names are compared exactly, so a photo entry survives only while a note file of the same
    // name, extension included, exists.
    for (int i = 0; i < toCheckList.size(); i++){
        String name = toCheckList.get(i);
        if (!notesList.contains(name)){
            SchoolUtils.deleteRecursively(new File(dir, name), this);
        }
    }


}

private void loadNotes(){

    File notesDir = getNotesDir();
    // Files are processed in the order listFiles returns them; the code does not sort them.
    File[] notes = notesDir.listFiles();

    if (notes != null){
        for (int i = 0; i < notes.length; i++){

            File photoDir = getPhotoFile(notes[i].getName());
            File recordDir = getRecordFile(notes[i].getName());

            String header = "";
            String content = "";
            String date = "";
            boolean hasPhoto = false;
            boolean hasRecord = false;

            String[] data = SchoolUtils.readLines(notes[i]);
            
            // An empty file has no header or date and is deleted without a row.
            if (data.length == 0){
                notes[i].delete();
                continue;
            }

            if (data.length != 0){
                // The marker header is shown as an empty header, which hides the header view in
                // addNoteRow.
                if (!data[0].equals(defaultHeader)){
                    header =  data[0];
                }
            }

            if (data.length > 1){
                int lastLine = data.length - 1;
                boolean moreThanStandard = false;
                int maxLinesN = 3;
                int rawLines = data.length - 3;
                if (rawLines > maxLinesN) {
                    lastLine = maxLinesN + 1;
                    moreThanStandard = true;
                }
                for (int j = 1; j < lastLine; j++){
                    content = content + data[j];
                    // Line breaks go between the joined lines only, not after the last one.
                    if (j != lastLine - 1 ) content = content + "\n";
                }
                if (moreThanStandard) {
                    content = content + "\n";
                    content = content + "...";
                }

                // Only a single marker line equals defaultContent; the marker is shown as an empty
                // content.
                if (content.equals(defaultContent)){
                    content = "";
                }
            }

            // A one-line file has no date; any longer file takes its last line as the date.
            if (data.length != 1) date = data[data.length - 1];

            if (photoDir.exists() && photoDir.listFiles() != null){
                if (photoDir.listFiles().length > 0){
                    hasPhoto = true;
                }
            }

            if (recordDir.exists() && recordDir.listFiles() != null){
                if (recordDir.listFiles().length > 0){
                    hasRecord = true;
                }
            }

            // Dots in the stored date become slashes for display.
            date = date.replace(".", "/");

            // Only spaces are stripped before the length test. A note with no visible header or
            // content and no attachments is deleted rather than shown.
            if (header.replace(" ", "").length() == 0 && content.replace(" ", "").length() == 0 && !hasPhoto && !hasRecord) {
                notes[i].delete();
                continue;
            }

            addNoteRow(header, content, date, hasPhoto, hasRecord, notes[i].getPath());

        }

        //Delete last separator
        final LinearLayout mainLayout = findViewById(R.id.scrollLayout);
        if (mainLayout.getChildCount() != 0){
            mainLayout.removeViewAt(mainLayout.getChildCount() - 1);
        }

    }

    // Runs even when the folder does not exist, so a first launch still shows the empty hint.
    updateEmptyView();

}

private void reloadNotes(){

    LinearLayout mainLayout = findViewById(R.id.scrollLayout);
    // Clears real rows and placeholders alike before rebuilding, so rows are not duplicated.
    mainLayout.removeAllViewsInLayout();
    loadNotes();

}

//Show empty view message and tiles
private void updateEmptyView(){

    // Lists the folder again after loadNotes may have deleted blank files, so a list whose notes
    // were all blank also counts as empty.
    TextView emptyTextView = findViewById(R.id.empty);
    emptyTextView.setText(getString(R.string.tap_to_add));
    File[] notes = getNotesDir().listFiles();
    if (notes == null || notes.length == 0){
        emptyTextView.setVisibility(View.VISIBLE);
        addPlaceholderRows();
    }
    else{
        // INVISIBLE, not GONE, so the hint keeps its space in the layout.
        emptyTextView.setVisibility(View.INVISIBLE);
    }

}

private void setupFab(){

    final ObservableScrollView obsScrollView = findViewById(R.id.scroll_view);
    MyFloatingActionButton mFab = findViewById(R.id.fab_add);
    mFab.setImageResource(R.drawable.add);
    mFab.setColor(theme.getFabIconColor());
    // Attached to the scroll view so the button reacts to scrolling of the note list.
    mFab.attachToScrollView(obsScrollView);
    mFab.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

            // Named from SchoolUtils.currentTimeMillisString plus ".txt"; that name is also the
            // key for the note's photo and record entries.
            File newNote = new File(Notes.this.getNotesDir(), SchoolUtils.currentTimeMillisString() + ".txt");
            File notesDir = new File(newNote.getParent());
            // Creates the notes folder on the first note; later calls find it already there.
            notesDir.mkdirs();
            try {
                newNote.createNewFile();
            } catch (IOException e) {


            }
            SharedPreferences sp = PreferenceStore.getPreferences(Notes.this);
            SharedPreferences.Editor editor = sp.edit();
            // Marks the note as new before openNote stores its path and launches the note screen.
            editor.putString(noteIsNewKey, "yes").apply();
            Notes.this.openNote(newNote.getPath());
        }
    });

    mFab.setBackgroundColor(new ThemeColors(this).getFabColor());
    mFab.setColorNormal(theme.getFabColor());
    // Before API 21 the pressed state uses a pressed colour; on newer devices the ripple colour
    // gives the touch feedback.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        mFab.setColorPressed(theme.getFabPressedColor());
    } else {
        mFab.setColorPressed(theme.getFabColor());
        mFab.setColorRipple(theme.getFabPressedColor());
    }
    // Kept above the scroll content so rows never cover the button.
    mFab.bringToFront();

}

private File getPhotoDir(){

    File internalDir = getFilesDir();
    return new File(internalDir, photoDirName);

}

private File getRecordsDir(){

    File internalDir = getFilesDir();
    return new File(internalDir, recordsDirName);

}

/**
 * An attachment entry shares the note file's name, so a note file A.txt has its photos under
 * notesPhoto/A.txt.
 */
private File getPhotoFile(String name){

    return new File(getPhotoDir(), name);

}

private File getRecordFile(String name){

    return new File(getRecordsDir(), name);

}

private void showNoteActions(final String path){

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    // Only one action, delete, is offered; the dialog layout has three item slots, and the unused
    // two and their separators are hidden below.
    final String[] items = {resources.getString(R.string.delete)};
    View mView = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);

    final TextView tw1 = mView.findViewById(R.id.itemOne);
    TextView tw2 = mView.findViewById(R.id.itemTwo);
    TextView tw3 = mView.findViewById(R.id.itemThree);
    View separator2 = mView.findViewById(R.id.separator2);
    View separator = mView.findViewById(R.id.separator);
    tw2.setVisibility(View.GONE);
    tw3.setVisibility(View.GONE);
    separator2.setVisibility(View.GONE);
    separator.setVisibility(View.GONE);

    tw1.setTextColor(theme.getTextColor());

    tw1.setText(items[0]);
    tw1.setTextSize(SchoolUtils.getFontSize(this, 12));

    builder.setView(mView);
    final AlertDialog dialog = builder.create();
    tw1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the confirmation first and then cancels this menu, so only the confirmation
            // stays on screen.
            Notes.this.confirmDeleteNote(path);
            dialog.cancel();
        }
    });

    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // The window background is set in onShow, when the dialog window exists, and is tinted
        // with the theme background colour.
        Window window = dialog.getWindow();
        Drawable myBg = resources.getDrawable(R.drawable.dialog_bg);
        myBg.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(myBg);
      }
    });

    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

}

private void deleteNote(String path){

    // Removes the note file and then the photo and record entries named after it; getName keeps
    // only the file name, so the path of the notes folder does not matter.
    new File(path).delete();
    SchoolUtils.deleteRecursively(getPhotoFile(new File(path).getName()), this);
    SchoolUtils.deleteRecursively(getRecordFile((new File(path).getName())), this);

}

private void confirmDeleteNote(String path){

    final String mes = resources.getString(R.string.ask_delete_note);
    final String yes = resources.getString(R.string.yes);
    final String no = resources.getString(R.string.no);

    // Runs only on confirmation: deleting is followed by a full reload so the row disappears and
    // the empty view is rechecked.
    Runnable positive = new Runnable() {
        @Override
        public void run() {
            Notes.this.deleteNote(path);
            Notes.this.reloadNotes();
        }
    };

    PermissionDialog dialog = new PermissionDialog(this, mes, yes, no, positive);
    // Passes the raw trash resource to the dialog before it is shown.
    dialog.setAnimation(R.raw.trash);
    dialog.show();

}

private void showNotSavedMessage(){

    // Shown by onResume when it has just deleted a note that was left with both default markers.
    String mes = resources.getString(R.string.note_is_not_saved);
    MessageDialog msgDialog = new MessageDialog(this, mes);
    msgDialog.show();

}

//Navigation
//======================================================================================================================================
public void openHandbook(){

    // Each open method builds an explicit intent and launches it through navigator.
    Intent intent = new Intent(Notes.this, Handbook.class);
    navigator.launch(intent);

}

public void openEvents(){

    Intent intent = new Intent(Notes.this, EventsActivity.class);
    navigator.launch(intent);

}

public void openSchedule(){

    Intent intent = new Intent(Notes.this, Schedule.class);
    navigator.launch(intent);

}

public void openHomework(){

    Intent intent = new Intent(Notes.this, Homework.class);
    navigator.launch(intent);

}

public void openSettings(){

    Intent intent = new Intent(Notes.this, Settings.class);
    navigator.launch(intent);

}

public void openTrigonometry(){

    Intent intent = new Intent(Notes.this, Trigonometry.class);
    navigator.launch(intent);

}

public void openTimeToEnd(){

    Intent intent = new Intent(Notes.this, TimeToEnd.class);
    navigator.launch(intent);

}

public void openPeople(){

    Intent intent = new Intent(Notes.this, People.class);
    navigator.launch(intent);

}

public void openBooks(){

    Intent intent = new Intent(Notes.this, Books.class);
    navigator.launch(intent);

}

@Override
public boolean onNavigationItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Selecting Notes does nothing, since this screen is already open; every branch, including no
    // match, still closes the drawer below.
    if (id == R.id.Schedule) {
        openSchedule();
    } else if (id == R.id.Events) {
        openEvents();
    } else if (id == R.id.TimeToEnd) {
        openTimeToEnd();
    } else if (id == R.id.People) {
        openPeople();
    } else if (id == R.id.Trigonometry) {
        openTrigonometry();
    } else if (id == R.id.Homework) {
        openHomework();
    } else if (id == R.id.Settings) {
        openSettings();
    } else if (id == R.id.Handbook) {
        openHandbook();
    } else if (id == R.id.Notes) {
    } else if (id == R.id.Books) {
        openBooks();
    } else if (id == R.id.Insta) {
        SchoolUtils.showInstagramAd(this);
    }
	
	DrawerLayout mDrawerLayout;
    mDrawerLayout = findViewById(R.id.drawer_layout);
    mDrawerLayout.closeDrawer(GravityCompat.START);
    // Returning true reports the item as handled.
    return true;
}
//======================================================================================================================================

}
