/*
 * Runs the homework screen, which shows one day's homework in a three-page ViewPager built around
 * the static currentDate. The pages are ordered previous, current, next, or reversed in
 * right-to-left locales, and after every swipe they are rebuilt so the visible page is the centre
 * again. Items live in HomeworkRepository under a day.month.year key. A day's plain-text file and
 * its done-marks file are imported into the repository once and then deleted. Photos are kept per
 * lesson under files/homework/<date>/photos/<lesson>: new ones are saved with a "_temp" suffix,
 * made permanent on save and moved when the lesson is renamed. A waiter thread and a notifier
 * thread meet on the monitor of currentDialog, so a picked photo's thumbnail is added to the open
 * dialog only after the file is written.
 */
package com.jalrilio.school.homework;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.ChoiceDialog;
import app.dialog.HomeworkFilterDialog;
import app.dialog.InputFocus;
import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import app.reporting.CrashReporter;
import app.resources.PreferenceStore;
import app.timetable.WeekManager;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.PhotoView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.customViews.HomeworkListView;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import contracts.GetImageContract;

import es.dmoral.toasty.Toasty;

import data.CalendarHelper;
import data.HomeworkItem;
import data.HomeworkRepository;

import settings.PreferenceKeys;

import ui.IconResolver;
import theme.ThemeColors;
import ui.TipPopup;

import state.DoneStateListener;
import donestate.DoneToggleButton;

import navigation.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/**
 * Main homework screen.
 *
 * <p>Shows the homework of three days in a pager, loads the days from
 * {@link HomeworkRepository}, opens the add/edit dialogs and keeps the
 * homework photos in app-private storage. Homework rows are rendered by
 * {@link HomeworkAdapter}.
 */
public class Homework extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares it. It is set in onCreate from
     * SchoolUtils.getLocalizedResources, and almost every method reads it for localized strings
     * and drawables, so nothing that reads it may run before onCreate assigns it.
     */
    public static Resources resources;
    /**
     * Created in setupPager. Its page-change listener is what turns a swipe to a side page into a
     * day change.
     */
    private ViewPager pager = null;
    /**
     * Holds at most the three day pages once a swipe has been handled. Index 1 is always the day
     * in currentDate after a shift or a rebuild.
     */
    private HomeworkPagerAdapter pagerAdapter = null;
    /** Camera capture output URI retained for return-result handling. */
    Uri cameraImageUri;
    /** Launches the camera and handles its result. */
    private final ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new SchoolUtils.TakePictureContract(),
                    result -> onCameraResult(result));
    /** Current active day for create/edit operations. */
    public static Calendar currentDate;
    /** Homework folder key for current date. */
    String dateFolderKey;
    /**
     * Created in onCreate, before any view is styled. Read by the dialogs, the placeholder rows,
     * the add button and the toolbar, so every colour follows the active theme.
     */
    ThemeColors themeColors;
    /** Active homework add/edit dialog reference. */
    AlertDialog currentDialog;
    /** App-private photos queued for deletion when current dialog is saved. */
    Vector<File> removedPhotos;
    /**
     * Starts the other screens picked in the navigation drawer.
     */
    ActivityHelper launcher;
    /** Launches the gallery picker and handles its result. */
    private final ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher =
            registerForActivityResult(new GetImageContract(),
                    uri -> onGalleryResult(uri));
    /**
     * Gives each page its filtered item list and formats dates for the toolbar and for shared
     * text. Its filter mode also picks the empty-state text.
     */
    CalendarHelper homeworkFilter;
    /**
     * Repository of items keyed by date key. Callers change it and the visible page's
     * HomeworkAdapter separately, so both must be updated together to stay in sync.
     */
    private HomeworkRepository homeworkStore;

    // Pager adapter holding one page view per homework day.
    class HomeworkPagerAdapter extends PagerAdapter {

        /**
         * Order matches pager positions: in left-to-right locales index 0 is the earlier day and
         * index 2 the later one, and in right-to-left locales the order is reversed.
         */
        private ArrayList<View> views = new ArrayList<>();

        /**
         * Appends the page and returns its new index, which is the list size before the insert.
         */
        public int addView(View view) {
            return addViewAt(view, views.size());
        }

        /**
         * Inserts at index and shifts later pages up by one. The returned value is just the index
         * passed in, and nothing here checks its range.
         */
        public int addViewAt(View view, int index) {
            views.add(index, view);
            return index;
        }

        /**
         * The add button always passes index 1, the centre page, as the page that receives a new
         * item.
         */
        public View getViewAt(int index) {
            return views.get(index);
        }

        /**
         * The adapter is detached while the list changes so the pager does not ask for pages
         * mid-change. Attaching it again makes the pager read the count afresh.
         */
        public void clearViews(ViewPager pager) {
            pager.setAdapter(null);

            for (int i = 0; i < views.size(); i++)
                views.remove(i);

            pager.setAdapter(this);
        }

        /**
         * Uses the same detach and reattach step as clearViews. The pager then rebuilds its pages
         * from the shortened list.
         */
        public int removeViewAt(ViewPager pager, int index) {
            pager.setAdapter(null);
            views.remove(index);
            pager.setAdapter(this);

            return index;
        }

        /**
         * If the position still falls inside the list, the page stored there is removed from the
         * container. Otherwise the container's child at that index is removed. Any exception while
         * doing this falls back to a full rebuild of the three pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (views.size() > position)
                    container.removeView(views.get(position));
                else
                    container.removeViewAt(position);
            } catch (Exception e) {
                rebuildPages();
            }
        }

        @Override
        public int getCount() {
            // The count is the list size, so it can briefly be two while showPreviousDay or
            // showNextDay swap a side page.
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page that is no longer in the list returns POSITION_NONE, so notifyDataSetChanged
            // destroys it. A page still listed reports its current index, so inserting at 0 moves
            // the old pages right by one.
            int index = views.indexOf(object);

            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is its own key object, which is why isViewFromObject only compares
            // references.
            View item = views.get(position);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

/**
     * Returns the homework storage directory, creating it if needed.
     */
    private File homeworkDirectory() {
        // Lives under the app-private files directory and is created on first use, so callers
        // never see it missing.
        File dir = new File(getFilesDir(), "/homework/");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

/**
     * Returns the lesson name stored for the homework dialog that was opened last.
     */
    private String getLastHomeworkName() {
        // "NA" is returned only if showHomeworkDialog has never stored a name. That method stores
        // "temp" for a blank lesson. The photo helpers use this name to find the folder the open
        // dialog is working in.
        return PreferenceStore.getPreferences(this)
                .getString("last_homework_name", "NA");
    }

/**
     * Returns the photo folder of a lesson for the current date, creating it if
     * needed.
     *
     * @param lessonName lesson name
     */
    private File photoDirFor(String lessonName) {
        // A slash would add another folder level, so it is swapped for a comma: "Art/Music"
        // becomes the single folder "Art,Music".
        if (lessonName.contains("/"))
            lessonName = lessonName.replace("/", ",");

        // The folder depends on dateFolderKey, which updateDateViews sets, so the same lesson gets
        // a separate folder for each day.
        File directory = new File(homeworkDirectory(),
                dateFolderKey + "/photos/" + lessonName);

        // Even a plain lookup creates the folder, so listing a lesson that has no photos leaves an
        // empty folder behind.
        if (!directory.exists())
            directory.mkdirs();

        return directory;
    }

/**
     * Returns the newest temporary photo of a lesson, or {@code null} if there
     * is none.
     *
     * @param lessonName lesson name
     */
    private File findLatestTempFile(String lessonName) {
        // Only the "_temp" files written by processPickedImage are looked at. Their prefix is the
        // save time in milliseconds, so the largest prefix is the most recent photo.
        File directory = photoDirFor(lessonName);
        File files[] = directory.listFiles();
        File latest = null;

        if (files != null)
            for (int i = 0; i < files.length; i++) {
                // Names look like "<millis>_temp.png". For "95_temp.png" and "120_temp.png" the
                // prefixes 95 and 120 are compared as numbers, and the file with 120 is kept.
                if (files[i].getName().contains("_temp")) {
                    if (latest == null)
                        latest = files[i];
                    else {
                        String name = latest.getName();
                        String number = name.substring(0, name.indexOf("_temp"));
                        // The text before "_temp" must be a plain number. Long.valueOf throws on
                        // anything else, and nothing in this method catches it.
                        long previousNumber = Long.valueOf(number);

                        name = files[i].getName();
                        number = name.substring(0, name.indexOf("_temp"));
                        long newNumber = Long.valueOf(number);

                        if (newNumber > previousNumber)
                            latest = files[i];
                    }
                }
            }

        // Returns null when the folder has no temp file or cannot be listed.
        return latest;
    }

/**
     * Deletes the temporary photos of a lesson.
     *
     * @param lessonName lesson name
     */
    private void deleteTempFiles(String lessonName) {
        // Only names containing "_temp" are deleted, so photos already saved for the lesson are
        // kept.
        File directory = photoDirFor(lessonName);
        File files[] = directory.listFiles();

        if (files != null)
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("_temp"))
                    files[i].delete();
            }
    }

/**
     * Moves all photos from the last opened lesson folder to another lesson folder.
     *
     * @param lessonName target lesson name
     */
    private void moveImagesTo(String lessonName) {
        // The source is the folder of the lesson the dialog was opened for. When an edit renames
        // the lesson, its photos follow the new name.
        File oldDir = photoDirFor(getLastHomeworkName());
        File newDir = photoDirFor(lessonName);

        // If the paths match, nothing moves. Renaming a folder's files onto themselves is
        // pointless.
        if (!oldDir.getPath().equals(newDir.getPath())) {
            File[] files = oldDir.listFiles();

            if (files != null)
                for (int i = 0; i < files.length; ++i) {
                    File file = new File(newDir, files[i].getName());
                    // Each file keeps its name and only changes folder. The result of renameTo is
                    // not checked.
                    files[i].renameTo(file);
                }
        }
    }

/**
     * Creates a homework page for the current date.
     */
    private View createPageView() {
        // Inflated without a parent, because the pager adapter adds it to the container later.
        View view = getLayoutInflater().inflate(R.layout.content_homework_page,
                null);
        // Binds the page to the day in currentDate at this moment, so callers must set currentDate
        // first.
        setupHomeworkList(view);

        return view;
    }

