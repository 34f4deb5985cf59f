/*
 * Robolectric tests for the People screen and the PeopleCategory list of friends or teachers. They
 * cover opening a list by type, adding with checks for empty fields and duplicates, editing and
 * deleting, photos taken through the gallery and a crop step, Up navigation, a photo tip shown
 * once, and the import of older data and photo names. Helpers open PeopleCategory with a "type"
 * extra and read each person's file from people/<type>/<name>.txt. Dialogs are driven only after
 * the main looper is idled, so handlers that reopen dialogs have run first. Photo keys are per
 * type and count up from the first person added.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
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
import java.util.Set;

import app.resources.PreferenceStore;
import settings.PreferenceKeys;

/** Friends and teachers (People, PeopleCategory): issue 12. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Runs before every test, so a content URI built in one test resolves against that test's
     * files dir and not against one left from an earlier test.
     */
    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map, which outlives each test's own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Robolectric gives each test a new application, so its files and cache dirs start empty and
     * nothing written by one test leaks into the next.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Person files sit directly in this directory, while photos go under photos/small and
     * photos/orig, named by the person's photo key, as in photos/small/0.png.
     */
    private static File peopleDir(String type) {
        return new File(app().getFilesDir(), "people/" + type);
    }

    /**
     * The person's name is also the file name, so stored("friends", "Anna") reads
     * people/friends/Anna.txt and returns its lines in order.
     */
    private static String[] stored(String type, String name) {
        return SchoolUtils.readLines(new File(peopleDir(type), name + ".txt"));
    }

    private static PeopleCategory open(String type) {
        // setup() runs create, start and resume, so the list is built from the files on disk
        // before the test looks at it; the "type" extra is the one People puts on its intent.
        return Robolectric.buildActivity(PeopleCategory.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** The people's cards in the list (spacers and the empty placeholder card left out). */
    private static List<View> cards(PeopleCategory screen) {
        List<View> cards = new ArrayList<>();
        ViewGroup list = screen.findViewById(R.id.scroll_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewById also matches the child itself, and instanceof is false for null, so
            // children with no name view are skipped without an exception.
            if (list.getChildAt(i).findViewById(R.id.name) instanceof TextView) cards.add(list.getChildAt(i));
        }
        return cards;
    }

    /**
     * Names come back in screen order, and tests that add more than one person compare them as
     * sets, so they don't depend on that order.
     */
    private static List<String> names(PeopleCategory screen) {
        List<String> names = new ArrayList<>();
        for (View card : cards(screen)) names.add(((TextView) card.findViewById(R.id.name)).getText().toString());
        return names;
    }

    /**
     * Matches the shown text exactly and returns the first hit; the AssertionError makes the test
     * fail and name the missing card instead of throwing a null pointer error later.
     */
    private static View card(PeopleCategory screen, String name) {
        for (View card : cards(screen)) {
            if (((TextView) card.findViewById(R.id.name)).getText().toString().equals(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    private static AlertDialog latestDialog() {
        // Idling first lets posted show() calls run, so a dialog reopened by a click handler is
        // the latest one when it is read; the cast assumes an androidx AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each call fetches the latest dialog again, so after a dialog has been replaced the text goes
     * into the new one.
     */
    private static void type(int id, String text) {
        ((EditText) latestDialog().findViewById(id)).setText(text);
    }

    private static void clickDialogButton(int which) {
        // which is a DialogInterface button constant; idling afterwards lets the click's follow-up
        // dialog, file write or list refresh happen before the next assertion.
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialogItem(int id) {
        // For dialogs whose choices are views in a custom layout, such as itemOne or gallery,
        // rather than dialog buttons.
        latestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The add dialog from the screen's button, filled in and confirmed. */
    private static void addPerson(PeopleCategory screen, String name, String lesson, String address) {
        screen.findViewById(R.id.fab_add).performClick();
        type(R.id.input_name, name);
        // Friends are added with a null lesson, so input_lesson is left untouched for them.
        if (lesson != null) type(R.id.input_lesson, lesson);
        type(R.id.input_address, address);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void peopleOpensFriendsOrTeachers() {
        People people = Robolectric.buildActivity(People.class).setup().get();
        // The teachers button starts PeopleCategory with type "teachers", and the title shown
        // comes from that type.
        people.findViewById(R.id.teachers).performClick();
        Intent teachers = shadowOf(people).getNextStartedActivity();
        assertEquals("teachers", teachers.getStringExtra("type"));
        assertEquals(app().getString(R.string.teachers),
                Robolectric.buildActivity(PeopleCategory.class, teachers).setup().get().getTitle().toString());
        people.findViewById(R.id.friends).performClick();
        Intent friends = shadowOf(people).getNextStartedActivity();
        assertEquals(app().getString(R.string.friends),
                Robolectric.buildActivity(PeopleCategory.class, friends).setup().get().getTitle().toString());

        // Started without a type it reopens the last one.
        PreferenceStore.getPreferences(app()).edit().putString("people_last_type", "teachers").apply();
        assertEquals(app().getString(R.string.teachers),
                Robolectric.buildActivity(PeopleCategory.class).setup().get().getTitle().toString());
    }

    @Test
    public void addedTeachersAndFriendListed() {
        // Writes the lesson list the add dialog's spinner reads from.
        SchoolUtils.writeLines(new String[]{"Physics", "Biology"}, SchoolUtils.getLocaleLessonFile(app()));
        PeopleCategory teachers = open("teachers");
        assertEquals(View.VISIBLE, teachers.findViewById(R.id.empty).getVisibility());
        assertEquals(app().getString(R.string.people_empty), ((TextView) teachers.findViewById(R.id.empty)).getText().toString());
        addPerson(teachers, "Mr Smith", "Math", "12 Oak Street");
        // The second teacher's lesson is picked from the list.
        teachers.findViewById(R.id.fab_add).performClick();
        type(R.id.input_name, "Ms Jones");
        Spinner spinner = latestDialog().findViewById(R.id.spinner);
        // Position 2 is asserted to fill input_lesson with Physics, the first line of the lesson
        // file written above.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics", ((TextView) latestDialog().findViewById(R.id.input_lesson)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Set.of("Mr Smith", "Ms Jones"), Set.copyOf(names(teachers)));
        assertEquals(View.GONE, teachers.findViewById(R.id.empty).getVisibility());
        // A teacher's file holds name, lesson, address, number, date of birth and photo key. Blank
        // fields are stored as placeholders, and the key is 0 for the first person added and 1 for
        // the second.
        assertArrayEquals(new String[]{"Mr Smith", "Math", "12 Oak Street", "no_number", "no_date_of_birth", "0"},
                stored("teachers", "Mr Smith"));
        assertArrayEquals(new String[]{"Ms Jones", "Physics", "no__address", "no_number", "no_date_of_birth", "1"},
                stored("teachers", "Ms Jones"));
        assertEquals("12 Oak Street", ((TextView) card(teachers, "Mr Smith").findViewById(R.id.address)).getText().toString());

        PeopleCategory friends = open("friends");
        addPerson(friends, "Anna", null, "");
        assertEquals(List.of("Anna"), names(friends));
        // A friend has no lesson line, so the file has five lines and the key is at index 4.
        assertArrayEquals(new String[]{"Anna", "no__address", "no_number", "no_date_of_birth", "0"}, stored("friends", "Anna"));
        // A second Anna is refused, and the dialog comes back with what was typed.
        addPerson(friends, "Anna", null, "5 Elm Road");
        assertEquals(app().getString(R.string.person_exists),
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
        // OK on the refusal message reopens the add dialog with the typed address still in place.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5 Elm Road", ((TextView) latestDialog().findViewById(R.id.input_address)).getText().toString());
        type(R.id.input_name, "Anna Lee");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Set.of("Anna", "Anna Lee"), Set.copyOf(names(friends)));
        // The first Anna's file is still five lines long, so the refused add did not overwrite it.
        assertEquals(5, stored("friends", "Anna").length);
        // A newly opened teachers screen rebuilds its list from the files, so both teachers
        // persist.
        assertEquals(Set.of("Mr Smith", "Ms Jones"), Set.copyOf(names(open("teachers"))));
    }

    @Test
    public void missingNameOrLessonShowsEmptyFieldMessage() {
        PeopleCategory teachers = open("teachers");
        addPerson(teachers, "", "Math", "12 Oak Street");
        assertEquals(app().getString(R.string.empty_field_error),
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
        // listFiles gives null for a missing directory, so this line also requires the screen to
        // have created people/teachers; File::isFile ignores the photos subdirectory.
        assertEquals(0, peopleDir("teachers").listFiles(File::isFile).length);
        // OK reopens the dialog with what was typed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("12 Oak Street", ((TextView) latestDialog().findViewById(R.id.input_address)).getText().toString());
        type(R.id.input_name, "Mr Smith");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Mr Smith"), names(teachers));

        // For teachers an empty lesson is refused in the same way as an empty name.
        addPerson(teachers, "Ms Jones", "", "");
        assertEquals(app().getString(R.string.empty_field_error),
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
        assertFalse(new File(peopleDir("teachers"), "Ms Jones.txt").exists());
    }

    @Test
    public void personEditedAndDeleted() {
        PeopleCategory friends = open("friends");
        addPerson(friends, "Anna", null, "");
        addPerson(friends, "Ben", null, "Elm Road");
        // Clicking longClickLayout opens the person menu, where itemTwo edits and itemOne deletes.
        card(friends, "Anna").findViewById(R.id.longClickLayout).performClick();
        clickDialogItem(R.id.itemTwo);
        assertEquals("Anna", ((TextView) latestDialog().findViewById(R.id.input_name)).getText().toString());
        // A rename onto another person's name is refused, and the edit comes back.
        type(R.id.input_name, "Ben");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.person_exists),
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Ben's file still holds his address, so the refused rename left him unchanged.
        assertEquals("Elm Road", stored("friends", "Ben")[1]);
        type(R.id.input_name, "Anna Karenina");
        type(R.id.input_number, "555 0101");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Set.of("Anna Karenina", "Ben"), Set.copyOf(names(friends)));
        assertFalse(new File(peopleDir("friends"), "Anna.txt").exists());
        // After an edit, blank fields are saved as empty strings rather than the placeholders
        // written on add, and the rename keeps key 0 while the old Anna.txt is removed.
        assertArrayEquals(new String[]{"Anna Karenina", "", "555 0101", "", "0"}, stored("friends", "Anna Karenina"));

        // Delete asks first; a photo of the person goes too.
        File photo = new File(peopleDir("friends"), "photos/small/1.png");
        photo.getParentFile().mkdirs();
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), photo);
        card(friends, "Ben").findViewById(R.id.longClickLayout).performClick();
        clickDialogItem(R.id.itemOne);
        assertEquals(app().getString(R.string.ask_delete_person),
                ((TextView) latestDialog().findViewById(R.id.textView)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Anna Karenina"), names(friends));
        assertFalse(new File(peopleDir("friends"), "Ben.txt").exists());
        assertFalse(photo.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoStoredViewedAndDeleted() throws Exception {
        PeopleCategory teachers = open("teachers");
        addPerson(teachers, "Mr Smith", "Math", "");
        // Adding the first person sets the tip flag.
        assertTrue(PreferenceStore.getPreferences(app()).getBoolean(PreferenceKeys.PHOTO_TIP_SHOWN, false));
        card(teachers, "Mr Smith").findViewById(R.id.image).performClick();
        // With no photo yet, the menu hides the View item.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.itemTwo).getVisibility());
        clickDialogItem(R.id.itemOne);
        clickDialogItem(R.id.gallery);

        File picked = new File(app().getCacheDir(), "picked.png");
        // A 900 by 1200 picture is picked, so it has the same 3:4 shape the crop options require.
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888), picked);
        ShadowActivity.IntentForResult pick = shadowOf(teachers).getNextStartedActivityForResult();
        shadowOf(teachers).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(teachers).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        Bundle extras = crop.intent.getBundleExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        CropImageOptions options = extras.getParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        assertTrue(options.fixAspectRatio);
        assertEquals(3, options.aspectRatioX);
        assertEquals(4, options.aspectRatioY);
        // The crop step itself is carried out by the BooksTest helper.
        BooksTest.cropInCropImage(teachers, crop);
        // The original is written on a thread of its own.
        for (int i = 0; i < 500 && !teachers.savingPaths.isEmpty(); i++) Thread.sleep(10);

        File small = new File(peopleDir("teachers"), "photos/small/0.png");
        File original = new File(peopleDir("teachers"), "photos/orig/0.png");
        // The small copy is 300 by 400, still 3:4, while the original keeps its full 1200 pixel
        // height.
        assertEquals(400, BitmapFactory.decodeFile(small.getPath()).getHeight());
        assertEquals(300, BitmapFactory.decodeFile(small.getPath()).getWidth());
        assertEquals(1200, BitmapFactory.decodeFile(original.getPath()).getHeight());

        // View opens PhotoView on the original; the last type is kept for a return without one.
        card(teachers, "Mr Smith").findViewById(R.id.image).performClick();
        // Once a photo exists, itemOne reads as change photo and itemTwo views the photo.
        assertEquals(app().getString(R.string.change_photo), ((TextView) latestDialog().findViewById(R.id.itemOne)).getText().toString());
        clickDialogItem(R.id.itemTwo);
        Intent view = shadowOf(teachers).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), view.getComponent().getClassName());
        // PhotoView gets the original's path through a preference, not through the intent.
        assertEquals(original.getAbsolutePath(), PreferenceStore.getPreferences(app()).getString("image_person_photo_path", null));
        assertEquals("teachers", PreferenceStore.getPreferences(app()).getString("people_last_type", null));
        ImageView shown = Robolectric.buildActivity(PhotoView.class, view).setup().get().findViewById(R.id.imageView);
        assertEquals(1200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());

        card(teachers, "Mr Smith").findViewById(R.id.image).performClick();
        // itemThree deletes both the small copy and the original.
        clickDialogItem(R.id.itemThree);
        assertFalse(small.exists());
        assertFalse(original.exists());
    }

    @Test
    public void upLeavesPhotoAndListAsBackDoes() {
        // A teacher file with only a name and a lesson, plus a small photo at key 0, so the card
        // offers the View item.
        SchoolUtils.writeLines(new String[]{"Mr Smith", "Math"}, new File(peopleDir("teachers"), "Mr Smith.txt"));
        File small = new File(peopleDir("teachers"), "photos/small/0.png");
        small.getParentFile().mkdirs();
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), small);
        People people = Robolectric.buildActivity(People.class).setup().get();
        people.findViewById(R.id.teachers).performClick();
        PeopleCategory teachers = Robolectric.buildActivity(PeopleCategory.class, shadowOf(people).getNextStartedActivity()).setup().get();
        card(teachers, "Mr Smith").findViewById(R.id.image).performClick();
        clickDialogItem(R.id.itemTwo);
        PhotoView photo = Robolectric.buildActivity(PhotoView.class, shadowOf(teachers).getNextStartedActivity()).setup().get();

        // Up closes each screen and opens none, so the screen under it shows again.
        shadowOf(photo).clickMenuItem(android.R.id.home);
        // Up finishes the screen and starts nothing, leaving the screen below it in the back stack
        // to show again, as Back would.
        assertTrue(photo.isFinishing());
        assertNull(shadowOf(photo).getNextStartedActivity());
        shadowOf(teachers).clickMenuItem(android.R.id.home);
        assertTrue(teachers.isFinishing());
        assertNull(shadowOf(teachers).getNextStartedActivity());
        assertFalse(people.isFinishing());
    }

    @Test
    public void photoTipShowsOnce() {
        PeopleCategory teachers = open("teachers");
        // No tip is shown while the list is empty.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        addPerson(teachers, "Mr Smith", "Math", "");
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertEquals(app().getString(R.string.click_to_add_photo), ((TextView) tip.getContentView()).getText().toString());
        addPerson(teachers, "Ms Jones", "Physics", "");
        open("teachers");
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the second add nor reopening the list shows a new popup, so the first one is
        // still the latest.
        assertSame(tip, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void oldDataTeachersImported() {
        // Name and lesson pairs; an odd last line has no lesson and is left out.
        SchoolUtils.writeLines(new String[]{"Mr Smith", "Math", "Ms Jones", "Physics", "Mr Odd"},
                new File(app().getFilesDir(), "data.txt"));
        PeopleCategory teachers = open("teachers");
        assertEquals(Set.of("Mr Smith", "Ms Jones"), Set.copyOf(names(teachers)));
        assertEquals("Physics", ((TextView) card(teachers, "Ms Jones").findViewById(R.id.lesson)).getText().toString());
        String[] jones = stored("teachers", "Ms Jones");
        assertArrayEquals(new String[]{"Ms Jones", "Physics", "no__address", "no_number", "no_date_of_birth"},
                java.util.Arrays.copyOf(jones, 5));
        // Imported people get keys 0 and 1 in either order, hence the comparison as a set.
        assertEquals(Set.of("0", "1"), Set.of(jones[5], stored("teachers", "Mr Smith")[5]));
    }

    @Test
    public void oldPhotosRenamedToKeys() throws Exception {
        File small = new File(peopleDir("friends"), "photos/small");
        small.mkdirs();
        SchoolUtils.writeLines(new String[]{"Anna"}, new File(peopleDir("friends"), "Anna.txt"));
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), new File(small, "Anna.png"));
        new File(peopleDir("friends"), "photos/orig").mkdirs();
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888), new File(peopleDir("friends"), "photos/orig/Anna.png"));
        SchoolUtils.saveBitmapToFile(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), new File(small, "Ghost.png"));
        // Opening the list renames name-based photos to keys, so Anna.png becomes 0.png in both
        // folders, and Ghost.png, which belongs to no person, does not stay.
        open("friends");
        assertArrayEquals(new String[]{"Anna", "no__address", "no_number", "no_date_of_birth", "0"}, stored("friends", "Anna"));
        assertArrayEquals(new String[]{"0.png"}, small.list());
        assertArrayEquals(new String[]{"0.png"}, new File(peopleDir("friends"), "photos/orig").list());
    }

    @Test
    public void peopleWithoutPhotoKeyGetTheirOwn() {
        // Files without a key line, after the key migration has run.
        PreferenceStore.getPreferences(app()).edit().putBoolean("peopleCheckedRename_friends", true)
                .putInt("peoplePhotoCounter_friends", 3).apply();
        SchoolUtils.writeLines(new String[]{"Anna"}, new File(peopleDir("friends"), "Anna.txt"));
        SchoolUtils.writeLines(new String[]{"Ben", "Elm Road"}, new File(peopleDir("friends"), "Ben.txt"));
        open("friends");
        String anna = stored("friends", "Anna")[4];
        String ben = stored("friends", "Ben")[4];
        assertEquals(Set.of("3", "4"), Set.of(anna, ben));
        // Ben's address stays at index 1; missing fields are filled in before the key, which lands
        // at index 4.
        assertEquals("Elm Road", stored("friends", "Ben")[1]);

        // The keys stay, and the next person gets a new one.
        PeopleCategory friends = open("friends");
        assertEquals(anna, stored("friends", "Anna")[4]);
        addPerson(friends, "Carl", null, "");
        // The counter moved past 4, so Carl gets key 5.
        assertEquals("5", stored("friends", "Carl")[4]);
    }
}
