/*
 * Drives the Books shelf and the Book page through Robolectric as a user would, tapping views,
 * menu items and dialog buttons. It then checks both the screens and the files each book leaves in
 * its numbered folder under files/books. The helpers share one flow: shelf builds Books, cells and
 * titles read its grid, next builds the activity started last from its real intent, and
 * latestDialog idles the main looper before returning the newest dialog. Each test seeds the books
 * it needs with storeBook. data.bk, quotes.bk, notes.bk, filepath.bk and both cover images are
 * then checked in the places where Book writes them.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImageOptions;
import com.jalrilio.school.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.PreferenceStore;
import settings.PreferenceKeys;

/** The bookshelf (Books) and the book page (Book): issue 11. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /**
     * Clearing runs before each test, so a content URI built in this test resolves against this
     * test's own files dir.
     */
    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map, which outlives each test's own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Every helper reads and writes books in this folder, the one the shelf lists.
     */
    private static File booksDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
    }

    /**
     * Reads with the app's own line reader, so each check compares what Book itself would read
     * back.
     */
    private static String[] stored(String book, String file) {
        return SchoolUtils.readLines(new File(booksDir(), book + "/" + file));
    }

    /** The book cells on the shelf, row by row (the placeholders of an empty shelf are no cells). */
    private static List<LinearLayout> cells(Books books) {
        // Each child of scroll_view is one row, and only LinearLayout children count as cells.
        List<LinearLayout> cells = new ArrayList<>();
        LinearLayout rows = books.findViewById(R.id.scroll_view);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof LinearLayout) cells.add((LinearLayout) row.getChildAt(c));
            }
        }
        return cells;
    }

    private static List<String> titles(Books books) {
        List<String> titles = new ArrayList<>();
        // Child 1 of each cell is taken as its title, so a change to a cell's child order breaks
        // every title check.
        for (LinearLayout cell : cells(books)) titles.add(((TextView) cell.getChildAt(1)).getText().toString());
        return titles;
    }

    /** Builds the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The returned intent is removed from the record, so a second next for the same start gets
        // null and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // buildActivity would build type whatever the intent names, so this check is what proves
        // the right screen was opened.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Books shelf() {
        return Robolectric.buildActivity(Books.class).setup().get();
    }

    /** Stores a book as Book writes it, in files/books/dir. */
    private static void storeBook(String dir, String name, String author) {
        // Two lines, name then author, make a whole book; shelfKeepsOnlyWholeBooks shows that one
        // or three lines are dropped.
        SchoolUtils.writeLines(new String[]{name, author}, new File(booksDir(), dir + "/data.bk"));
    }

    /** Opens the first book on the shelf. */
    private static Book openFirstBook() {
        Books books = shelf();
        cells(books).get(0).performClick();
        return next(books, Book.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog posted to the main looper appear before the latest one is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        // Idling after the click runs what the button posted, such as a dismissal or a save,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new book from the shelf's button, saved with the menu's mode item, then back on the shelf. */
    private static Books addBook(Books books, String name, String author) {
        // Back after the mode item leaves Book and starts Books again, so chained calls each read
        // a shelf rebuilt from the files.
        books.findViewById(R.id.fab_add).performClick();
        Book book = next(books, Book.class);
        type(book, R.id.nameEditText, name);
        type(book, R.id.authorEditText, author);
        shadowOf(book).clickMenuItem(R.id.action_mode);
        book.getOnBackPressedDispatcher().onBackPressed();
        return next(book, Books.class);
    }

    /**
     * Crops in the app's CropImage as a user does: waits for the picture, taps Crop, and hands the
     * cropper's result back to the screen that asked for it.
     */
    static void cropInCropImage(Activity from, ShadowActivity.IntentForResult crop) throws InterruptedException {
        // The texture size a phone's GPU reports, which Robolectric has no EGL to give.
        ReflectionHelpers.setStaticField(com.canhub.cropper.BitmapUtils.class, "mMaxTextureSize", 4096);
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        com.canhub.cropper.CropImageView view = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
        // The picture loads asynchronously, so this loop sleeps and idles up to 500 times, about
        // five seconds, until the whole image rect is known.
        for (int i = 0; i < 500 && view.getWholeImageRect() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        // The crop also finishes asynchronously; the same bounded wait ends once the activity is
        // finishing, and gives up quietly if it never does.
        for (int i = 0; i < 500 && !cropper.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The code and intent that CropImage set reach the caller as if the system returned them,
        // which runs the caller's result handling.
        shadowOf(from).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void addedBooksShowOnShelfAndOpen() {
        Books empty = shelf();
        // With no books, the empty text is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        assertEquals(empty.getString(R.string.books_empty), text(empty, R.id.empty));
        // The inner addBook runs first, so the first book takes folder 0 and the second folder 1,
        // which is why Dune is in 1/data.bk.
        Books books = addBook(addBook(empty, "War and Peace", "Tolstoy"), "Dune", "Herbert");
        assertEquals(List.of("War and Peace", "Dune"), titles(books));
        assertArrayEquals(new String[]{"Dune", "Herbert"}, stored("1", "data.bk"));

        cells(books).get(0).performClick();
        Book book = next(books, Book.class);
        assertEquals("War and Peace", text(book, R.id.name));
        assertEquals("Tolstoy", text(book, R.id.author));
        // A book opened from the shelf starts in view mode: the labels show, and the edit fields
        // are invisible rather than gone.
        assertEquals(View.VISIBLE, book.findViewById(R.id.name).getVisibility());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.nameEditText).getVisibility());
    }

    @Test
    public void editedQuotesSavedAndReopened() {
        storeBook("0", "Dune", "Herbert");
        Book book = openFirstBook();
        // With no quotes.bk yet, the quotes view shows the no_quotes text.
        assertEquals(book.getString(R.string.no_quotes), text(book, R.id.quotes));
        // The mode item toggles: the first click enters edit mode, the second saves and leaves it.
        shadowOf(book).clickMenuItem(R.id.action_mode);
        assertEquals(View.VISIBLE, book.findViewById(R.id.quotesEditText).getVisibility());
        type(book, R.id.descriptionEditText, "Desert planet");
        type(book, R.id.quotesEditText, "Fear is the mind-killer.\nI will face my fear.");
        shadowOf(book).clickMenuItem(R.id.action_mode);
        // Each line of the typed quotes becomes one line of quotes.bk; reopening joins them with
        // newlines again.
        assertArrayEquals(new String[]{"Fear is the mind-killer.", "I will face my fear."}, stored("0", "quotes.bk"));
        assertArrayEquals(new String[]{"Desert planet"}, stored("0", "notes.bk"));

        Book again = openFirstBook();
        assertEquals("Fear is the mind-killer.\nI will face my fear.", text(again, R.id.quotes));
        assertEquals("Desert planet", text(again, R.id.description));
    }

    @Test
    public void longPressDeletesBookAfterConfirmation() {
        storeBook("0", "Dune", "Herbert");
        storeBook("1", "Emma", "Austen");
        Books books = shelf();
        // A long press opens a menu dialog, and itemOne leads to a confirmation that names the
        // book in quotes.
        cells(books).get(0).performLongClick();
        latestDialog().findViewById(R.id.itemOne).performClick();
        assertTrue(dialogText(R.id.textView).contains("'Dune'"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The open shelf drops the cell at once, folder 0 is gone from disk, and a freshly built
        // shelf agrees.
        assertEquals(List.of("Emma"), titles(books));
        assertFalse(new File(booksDir(), "0").exists());
        assertEquals(List.of("Emma"), titles(shelf()));
    }

    /**
     * Native graphics gives real bitmaps, so the sizes checked below come from images that were
     * actually encoded and decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverStoredInBothSizes() throws Exception {
        storeBook("0", "Dune", "Herbert");
        Book book = openFirstBook();
        shadowOf(book).clickMenuItem(R.id.action_mode);
        book.findViewById(R.id.image).performClick();
        latestDialog().findViewById(R.id.camera).performClick();

        // The camera writes a 1200x1600 photo where it was asked to.
        ShadowActivity.IntentForResult shot = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last segment of the photo URI names a file under cache/images, where the test writes
        // the fake photo.
        File photoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/" + photo.getLastPathSegment());
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888), photoFile);
        shadowOf(book).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Bitmap cover = BitmapFactory.decodeFile(new File(booksDir(), "0/image.png").getPath());
        // 1200x1600 is stored as 810x1080: the scale is 1080/1600 = 0.675, and 1200 × 0.675 = 810,
        // so the cover keeps 3:4.
        assertEquals(810, cover.getWidth());
        assertEquals(1080, cover.getHeight());

        // The crop opens in the app's CropImage at a fixed 3:4; Crop keeps the whole 3:4 photo.
        ShadowActivity.IntentForResult crop = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        Bundle extras = crop.intent.getBundleExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        CropImageOptions options = extras.getParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        assertTrue(options.fixAspectRatio);
        assertEquals(3, options.aspectRatioX);
        assertEquals(4, options.aspectRatioY);
        cropInCropImage(book, crop);
        Bitmap small = BitmapFactory.decodeFile(new File(booksDir(), "0/small_image.png").getPath());
        // The small cover is 300x400, the same 3:4 ratio at a smaller size.
        assertEquals(300, small.getWidth());
        assertEquals(400, small.getHeight());
        // Once the crop is done, the dialog that offered the camera is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A cover file cut short shows the blank cover on the shelf.
        SchoolUtils.writeLines(new String[]{"not a picture"}, new File(booksDir(), "0/small_image.png"));
        // A small_image.png that does not decode still lets the shelf load, with the book under
        // its title.
        assertEquals(List.of("Dune"), titles(shelf()));
    }

    @Test
    public void linkedDocumentReopened() {
        storeBook("0", "Dune", "Herbert");
        Book book = openFirstBook();
        book.findViewById(R.id.fab_add).performClick();
        // In view mode with no file linked, the add button only shows a message; in edit mode it
        // opens the document picker.
        assertEquals(book.getString(R.string.book_isnt_picked_yet), dialogText(R.id.message));
        shadowOf(book).clickMenuItem(R.id.action_mode);
        book.findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The picker accepts any openable type.
        assertEquals("*/*", pick.intent.getType());
        assertTrue(pick.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(book).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertArrayEquals(new String[]{document.toString()}, stored("0", "filepath.bk"));
        // The picked URI's read permission is persisted, so the link can still be opened on later
        // starts.
        assertEquals(document, book.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        shadowOf(book).clickMenuItem(R.id.action_mode);

        Book again = openFirstBook();
        again.findViewById(R.id.fab_add).performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        // With a file linked, the add button opens it with ACTION_VIEW and grants read access to
        // the app that handles it.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(document, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shelfKeepsOnlyWholeBooks() {
        storeBook("0", "Dune", "Herbert");
        SchoolUtils.writeLines(new String[]{"Half"}, new File(booksDir(), "1/data.bk"));
        // Besides the whole book there is a one-line data.bk, a three-line one, a folder with no
        // data.bk and a folder named 4delete.
        SchoolUtils.writeLines(new String[]{"Three", "lines", "here"}, new File(booksDir(), "2/data.bk"));
        new File(booksDir(), "3").mkdirs();
        storeBook("4delete", "Gone", "Someone");
        Books books = shelf();
        assertEquals(List.of("Dune"), titles(books));
        // Loading the shelf deletes every folder on disk except the whole book's.
        assertArrayEquals(new String[]{"0"}, booksDir().list());
        // Once a book shows, the empty text becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, books.findViewById(R.id.empty).getVisibility());

        // A new book takes the lowest free number.
        storeBook("1", "Emma", "Austen");
        books.findViewById(R.id.fab_add).performClick();
        Book book = next(books, Book.class);
        // With 0 and 1 taken, folder 2 is created as soon as Book opens, and the new book starts
        // in edit mode.
        assertTrue(new File(booksDir(), "2").isDirectory());
        assertEquals(View.VISIBLE, book.findViewById(R.id.nameEditText).getVisibility());
    }

    @Test
    public void emptyNameAsksToDeleteBook() {
        storeBook("0", "Dune", "Herbert");
        Book book = openFirstBook();
        shadowOf(book).clickMenuItem(R.id.action_mode);
        type(book, R.id.nameEditText, "");
        // Saving with an empty name writes nothing and asks whether to delete the book instead.
        shadowOf(book).clickMenuItem(R.id.action_mode);
        assertEquals(book.getString(R.string.ask_delete_book_not_enough_data), dialogText(R.id.textView));
        // No keeps editing; back with no name asks again, and yes goes to the shelf without saving.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, book.findViewById(R.id.nameEditText).getVisibility());
        book.getOnBackPressedDispatcher().onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(book.isFinishing());
        // Yes finishes Book, and data.bk still holds the old name and author because nothing was
        // written.
        assertArrayEquals(new String[]{"Dune", "Herbert"}, stored("0", "data.bk"));
    }

    @Test
    public void backInEditModeAsksToApplyOrDiscard() {
        storeBook("0", "Dune", "Herbert");
        Book book = openFirstBook();
        shadowOf(book).clickMenuItem(R.id.action_mode);
        type(book, R.id.nameEditText, "Dune Messiah");
        // Back with unsaved edits asks whether to apply them: No discards them and Yes saves them,
        // and both return to the shelf.
        book.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(book.getString(R.string.ask_appply_changes), dialogText(R.id.textView));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new String[]{"Dune", "Herbert"}, stored("0", "data.bk"));
        // next builds the shelf that Book started on leaving, so the title shown comes from the
        // files.
        assertEquals(List.of("Dune"), titles(next(book, Books.class)));

        Book again = openFirstBook();
        shadowOf(again).clickMenuItem(R.id.action_mode);
        type(again, R.id.nameEditText, "Dune Messiah");
        again.getOnBackPressedDispatcher().onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Dune Messiah"), titles(next(again, Books.class)));
    }

    @Test
    public void pathRemovedMessageShowsOnce() {
        storeBook("0", "Dune", "Herbert");
        storeBook("1", "Emma", "Austen");
        SchoolUtils.writeLines(new String[]{"/storage/emulated/0/Books/dune.pdf"}, new File(booksDir(), "0/filepath.bk"));
        // One book links a plain file path and the other a content URI; only the path is treated
        // as removed.
        SchoolUtils.writeLines(new String[]{"content://docs/document/3"}, new File(booksDir(), "1/filepath.bk"));
        shelf();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.book_file_path_removed), dialogText(R.id.message));
        // The path link is deleted, the content link is kept, and no bookPathRemoved flag is left
        // in preferences afterwards.
        assertFalse(new File(booksDir(), "0/filepath.bk").exists());
        assertArrayEquals(new String[]{"content://docs/document/3"}, stored("1", "filepath.bk"));
        assertFalse(PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).contains(PreferenceKeys.bookPathRemoved));

        // reset forgets earlier dialogs, so a null latest dialog shows the second shelf had
        // nothing to report, since the path file is already gone.
        ShadowDialog.reset();
        shelf();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