/**
     * Shows the previous day page and moves the pager back to the center page.
     */
    private void showPreviousDay() {
        // The pages stay as [D-1, D, D+1] with D in currentDate ([D+1, D, D-1] in RTL). Swiping
        // back to D-1 moves currentDate to D-2 so the new page and its imported file are for D-2.
        // It then steps forward to D-1, the new center. createPageView must run while currentDate
        // is still D-2.
        currentDate.add(Calendar.DATE, -2);
        boolean rtl = SchoolUtils.isRtlLocale(this);

        // The D+1 page is dropped before the new page is inserted at the D-1 side, so the list
        // never holds more than three views.
        pagerAdapter.removeViewAt(pager, rtl ? 0 : 2);
        // Importing before the page is built puts any items from a plain-text file for that day
        // into the new page's list.
        loadDayFromFile(currentDate);

        View page = createPageView();

        // Example: centre Wednesday. currentDate went to Monday, the Thursday page was dropped and
        // a Monday page built. Now it steps to Tuesday, and the pages become Monday, Tuesday,
        // Wednesday.
        currentDate.add(Calendar.DATE, 1);
        pagerAdapter.addViewAt(page, rtl ? 2 : 0);
        // Makes the pager call getItemPosition again, so the remaining pages move to their new
        // indices.
        pagerAdapter.notifyDataSetChanged();

        // Centres the pager again so the next swipe can go either way. The page-change listener
        // sees index 1 and does not shift another day.
        pager.setCurrentItem(1);
        // Besides the labels, this recomputes dateFolderKey, so photo paths now point to the new
        // centre day.
        updateDateViews(currentDate);
    }

/**
     * Shows the next day page and moves the pager back to the center page.
     */
    private void showNextDay() {
        // This mirrors showPreviousDay. From center D it goes to D+2, drops the D-1 page, builds
        // the D+2 page, then steps back to D+1 as the new center.
        currentDate.add(Calendar.DATE, 2);
        boolean rtl = SchoolUtils.isRtlLocale(this);
        pagerAdapter.removeViewAt(pager, rtl ? 2 : 0);

        // Importing D+2 before the page is built puts its text-file items into the new page.
        loadDayFromFile(currentDate);
        View page = createPageView();

        // Example: centre Wednesday. currentDate went to Friday, the Tuesday page was dropped and
        // a Friday page built. Stepping back to Thursday gives the pages Wednesday, Thursday,
        // Friday.
        currentDate.add(Calendar.DATE, -1);
        pagerAdapter.addViewAt(page, rtl ? 0 : 2);
        // Shifts the surviving pages to their new indices so the new page can go at the far side.
        pagerAdapter.notifyDataSetChanged();

        pager.setCurrentItem(1);
        updateDateViews(currentDate);
    }

/**
     * Stores the tapped photo path and opens the full-screen image viewer.
     *
     * @param absolutePath absolute-path string value.
     */
    private void openPhotoView(String absolutePath) {
        // The path goes through shared preferences under "image_person_photo_path". The viewer is
        // started with an intent that carries no extras.
        SharedPreferences.Editor editor = PreferenceStore.getPreferences(this).edit();
        editor.putString("image_person_photo_path", absolutePath);
        editor.apply();

        Intent intent = new Intent(this, PhotoView.class);
        startActivity(intent);
    }

/**
     * Applies add/edit result: duplicate-resolution dialog when needed,
     * store updates and photo renames/deletions.
     *
     * @param action action code selected by the user.
     * @param view view instance for this operation.
     * @param oldItem home-task old item value.
     * @param newItem home-task new item value.
     */
    private void saveHomework(String action, View view, HomeworkItem oldItem,
                              HomeworkItem newItem) {
        // Photos of the lesson the dialog was opened for. A change counts when the folder is not
        // empty and not every file in it was queued for removal. With 3 photos and 1 removed it is
        // true. With 2 photos and both removed it is false.
        File files[] = photoDirFor(getLastHomeworkName()).listFiles();
        boolean hasChangesInPictures = false;

        if (files != null)
            if (files.length != 0 && removedPhotos.size() != files.length)
                hasChangesInPictures = true;

        // A save needs a lesson that is not only spaces, plus either homework text that is not
        // only spaces or remaining photos. Lesson "Math" with homework "  " and one kept photo is
        // saved. Only the space character counts as blank.
        if (!newItem.getLesson().replace(" ", "").equals("") && !newItem.getHomework().replace(
                " ", "").equals("") || (!newItem.getLesson().replace(" ", "").equals(
                "") && hasChangesInPictures)) {

            // "was_empty" is a new item shown again after the blank-field error, so it takes the
            // same add path as "new".
            if (action.equals("new") || action.equals("was_empty"))
                if (!homeworkExists(newItem)) {
                    // Appends at the end of the day. With 2 items already stored, the new item
                    // gets index 2.
                    newItem.setIndex(homeworkStore.getByDate(currentDate).size());

                    // The first real item of a day replaces the placeholder rows that
                    // updateEmptyState added.
                    if (isDayEmpty())
                        clearFooterRows(view);

                    homeworkStore.add(newItem);

                    HomeworkListView list = view
                            .findViewById(R.id.listView);
                    HomeworkAdapter adapter = list.getHomeworkAdapter();
                    // The page is not rebuilt, so the visible adapter gets the item directly.
                    adapter.addItem(newItem);

                    showDoneTip(view);

                    // Mode 2 is the one whose empty text uses the no_done_tasks string. A note
                    // using homework_added_filter is shown after adding in that mode.
                    if (CalendarHelper.getFilterMode(this) == 2)
                        showMessage(resources.getString(
                                R.string.homework_added_filter));

                    // Order matters: queued removals are deleted while their "_temp" names still
                    // exist, then the remaining temp photos lose the suffix, then everything moves
                    // to the folder of the lesson that was finally entered.
                    deletePendingFiles();
                    commitTempPhotos();
                    moveImagesTo(newItem.getLesson());
                    updateEmptyState(view);

                    return;
                } else {
                    deletePendingFiles();
                    // The lesson already has an entry that day, so the user is offered a merge
                    // into it instead of a second entry.
                    HomeworkItem existingItem = homeworkStore.findByLesson(newItem);

                    // If the entry found is at the same index as the new item, nothing is stored
                    // and no dialog opens.
                    if (existingItem.getIndex() == newItem.getIndex()) return;

                    // Passes false because a new item has nothing stored that would have to be
                    // removed after a merge.
                    showSupplementDialog(view, oldItem, existingItem, newItem, false);
                }
            else
                if (!homeworkExists(newItem) || oldItem.getLesson().equals(newItem.getLesson())) {
                    // An edit that keeps its lesson, or moves to a lesson not yet used that day,
                    // replaces the stored entry in place.
                    homeworkStore.update(oldItem, newItem);

                    deletePendingFiles();
                    commitTempPhotos();
                    moveImagesTo(newItem.getLesson());

                    HomeworkListView list = view
                            .findViewById(R.id.listView);
                    HomeworkAdapter adapter = list.getHomeworkAdapter();
                    // Swaps the row in the visible list so it matches the store without a rebuild.
                    adapter.replaceItem(oldItem, newItem);

                    return;
                } else {
                    deletePendingFiles();
                    HomeworkItem existingItem = homeworkStore.findByLesson(newItem);

                    if (existingItem.getIndex() == newItem.getIndex()) return;

                    // Passes true because the edited entry is merged into the other lesson's
                    // entry, and the entry being edited must then be deleted.
                    showSupplementDialog(view, oldItem, existingItem, newItem, true);
                }
        } else {
            // Blank input reopens the dialog as "was_empty", which keeps the temp photos taken so
            // far. An edit reopens as an edit of the stored item, so the next OK updates it.
            showEmptyFieldError(action, view, action.equals("edit") ? oldItem : newItem);
        }
    }

/**
     * Wakes the waiting photo thread once a picked photo has been saved.
     */
    private class NotifyRunnable implements Runnable {

        @Override
        public void run() {
            // notify needs the monitor of currentDialog, hence the synchronized block. It wakes
            // only a waiter that is already in wait(), because a notify sent earlier is not
            // stored.
            if (currentDialog != null)
                synchronized (currentDialog) {
                    currentDialog.notify();
                }
        }
    }

    // Runs off the UI thread, waits for the photo dialog notify signal, then mutates views on UI.

/**
     * Waits for a picked photo and adds its thumbnail to the open homework dialog.
     */
    private class WaiterRunnable implements Runnable {

        @Override
        public void run() {
            // Started when the photo chooser opens. It holds the dialog's monitor and sleeps in
            // wait() until NotifyRunnable runs after a picked image has been saved.
            synchronized (currentDialog) {
                try {
                    currentDialog.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Views may only be changed on the UI thread, so the thumbnail work is posted
                // there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayout parent = currentDialog.findViewById(
                                R.id.layout_root);
                        LinearLayout scrollLayout = currentDialog.findViewById(
                                R.id.scroll_view);
                        // Thumbnails are a third of the dialog width. A 900 px root gives 300 px
                        // squares and 75 px delete buttons.
                        int width = parent.getMeasuredWidth() / 3;

                        RelativeLayout.LayoutParams rparams =
                                new RelativeLayout.LayoutParams(
                                width, width);
                        LinearLayout.LayoutParams lparams =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        final RelativeLayout grView =
                                new RelativeLayout(
                                Homework.this);
                        grView.setLayoutParams(lparams);

                        final ImageButton deleteButton = new ImageButton(
                                Homework.this);
                        deleteButton.setClickable(true);
                        deleteButton.setFocusable(true);
                        deleteButton.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
                        deleteButton.setImageResource(R.drawable.delete);
                        deleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(width / 4,
                                width / 4);
                        iparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        deleteButton.setLayoutParams(iparams);
                        deleteButton.setPadding(0, 5, 0, 0);

                        // The newest temp file in the last-opened lesson folder, which is the
                        // image processPickedImage just wrote.
                        final File photo = findLatestTempFile(getLastHomeworkName());
                        // Unlike addPhotoThumbnails, which only queues a removal, this deletes the
                        // file right away, since a new temp photo has no saved copy.
                        deleteButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                scrollLayout.removeView(grView);
                                photo.delete();
                            }
                        });

                        final ImageButton button = new ImageButton(Homework.this);

                        button.setClickable(true);
                        button.setFocusable(true);
                        button.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
                        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        button.setImageResource(R.drawable.add_photo_homework);
                        button.setLayoutParams(rparams);
                        // The replacement add button repeats the same flow: it opens the chooser
                        // and starts a new waiter.
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPhotoChooser();
                                final WaiterRunnable waiter = new WaiterRunnable();
                                new Thread(waiter, "waiterThread").start();
                            }
                        });

                        final ImageButton imButton = new ImageButton(
                                Homework.this);
                        imButton.setClickable(true);
                        imButton.setFocusable(true);
                        imButton.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
                        imButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openPhotoView(photo.getAbsolutePath());
                            }
                        });
                        imButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
                        bitmap = SchoolUtils.cropToSquare(bitmap);
                        bitmap = SchoolUtils.roundCorners(bitmap,
                                bitmap.getWidth() / 10);
                        imButton.setImageBitmap(bitmap);
                        rparams = new RelativeLayout.LayoutParams(
                                width, width);
                        imButton.setPadding(5, 5, 5, 5);
                        imButton.setLayoutParams(rparams);

                        // The last child is the current add button. It is removed, then the
                        // thumbnail and a fresh add button are appended, so the add button stays
                        // last, as the dialog's onShow sizing expects.
                        scrollLayout.removeViewAt(scrollLayout.getChildCount() - 1);
                        grView.addView(imButton);
                        grView.addView(deleteButton);
                        scrollLayout.addView(grView);
                        scrollLayout.addView(button);
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context in the stored locale before any view is inflated, so inflated text
        // uses that language.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pages are built for one orientation and locale. Building them again picks up the new
        // layout, right-to-left order and placeholder row count.
        rebuildPages();
    }

