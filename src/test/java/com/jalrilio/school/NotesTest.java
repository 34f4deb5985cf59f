/*
 * Robolectric tests for the note screens that chain activities the way a user moves between them:
 * each helper takes the Intent the current screen started and builds the next activity from it,
 * idling the main looper after each step. A note is saved as a text file in files/notes, holding
 * the header, the lines of the content and the date. Its photos go in files/notesPhoto and its
 * recordings in files/notesRecords, each in a folder named after the note file. The note being
 * edited is found through the "last_note_path" preference. Camera, gallery and microphone results
 * are faked by writing files where the code expects them and returning results to the pending
 * requests.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.jalrilio.school.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.resources.PreferenceStore;

/**
 * Notes, NoteView and PhotoView as a user drives them: notes written, listed, reopened and
 * deleted, photos from the camera and the gallery, voice records. The recorder and the player are
 * Robolectric's shadows, so a test writes the bytes the microphone would have written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {

    @Before
    public void microphone() {
        // Runs before every test: the app is granted the microphone permission and the microphone
        // feature is reported as present, so the record dialog can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Every media source reports a duration of 10000 ms with no preparation delay, so prepare
        // succeeds. One test swaps in a provider that returns null to make preparation fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void writtenNoteIsListedReopenedAndDeletedWithItsFolders() {
        Notes notes = notes();
        // With no notes the empty marker is visible even though scrollLayout already has children,
        // so row() below matches rows by header text rather than by position.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
        assertTrue(((ViewGroup) notes.findViewById(R.id.scrollLayout)).getChildCount() > 0);

        NoteView view = newNote(notes);
        // A new note opens straight away with its header editable.
        assertEquals(View.VISIBLE, view.findViewById(R.id.header_edittext).getVisibility());
        type(view, "Physics", "Read page 4\nTask 2");
        notes = back(view);

        // This is the only note so far, so index 0 is its file.
        File note = noteFiles()[0];
        // The file lines are the header, each line of the content on its own line, and then
        // today's date.
        assertArrayEquals(new String[] {"Physics", "Read page 4", "Task 2", today()}, SchoolUtils.readLines(note));
        assertEquals(View.INVISIBLE, notes.findViewById(R.id.empty).getVisibility());
        // A list row shows the header, the whole content including its line break, and the date.
        assertEquals("[Physics, Read page 4\nTask 2, " + today() + "]", texts(row(notes, "Physics")).toString());

        row(notes, "Physics").performClick();
        // An existing note opens read-only: the header is a plain text view and its edit field is
        // gone.
        view = follow(notes, NoteView.class);
        assertEquals("Physics", text(view, R.id.header));
        assertEquals("Read page 4\nTask 2", text(view, R.id.content));
        assertEquals(View.GONE, view.findViewById(R.id.header_edittext).getVisibility());
        notes = back(view);
        // Just viewing and leaving the note is enough to create a photo folder named after the
        // note file.
        assertTrue(new File(dir("notesPhoto"), note.getName()).exists());

        // A long click opens an actions dialog whose first item is Delete, and that item then asks
        // for confirmation.
        row(notes, "Physics").performLongClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals("Delete", text(actions, R.id.itemOne));
        actions.findViewById(R.id.itemOne).performClick();
        assertEquals("Delete this note?", text(ShadowDialog.getLatestDialog(), R.id.textView));
        clickButton(DialogInterface.BUTTON_POSITIVE);

        // Confirming removes the note file and both folders named after it.
        assertFalse(note.exists());
        assertFalse(new File(dir("notesPhoto"), note.getName()).exists());
        assertFalse(new File(dir("notesRecords"), note.getName()).exists());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void noteIsRewrittenOnUpOnlyAfterEditMode() throws Exception {
        File note = new File(dir("notes"), "1700000000000.txt");
        Files.write(note.toPath(), "Maths\nLearn the table\n01/02/2023\n".getBytes());
        Notes notes = notes();

        row(notes, "Maths").performClick();
        NoteView view = follow(notes, NoteView.class);
        // Leaving through home without entering edit mode starts Notes and keeps the file byte for
        // byte, including its old date.
        shadowOf(view).clickMenuItem(android.R.id.home);
        assertEquals(Notes.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[] {"Maths", "Learn the table", "01/02/2023"}, SchoolUtils.readLines(note));

        row(notes, "Maths").performClick();
        view = follow(notes, NoteView.class);
        // Tapping the content switches to edit mode: the read-only content hides and its edit
        // field holds the stored text.
        view.findViewById(R.id.content).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.content).getVisibility());
        assertEquals("Learn the table", text(view, R.id.content_edittext));
        type(view, "Maths", "");
        shadowOf(view).clickMenuItem(android.R.id.home);
        // An empty content is stored as Notes.defaultContent, and the date line is rewritten to
        // today.
        assertArrayEquals(new String[] {"Maths", Notes.defaultContent, today()}, SchoolUtils.readLines(note));

        // Home started Notes, so the list is followed from the note screen.
        notes = follow(view, Notes.class);
        // The list shows an empty content text for this note rather than the stored value.
        assertEquals("[Maths, , " + today() + "]", texts(row(notes, "Maths")).toString());
    }

    @Test
    public void photosFromCameraAndGalleryAreKeptAndARemovedOneIsDeletedOnSave() throws Exception {
        NoteView view = newNote(notes());
        // The photos are 300x200 from the gallery and 400x300 from the camera, so the survivor can
        // be told apart by its width.
        pickFromGallery(view, 300, 200);
        takeWithCamera(view, 400, 300);
        File dir = photoDir(view);
        File[] photos = dir.listFiles();
        // Before the note is saved, both photos are kept under _temp names in the note's photo
        // folder.
        assertEquals(2, photos.length);
        for (File photo : photos) assertTrue(photo.getName().endsWith("_temp.png"));
        // The photo tiles sit in the first child of image_layout. Each tile's second child, index
        // 1, is its remove control.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) view.findViewById(R.id.image_layout)).getChildAt(0);
        assertEquals(2, tiles.getChildCount());

        // the camera's tile is removed; its file goes when the note is saved
        ((ViewGroup) tiles.getChildAt(1)).getChildAt(1).performClick();
        // Removing a tile leaves its file in place until the note is saved.
        assertEquals(2, dir.listFiles().length);
        Notes notes = back(view);

        // Saving deletes the removed camera photo and renames the gallery one without the _temp
        // suffix; the width of 300 identifies it.
        photos = dir.listFiles();
        assertEquals(1, photos.length);
        assertFalse(photos[0].getName().contains("_temp"));
        assertEquals(300, BitmapFactory.decodeFile(photos[0].getPath()).getWidth());
        // The note has no header, so its row is found with "" and its content shows "No text".
        View row = row(notes, "");
        assertEquals("[, No text, " + today() + "]", texts(row).toString());
        // The photo icon shows and the microphone icon is gone, because the note has a photo but
        // no recording.
        assertEquals(View.VISIBLE, icon(row, 0).getVisibility());
        assertEquals(View.GONE, icon(row, 1).getVisibility());
    }

    @Test
    public void oversizedPhotosAreFittedInto1920x1080() throws Exception {
        NoteView view = newNote(notes());
        // Each photo is scaled to fit inside 1920x1080 with its aspect ratio kept. 3840x2160 is
        // halved to 1920x1080. For 1080x2400 the height limit applies, 1080/2400 = 0.45, which
        // gives 486x1080. 1920x1080 already fits and is left as it is.
        pickFromGallery(view, 3840, 2160);
        pickFromGallery(view, 1080, 2400);
        pickFromGallery(view, 1920, 1080);
        List<String> sizes = new ArrayList<>();
        for (File photo : photoDir(view).listFiles()) {
            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        // The list is sorted in natural string order so the check does not depend on the order
        // listFiles returns; "1920…" sorts before "486…".
        sizes.sort(null);
        assertEquals("[1920x1080, 1920x1080, 486x1080]", sizes.toString());
    }

    @Test
    public void photoTileOpensZoomablePhotoView() throws Exception {
        NoteView view = newNote(notes());
        type(view, "Board", "");
        pickFromGallery(view, 300, 200);
        Notes notes = back(view);
        row(notes, "Board").performClick();
        view = follow(notes, NoteView.class);

        // The tile is the first tile in the container inside image_layout, and its first child is
        // the photo that opens the viewer.
        ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) view.findViewById(R.id.image_layout)).getChildAt(0)).getChildAt(0);
        tile.getChildAt(0).performClick();
        PhotoView photoView = follow(view, PhotoView.class);

        com.github.chrisbanes.photoview.PhotoView image = photoView.findViewById(R.id.imageView);
        // The viewer shows the stored bitmap at 300x200, so a photo that already fits is not
        // scaled.
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        assertEquals(6f, image.getMaximumScale(), 0.001f);
    }

    @Test
    public void recordIsKeptListedPlayedPausedAndDeleted() throws Exception {
        NoteView view = newNote(notes());
        // The note is saved with a header and reopened first, so that the recording belongs to a
        // stored note.
        type(view, "Song", "");
        Notes notes = back(view);
        row(notes, "Song").performClick();
        view = follow(notes, NoteView.class);

        Dialog dialog = openRecordDialog(view);
        // A 600 ms hold records and stops on release, leaving a file with a _temp.3gpp name.
        File temp = press(dialog, view, 600);
        assertFalse(view.recording);
        assertTrue(temp.getName().endsWith("_temp.3gpp"));
        clickButton(DialogInterface.BUTTON_POSITIVE);

        File[] records = recordDir(view).listFiles();
        assertEquals(1, records.length);
        // OK keeps the recording under the same name without _temp, and it is listed as "Recording
        // 1".
        assertEquals(temp.getName().replace("_temp", ""), records[0].getName());
        assertEquals("[Recording 1]", texts(view.findViewById(R.id.records_layout)).toString());

        // a record the player cannot prepare keeps its play sign, and a later tap tries again
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ImageView play = view.findViewById(R.id.play);
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Once preparation works again, the same button starts playback on one tap and pauses it
        // on the next.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.player).getState());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(view.player).getState());

        // Tapping the content enters edit mode first; the recording's delete button is used after
        // that and asks for confirmation.
        view.findViewById(R.id.content).performClick();
        view.findViewById(R.id.delete).performClick();
        assertEquals("Delete this recording?", text(ShadowDialog.getLatestDialog(), R.id.textView));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, recordDir(view).listFiles().length);
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.records_layout)).getChildCount());
    }

    @Test
    public void menuOffersRecordOnANewNoteAndEditItemsOnlyInEditMode() {
        NoteView view = newNote(notes());
        // The visibility of each toolbar menu item is listed in menu order; on a new note all
        // three are shown.
        assertEquals("[true, true, true]", visibility(view));
        type(view, "Chemistry", "");
        Notes notes = back(view);

        row(notes, "Chemistry").performClick();
        view = follow(notes, NoteView.class);
        // A reopened note hides the first two items until the header is tapped, which enters edit
        // mode and focuses the header field.
        assertEquals("[false, false, true]", visibility(view));
        view.findViewById(R.id.header).performClick();
        assertEquals("[true, true, true]", visibility(view));
        assertTrue(view.findViewById(R.id.header_edittext).isFocused());
    }

    @Test
    public void refusedMicrophoneOpensNoRecordDialog() {
        // Overrides the grant made in the @Before method, so tapping record must ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        NoteView view = newNote(notes());
        tap(view, R.id.action_record);
        ShadowActivity.PermissionsRequest request = shadowOf(view).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The denial is delivered by hand with the request code and permissions that the activity
        // itself asked for.
        view.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("The app needs the microphone to record.", text(ShadowDialog.getLatestDialog(), R.id.message));
        // Only a message dialog appears; no dialog holding the record button is opened.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.record_button));
    }

    @Test
    public void aShortPressKeepsRecordingAndAQuickSecondPressIsTooShort() throws Exception {
        NoteView view = newNote(notes());
        Dialog dialog = openRecordDialog(view);
        View button = dialog.findViewById(R.id.record_button);

        // A press released at once does not stop the recorder; recording goes on after the button
        // is let go.
        File temp = press(dialog, view, 0);
        assertTrue(view.recording);
        // A second tap right away stops the recorder. The recording counts as too short, so a
        // toast is shown and the temporary file is deleted.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(view.recording);
        assertEquals("The recording is too short.", ShadowToast.getTextOfLatestToast());
        assertFalse(temp.exists());

        // the next hold in the same dialog starts afresh and is kept
        press(dialog, view, 600);
        assertFalse(view.recording);
        // The new hold uses the same temporary path as before, and this time the file is kept.
        assertTrue(temp.exists());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Recording 1]", texts(view.findViewById(R.id.records_layout)).toString());

        // Cancel or OK while the recorder still runs stops it; OK keeps a long enough record.
        // Frames wait for the clock, so a pulse left running cannot keep idle() going for ever.
        ShadowChoreographer.setPaused(true);
        // Cancel, pressed while the recorder is still running, stops it.
        press(openRecordDialog(view), view, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(view.recording);
        press(openRecordDialog(view), view, 0);
        // The 600 ms sleep uses the wall clock, which is what press timing is measured by, so the
        // OK that follows keeps this recording as "Recording 2".
        Thread.sleep(600);
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(view.recording);
        assertEquals("[Recording 1, Recording 2]", texts(view.findViewById(R.id.records_layout)).toString());
    }

    @Test
    public void emptyNotesAreDroppedAndAnUnsavedOneIsReportedWhenNotesResumes() throws Exception {
        File blank = new File(dir("notes"), "1700000000000.txt");
        // An empty note file found when Notes loads is deleted.
        blank.createNewFile();
        Notes notes = notes();
        assertFalse(blank.exists());

        // left with nothing written: dropped from the list
        NoteView view = newNote(notes);
        // A new note left with nothing in it creates no row and shows no dialog.
        notes = back(view);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // left with a record but both "not set" markers: reported and removed on resume
        view = newNote(notes);
        openRecordDialog(view);
        press(ShadowDialog.getLatestDialog(), view, 600);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The path is read before going back, because afterwards the preference holds "NA".
        File note = new File(lastNotePath(view));
        notes = back(view);
        // A note with only a recording and no header or content is reported when Notes resumes,
        // its file is removed and last_note_path is reset to "NA".
        assertEquals("The note was not saved.", text(ShadowDialog.getLatestDialog(), R.id.message));
        assertFalse(note.exists());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
        assertEquals("NA", PreferenceStore.getPreferences(notes).getString("last_note_path", null));
    }

    @Test
    public void newUserWritesTwoNotesAddsAPhotoAndARecordReopensBothAndDeletesOne() throws Exception {
        Notes notes = notes();
        NoteView view = newNote(notes);
        type(view, "Trip", "Bring the camera");
        pickFromGallery(view, 300, 200);
        notes = back(view);
        view = newNote(notes);
        type(view, "Song", "Hum it");
        openRecordDialog(view);
        press(ShadowDialog.getLatestDialog(), view, 600);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        notes = back(view);

        View trip = row(notes, "Trip");
        View song = row(notes, "Song");
        // Each row's icons reflect its own attachments: the photo icon on Trip, the microphone
        // icon on Song.
        assertEquals(View.VISIBLE, icon(trip, 0).getVisibility());
        assertEquals(View.GONE, icon(trip, 1).getVisibility());
        assertEquals(View.GONE, icon(song, 0).getVisibility());
        assertEquals(View.VISIBLE, icon(song, 1).getVisibility());

        trip.performClick();
        view = follow(notes, NoteView.class);
        assertEquals("Bring the camera", text(view, R.id.content));
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.image_layout)).getChildCount());
        // The folder is taken while Trip is the last opened note, because photoDir and recordDir
        // resolve through last_note_path.
        File tripPhotos = photoDir(view);
        notes = back(view);
        row(notes, "Song").performClick();
        view = follow(notes, NoteView.class);
        assertEquals("Hum it", text(view, R.id.content));
        assertEquals("[Recording 1]", texts(view.findViewById(R.id.records_layout)).toString());
        File songRecords = recordDir(view);
        notes = back(view);

        row(notes, "Trip").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.itemOne).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, noteFiles().length);
        // Deleting Trip removes its photo folder but leaves Song's recording and note file
        // untouched.
        assertFalse(tripPhotos.exists());
        assertEquals(1, songRecords.listFiles().length);
        assertEquals("[Song, Hum it, " + today() + "]", texts(row(notes, "Song")).toString());
    }

    // ---------------------------------------------------------------------------------------

    private static Notes notes() {
        // Setup is followed by idling so that anything the activity posts on creation has run
        // before the test looks at the list.
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        idle();
        return notes;
    }

    /**
     * Fails unless the last Intent started by from targets type. The new activity is built from
     * that same Intent, so the extras it carries reach it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private static NoteView newNote(Notes notes) {
        notes.findViewById(R.id.fab_add).performClick();
        return follow(notes, NoteView.class);
    }

    private static Notes back(NoteView view) {
        // Back goes through the OnBackPressedDispatcher, the same path the system back button
        // takes; NoteView is expected to start Notes in response.
        view.getOnBackPressedDispatcher().onBackPressed();
        return follow(view, Notes.class);
    }

    private static void type(NoteView view, String header, String content) {
        ((TextView) view.findViewById(R.id.header_edittext)).setText(header);
        ((TextView) view.findViewById(R.id.content_edittext)).setText(content);
    }

    /** The row whose header reads so (an empty header is hidden, its text is ""). */
    private static View row(Notes notes, String header) {
        // A row is a ViewGroup whose first child is a TextView holding the header. Other children
        // of the list are skipped.
        ViewGroup list = notes.findViewById(R.id.scrollLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof TextView
                    && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(header)) {
                return child;
            }
        }
        throw new AssertionError("no row " + header);
    }

    /** A row's photo (0) or microphone (1) icon. */
    private static View icon(View row, int which) {
        // The icons sit in the row's third child: index 0 is the photo icon and index 1 the
        // microphone icon.
        return ((ViewGroup) ((ViewGroup) row).getChildAt(2)).getChildAt(which);
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, so a row reads
     * as header, content and date.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a toolbar menu item, which must be shown. */
    private static void tap(NoteView view, int id) {
        // Calls onOptionsItemSelected directly instead of clicking a view, but first asserts the
        // item is visible, so hidden items cannot be tapped by accident.
        MenuItem item = ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        view.onOptionsItemSelected(item);
    }

    private static String visibility(NoteView view) {
        Menu menu = ((Toolbar) view.findViewById(R.id.toolbar)).getMenu();
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) shown.add(menu.getItem(i).isVisible());
        return shown.toString();
    }

    private static void pickFromGallery(NoteView view, int width, int height) throws Exception {
        // The picked image is written as a PNG into the cache and returned as a file Uri to the
        // request the gallery button started.
        File picked = new File(view.getCacheDir(), "picked.png");
        writePng(picked, width, height);
        tap(view, R.id.action_add_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        shadowOf(view).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    /** The camera app writes into the file behind the Uri it was given. */
    private static void takeWithCamera(NoteView view, int width, int height) throws Exception {
        tap(view, R.id.action_add_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());
        // The image is written to this fixed cache path before the result arrives; the result
        // Intent itself carries no data.
        writePng(new File(view.getCacheDir(), "images/temp_photo_from_camera.png"), width, height);
        shadowOf(view).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    private static Dialog openRecordDialog(NoteView view) {
        tap(view, R.id.action_record);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.record_button));
        return dialog;
    }

    /**
     * Presses the record button for holdMillis (the code times presses by the wall clock). The
     * microphone's bytes are written into the file the recorder was given. Returns that file.
     */
    private static File press(Dialog dialog, NoteView view, long holdMillis) throws Exception {
        View button = dialog.findViewById(R.id.record_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The recorder's output path can be read once the press has started. Three bytes stand in
        // for recorded audio, so the code finds a non-empty file there.
        File output = new File(shadowOf(view.recorder).getOutputPath());
        Files.write(output.toPath(), new byte[] {0, 0, 1});
        Thread.sleep(holdMillis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return output;
    }

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank ARGB_8888 at the given size; for PNG the quality argument of 100
            // has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File dir(String name) {
        // Creates the folder if it is missing, so helpers can list it even before the app has
        // written to it.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static File[] noteFiles() {
        return dir("notes").listFiles();
    }

    private static File photoDir(NoteView view) {
        // Both folders are named after the note file's name, taken from last_note_path.
        return new File(dir("notesPhoto"), new File(lastNotePath(view)).getName());
    }

    private static File recordDir(NoteView view) {
        return new File(dir("notesRecords"), new File(lastNotePath(view)).getName());
    }

    private static String lastNotePath(Activity activity) {
        // Defaults to "NA", the same value that marks no current note after an unsaved one is
        // dropped.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("last_note_path", "NA");
    }

    private static String today() {
        Calendar now = Calendar.getInstance();
        // Day and month are zero-padded and the year is written in full, matching the date line
        // the app writes.
        return String.format("%02d/%02d/%d", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
    }

    private static void idle() {
        // Runs every task queued on the main looper, including delayed ones whose time has come.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
