/*
 * Drives the homework activity under Robolectric with native graphics and checks its behaviour
 * through the screen. Each test first seeds preferences, files or repository rows, then starts the
 * activity with open(), taps views and dialog buttons, and reads back both the visible rows and
 * the stored HomeworkItem rows. The helpers share the one homework field, which open() replaces,
 * so every lookup goes to the latest activity started. Every tap that posts work is followed by
 * idle() so the main looper runs it before the next assertion. All files live in the application's
 * files and cache dirs, and FileProvider's static roots are cleared before each test.
 */
package com.jalrilio.school.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalrilio.school.PhotoView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.customViews.HomeworkListView;
import com.jalrilio.school.homework.widgets.HomeworkWidgetProvider;
import com.jalrilio.school.homework.widgets.HomeworkWidgetService;
import com.jalrilio.school.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resources.PreferenceStore;
import data.CalendarHelper;
import data.HomeworkItem;
import data.HomeworkRepository;

/**
 * The homework screen: days in the pager, adding, merging, editing, deleting, done marks, photos,
 * sharing, the filter, the old-photo clean-up and the import of the old text files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest {
    /**
     * Application context used by the repository, the preferences and the file helpers; what a
     * test writes through it stays in place across every activity that test starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); the view, menu and started-activity helpers all read this field, so a test
     * must call open() before using them.
     */
    private Homework homework;

    /**
     * The static field is reached by name through reflection and cast to a Map, so this relies on
     * FileProvider keeping a map field called sCache.
     */
    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map, which outlives each test's own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void buttonsAndDatePickerMoveTheDay() {
        store(day(1), "Biology", "read p. 40", false);
        open();
        // With no clock file written, the screen opens on today.
        assertEquals(new CalendarHelper(context).formatDate(day(0)), text(R.id.date));

        flip(R.id.button_right);
        assertEquals(new CalendarHelper(context).formatDate(day(1)), text(R.id.date));
        assertEquals(Arrays.asList("Biology: read p. 40"), rows());

        // From tomorrow, two steps left pass today and land on yesterday, which has no task, so
        // the list is empty.
        flip(R.id.button_left);
        flip(R.id.button_left);
        assertEquals(new CalendarHelper(context).formatDate(day(-1)), text(R.id.date));
        assertEquals(new ArrayList<String>(), rows());

        // The chosen-date menu item shows a dialog that the test takes to be a DatePickerDialog.
        shadowOf(homework).clickMenuItem(R.id.action_choose_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar picked = day(1);
        // updateDate takes a zero-based month, as Calendar.MONTH returns one, so the fields pass
        // straight through.
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button only posts the date change; idle runs it before the date text is
        // read.
        idle();
        assertEquals(new CalendarHelper(context).formatDate(day(1)), text(R.id.date));
        assertEquals(Arrays.asList("Biology: read p. 40"), rows());

        // In a right-to-left language the next day is on the left, and the page shown is its day.
        PreferenceStore.getPreferences(context).edit().putString("locale", "ar").commit();
        // A new activity is needed so the "ar" locale preference is read; the old activity stays
        // alive, but the helpers now use this one.
        open();
        flip(R.id.button_left);
        assertEquals(new CalendarHelper(context).formatDate(day(1)), text(R.id.date));
        assertEquals(Arrays.asList("Biology: read p. 40"), rows());
        // Left then right brings the screen back to the same day, tomorrow, so the row is still
        // there.
        flip(R.id.button_left);
        flip(R.id.button_right);
        assertEquals(Arrays.asList("Biology: read p. 40"), rows());
    }

    @Test
    public void opensOnTheNextDayOnceTodaysLessonsAreOver() throws InterruptedException {
        // The last lesson ends at midnight, so the day is over at any time but the first second.
        SchoolUtils.writeLines(new String[]{"00:00:00"}, new File(context.getFilesDir(), "clock.txt"));
        // Polls in 100 ms steps, so it waits at most about one second, and only when the test
        // starts in the first second of the day.
        while (java.time.LocalTime.now().toSecondOfDay() == 0)
            Thread.sleep(100);
        open();
        assertEquals(new CalendarHelper(context).formatDate(day(1)), text(R.id.date));
    }

    @Test
    public void addTwoLessonsTodayOneTomorrowAndMergeASecondEntry() {
        // Lesson names for the add dialog's spinner, written to the locale's lesson file before
        // the activity starts so it can read them.
        SchoolUtils.writeLines(new String[]{"Math", "Biology"}, SchoolUtils.getLocaleLessonFile(context));
        open();
        // An empty page shows the hint text plus grey placeholder rows; after the first add, none
        // are left.
        assertEquals("Tap + to add", ((TextView) page().findViewById(R.id.empty)).getText().toString());
        assertTrue(placeholders() > 0);
        add("Math", "p. 12");
        assertEquals(0, placeholders());
        // The second lesson is chosen from the spinner (position 0 is "Choose a lesson").
        AlertDialog dialog = openAddDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        spinner.setSelection(1);
        // Choosing a spinner item copies its name into the lesson field, which the assertion
        // checks after the looper has run.
        idle();
        assertEquals("Biology", ((TextView) dialog.findViewById(R.id.input_lesson)).getText().toString());
        ((TextView) dialog.findViewById(R.id.input_cab)).setText("ex. 3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Physics goes to tomorrow; flipping back shows that today holds only its own two tasks,
        // in the order they were added.
        flip(R.id.button_right);
        add("Physics", "learn the rule");
        flip(R.id.button_left);
        assertEquals(Arrays.asList("Math: p. 12", "Biology: ex. 3"), rows());

        // The long click marks Math done; the check after the merge shows the merged task is
        // stored as not done.
        row("Math").performLongClick();
        // A second task for a lesson that already has one today opens a merge dialog instead of
        // adding a row.
        add("Math", "ex. 7");
        AlertDialog merge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There is already a task for Math\nAdd your text to it:",
                ((TextView) merge.findViewById(R.id.textView)).getText().toString());
        // The merge field joins the old text and the new text with "; ", for example "p. 12" and
        // "ex. 7" give "p. 12; ex. 7".
        assertEquals("p. 12; ex. 7", ((TextView) merge.findViewById(R.id.input_cab)).getText().toString());
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("Math: p. 12; ex. 7", "Biology: ex. 3"), rows());
        // Still two items, so the merge changed Math in place rather than storing a third row.
        List<HomeworkItem> today = stored(day(0));
        assertEquals(2, today.size());
        assertFalse(today.get(0).isDone());
        assertEquals("Physics", stored(day(1)).get(0).getLesson());
    }

    @Test
    public void anEmptyFieldIsRefusedAndTheDialogReopens() {
        open();
        // Text made only of spaces is refused like empty text.
        add("Math", "  ");
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please fill in the field.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // OK on the message brings back the add dialog with the lesson still filled in.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("Math", ((TextView) again.findViewById(R.id.input_lesson)).getText().toString());
        ((TextView) again.findViewById(R.id.input_lesson)).setText("");
        ((TextView) again.findViewById(R.id.input_cab)).setText("p. 5");
        // An empty lesson with non-empty text is refused too.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please fill in the field.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Neither refused attempt stored anything for today.
        assertTrue(stored(day(0)).isEmpty());

        // An edit left blank comes back as the same edit, and its next OK updates the task.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // That OK reopened the add dialog; its negative button below closes it without saving.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        add("Math", "p. 12");
        // Tapping a row opens its details dialog, whose negative button opens the edit dialog.
        row("Math").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.input_cab)).setText("");
        // Clearing the text in an edit brings up the message again; its OK at the next step
        // reopens the edit, which then accepts the new text.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.input_cab)).setText("p. 13");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Math: p. 13"), rows());
        // One stored item with the new text, so the edit replaced the task and did not add one.
        assertEquals(1, stored(day(0)).size());
        assertEquals("p. 13", stored(day(0)).get(0).getHomework());
    }

    @Test
    public void showEditMarkDoneAndDelete() {
        open();
        add("Math", "p. 12");
        // A photo in the lesson's folder, so the delete below has a folder to remove.
        png(new File(photoDir("Math"), "1.png"), 40, 30);

        row("Math").performClick();
        idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("p. 12", ((TextView) details.findViewById(R.id.input_cab)).getText().toString());
        // Earlier broadcasts are cleared, so widgetUpdateSent sees only what the done tap sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The add_homework view in the details dialog marks the task done, and the row's done
        // image goes to full alpha.
        details.findViewById(R.id.add_homework).performClick();
        assertTrue(stored(day(0)).get(0).isDone());
        assertEquals(1f, row("Math").findViewById(R.id.doneImage).getAlpha(), 0f);
        assertTrue(widgetUpdateSent());

        // The long click toggles the mark off again; the details dialog stays open and its
        // negative button is used next.
        row("Math").performLongClick();
        assertFalse(stored(day(0)).get(0).isDone());
        assertEquals(0f, row("Math").findViewById(R.id.doneImage).getAlpha(), 0f);

        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.input_cab)).setText("p. 13");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Math: p. 13"), rows());
        assertEquals("p. 13", stored(day(0)).get(0).getHomework());

        row("Math").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this task?", ((TextView) ask.findViewById(R.id.textView)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new ArrayList<String>(), rows());
        assertTrue(stored(day(0)).isEmpty());
        // The delete removes the lesson's photo folder along with the stored row.
        assertFalse(photoDir("Math").exists());
        assertEquals("Tap + to add", ((TextView) page().findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void photosFromGalleryAndCameraAreScaledStoredShownAndRemoved() throws Exception {
        open();
        AlertDialog dialog = openAddDialog();
        ((TextView) dialog.findViewById(R.id.input_lesson)).setText("Math");
        File picked = new File(context.getCacheDir(), "picked.png");
        // 4000 x 3000 comes out as 1440 x 1080, one scale of 0.36 for both sides, so the 4:3 shape
        // is kept.
        png(picked, 4000, 3000);
        // The gallery's result carries the picked file's Uri as its data.
        pickPhoto(dialog, R.id.gallery, new Intent().setData(Uri.fromFile(picked)));

        // The camera writes into the Uri it was given; here the test does, then reports success.
        pickPhoto(dialog, R.id.camera, null);
        ViewGroup thumbnails = dialog.findViewById(R.id.scroll_view);
        // Two thumbnails plus the add-photo tile, which pickPhoto always taps as the last child.
        assertEquals(3, thumbnails.getChildCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        File[] photos = photoDir("Math").listFiles();
        // Both picked photos are written to the lesson's folder when the dialog's OK is tapped.
        assertEquals(2, photos.length);
        // Named by the time they were taken, so the gallery's photo comes first.
        Arrays.sort(photos);
        Bitmap stored = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(1440, stored.getWidth());
        assertEquals(1080, stored.getHeight());
        // The 300 x 200 camera image stays 300 wide, so an image already under 1440 is not scaled
        // up.
        assertEquals(300, BitmapFactory.decodeFile(photos[1].getPath()).getWidth());
        // No stored file keeps "_temp" in its name.
        for (File photo : photos)
            assertFalse(photo.getName().contains("_temp"));

        row("Math").performClick();
        idle();
        ViewGroup shown = ShadowDialog.getLatestDialog().findViewById(R.id.scroll_layout);
        assertEquals(2, shown.getChildCount());
        ((ViewGroup) shown.getChildAt(0)).getChildAt(0).performClick();
        Intent viewer = shadowOf(homework).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), viewer.getComponent().getClassName());
        // The viewer's photo is passed through this preference, holding the file path of the photo
        // tapped.
        File first = new File(PreferenceStore.getPreferences(context).getString("image_person_photo_path", ""));
        assertTrue(Arrays.asList(photos).contains(first));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup editThumbs = edit.findViewById(R.id.scroll_view);
        ((ViewGroup) editThumbs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, photoDir("Math").listFiles().length);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving the edit deletes the removed photo's file.
        assertFalse(first.exists());
        assertEquals(1, photoDir("Math").listFiles().length);
    }

    @Test
    public void shareOneItemAndTheDay() {
        open();
        shadowOf(homework).clickMenuItem(R.id.action_share);
        // With no tasks, the share item shows a toast and starts no activity.
        assertEquals("There is no homework for this day.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(homework).getNextStartedActivity());

        add("Math", "p. 12");
        add("Biology", "ex. 3");
        shadowOf(homework).clickMenuItem(R.id.action_share);
        Intent day = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, day.getAction());
        // The day's text is "Homework", the share date, a blank line, then one numbered "lesson ->
        // text" line per task in list order.
        assertEquals("Homework " + new CalendarHelper(context).formatShareDate(day(0))
                + "\n\n1. Math -> p. 12\n2. Biology -> ex. 3", day.getStringExtra(Intent.EXTRA_TEXT));

        row("Biology").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        // Without photos, one task is shared as its lesson and text on two lines.
        assertEquals("Biology\nex. 3", shadowOf(homework).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        png(new File(photoDir("Biology"), "1.png"), 40, 30);
        // Once the task has a photo, the same share view asks what to share, and button2 chooses
        // the images.
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("What do you want to share?", ((TextView) choice.findViewById(R.id.message)).getText().toString());
        choice.findViewById(R.id.button2).performClick();
        Intent images = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        ArrayList<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // Each photo goes out as a content Uri, one per file, here one.
        assertEquals("content", uris.get(0).getScheme());
    }

    @Test
    public void afterADeleteTheDayIsNumberedAgain() {
        open();
        add("Math", "p. 12");
        add("Biology", "ex. 3");
        add("Physics", "learn the rule");
        row("Math").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Chemistry is added after the delete, so it must come after Physics and not take a gap
        // left by Math.
        add("Chemistry", "ex. 1");

        // An edit finds its row by the index of the item on screen.
        row("Physics").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.input_cab)).setText("rule 2");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        shadowOf(homework).clickMenuItem(R.id.action_share);
        // Numbering starts at 1 in list order, so Biology, Physics and Chemistry are numbered 1 to
        // 3 with no gap.
        assertEquals("Homework " + new CalendarHelper(context).formatShareDate(day(0))
                + "\n\n1. Biology -> ex. 3\n2. Physics -> rule 2\n3. Chemistry -> ex. 1",
                shadowOf(homework).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void filterShowsOnlyUndoneTasks() {
        open();
        add("Math", "p. 12");
        add("Biology", "ex. 3");
        // Marks Math done, so the undone filter must hide it.
        row("Math").performLongClick();

        chooseFilter(R.id.button_undone);
        // The undone choice is stored as filter mode 3.
        assertEquals(3, CalendarHelper.getFilterMode(context));
        assertEquals(Arrays.asList("Biology: ex. 3"), rows());

        // Once Biology is done too, the undone filter leaves no rows, and the empty text says so.
        row("Biology").performLongClick();
        chooseFilter(R.id.button_undone);
        assertEquals(new ArrayList<String>(), rows());
        assertEquals("No tasks left to do", ((TextView) page().findViewById(R.id.empty)).getText().toString());

        chooseFilter(R.id.button_no_filter);
        assertEquals(Arrays.asList("Math: p. 12", "Biology: ex. 3"), rows());
    }

    @Test
    public void oldPhotosAreDeletedOnYesAfterTwoWeeks() {
        // A folder 20 days old and one 3 days old; only the first is expected to go.
        File old = photoFolder(day(-20));
        File recent = photoFolder(day(-3));
        // Before two weeks have passed since the first start, nothing is asked.
        PreferenceStore.getPreferences(context).edit()
                .putLong("homeworkFirstLaunch", System.currentTimeMillis() - days(13)).commit();
        open();
        assertNull(ShadowDialog.getLatestDialog());

        PreferenceStore.getPreferences(context).edit()
                .putLong("homeworkFirstLaunch", System.currentTimeMillis() - days(15)).commit();
        open();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the photos of old homework?", ((TextView) ask.findViewById(R.id.textView)).getText().toString());
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void theMenuAsksTooAndNoKeepsThePhotos() {
        File old = photoFolder(day(-20));
        // The question is marked as already asked, so the test opens it from the menu.
        PreferenceStore.getPreferences(context).edit()
                .putLong("homeworkFirstLaunch", System.currentTimeMillis() - days(15))
                .putBoolean("askedToDeleteHomeworkPhotos", true).commit();
        open();
        shadowOf(homework).clickMenuItem(R.id.action_delete_images);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(old.exists());
        // Reading with a default of true returns false only if No wrote false under this key.
        assertFalse(PreferenceStore.getPreferences(context).getBoolean("deleteHomeworkPhotos", true));

        // After No, the menu still asks, and Yes deletes the old folder.
        shadowOf(homework).clickMenuItem(R.id.action_delete_images);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(old.exists());
    }

    @Test
    public void oldTextFilesAreImportedWithTheirDoneMarks() {
        String key = key(day(0));
        // The old format is one file per date key with lesson and text on alternating lines.
        SchoolUtils.writeLines(new String[]{"Math", "p. 12", "Biology", "ex. 3"}, SchoolUtils.getTextFile(context, key));
        SchoolUtils.writeLines(new String[]{"Biology"},
                new File(new File(context.getFilesDir(), "DoneHomework"), SchoolUtils.formatDayMonth(day(0))));
        open();
        assertEquals(Arrays.asList("Math: p. 12", "Biology: ex. 3"), rows());
        assertEquals(1f, row("Biology").findViewById(R.id.doneImage).getAlpha(), 0f);
        assertEquals(0f, row("Math").findViewById(R.id.doneImage).getAlpha(), 0f);
        // The import deletes the old text file and stores both tasks.
        assertFalse(SchoolUtils.getTextFile(context, key).exists());
        assertEquals(2, stored(day(0)).size());
    }

    @Test
    public void theWidgetListsTheDaysHomeworkAndOpensTheScreen() {
        store(day(0), "Math", "p. 12", false);
        store(day(0), "Biology", "ex. 3", true);
        // Asks the package manager for the app's update receivers with their metadata, to check
        // what the manifest registers.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA);
        boolean registered = false;
        // The |= keeps the flag true once any receiver is the provider and has the appwidget
        // provider metadata.
        for (ResolveInfo receiver : receivers)
            registered |= receiver.activityInfo.name.equals(HomeworkWidgetProvider.class.getName())
                    && receiver.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        assertTrue(registered);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // createWidget runs the provider's update and inflates the given layout, which getViewFor
        // returns.
        int id = shadowOf(manager).createWidget(HomeworkWidgetProvider.class, R.layout.widget_homework);
        View widget = shadowOf(manager).getViewFor(id);
        // The header is the weekday name, a space, then the formatted date.
        String weekday = context.getString(SchoolUtils.getWeekdayStringRes(day(0).get(Calendar.DAY_OF_WEEK)));
        assertEquals(weekday + " " + new CalendarHelper(context).formatDate(day(0)),
                ((TextView) widget.findViewById(R.id.date_text)).getText().toString());
        // "No homework" is the list's empty view, shown only while the list has no rows.
        assertSame(widget.findViewById(R.id.empty), ((ListView) widget.findViewById(R.id.content_layout)).getEmptyView());

        // The list service's intent carries the widget id.
        Intent list = new Intent(context, HomeworkWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(HomeworkWidgetService.class).onGetViewFactory(list);
        // onDataSetChanged loads the rows; today has two.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // A list asked for another day keeps that day when it is refreshed.
        store(day(3), "Art", "draw a tree", false);
        // The sDay, sMonth and sYear extras pick the day; the month is zero-based, as
        // Calendar.MONTH returns it.
        RemoteViewsService.RemoteViewsFactory later = Robolectric.setupService(HomeworkWidgetService.class)
                .onGetViewFactory(new Intent(list).putExtra("sDay", day(3).get(Calendar.DAY_OF_MONTH))
                        .putExtra("sMonth", day(3).get(Calendar.MONTH)).putExtra("sYear", day(3).get(Calendar.YEAR)));
        later.onDataSetChanged();
        assertEquals(1, later.getCount());
        // apply with a null parent inflates each RemoteViews row into a real view that can be
        // inspected.
        View first = factory.getViewAt(0).apply(context, null);
        View second = factory.getViewAt(1).apply(context, null);
        assertEquals("Math", ((TextView) first.findViewById(R.id.lesson)).getText().toString());
        assertEquals("ex. 3", ((TextView) second.findViewById(R.id.homework)).getText().toString());
        // A row shows its done mark through the image alpha, 0 for not done and 255 for done.
        assertEquals(0, ((ImageView) first.findViewById(R.id.doneImage)).getImageAlpha());
        assertEquals(255, ((ImageView) second.findViewById(R.id.doneImage)).getImageAlpha());

        // Broadcasts are cleared so only the refresh's update counts.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        widget.findViewById(R.id.refresh).performClick();
        idle();
        assertTrue(widgetUpdateSent());
        // Tapping the widget's background starts the homework activity.
        widget.findViewById(R.id.content_background).performClick();
        assertEquals(Homework.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // ----- helpers -----

    private void open() {
        // setup runs the create, start and resume steps; each call builds a new activity and
        // leaves earlier ones alive.
        homework = Robolectric.buildActivity(Homework.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the tasks due now on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) homework.findViewById(id)).getText().toString();
    }

    private static Calendar day(int offset) {
        // Keeps the current time of day and only shifts the date, so keys built from two calls for
        // the same offset match.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return day;
    }

    private static long days(int n) {
        // The 24L makes the product long, so it cannot overflow an int: 25 days is 2,160,000,000
        // ms, above Integer.MAX_VALUE.
        return n * 24L * 60 * 60 * 1000;
    }

    private static String key(Calendar day) {
        // The day-month text from SchoolUtils, a dot, then the year; used as the stored date and
        // as the name of the day's folder.
        return SchoolUtils.formatDayMonth(day) + "." + day.get(Calendar.YEAR);
    }

    private void store(Calendar day, String lesson, String text, boolean done) {
        // The position is the count the day already has, so each item is added after the last one,
        // and the repository is closed after every call.
        HomeworkRepository repository = new HomeworkRepository(context);
        repository.add(new HomeworkItem(key(day), repository.getByDate(day).size(), lesson, text, done));
        repository.close();
    }

    private List<HomeworkItem> stored(Calendar day) {
        // A new repository for each read, so it sees what the activity has stored so far.
        HomeworkRepository repository = new HomeworkRepository(context);
        List<HomeworkItem> items = repository.getByDate(day);
        repository.close();
        return items;
    }

    private File photoFolder(Calendar day) {
        // Creates the day's photos/Math folder and returns the day folder two levels up, the
        // folder the old-photo clean-up deletes.
        File folder = new File(context.getFilesDir(), "homework/" + key(day) + "/photos/Math");
        folder.mkdirs();
        return folder.getParentFile().getParentFile();
    }

    private File photoDir(String lesson) {
        // Only builds the path; nothing is created, so exists() tells whether the screen made or
        // removed the folder.
        return new File(context.getFilesDir(), "homework/" + key(day(0)) + "/photos/" + lesson);
    }

    /** The centre page of the pager: the day shown. */
    private View page() {
        ViewPager pager = homework.findViewById(R.id.pager);
        return ((Homework.HomeworkPagerAdapter) pager.getAdapter()).getViewAt(1);
    }

    /** The rows the centre page shows, as "lesson: task". */
    private List<String> rows() {
        // Rows come from the list's current child views, so only rows that are laid out are seen.
        HomeworkListView list = page().findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View lesson = list.getChildAt(i).findViewById(R.id.lesson);
            // Placeholder rows hold an ImageView under the lesson id, and rows that are not
            // VISIBLE are left out.
            if (lesson instanceof TextView && list.getChildAt(i).getVisibility() == View.VISIBLE)
                rows.add(((TextView) lesson).getText() + ": "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.homework)).getText());
        }
        return rows;
    }

    /** The grey placeholder rows an empty page shows under its text. */
    private int placeholders() {
        // Counts the rows whose lesson view is an ImageView, the placeholder rows.
        HomeworkListView list = page().findViewById(R.id.listView);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.lesson) instanceof ImageView)
                count++;
        return count;
    }

    private View row(String lesson) {
        HomeworkListView list = page().findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.lesson);
            if (name instanceof TextView && ((TextView) name).getText().toString().equals(lesson))
                return list.getChildAt(i);
        }
        // The failure message lists the visible rows to show what was on screen.
        throw new AssertionError("no row " + lesson + " in " + rows());
    }

    /** Taps a day button and lets the pager's scroll run frame by frame, as the screen draws it. */
    private void flip(int button) {
        homework.findViewById(button).performClick();
        View root = homework.getWindow().getDecorView();
        // The frame bitmap matches the decor view's size; drawing into it each step runs the
        // pager's scroll, 40 frames of 16 ms, or 640 ms of looper time.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
        idle();
    }

    private AlertDialog openAddDialog() {
        // The add button sits on the centre page, so it adds to the day shown.
        page().findViewById(R.id.fab_add).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void add(String lesson, String text) {
        // Fills the lesson and text fields of a new add dialog and taps OK; it works as a merge
        // when the lesson already has a task that day.
        AlertDialog dialog = openAddDialog();
        ((TextView) dialog.findViewById(R.id.input_lesson)).setText(lesson);
        ((TextView) dialog.findViewById(R.id.input_cab)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void chooseFilter(int button) {
        shadowOf(homework).clickMenuItem(R.id.action_filter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) filter.findViewById(button)).setChecked(true);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean widgetUpdateSent() {
        // True if any broadcast recorded since the last clear was an update aimed at a component
        // whose class name ends in HomeworkWidgetProvider.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && sent.getComponent().getClassName().endsWith("HomeworkWidgetProvider"))
                return true;
        return false;
    }

    /**
     * Taps the add-photo tile of the dialog, then the camera or gallery in the chooser, and hands
     * the picker's result back; waits for the thumbnail the screen then adds.
     */
    private void pickPhoto(AlertDialog dialog, int source, Intent result) throws Exception {
        // The thread set before the tap, so only a thread started by the tap is taken as the
        // waiter.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ViewGroup thumbnails = dialog.findViewById(R.id.scroll_view);
        thumbnails.getChildAt(thumbnails.getChildCount() - 1).performClick();
        idle();
        Thread waiter = null;
        // Polls up to 200 times at 10 ms, about two seconds, for a new thread named "waiterThread"
        // that is blocked waiting.
        for (int i = 0; i < 200 && waiter == null; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && thread.getName().equals("waiterThread")
                        && thread.getState() == Thread.State.WAITING)
                    waiter = thread;
            Thread.sleep(10);
        }
        assertTrue(waiter != null);
        // Taps the camera or gallery choice; the screen then starts an activity for a result,
        // whose intent is read next.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        idle();
        Intent launched = shadowOf(homework).getNextStartedActivityForResult().intent;
        if (result == null) {
            // For the camera, writes a 300 x 200 image at the cache path the screen reads once the
            // camera returns, and checks that the Uri handed over was a content Uri.
            Uri output = launched.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            png(new File(new File(context.getCacheDir(), "images"), "temp_photo_from_camera.png"), 300, 200);
            assertEquals("content", output.getScheme());
        }
        // Delivering RESULT_OK lets the waiter thread finish; the join is bounded to 5 s, then
        // idle runs the posted thumbnail.
        shadowOf(homework).receiveResult(launched, Activity.RESULT_OK, result);
        waiter.join(5000);
        idle();
    }

    private static void png(File file, int width, int height) {
        try {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // An opaque solid fill; PNG is lossless, so the quality value has no effect.
            bitmap.eraseColor(0xFF3366CC);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (java.io.IOException e) {
            // Wrapped so callers can use the helper without declaring IOException.
            throw new RuntimeException(e);
        }
    }
}