/**
     * Rebuilds the three day pages around the current date.
     */
    private void rebuildPages() {
        // Empties the adapter. The pager's own children are then removed as well.
        pagerAdapter.clearViews(pager);

        pager.removeAllViews();

        View currentView = null;
        // Any page still in the list after clearing is remembered so it can be removed once the
        // new pages exist.
        if (pagerAdapter.views.size() > 0)
            currentView = pagerAdapter.views.get(0);

        pagerAdapter.notifyDataSetChanged();

        // Right-to-left order starts at D+1 and counts down. Each page's day is imported before
        // that page is built, and after the loop currentDate stands at D-2, so adding 2 brings it
        // back to D.
        if (SchoolUtils.isRtlLocale(this)) {
            currentDate.add(Calendar.DATE, +1);
            loadDayFromFile(currentDate);

            LayoutInflater inflater = getLayoutInflater();
            View mPage;
            for (int i = 0; i < 3; i++) {
                mPage = inflater.inflate(R.layout.content_homework_page, null);
                setupHomeworkList(mPage);

                pagerAdapter.addView(mPage);
                pagerAdapter.notifyDataSetChanged();

                currentDate.add(Calendar.DATE, -1);
                loadDayFromFile(currentDate);
            }

            currentDate.add(Calendar.DATE, +2);
        } else {
            // Left-to-right order starts at D-1 and counts up. After the loop currentDate stands
            // at D+2, so subtracting 2 brings it back to D.
            currentDate.add(Calendar.DATE, -1);
            loadDayFromFile(currentDate);

            LayoutInflater inflater = getLayoutInflater();
            View mPage;
            for (int i = 0; i < 3; i++) {
                mPage = inflater.inflate(R.layout.content_homework_page, null);
                setupHomeworkList(mPage);

                pagerAdapter.addView(mPage);
                pagerAdapter.notifyDataSetChanged();

                currentDate.add(Calendar.DATE, 1);
                loadDayFromFile(currentDate);
            }

            currentDate.add(Calendar.DATE, -2);
        }

        // If a page was left over at index 0, the new centre page is at index 2. The pager moves
        // there first, the leftover is removed, and index 1 is then the centre of the three new
        // pages.
        pager.setCurrentItem(2);

        if (currentView != null) {
            pagerAdapter.views.remove(currentView);
            pagerAdapter.notifyDataSetChanged();
        }

        pager.setCurrentItem(1);
    }

/**
     * Shares the homework of the current day as text.
     */
    private void shareDayHomework() {
        // Reads the store, not the filter, so sharing covers every item of the day whatever the
        // filter shows.
        ArrayList<HomeworkItem> sharedList = homeworkStore.getByDate(currentDate);
        String message;

        if (sharedList.size() > 0) {
            message = resources.getString(R.string.title_activity_homework) + " " +
                    homeworkFilter.formatShareDate(currentDate) + "\n";
        } else {
            Toasty.warning(Homework.this, resources.getString(R.string.no_homework_for_date),
                    Toast.LENGTH_SHORT, true).show();
            return;
        }

        for (int j = 0; j < sharedList.size(); ++j) {
            HomeworkItem itemToShare = sharedList.get(j);

            String hw = itemToShare.getHomework();
            // An item that has only photos is shared with the word from R.string.photo instead of
            // empty text.
            if (hw.replace(" ", "").equals(""))
                hw = resources.getString(R.string.photo);

            // Numbers come from the stored index plus one. Index 0 for Math with "p. 12" becomes
            // the line "1. Math -> p. 12".
            message += "\n" + String.valueOf(itemToShare.getIndex() + 1) + ". " +
                    itemToShare.getLesson() + " -> " + hw;
        }

        // A plain ACTION_SEND intent with no chooser wrapped around it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        startActivity(intent);
    }

/**
     * Shares a homework item as text, as images, or asks which of both to share.
     *
     * @param key lesson name
     * @param text homework text
     */
    private void shareHomeworkItem(String key, String text) {
        // Looks only at the lesson's folder for the current date.
        File files[] = photoDirFor(key).listFiles();
        boolean existsPictures = false;

        if (files != null)
            if (files.length > 0)
                existsPictures = true;

        // Only an exactly empty string counts as no text here. Text made of spaces is still shared
        // as text.
        boolean existsHW = !text.equals("");

        // With both text and photos the user chooses. With no photos the text is shared. With
        // photos and no text only the images are shared.
        if (existsPictures && existsHW)
            showShareChoice(key, text, files);
        else if (!existsPictures)
            shareText(key, text);
        else if (!existsHW)
            shareImages(files);
    }

/**
     * Opens the homework filter dialog and rebuilds the pages when it finishes.
     */
    private void showFilterDialog() {
        // Pages keep the filtered list they were built with, so after the filter changes they must
        // be built again to show the new selection.
        Runnable onConfirm = new Runnable() {
            @Override
            public void run() {
                rebuildPages();
            }
        };
        HomeworkFilterDialog dialog =
                new HomeworkFilterDialog(this, onConfirm);

        dialog.show();
    }

/**
     * Shares the given image files.
     *
     * @param files image files to share
     */
    private void shareImages(File[] files) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        sendIntent.setType("image/*");

        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : files) {
            // Files are shared as content URIs from the FileProvider authority string, since a
            // private file path cannot be opened by the receiving app.
            imageUris.add(FileProvider.getUriForFile(this, resources.getString(
                    R.string.file_provider_authority), file));
        }

        // ClipData starts with the first URI and then gets the rest. The array must not be empty,
        // and callers only pass it when the folder has files.
        ClipData clipData = ClipData.newUri(getContentResolver(), "Images",
                imageUris.get(0));

        for (int i = 1; i < imageUris.size(); ++i) {
            clipData.addItem(new ClipData.Item(imageUris.get(i)));
        }

        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        sendIntent.setClipData(clipData);
        // The read grant covers the URIs in the clip data, so the receiving app can open every
        // image.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(sendIntent);
    }

/**
     * Opens a small camera/gallery chooser for adding a photo to a task.
     */
    private void showPhotoChooser() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose,
                null);
        builder.setView(view);
        // Both option backgrounds are tinted with the status-bar colour so they match the theme.
        view.findViewById(R.id.camera).getBackground().setColorFilter(
                themeColors.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);
        view.findViewById(R.id.gallery).getBackground().setColorFilter(
                themeColors.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        final ImageButton camera = view.findViewById(R.id.camera);
        final ImageButton gallery = view.findViewById(R.id.gallery);
        final AlertDialog dialog = builder.create();

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera is started before the chooser closes. The waiter thread started by
                // the add button keeps waiting until the image is saved.
                launchCamera();
                dialog.cancel();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchGallery();
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dInterface) {
                Window window = dialog.getWindow();
                // A transparent window background leaves only the two styled buttons visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

/**
     * Opens the text-sharing intent for the selected homework title and body.
     *
     * @param key lesson name
     * @param text homework text
     */
    private void shareText(String key, String text) {
        // Blank text becomes the word from R.string.photo, so photo-only items still share
        // something readable.
        if (text.replaceAll(" ", "").equals(""))
            text = resources.getString(R.string.photo);
        String message = key + "\n" + text;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        startActivity(intent);
    }

/**
     * Shows delete confirmation and removes the selected homework item from UI
     * and storage.
     *
     * @param view view instance for this operation.
     * @param item home-task item value.
     */
    private void showDeleteDialog(final View view,
                                  final HomeworkItem item) {
        String title = resources.getString(R.string.ask_delete_task);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);

        // After deleting, the empty-state check runs so an emptied day shows its hint and
        // placeholder rows.
        Runnable yesRunnable = new Runnable() {
            @Override
            public void run() {
                deleteHomework(view, item);
                updateEmptyState(view);
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, title,
                yes, no, yesRunnable);
        // Plays the R.raw.trash animation in the confirmation dialog.
        dialog.setAnimation(R.raw.trash);

        dialog.show();
    }

/**
     * Shows a simple message-only dialog.
     *
     * @param text text content to process.
     */
    private void showMessage(String text) {
        MessageDialog dialog = new MessageDialog(this, text);

        dialog.show();
    }

/**
     * Asks whether old homework photos should be deleted and updates the user
     * preference accordingly.
     */
    private void askDeletePhotos() {
        String title = resources.getString(R.string.delete_old_homework_images);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        // Both answers set askedToDeleteHomeworkPhotos, so checkOldPhotos stops asking. Answering
        // yes also runs the cleanup at once.
        Runnable onYes = new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = PreferenceStore.getPreferences(Homework.this)
                        .edit();
                editor.putBoolean("askedToDeleteHomeworkPhotos", true);
                editor.putBoolean("deleteHomeworkPhotos", true);
                editor.apply();

                checkOldPhotos();
            }
        };
        // No stores the refusal, and no folders are deleted. The menu can open this dialog again
        // to change the answer.
        Runnable onNo = new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = PreferenceStore.getPreferences(Homework.this)
                        .edit();
                editor.putBoolean("askedToDeleteHomeworkPhotos", true);
                editor.putBoolean("deleteHomeworkPhotos", false);
                editor.apply();
            }
        };
        PermissionDialog dialog = new PermissionDialog(this, title,
                yes, no, onYes, onNo);

        dialog.show();
    }

/**
     * Shows validation error when lesson or description is blank and reopens
     * the homework dialog afterwards.
     *
     * @param action action of the homework dialog
     * @param view view instance for this operation.
     * @param item home-task item value.
     */
    private void showEmptyFieldError(final String action, final View view, final
    HomeworkItem item) {
        String text = resources.getString(R.string.empty_field_error);
        MessageDialog dialog = new MessageDialog(this, text);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs when the error message is cancelled. A new or was_empty dialog comes back
                // as was_empty, which keeps its temp photos, and an edit comes back as an edit.
                showHomeworkDialog(action.equals("edit") ? "edit" : "was_empty", view, item);
            }
        };
        dialog.setOnCancel(runnable);

        dialog.show();
    }

/**
     * Shows the dialog for a lesson that already has homework on this day, where
     * the new text can be added to the existing task.
     *
     * @param view view instance for this operation.
     * @param oldItem home-task old item value.
     * @param existingItem home-task existing item value.
     * @param newItem home-task new item value.
     * @param delete whether the old item is deleted after saving
     */
    private void showSupplementDialog(final View view, final HomeworkItem oldItem,
                                      final HomeworkItem existingItem, final HomeworkItem newItem,
                                      final boolean delete) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView =
                inflater.inflate(R.layout.dialog_ask_supplement_hometask,
                        null);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final LinearLayout scrollLayout = dialogView.findViewById(
                R.id.scroll_layout);

        // Shows the target lesson's photos, then the photos of the folder the edit dialog used.
        // addPhotoThumbnails replaces removedPhotos, so removals queued in the earlier dialog no
        // longer apply.
        addPhotoThumbnails(scrollLayout, newItem.getLesson());
        addPhotoThumbnails(scrollLayout, getLastHomeworkName());

        TextView textView = dialogView.findViewById(R.id.textView);
        String text1 = resources.getString(R.string.task_exist1);
        String text2 = getString(R.string.task_exist2);
        // The prompt names the lesson that already has homework that day.
        textView.setText(text1 + " " + newItem.getLesson() + "\n" + text2);
        textView.setTextColor(themeColors.getTextColor());
        textView.setTextSize(SchoolUtils.getFontSize(this, 12));

        final AppCompatEditText edit = dialogView.findViewById(R.id.input_cab);
        SchoolUtils.tintEditTextWithTheme(edit, themeColors);

        ViewCompat.setBackgroundTintList(edit,
                ColorStateList.valueOf(themeColors.getTextColor()));
        edit.setTextColor(themeColors.getTextColor());

        // The suggested text joins both entries. "p. 12" and "ex. 3" become "p. 12; ex. 3".
        text1 = existingItem.getHomework() + "; " + newItem.getHomework();
        edit.setText(text1);

        // If either lesson name is blank, the field shows the other entry's lesson name instead of
        // the joined text.
        if (newItem.getLesson().replace(" ", "").equals("")) {
            text1 = existingItem.getLesson();
            edit.setText(text1);
        } else if (existingItem.getLesson().replace(" ", "").equals("")) {
            text1 = newItem.getLesson();
            edit.setText(text1);
        }

        // Puts the cursor at the end so typing adds to the suggested text.
        edit.setSelection(edit.getText().length());
        edit.setTextSize(SchoolUtils.getFontSize(this, 10));

        builder.setPositiveButton(resources.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int id) {
                        // Whatever the user left in the field becomes the merged homework. It
                        // takes the existing entry's index and is marked not done.
                        String homeworkText = edit.getText().toString();
                        newItem.setHomework(homeworkText);
                        newItem.setDone(false);
                        newItem.setIndex(existingItem.getIndex());

                        // The existing entry is replaced, so the day keeps one entry for the
                        // lesson.
                        homeworkStore.update(existingItem, newItem);

                        // Same order as in saveHomework: queued deletions, then temp photos made
                        // permanent, then a move into the merged lesson's folder.
                        deletePendingFiles();
                        commitTempPhotos();
                        moveImagesTo(newItem.getLesson());

                        HomeworkListView list = view.findViewById(R.id.listView);
                        HomeworkAdapter adapter = list.getHomeworkAdapter();
                        adapter.replaceItem(existingItem, newItem);

                        // Only an edit removes its old entry, and its photo folder with it, after
                        // merging.
                        if (delete)
                            deleteHomework(view, oldItem);
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog12, int id) {
                        dialog12.cancel();
                    }
                });

        final AlertDialog dialog2 = builder.create();
        dialog2.setCanceledOnTouchOutside(false);

        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog1) {
                Window window = ((AlertDialog) dialog1).getWindow();
                Drawable drawable2 = resources.getDrawable(R.drawable.dialog_bg);
                drawable2.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(drawable2);

                dialog2.getButton(
                        AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(themeColors.getDialogButtonColor());
                dialog2.getButton(
                        AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(themeColors.getDialogButtonColor());

                // Open the keyboard for the homework field.
                InputMethodManager mgr = (InputMethodManager) getSystemService(
                        android.content.Context.INPUT_METHOD_SERVICE);
                // Asks for the soft keyboard on the homework field as the dialog appears.
                mgr.showSoftInput(dialogView.findViewById(R.id.input_cab),
                        InputMethodManager.SHOW_IMPLICIT);

                LinearLayout parent = dialog2.findViewById(
                        R.id.layout_root);
                // Thumbnails are only sized once the dialog has its width. Each one is a third of
                // it, with a delete button a quarter of that: 900 px gives 300 px and 75 px.
                int width = parent.getWidth() / 3;

                for (int i = 0; i < scrollLayout.getChildCount(); i++) {

                    RelativeLayout view = (RelativeLayout) scrollLayout
                            .getChildAt(i);
                    // Each thumbnail holder from addPhotoThumbnails has the image as child 0 and
                    // the delete button as child 1.
                    ImageView iv1 = (ImageView) view.getChildAt(0);
                    ImageView iv2 = (ImageView) view.getChildAt(1);
                    iv1.setLayoutParams(new RelativeLayout.LayoutParams(
                            width, width));
                    iv1.setPadding(5, 5, 5, 5);

                    iv2.setLayoutParams(new RelativeLayout.LayoutParams
                            (width / 4, width / 4));
                }
            }
        });

        dialog2.show();
    }

    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        launcher.launch(intent);
    }

/**
     * Asks whether the text or the images of a homework item are shared.
     *
     * @param name lesson name
     * @param text homework text
     * @param selectedFiles image files of the lesson
     */
    private void showShareChoice(final String name, final String text,
                                 final File[] selectedFiles) {
        Runnable onText = new Runnable() {
            @Override
            public void run() {
                shareText(name, text);
            }
        };
        Runnable onImages = new Runnable() {
            @Override
            public void run() {
                shareImages(selectedFiles);
            }
        };
        String question = resources.getString(R.string.what_to_share);
        String answer1 = resources.getString(R.string.text);
        String answer2 = resources.getString(R.string.images);
        ChoiceDialog dialog = new ChoiceDialog(this, question, answer1, answer2);
        dialog.setOnButton1(onText);
        dialog.setOnButton2(onImages);

        dialog.show();
    }

/**
     * Prepares an output Uri and launches the camera into it.
     */
    private void launchCamera() {
        // The URI is kept in a field because the camera result only says whether a picture was
        // saved. onCameraResult reads this field to find it.
        cameraImageUri = SchoolUtils.getTempCameraUri(this);
        SchoolUtils.launchCameraCapture(this, cameraLauncher, cameraImageUri);
    }

/**
     * Launches the system gallery picker.
     */
    private void launchGallery() {
        SchoolUtils.launchGalleryPicker(this, galleryLauncher);
    }

/**
     * Shows the done state of an item on the toggle button and notifies the row.
     *
     * @param doneButton toggle button of the details dialog, or {@code null}
     * @param doneStateListener listener of the homework row
     * @param item home-task item value.
     * @param withAnimation whether the toggle button animates
     */
    private void updateDoneState(DoneToggleButton doneButton, final DoneStateListener
            doneStateListener, final HomeworkItem item, boolean withAnimation) {
        // doneButton is null when toggled from a row, and then only the row is updated.
        if (doneButton != null)
            doneButton.setDone(item.isDone(), withAnimation);
        // The row learns the new state in every case, whether the toggle came from a row or from
        // the details dialog.
        doneStateListener.onDoneChanged(item.isDone());
    }

/**
     * Toggles the done state of an item from its row.
     *
     * @param doneStateListener listener of the homework row
     * @param item home-task item value.
     */
    private void toggleDone(DoneStateListener doneStateListener, HomeworkItem item) {
        boolean done = !item.isDone();
        // A copy carrying the flipped flag is what gets stored. The original item still holds the
        // old state when passed to update, and is changed only afterwards.
        HomeworkItem itemDB = new HomeworkItem(item.getDate(), item.getIndex(),
                item.getLesson(), item.getHomework(), done);

        homeworkStore.update(item, itemDB);
        item.setDone(done);

        // Refreshes the home-screen widget so it shows the new done state.
        SchoolUtils.updateHomeworkWidget(this);
        updateDoneState(null, doneStateListener, item, true);
    }

/**
     * Shows one-time tip about marking homework as done.
     *
     * @param view view instance for this operation.
     */
    private void showDoneTip(View view) {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        boolean shown = preferences.getBoolean(PreferenceKeys.doneTipShown, false);

        if (!shown) {
            final HomeworkListView lView = view.findViewById(R.id.listView);

            // The tip needs a laid-out anchor, so it waits for a layout pass where the list has a
            // height. The listener then removes itself so the tip appears once.
            lView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (lView.getMeasuredHeight() > 0) {
                        TipPopup tip = new TipPopup(Homework.this,
                                resources.getString(R.string.set_homework_done), lView);

                        tip.setGravity(Gravity.BOTTOM);
                        tip.setCancelable(false);
                        tip.show();

                        lView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // The flag is saved right away, before the popup appears, so the tip is tried only
            // once even if the layout pass never comes.
            preferences.edit().putBoolean(PreferenceKeys.doneTipShown, true).apply();
        }
    }

/**
     * Deletes homework photo folders older than two weeks when the user agreed,
     * or asks the user once two weeks after the first launch.
     */
    private void checkOldPhotos() {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);

        // 0 means no first launch has been recorded yet.
        long firstLaunch = preferences.getLong("homeworkFirstLaunch", 0);
        long currentTime = System.currentTimeMillis();
        // Two weeks in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
        long twoWeeks = 1209600000;

        // The first run only records the time. Nothing is asked or deleted until two weeks after
        // it.
        if (firstLaunch == 0) {
            preferences.edit().putLong("homeworkFirstLaunch", currentTime)
                    .apply();
        } else {
            if (currentTime - firstLaunch > twoWeeks) {
                boolean asked = preferences.getBoolean(
                        "askedToDeleteHomeworkPhotos", false);
                boolean delete = preferences.getBoolean(
                        "deleteHomeworkPhotos", false);

                // The user is asked once. After that, cleanup runs on each launch only if the
                // answer was yes.
                if (!asked)
                    askDeletePhotos();
                else if (delete) {
                    File files[] = homeworkDirectory().listFiles();

                    if (files != null)
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            // Only entries whose names split on dots into exactly three parts are
                            // treated as date folders. Other entries are skipped.
                            String[] date = file.getName().split("\\.");

                            if (date.length == 3) {
                                int friendlyDay = Integer.parseInt(date[0]);
                                int friendlyMonth = Integer.parseInt(date[1]);
                                int friendlyYear = Integer.parseInt(date[2]);
                                // A fresh calendar keeps the current time of day, and set replaces
                                // only the year, month and day fields with the parsed parts.
                                Calendar calendar = Calendar.getInstance();

                                calendar.set(friendlyYear, friendlyMonth,
                                        friendlyDay);
                                long folderTime = calendar.getTimeInMillis();

                                // Folders dated more than two weeks before now are deleted with
                                // all their photos.
                                if (currentTime - folderTime > twoWeeks)
                                    SchoolUtils.deleteRecursively(file,
                                            this);
                            }
                        }
                }
            }
        }
    }

/**
     * Opens the Schedule activity.
     */
    private void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        launcher.launch(intent);
    }

/**
     * Sets the empty-state text of a page and adds placeholder rows when it is
     * shown.
     *
     * @param view view instance for this operation.
     */
    private void updateEmptyState(View view) {
        // Two sources are checked: the store says whether the day has any homework, and the page's
        // adapter says whether the current filter shows any.
        boolean dayEmpty = !(homeworkStore.hasHomework(currentDate));
        TextView emptyView = view.findViewById(R.id.empty);
        HomeworkListView list = view.findViewById(R.id.listView);
        HomeworkAdapter adapter = list.getHomeworkAdapter();

        int listSize = adapter.getCount();
        boolean tasksExist = listSize > 0;

        int filterMode = CalendarHelper.getFilterMode(this);

        // Example: a day with two undone items in filter mode 2 has a stored day but an empty
        // adapter, so it shows the no_done_tasks text and gets placeholder rows.
        if (dayEmpty || (!tasksExist && filterMode == 1)) {
            emptyView.setText(resources.getString(R.string.tap_to_add));
        } else if (!tasksExist && filterMode == 2) {
            emptyView.setText(resources.getString(R.string.no_done_tasks));
        } else if (!tasksExist && filterMode == 3) {
            emptyView.setText(resources.getString(R.string.no_undone_tasks));
        } else {
            // A page with visible items gets no hint text and no placeholder rows.
            emptyView.setText("");
            return;
        }

        addFooterRows(view);
    }

/**
     * Adds a random number of placeholder rows under the list.
     *
     * @param view view instance for this operation.
     */
    private void addFooterRows(View view) {
        ListView listView = view.findViewById(R.id.listView);
        Random random = new Random();
        // Portrait gets 1 to 3 placeholder rows. Landscape gets 0 or 1 from nextInt(2).
        int count = random.nextInt(3) + 1;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            count = random.nextInt(2);

        for (int i = 0; i < count; i++) {
            // Each row is added as a list footer, which is what clearFooterRows removes later.
            listView.addFooterView(createFooterRow());
        }
    }

/**
     * Moves the current date one day forward when the week manager reports the
     * day as ended.
     */
    private void skipNonSchoolDay() {
        WeekManager manager = new WeekManager(this);

        // Moves forward by one day at most. The weekday number is the only input to the week
        // manager.
        boolean ended = manager.hasEnded(currentDate.get(Calendar.DAY_OF_WEEK));
        if (ended)
            currentDate.add(Calendar.DATE, +1);
    }

/**
     * Opens the People activity.
     */
    private void openPeople() {
        Intent intent = new Intent(this, People.class);
        launcher.launch(intent);
    }

/**
     * Imports the plain-text homework file of a day into the repository, taking
     * the done marks from the done file, and deletes the text file afterwards.
     */
    private void loadDayFromFile(Calendar day) {
        // The text file is looked up by the full day.month.year key. Without it, nothing is
        // imported.
        String dateKey = dateKey(day);
        File file = SchoolUtils.getTextFile(this, dateKey);

        if (!file.exists())
            return;

        // The done-marks file is named by day and month only, without a year.
        File doneFile = doneFile(SchoolUtils.formatDayMonth(day));
        String lessons[] = SchoolUtils.readLines(doneFile);
        Vector<String> doneList = new Vector<>();
        doneList.addAll(Arrays.asList(lessons));

        // Lines alternate between a lesson name and its homework text.
        String text[] = SchoolUtils.readLines(file);

        for (int i = 0; i < text.length; ++i) {
            int descriptionIndex = i + 1;
            if (descriptionIndex < text.length) {
                String lesson = text[i];
                String description = text[descriptionIndex];

                // A lesson counts as done if the done file lists it. The matching entry is removed
                // and the file written again, so each mark is used up once.
                boolean done = doneList.contains(lesson);

                if (done) {
                    doneList.remove(lesson);

                    lessons = new String[doneList.size()];
                    doneList.toArray(lessons);
                    SchoolUtils.writeLines(lessons, doneFile);
                }

                // Index equals the number already stored for the key, so imported items go after
                // the existing ones in file order.
                HomeworkItem homeworkItem = new HomeworkItem(dateKey
                        , homeworkStore.getByDateKey(dateKey).size(),
                        lesson, description, done);

                homeworkStore.add(homeworkItem);
                // Skips the description line just used, so the loop moves to the next pair.
                ++i;
            } else
                SchoolUtils.fixLessonFile(SchoolUtils.getTextFile(this, dateKey));
        }

        // Deleting the text file makes the import a one-time step. Later calls stop at the
        // existence check.
        file.delete();
    }

/**
     * Opens the TimeToEnd activity.
     */
    private void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        launcher.launch(intent);
    }

/**
     * Opens the Trigonometry activity.
     */
    private void openTrigonometry() {
        Intent trigonometry = new Intent(this, Trigonometry.class);
        launcher.launch(trigonometry);
    }

/**
     * Removes the placeholder rows of a page.
     *
     * @param view page view
     */
    private void clearFooterRows(View view) {
        HomeworkListView listView = view.findViewById(R.id.listView);

        // Each current child is passed to removeFooterView. ListView only removes children
        // registered as footers, so real rows are left alone.
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.removeFooterView(listView.getChildAt(i));
        }
    }

/**
     * Deletes the photos queued for removal in the current dialog.
     */
    private void deletePendingFiles() {
        // Deletes the files only. The vector itself is replaced on the next addPhotoThumbnails
        // call.
        for (int i = 0; i < removedPhotos.size(); i++) {
            removedPhotos.get(i).delete();
        }
    }

/**
     * Checks whether the lesson already has homework on the item's day.
     *
     * @param item home-task item value.
     * @return {@code false} also when the lookup fails
     */
    private boolean homeworkExists(HomeworkItem item) {
        try {
            // Any exception from the lookup counts as no match, so saveHomework then takes the add
            // path.
            return homeworkStore.exists(item.getDate(), item.getLesson());
        } catch (Exception e) {
            return false;
        }
    }

/**
     * Returns the date key of a day, built from day, month and year.
     *
     * @param calendar calendar value.
     */
    private String dateKey(Calendar calendar) {
        // Same shape as the dateFolderKey that updateDateViews builds, so a day's store key and
        // its photo folder name match.
        return SchoolUtils.formatDayMonth(calendar)
                + "." + calendar.get(Calendar.YEAR);
    }

/**
     * Saves a picked image as a temporary photo of the last opened lesson,
     * scaling oversized images down, and wakes the waiting photo thread.
     */
    private boolean processPickedImage(Uri selectedUri) {
        if (selectedUri == null)
            return false;
        try {
            // SchoolUtils.loadRotatedBitmap decodes the image. A null result means the image could
            // not be read, and the caller then shows an error.
            Bitmap selectedImage = SchoolUtils.loadRotatedBitmap(this, selectedUri);

            if (selectedImage == null)
                return false;

            String folderName = getLastHomeworkName();
            // Saved into the last-opened lesson folder as "<millis>_temp.png", the name that
            // findLatestTempFile and commitTempPhotos look for.
            File file = new File(photoDirFor(folderName),
                    Calendar.getInstance().getTimeInMillis() + "_temp.png");

            // Images above 1920 x 1080 are scaled down. A wide image is scaled to fit 1920 x 1080
            // and a tall one to 1080 px height. For example, 2400 x 1350 gives a ratio of 0.8 and
            // becomes 1920 x 1080, 4000 x 3000 becomes 1440 x 1080. 3000 x 4000 gives
            // 1080 / 4000 = 0.27 and becomes 810 x 1080.
            if (selectedImage.getWidth() > 1920 || selectedImage.getHeight() > 1080) {
                float ratio = 1;
                if (selectedImage.getWidth() >= selectedImage.getHeight())
                    ratio = Math.min(1920f / selectedImage.getWidth(), 1080f / selectedImage.getHeight());
                else if (selectedImage.getWidth() >= selectedImage.getHeight())
                    ratio = 1f;
                else
                    ratio = 1080f / selectedImage.getHeight();

                int newWidth = Math.round(ratio * selectedImage.getWidth());
                int newHeight = Math.round(ratio * selectedImage.getHeight());
                selectedImage = Bitmap.createScaledBitmap(selectedImage, newWidth, newHeight, false);
            }

            // The file must be fully written before the notifier runs, because the waiter reads it
            // as soon as it wakes.
            SchoolUtils.saveBitmapToFile(selectedImage, file);

            NotifyRunnable notifier = new NotifyRunnable();
            // The notifier runs on its own thread because it must take the dialog's monitor. The
            // waiter then adds the thumbnail.
            new Thread(notifier, "notifierThread").start();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception ends here as false, so handlePickResult shows its error message.
        return false;
    }

/**
     * Builds an empty homework-row placeholder with drawables tinted for the
     * active theme.
     */
    private View createFooterRow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_homework_row_empty, null);

        view.setClickable(true);
        view.setFocusable(true);

        ImageView imageView = view.findViewById(R.id.icon);
        LinearLayout textLayout = view.findViewById(R.id.textLayout);
        ImageView arrowView = view.findViewById(R.id.arrow);
        ImageView lessonView = view.findViewById(R.id.lesson);
        ImageView descriptionView = view.findViewById(R.id.homework);
        View lineView1 = view.findViewById(R.id.line1);
        View lineView2 = view.findViewById(R.id.line2);

        // Placeholder rows draw tinted done_overlay bars where a real row has lesson and homework
        // text.
        lessonView.setImageResource(R.drawable.done_overlay);
        descriptionView.setImageResource(R.drawable.done_overlay);
        lessonView.setColorFilter(themeColors.getPlaceholderColor());
        descriptionView.setColorFilter(themeColors.getPlaceholderColor());
        arrowView.setColorFilter(themeColors.getPlaceholderColor());
        lineView1.setBackgroundColor(themeColors.getPlaceholderColor());
        lineView2.setBackgroundColor(themeColors.getPlaceholderColor());

        // The arrow is turned around so it points the right way in right-to-left layouts.
        if (SchoolUtils.isRtlLocale(this))
            arrowView.setRotation(180);

        IconResolver iconResolver = new IconResolver(resources);
        imageView.setImageResource(iconResolver.getDefaultIcon());
        imageView.setColorFilter(
                themeColors.getPlaceholderColor());

        // The heights are converted from dp to pixels: 25 dp at a density of 2 gives 50 px, and
        // the 20 dp description bar gives 40 px.
        lessonView.setLayoutParams(new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25, resources.getDisplayMetrics()))
        );
        descriptionView.setLayoutParams(new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20, resources.getDisplayMetrics()))
        );

        // Padding depends on the row's measured height, so it is applied after the first layout. A
        // 100 px text block gives 20 px arrow padding and 50 px line margins.
        textLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (textLayout.getMeasuredHeight() > 0) {
                    int padding = textLayout.getMeasuredHeight() / 5;
                    arrowView.setPadding(padding, padding, padding, padding);

                    RelativeLayout.LayoutParams lparams = (RelativeLayout
                            .LayoutParams) lineView1.getLayoutParams();
                    padding = textLayout.getMeasuredHeight() / 2;
                    lparams.setMargins(padding, 0, padding, 0);

                    lineView1.setLayoutParams(lparams);

                    lparams = (RelativeLayout.LayoutParams) lineView2
                            .getLayoutParams();
                    padding = textLayout.getMeasuredHeight() / 2;
                    lparams.setMargins(padding, 0, padding, 0);

                    lineView2.setLayoutParams(lparams);

                    textLayout.getViewTreeObserver().
                            removeOnGlobalLayoutListener(this);
                }
            }
        });

        return view;
    }

/**
     * Returns the local done-items file for a date-month folder.
     *
     * @param dateMonth date-month string value.
     */
    private File doneFile(String dateMonth) {
        // One marks file per day-month name, inside DoneHomework.
        return new File(doneDirectory(), dateMonth);
    }

/**
     * Returns the directory containing local completed-item marker files.
     */
    private File doneDirectory() {
        return new File(getFilesDir(), "DoneHomework");
    }

/**
     * Saves the picked image or shows an error message.
     *
     * @param selectedUri selected uri value.
     * @param errorMessageRes error-message-resource value.
     */
    private void handlePickResult(Uri selectedUri, int errorMessageRes) {
        // On success nothing more is done, because the thumbnail is added by the waiter thread.
        if (processPickedImage(selectedUri))
            return;

        showMessage(getString(errorMessageRes));
    }

/**
     * Returns true when the current day has no homework.
     */
    private boolean isDayEmpty() {
        // Checks the store for the current date, not the filtered list.
        return !(homeworkStore.hasHomework(
                currentDate));
    }

/**
     * Handles the gallery result.
     *
     * @param selectedUri selected uri value.
     */
    private void onGalleryResult(Uri selectedUri) {
        // A null URI means the picker returned nothing, so no error is shown.
        if (selectedUri == null)
            return;

        handlePickResult(selectedUri, R.string.error_gallery_pick);
    }

/**
     * Handles the camera result.
     *
     * @param saved whether the camera saved a picture
     */
    private void onCameraResult(Boolean saved) {
        // False means the camera saved nothing, so cameraImageUri is not read.
        if (!saved)
            return;

        handlePickResult(cameraImageUri, R.string.error_camera_pick);
    }

    /**
     * This method shows a dialog in which the user enters homework for the chosen lesson.
     *
     * @param action Action to be performed: new - add a new homework;
     *               edit - edit the description of a homework
     *               was_empty - the same as new, shown again after an empty field error
     * @param view The fragment's view.
     * @param oldItem The old homework item which has to be changed.
     */
    public void showHomeworkDialog(String action, final View view, final
    HomeworkItem oldItem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView =
                inflater.inflate(R.layout.dialog_ask_hometask, null);

        applyDialogColors(dialogView);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final LinearLayout scrollLayout = dialogView.findViewById(
                R.id.scroll_view);

        // An edit shows the photos already saved for the lesson.
        if (oldItem.getLesson().length() > 0) {
            addPhotoThumbnails(scrollLayout, oldItem.getLesson());
        }

        // After the blank-field error, the temp photos from the first attempt are shown again from
        // the last-opened folder. "temp" is used when no name or an empty name is stored.
        if (action.equals("was_empty")) {
            SharedPreferences preferences = PreferenceStore.getPreferences(this);
            String key = preferences.getString("last_homework_name", "temp");
            if (key.length() == 0)
                key = "temp";

            addPhotoThumbnails(scrollLayout, key);
        } else {
            // A fresh open throws away the lesson's earlier temp photos and records which folder
            // this dialog works in: "temp" for a blank lesson, else the lesson name.
            deleteTempFiles(oldItem.getLesson());

            SharedPreferences preferences = PreferenceStore.getPreferences(this);
            boolean temp = oldItem.getLesson().replace(" ", "").equals("");
            SharedPreferences.Editor editor = preferences.edit();

            if (temp)
            {
                editor.putString("last_homework_name", "temp");
            } else
                editor.putString("last_homework_name", oldItem.getLesson());
            editor.apply();

            // Remove stale temp photos from a previous interrupted dialog before adding fresh entries.
            File photos[] = photoDirFor("temp").listFiles();
            if (photos != null)
                for (int i = 0; i < photos.length; ++i) {
                    photos[i].delete();
                }
        }

        // The add button is always the last child of the thumbnail row. onShow and WaiterRunnable
        // both count on that.
        final ImageButton addPhoto = new ImageButton(this);
        addPhoto.setClickable(true);
        addPhoto.setFocusable(true);
        addPhoto.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
        addPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addPhoto.setImageResource(R.drawable.add_photo_homework);
        addPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoChooser();
                // The waiter starts as the chooser opens, so it is already in wait() when the
                // picked image is saved and the notifier runs.
                WaiterRunnable waiter = new WaiterRunnable();
                new Thread(waiter, "waiterThread").start();
            }
        });
        scrollLayout.addView(addPhoto);

        final MyAutoCompleteTextView text = dialogView.findViewById(R.id.input_lesson);
        ViewCompat.setBackgroundTintList(text,
                ColorStateList.valueOf(themeColors.getTextColor()));
        SchoolUtils.tintEditTextWithTheme(text, themeColors);

        final AppCompatEditText homework = dialogView.findViewById(R.id.input_cab);
        ViewCompat.setBackgroundTintList(homework,
                ColorStateList.valueOf(themeColors.getTextColor()));
        SchoolUtils.tintEditTextWithTheme(homework, themeColors);

        // Position 0 holds the entry from prependChooseLesson, which the spinner listener ignores.
        final String[] choiceList = SchoolUtils.prependChooseLesson(SchoolUtils.getSortedLessons(this), this);

        text.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, choiceList));

        // Edit and was_empty prefill both fields and put the cursor at the end of each.
        if (action.equals("edit") || action.equals("was_empty")) {
            text.setText(oldItem.getLesson());
            text.dismissDropDown();
            homework.setText(oldItem.getHomework());

            text.setSelection(text.getText().length());
            homework.setSelection(homework.getText().length());
        }

        final Spinner spinner = dialogView.findViewById(R.id.spinner);
        spinner.setBackgroundResource(R.drawable.list);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.ghost_text, choiceList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new
                                                  AdapterView.OnItemSelectedListener() {

                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view,
                                                                                 int position, long id) {
                                                          // Choosing a real lesson in the spinner copies its
                                                          // name into the lesson field.
                                                          if (position != 0) {
                                                              //Вставка в текст
                                                              text.setText(choiceList[position]);

                                                              text.setSelection(
                                                                      text.getText().toString().length());
                                                          }

                                                          // Hides the suggestion list that the autocomplete
                                                          // field may open after its text changes.
                                                          text.dismissDropDown();
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> parent) {

                                                      }
                                                  });

        builder.setPositiveButton(resources.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int id) {
                        String lesson = text.getText().toString();
                        String description = homework.getText().toString();
                        // The new item keeps the old date, index and done state. Only the lesson
                        // and homework text come from the fields.
                        HomeworkItem newItem = new HomeworkItem(oldItem.getDate(), oldItem.getIndex(), lesson,
                                description, oldItem.isDone());

                        saveHomework(action, view, oldItem, newItem);
                        dialog2.cancel();
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int id) {
                        dialog2.cancel();
                    }
                });

        // Stored in a field because the waiter and notifier threads lock on it and the Enter key
        // handler cancels it.
        currentDialog = builder.create();

        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                InputFocus.showKeyboard(text);
                // Focuses the first field that is still empty.
                InputFocus.focusFirstEmptyField(new View[]{text, homework});

                Window window = currentDialog.getWindow();
                Drawable drawable2 = resources.getDrawable(R.drawable.dialog_bg);
                drawable2.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(drawable2);
                currentDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(themeColors.getDialogButtonColor());
                currentDialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(themeColors.getDialogButtonColor());

                // Open the keyboard for the lesson field.
                InputMethodManager mgr = (InputMethodManager) getSystemService(
                        android.content.Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(dialogView.findViewById(R.id.input_lesson),
                        InputMethodManager.SHOW_IMPLICIT);

                LinearLayout parent = currentDialog.findViewById(
                        R.id.layout_root);
                int width = parent.getWidth() / 3;

                // Every child except the last is a photo holder. The last one, the add button,
                // gets a separate square size below.
                for (int i = 0; i < scrollLayout.getChildCount() - 1; i++) {

                    RelativeLayout view = (RelativeLayout) scrollLayout
                            .getChildAt(i);
                    ImageView iv1 = (ImageView) view.getChildAt(0);
                    ImageView iv2 = (ImageView) view.getChildAt(1);
                    iv1.setLayoutParams(new RelativeLayout.LayoutParams(
                            width, width));
                    iv1.setPadding(5, 5, 5, 5);

                    iv2.setLayoutParams(new RelativeLayout.LayoutParams(
                            width / 4, width / 4));
                    iv2.setPadding(0, 5, 0, 0);
                }

                View view = scrollLayout.getChildAt(scrollLayout.getChildCount()
                        - 1);
                view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            }
        });

        currentDialog.show();
        // Only the homework field saves on Enter. The lesson field keeps the autocomplete's own
        // key handling.
        bindEnterKeySave(homework, action, view, oldItem, text, homework);
        currentDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This method shows a dialog with a description of the home work, if tapped.
     *
     * @param view The fragment's view.
     * @param item The chosen homework item.
     * @param doneStateListener Listener of the item's row.
     */
    public void showHomeworkDetails(final View view, final HomeworkItem item,
                                    final DoneStateListener doneStateListener) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_homework,
                null);
        builder.setView(dialogView);

        TextView lesson = dialogView.findViewById(R.id.lesson);
        lesson.setTextColor(themeColors.getTextColor());
        TextView hw = dialogView.findViewById(R.id.homework);
        hw.setTextColor(themeColors.getTextColor());
        final ImageView shareButton = dialogView.findViewById(R.id.share);
        // The share and done buttons start at zero size. They are sized once the lesson label has
        // been measured.
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(0, 0);
        shareButton.setLayoutParams(shareParams);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareHomeworkItem(item.getLesson(), item.getHomework());
            }
        });

        final ImageButton addHW = dialogView.findViewById(R.id.add_homework);
        final DoneToggleButton doneButton = new DoneToggleButton(addHW);
        // The initial state is shown without animation. Only a tap animates.
        updateDoneState(doneButton, doneStateListener, item, false);
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(0, 0);
        addHW.setLayoutParams(addParams);

        lesson.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lesson.getMeasuredHeight() > 0) {
                    int height = lesson.getMeasuredHeight();
                    // Buttons are 1.5 times the label height. A 40 px label gives 60 px buttons.
                    height += height / 2;

                    addParams.width = height;
                    addParams.height = height;
                    addHW.setLayoutParams(addParams);

                    shareParams.width = height;
                    shareParams.height = height;
                    shareButton.setLayoutParams(shareParams);

                    lesson.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        addHW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as toggleDone, but the dialog's toggle button is passed too so it
                // changes along with the row.
                boolean done = !item.isDone();
                HomeworkItem itemDB = new HomeworkItem(item.getDate(),
                        item.getIndex(), item.getLesson(), item.getHomework(), done);

                homeworkStore.update(item, itemDB);
                item.setDone(done);

                SchoolUtils.updateHomeworkWidget(Homework.this);
                updateDoneState(doneButton, doneStateListener, item, true);
            }
        });

        TextView lsub = dialogView.findViewById(R.id.input_lesson);
        TextView homsub = dialogView.findViewById(R.id.input_cab);
        // Both texts are shown fully underlined.
        SpannableString spanText = new SpannableString(item.getLesson());
        spanText.setSpan(new UnderlineSpan(), 0, item.getLesson().length(), 0);
        lsub.setText(spanText);

        spanText = new SpannableString(item.getHomework());
        spanText.setSpan(new UnderlineSpan(), 0, item.getHomework().length(), 0);

        lsub.setTextColor(themeColors.getTextColor());
        homsub.setTextColor(themeColors.getTextColor());
        lsub.setTextSize(SchoolUtils.getFontSize(this, 12));
        homsub.setTextSize(SchoolUtils.getFontSize(this, 12));

        // Only an exactly empty homework hides the homework label and text. Photos can still be
        // shown.
        if (item.getHomework().equals("")) {
            hw.setVisibility(View.GONE);
            homsub.setVisibility(View.GONE);
        }

        homsub.setText(spanText);
        final LinearLayout scrollLayout = dialogView.findViewById(
                R.id.scroll_layout);
        addPhotoThumbnails(scrollLayout, item.getLesson());

        builder.setView(dialogView);
        builder.setPositiveButton(resources.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int id) {
                        dialog2.cancel();
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.edit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int id) {
                        // Edit opens the add/edit dialog with this item as the old item, so saving
                        // replaces it.
                        showHomeworkDialog("edit", view, item);
                    }
                });
        builder.setNeutralButton(resources.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int id) {
                        showDeleteDialog(view, item);
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog2) {
                Window window = ((AlertDialog) dialog2).getWindow();

                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                window.setBackgroundDrawable(drawable);
                dialog.getButton(
                        AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(themeColors.getDialogButtonColor());
                dialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(themeColors.getDialogButtonColor());
                dialog.getButton(
                        AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(themeColors.getDialogButtonColor());

                LinearLayout parent = dialog.findViewById(
                        R.id.layout_root);
                int width = parent.getWidth() / 3;

                for (int i = 0; i < scrollLayout.getChildCount(); i++) {

                    RelativeLayout view = (RelativeLayout) scrollLayout
                            .getChildAt(i);
                    ImageView iv1 = (ImageView) view.getChildAt(0);
                    ImageView iv2 = (ImageView) view.getChildAt(1);
                    // Delete buttons are hidden, so the details view cannot remove photos.
                    iv2.setVisibility(View.GONE);
                    iv1.setLayoutParams(new RelativeLayout.LayoutParams(
                            width, width));
                    iv1.setPadding(5, 5, 5, 5);
                }
            }
        });

        dialog.show();
    }

    /**
     * Here you determine what the user has pressed in the side navigation panel.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each choice opens its screen. The Homework entry does nothing because this screen is
        // already open. Any exception is logged, and the method still returns true.
        try {
            int id = item.getItemId();

            if (id == R.id.Schedule) {
                openSchedule();
            } else if (id == R.id.Events) {
                openEvents();
            } else if (id == R.id.TimeToEnd) {
                openTimeToEnd();
            } else if (id == R.id.Trigonometry) {
                openTrigonometry();
            } else if (id == R.id.People) {
                openPeople();
            } else if (id == R.id.Settings) {
                openSettings();
            } else if (id == R.id.Homework) {
            } else if (id == R.id.Handbook) {
                openHandbook();
            } else if (id == R.id.Notes) {
                openNotes();
            } else if (id == R.id.Books) {
                openBooks();
            } else if (id == R.id.Insta) {
                SchoolUtils.showInstagramAd(this);
            }

            DrawerLayout drawer = findViewById(
                    R.id.drawer_layout);
            // The drawer is closed after a choice, so going back to this screen shows the
            // homework.
            drawer.closeDrawer(Gravity.START);
        } catch (Exception e) {
            CrashReporter.logCrash(this, e);
        }

        return true;
    }

    /** Opens EventsActivity through managed activity launcher. */
    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);
        launcher.launch(intent);
    }

    /** Opens Handbook screen through managed activity launcher. */
    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        launcher.launch(intent);
    }

    /** Opens Notes screen through managed activity launcher. */
    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        launcher.launch(intent);
    }

    /** Opens Settings screen through managed activity launcher. */
    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);

        launcher.launch(intent);
    }

    /**
     * Deletes a homework item with its photos and removes it from the list.
     */
    public void deleteHomework(View view, HomeworkItem item) {
        homeworkStore.delete(item);
        // The photo folder comes from dateFolderKey, the current day, so the lesson's photos for
        // that day are removed with the entry.
        SchoolUtils.deleteRecursively(photoDirFor(item.getLesson()), this);

        HomeworkListView list = view.findViewById(R.id.listView);
        HomeworkAdapter adapter = list.getHomeworkAdapter();
        adapter.removeItem(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_homework);
        SchoolUtils.setupBackgroundAnimation(this);

        homeworkStore = new HomeworkRepository(this);
        // Set before anything reads strings. Nearly every method here takes text from this field.
        resources = SchoolUtils.getLocalizedResources(this);
        SchoolUtils.applyStoredLocale(this);

        themeColors = new ThemeColors(this);
        homeworkFilter = new CalendarHelper(this);

        // The pager and its adapter must exist before rebuildPages runs below.
        setupPager();
        launcher = new ActivityHelper(this);
        // Created before any dialog can queue photos for removal.
        removedPhotos = new Vector<>();

        SchoolUtils.setupNavigationDrawer(this, themeColors, resources, 1);

        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        setTitle(resources.getString(R.string.title_activity_homework));
        applyToolbarTheme();
        applyDateTextSizes();
        setupSwipeButtons();

        // Starts from now and moves one day forward if the week manager says today is over.
        // updateDateViews then sets dateFolderKey, which page building needs.
        currentDate = Calendar.getInstance();
        skipNonSchoolDay();
        updateDateViews(currentDate);

        // Builds the three pages around the chosen day.
        rebuildPages();

        // Runs after the pages exist, because its dialog may appear on top of them.
        checkOldPhotos();
    }

    /**
     * Creates the pager adapter and switches days when a side page is reached.
     */
    private void setupPager() {
        pagerAdapter = new HomeworkPagerAdapter();
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages built, so the pager never destroys a side page by
        // itself.
        pager.setOffscreenPageLimit(2);

        final boolean isRtl = SchoolUtils.isRtlLocale(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks the last selected index. It starts at 1, the centre.
            int selected = 1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Days shift only when scrolling has stopped, so pages are not swapped during the
                // animation. Index 0 is the previous day in left-to-right locales and the next day
                // in right-to-left ones.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (selected == 0) {
                        if (isRtl)
                            showNextDay();
                        else
                            showPreviousDay();
                    } else if (selected == 2) {
                        if (!isRtl)
                            showNextDay();
                        else
                            showPreviousDay();
                    }

                    // Reset to the centre, which showPreviousDay and showNextDay select again.
                    selected = 1;
                }
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
            }
        });
    }

    /**
     * Applies day number and day-of-week text sizes from settings.
     */
    private void applyDateTextSizes() {
        ((TextView) findViewById(R.id.day))
                .setTextSize(SchoolUtils.getFontSize(this, 11));
        ((TextView) findViewById(R.id.date))
                .setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    /**
     * Configures a homework pager page: list, empty view and add button.
     */
    private void setupHomeworkList(View view) {
        TextView emptyView = view.findViewById(R.id.empty);
        emptyView.setTextSize(SchoolUtils.getFontSize(this, 10));
        // Each page has its own add button, and each one adds to the centre page.
        setupFab(view);

        HomeworkListView listView = view.findViewById(R.id.listView);
        // A page is bound to the date in currentDate at build time, which is why callers move
        // currentDate before building a page. It lists what the filter shows.
        ArrayList<HomeworkItem> list = homeworkFilter.getHomework(currentDate);

        // Tapping a row opens its details. A long press toggles done without opening a dialog.
        HomeworkAdapter adapter = new HomeworkAdapter(list, Homework.this,
                resources, themeColors, new HomeworkListener() {

            @Override
            public void onItemClick(View view, HomeworkItem item, DoneStateListener doneStateListener) {
                showHomeworkDetails(view, item, doneStateListener);
            }

            @Override
            public void onItemLongClick(DoneStateListener doneStateListener, HomeworkItem item) {
                toggleDone(doneStateListener, item);
            }
        }, view);

        listView.setHomeworkAdapter(adapter);
        // Sets the hint text and placeholder rows that fit the list just bound.
        updateEmptyState(view);
    }

    /**
     * Applies toolbar/window/content background colors from the active theme.
     */
    private void applyToolbarTheme() {
        ActionBar actionBar = getSupportActionBar();
        View contentView = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, themeColors);
        actionBar.setBackgroundDrawable(new
                ColorDrawable(themeColors.getToolbarColor()));
        contentView.setBackgroundColor(themeColors.getBackgroundColor());

        // The title is wrapped in a font tag with the theme's toolbar text colour as hex.
        actionBar.setTitle(Html.fromHtml("<font color='#" +
                themeColors.getToolbarTextColorHex() + "'>" + actionBar.getTitle() +
                "</font>"));
        ((TextView) findViewById(R.id.day)).setTextColor(
                themeColors.getTextColor());
        ((TextView) findViewById(R.id.date)).setTextColor(
                themeColors.getTextColor());

        Window window = this.getWindow();
        // Status-bar colour can only be set on API 21 and up, and needs the system-bar drawing
        // flag. Translucency is turned off first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    /**
     * Binds previous/next day buttons that scroll the visible pager page.
     */
    private void setupSwipeButtons() {
        ImageButton swipeRight = findViewById(R.id.button_right);
        ImageButton swipeLeft = findViewById(R.id.button_left);

        swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to a side page lets the page-change listener shift the days once the
                // scroll stops. Index 2 is the next day in left-to-right locales and the previous
                // day in right-to-left ones.
                pager.setCurrentItem(2);
            }
        });

        swipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
    }

    /**
     * Updates the selected date and the toolbar date/day labels.
     */
    private void updateDateViews(final Calendar selectedDate) {
        int day = selectedDate.get(Calendar.DAY_OF_WEEK);
        // currentDate becomes a separate copy. Later changes to the argument do not reach it, and
        // neither do changes to a calendar the caller keeps.
        currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(selectedDate.getTimeInMillis());
        String stringDay = resources.getString(SchoolUtils.getWeekdayStringRes(day));
        TextView date = findViewById(R.id.date);
        String dateMonth = SchoolUtils.formatDayMonth(selectedDate);

        date.setText(homeworkFilter.formatDate(selectedDate));
        ((TextView) findViewById(R.id.day)).setText(stringDay);

        dateMonth += ".";
        // Example shape: day-month text, a dot, then the year. Photo folders for the day are
        // created under this name.
        dateFolderKey = dateMonth + selectedDate.get(Calendar.YEAR);
    }

    /**
     * Shows the date picker for the current date.
     */
    private void showDatePicker() {
        // Calendar.MONTH counts from zero, which is the same month numbering DatePickerDialog
        // uses.
        new DatePickerDialog(this, R.style.DatePickerDialogTheme,
                dateSetListener, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE))
                .show();
    }

    /**
     * Switches to the picked date and rebuilds the pages.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar selectedDate = Calendar.getInstance();
                    // Keeps the current time of day and changes only the date fields.
                    selectedDate.set(year, month, day);
                    updateDateViews(selectedDate);

                    // Builds pages around the picked date. updateDateViews above has already
                    // updated currentDate and dateFolderKey.
                    rebuildPages();
                }
            };

    /**
     * Makes the temporary photos of the last opened lesson permanent.
     */
    private void commitTempPhotos() {
        File files[] = photoDirFor(getLastHomeworkName()).listFiles();

        if (files != null)
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("_temp")) {
                    // Removes "_temp" from the path, so "120_temp.png" becomes "120.png" in the
                    // same folder.
                    String newPath = files[i].getPath().replace("_temp", "");
                    File newFile = new File(newPath);

                    files[i].renameTo(newFile);
                }
            }
    }

/**
     * Applies theme colors and text sizes to the homework dialog.
     *
     * @param rootView root view of the dialog
     */
    private void applyDialogColors(View rootView) {
        rootView.findViewById(R.id.layout_root)
                .setBackgroundColor(themeColors.getBackgroundColor());

        TextView lessonLabel = rootView.findViewById(R.id.lesson);
        lessonLabel.setTextColor(themeColors.getTextColor());
        lessonLabel.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView homeworkLabel = rootView.findViewById(R.id.homework);
        homeworkLabel.setTextColor(themeColors.getTextColor());
        homeworkLabel.setTextSize(SchoolUtils.getFontSize(this, 12));

        EditText lessonEdit = rootView.findViewById(R.id.input_lesson);
        lessonEdit.setTextColor(themeColors.getTextColor());
        lessonEdit.setTextSize(SchoolUtils.getFontSize(this, 12));

        EditText homeworkEdit = rootView.findViewById(R.id.input_cab);
        homeworkEdit.setTextColor(themeColors.getTextColor());
        homeworkEdit.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView headerText = rootView.findViewById(R.id.header);
        headerText.setTextColor(themeColors.getTextColor());
        headerText.setTextSize(SchoolUtils.getFontSize(this, 13));
    }

    /**
     * Styles the add button of a page and opens the new-homework dialog on tap.
     */
    private void setupFab(final View view) {
        final HomeworkListView listView = view.findViewById(R.id.listView);
        final MyFloatingActionButton fab = view.findViewById(R.id.fab_add);

        fab.setBackgroundColor(themeColors.getFabColor());
        fab.setColorNormal(themeColors.getFabColor());

        // Before API 21 there is no ripple, so the ripple colour is used as the pressed colour
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            fab.setColorPressed(themeColors.getFabRippleColor());
        else
        {
            fab.setColorPressed(themeColors.getFabColor());
            fab.setColorRipple(themeColors.getFabRippleColor());
        }

        fab.setImageResource(R.drawable.add);
        fab.setColor(themeColors.getFabIconColor());

        // Ties the button to the list's scrolling through MyFloatingActionButton.
        fab.attachToListView(listView);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new item's index is the day's current count, so it goes at the end.
                int index = homeworkStore.getByDate(currentDate).size();
                HomeworkItem newItem = new HomeworkItem(dateKey(currentDate), index,
                        "", "", false);

                // Always uses the centre page, the one on screen once scrolling has stopped, no
                // matter which page's button was tapped.
                showHomeworkDialog("new", pagerAdapter.getViewAt(1), newItem);
            }
        });
        fab.bringToFront();
    }

    /**
     * Saves the homework and closes the dialog when Enter is pressed in a field.
     */
    private void bindEnterKeySave(EditText edit, final String action, final
    View view, final HomeworkItem item, final MyAutoCompleteTextView
                                          lesson, final AppCompatEditText
                                          description) {
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter saves. Returning true consumes the key, so no newline
                // reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    HomeworkItem newItem = new HomeworkItem(item.getDate(), item.getIndex(),
                            lesson.getText().toString(),
                            description.getText().toString(),
                            item.isDone());
                    saveHomework(action, view, item, newItem);

                    // Closes the dialog the same way the OK button does.
                    if (currentDialog != null)
                        currentDialog.cancel();

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Adds thumbnails of the photos in a lesson folder, each with a delete
     * button that queues the photo for removal.
     *
     * @param layout layout receiving the thumbnails
     * @param folderName lesson folder name
     */
    private void addPhotoThumbnails(final LinearLayout layout, String folderName) {
        // A new vector for each call drops any removals queued before, so only deletions made in
        // the dialog being built are applied on save.
        removedPhotos = new Vector<>();
        final File files[] = photoDirFor(folderName).listFiles();
        if (files != null)
            for (int j = 0; j < files.length; j++) {

                final RelativeLayout.LayoutParams i2Params;

                final RelativeLayout view = new RelativeLayout(this);
                view.setLayoutParams(new
                        LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                final ImageView deleteButton = new ImageView(this);

                deleteButton.setClickable(true);
                deleteButton.setFocusable(true);
                deleteButton.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
                deleteButton.setImageResource(R.drawable.delete);
                deleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Zero size until the dialog's onShow knows its width and sizes the delete button
                // to a quarter of a thumbnail.
                i2Params = new RelativeLayout.LayoutParams(0, 0);
                i2Params.addRule(RelativeLayout.ALIGN_PARENT_END);
                i2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                deleteButton.setLayoutParams(i2Params);

                // The loop index is copied so each click handler refers to its own file.
                final int index = j;

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        layout.removeView(view);
                        // Removal is only queued. The file is deleted by deletePendingFiles on
                        // save, and cancelling the dialog keeps it.
                        removedPhotos.add(files[index]);
                    }
                });

                final ImageView imView = new ImageView(this);
                imView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imView.setClickable(true);
                imView.setFocusable(true);
                imView.setBackground(SchoolUtils.getSelectableBackground(Homework.this));
                imView.setPadding(5, 5, 5, 5);
                Bitmap bitmap = BitmapFactory.decodeFile(files[j].getPath());

                // A file that BitmapFactory cannot decode is deleted instead of shown.
                if (bitmap != null) {
                    bitmap = SchoolUtils.cropToSquare(bitmap);
                    bitmap = SchoolUtils.roundCorners(bitmap,
                            bitmap.getWidth() / 10);
                    imView.setImageBitmap(bitmap);
                    imView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

                    imView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhotoView(files[index].getAbsolutePath());
                        }
                    });

                    view.addView(imView);
                    view.addView(deleteButton);
                    layout.addView(view);
                } else {
                    files[j].delete();
                }
            }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored locale is applied again when the screen comes back, for example after
        // Settings.
        SchoolUtils.applyStoredLocale(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homework, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu item handled here returns true. Any other item goes to the superclass.
        if (id == R.id.action_choose_date) {
            showDatePicker();
            return true;
        }

        if (id == R.id.action_share) {
            shareDayHomework();
            return true;
        }

        if (id == R.id.action_delete_images) {
            askDeletePhotos();
            return true;
        }

        if (id == R.id.action_filter) {
            showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
