/*
 * Shows the people of one type, teachers or friends, as cards, with one text file per person under
 * the app's files dir in people/teachers or people/friends, named after the person and holding one
 * field per line. onCreate creates the folders, runs two one-time migrations and then builds the
 * cards through loadCards, the per-type loader, the card builder and updateEmptyView. The add and
 * edit dialogs hand typed values to savePerson, which writes the file and calls reload to rebuild
 * every card from disk. Photo picking spans three result launchers, with the person's photo key
 * passed through the "image_person_name" preference; the full image is saved in a background
 * thread and a 400 px high crop becomes the thumbnail.
 */
package com.jalrilio.school;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.dialog.InputFocus;
import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;

import com.canhub.cropper.CropImageView;
import com.jalrilio.school.customViews.MyAutoCompleteTextView;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.pro.R;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import contracts.GetImageContract;

import com.canhub.cropper.CropException;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageContractOptions;

import navigation.ActivityHelper;

import app.resources.PreferenceStore;

import settings.PreferenceKeys;

import ui.CropContract;
import theme.ThemeColors;
import ui.TipPopup;

/**
 * All state lives in fields set up by onCreate, so any helper that touches resources, themeColors
 * or savingPaths may only run after onCreate has set them.
 */
public class PeopleCategory extends AppCompatActivity {

    //Global variables
    Resources resources;
    /**
     * Paths of original photos still being written by saveImageAsync threads. openPhoto refuses to
     * open a path found here. onCreate makes this a synchronized list.
     */
    List<String> savingPaths;
    ActivityHelper activityHelper;
    /**
     * Built once in onCreate. Every card, dialog, input and bar colour is read from it, so views
     * created before it is set would get no theme.
     */
    ThemeColors themeColors;


    //Globals
    String noAddress = "no__address";
    /**
     * Placeholders written into a person file in place of an empty address, number or date of
     * birth, together with noAddress above, so that every field keeps its line index. The loaders
     * turn them back into "" before showing a card.
     */
    String noNumber = "no_number";
    String noDateOfBirth = "no_date_of_birth";
    /**
     * Preference key holding "no" or "yes". Once it reads "yes", ensureDefaultFiles skips moving
     * teachers out of data.txt.
     */
    String teachersMovedKey = "teachers_moved";

    /**
     * getPersonType() is compared with these two values. If it matches neither,
     * showAddPersonDialog and migrateLegacyFiles return at once and loadCards loads no cards.
     */
    String teachersType = "teachers";
    String friendsType = "friends";

    /**
     * Temporary camera target set by launchCamera and read again by onCameraResult, because the
     * camera result callback only reports success and gives no URI.
     */
    Uri photoUri;

    /**
     * The launchers are registered as field initialisers, so they exist before the activity
     * starts, which registerForActivityResult requires. Each callback forwards to onGalleryPicked,
     * onCameraResult or onCropResult.
     */
    private final ActivityResultLauncher galleryLauncher =
            registerForActivityResult(new GetImageContract(), uri -> onGalleryPicked(uri));
    private final ActivityResultLauncher cameraLauncher =
            registerForActivityResult(new SchoolUtils.TakePictureContract(), success -> onCameraResult(success));
    private final ActivityResultLauncher cropLauncher =
            registerForActivityResult(new CropContract(), result -> onCropResult(result));







    /**
     * Needs setContentView to have run, because it looks up the toolbar in the activity layout.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A size of 0 keeps the toolbar's default up icon. Otherwise the back drawable is scaled
        // to a square as tall as the action bar and mirrored by a 180 degree turn for
        // right-to-left locales.
        int icSize = SchoolUtils.getActionBarHeight(this);
        if (icSize != 0) {
            Bitmap backIcon = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            if (SchoolUtils.isRtlLocale(this)) {
                backIcon = SchoolUtils.rotateBitmap(backIcon, 180);
            }
            Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIcon, icSize, icSize, true));
            toolbar.setNavigationIcon(drawable);
        }
    }

    /**
     * Shows the empty-field message, then reopens the add dialog when it is dismissed. A new
     * person (also one refused before) comes back as "was_empty" so the copied values are
     * prefilled, and an edit stays an edit.
     */
    private void showEmptyFieldError(final TextView name, final TextView lesson, final TextView address,
                                     final TextView number, final TextView dateOfBirth, final String mode, final String nameKey) {
        String message = resources.getString(R.string.empty_field_error);
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.setOnCancel(new Runnable() {
            @Override
            public void run() {
                // A mode other than these three only shows the message and reopens nothing.
                if (mode.equals("new") || mode.equals("was_empty")) {
                    showAddPersonDialog("was_empty", name, lesson, address, number, dateOfBirth, nameKey);
                } else if (mode.equals("edit")) {
                    showAddPersonDialog("edit", name, lesson, address, number, dateOfBirth, nameKey);
                }
            }
        });
        dialog.show();
    }

    /**
     * Tells that the name is taken, then reopens the dialog in the given mode with the values the
     * views hold.
     */
    private void showPersonExistsError(final TextView name, final TextView lesson, final TextView address,
                                       final TextView number, final TextView dateOfBirth, final String mode, final String nameKey) {
        MessageDialog dialog = new MessageDialog(this, resources.getString(R.string.person_exists));
        dialog.setOnCancel(new Runnable() {
            @Override
            public void run() {
                showAddPersonDialog(mode, name, lesson, address, number, dateOfBirth, nameKey);
            }
        });
        dialog.show();
    }

    /**
     * The five TextViews are value holders that travel with the dialog. In "edit" and "was_empty"
     * they prefill the inputs, and savePerson writes the typed values back into them before
     * reopening this dialog after an error. nameKey is passed through unchanged to savePerson.
     */
    private void showAddPersonDialog(final String mode, final TextView name, final TextView lesson, final TextView address,
                                     final TextView number, final TextView dateOfBirth, final String nameKey) {

        //mode: "new", "edit" or "was_empty"; for "edit" and "was_empty" the given views prefill the input fields


        final String type = getPersonType();

        int resId = 0;

        LayoutInflater inflater = LayoutInflater.from(PeopleCategory.this);
        // The layout is chosen by type. An unknown type returns before any dialog is built.
        if(type.equals(teachersType)) {
            resId = R.layout.dialog_add_teacher;
        } else if (type.equals(friendsType)) {
            resId = R.layout.dialog_add_friend;
        } else {
            return;
        }

        // Inflated without a parent because AlertDialog.Builder.setView attaches it.
        // tintDialogViews must run on it before the fields are read.
        final View dialogAddPerson = inflater.inflate(resId, null);
        tintDialogViews(dialogAddPerson);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PeopleCategory.this);

        //get input fields
        final AppCompatEditText nameInput = dialogAddPerson.findViewById(R.id.input_name);
        // lessonInput is only used inside the teacher branches below, so the friend layout is
        // never asked to hold a lesson field.
        final MyAutoCompleteTextView lessonInput = dialogAddPerson.findViewById(R.id.input_lesson);
        final AppCompatEditText addressInput = dialogAddPerson.findViewById(R.id.input_address);
        final AppCompatEditText numberInput = dialogAddPerson.findViewById(R.id.input_number);
        final AppCompatEditText dateOfBirthInput = dialogAddPerson.findViewById(R.id.input_date_of_birth);

        //theme inputs
        addressInput.setHintTextColor(themeColors.getHintColor());
        numberInput.setHintTextColor(themeColors.getHintColor());
        dateOfBirthInput.setHintTextColor(themeColors.getHintColor());

        //apply colors
        ViewCompat.setBackgroundTintList(nameInput, ColorStateList.valueOf(themeColors.getTextColor()));
        ViewCompat.setBackgroundTintList(addressInput, ColorStateList.valueOf(themeColors.getTextColor()));
        ViewCompat.setBackgroundTintList(numberInput, ColorStateList.valueOf(themeColors.getTextColor()));
        ViewCompat.setBackgroundTintList(dateOfBirthInput, ColorStateList.valueOf(themeColors.getTextColor()));

        SchoolUtils.tintEditTextWithTheme(nameInput, themeColors);
        SchoolUtils.tintEditTextWithTheme(addressInput, themeColors);
        SchoolUtils.tintEditTextWithTheme(numberInput, themeColors);
        SchoolUtils.tintEditTextWithTheme(dateOfBirthInput, themeColors);

        TextView header = dialogAddPerson.findViewById(R.id.header);
        header.setTextColor(themeColors.getTextColor());
        header.setTextSize(SchoolUtils.getFontSize(this, 13));

        // Capitalises the first letter of each sentence in the name while typing.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialogBuilder.setView(dialogAddPerson);

        if (type.equals(teachersType)) {
            //apply colors to input layout
            ViewCompat.setBackgroundTintList(lessonInput, ColorStateList.valueOf(themeColors.getTextColor()));
            SchoolUtils.tintEditTextWithTheme(lessonInput, themeColors);

            //setup lesson autocompletetextview
            final String[] lessons = SchoolUtils.prependChooseLesson(SchoolUtils.getSortedLessons(PeopleCategory.this), this);

            ArrayAdapter<String> lessonsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lessons);
            lessonInput.setAdapter(lessonsAdapter);

            //set text
            if (mode.equals("edit") || mode.equals("was_empty")) {
                // setText on an AutoCompleteTextView runs filtering and can pop up the suggestion
                // list, so the list is closed right after the text is put back.
                lessonInput.setText(lesson.getText().toString());
                lessonInput.dismissDropDown();
            }

            //spinner (ghost text)
            Spinner spinner = dialogAddPerson.findViewById(R.id.spinner);
            spinner.setBackgroundResource(R.drawable.list);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, R.layout.ghost_text, lessons);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A Spinner reports its first selection, position 0, when it is laid out.
                    // Skipping position 0 keeps that first callback and the prompt entry from
                    // overwriting prefilled text.
                    if (position != 0) {
                        lessonInput.setText(lessons[position]);
                        lessonInput.setSelection(lessonInput.getText().toString().length());
                    }
                    // Also runs for position 0, since the first callback can arrive just after the
                    // prefill filtering has opened the suggestion list.
                    lessonInput.dismissDropDown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }

        //if editing: autofill input fields with data
        if(mode.equals("edit") || mode.equals("was_empty")) {
            // Each prefilled field gets its cursor at the end of its text. Empty fields are left
            // alone.
            nameInput.setText(name.getText().toString());
            if (nameInput.getText().toString().length() != 0)
                nameInput.setSelection(nameInput.getText().toString().length());
            addressInput.setText(address.getText().toString());
            if (addressInput.getText().toString().length() != 0)
                addressInput.setSelection(addressInput.getText().toString().length());
            numberInput.setText(number.getText().toString());
            if (numberInput.getText().toString().length() != 0)
                numberInput.setSelection(numberInput.getText().toString().length());
            dateOfBirthInput.setText(dateOfBirth.getText().toString());
            if (dateOfBirthInput.getText().toString().length() != 0)
                dateOfBirthInput.setSelection(dateOfBirthInput.getText().toString().length());
            if (type.equals(teachersType)) {
                lessonInput.setText(lesson.getText().toString());
                if (lessonInput.getText().toString().length() != 0)
                    lessonInput.setSelection(lessonInput.getText().toString().length());
            }
        }
        // The lesson is read back from the dialog view only for teachers. Friends pass "" here,
        // and savePerson swaps that for "no". The original holder views and mode go along so
        // savePerson can reopen this dialog on an error.
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String les = "";
                if (type.equals(teachersType))
                    les = ((AutoCompleteTextView) dialogAddPerson.findViewById(R.id.input_lesson)).getText().toString();
                savePerson(nameInput.getText().toString(), les, addressInput.getText().toString(), numberInput.getText().toString(),
                        dateOfBirthInput.getText().toString(), name, lesson, address, number, dateOfBirth, mode, nameKey);
                // Runs after savePerson, which may already have opened an error dialog, so that
                // dialog appears on top while this one closes.
                dialog.cancel();
            }
        }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });

        //create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Enter in the last field saves just like OK. Only ACTION_DOWN is handled, so one key
        // press saves once and the matching ACTION_UP is not handled again.
        dateOfBirthInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String les = "";
                        //get input from inputs
                        if (type.equals(teachersType))
                            les = ((AutoCompleteTextView) dialogAddPerson.findViewById(R.id.input_lesson)).getText().toString();
                        savePerson(nameInput.getText().toString(), les, addressInput.getText().toString(), numberInput.getText().toString(),
                                dateOfBirthInput.getText().toString(), name, lesson, address, number, dateOfBirth, mode, nameKey);
                        if (alertDialog != null)
                            alertDialog.cancel();
                        // Returning true consumes the Enter key, so the field does not also get a
                        // newline or a focus move.
                        return true;
                    }
                }
                return false;
            }
        });
        // Buttons and the window exist only once the dialog is shown, so colouring and focus
        // happen here. The keyboard is opened for the name field, and focus then moves to the
        // first empty field among name and, for teachers, lesson.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputFocus.showKeyboard(nameInput);
                if(type.equals(teachersType))
                    InputFocus.focusFirstEmptyField(new View[] {nameInput, lessonInput});
                else
                    InputFocus.focusFirstEmptyField(new View[] {nameInput});

                //apply background
                Window window = alertDialog.getWindow();
                // The rounded dialog background is tinted with the theme background colour using
                // SRC_ATOP, so the shape stays the same and only its colour changes.
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColors.getButtonTextColor());
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColors.getButtonTextColor());
            }
        });

        // A touch outside does not close the dialog, so typed values are not lost by a stray tap.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showError(String message) {
        new MessageDialog(this, message).show();
    }

    /**
     * Returns true only when a tip was shown, so updateEmptyView saves the "tip shown" flag only
     * after it has really appeared. Child 0 is taken as the first card, because each card is added
     * before its spacer.
     */
    private boolean showPhotoTip() {
        LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
        if(scrollLayout.getChildCount() > 0) {
            LinearLayout card = (LinearLayout) scrollLayout.getChildAt(0);
            View anchorView = card.findViewById(R.id.image);
            TipPopup tip = new TipPopup(this, resources.getString(R.string.click_to_add_photo), anchorView);
            tip.setGravity(Gravity.BOTTOM);
            tip.show();
            return true;
        }
        return false;
    }

    /**
     * The person's photo key is kept in preferences because the launcher callbacks get no
     * arguments about who the photo is for. saveImageAsync and saveSmallImage read it back.
     * apply() updates the in-memory preferences at once, so the value is there when the result
     * arrives.
     */
    private void launchCamera(String nameKey) {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        preferences.edit().putString("image_person_name", nameKey).apply();

        photoUri = SchoolUtils.getTempCameraUri(this);
        SchoolUtils.launchCameraCapture(this, cameraLauncher, photoUri);
    }

    /**
     * Stores the photo key the same way as launchCamera. The gallery result comes back through
     * onGalleryPicked.
     */
    private void launchGallery(String nameKey) {
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        preferences.edit().putString("image_person_name", nameKey).apply();

        SchoolUtils.launchGalleryPicker(this, galleryLauncher);
    }

    /**
     * Returns false for a null URI, an image that cannot be decoded, or any exception, and the
     * caller then shows its own error text. On success the full-size, rotation-corrected image is
     * saved at once in a background thread, and cropping starts on the same URI with a fixed 3:4
     * (width:height) frame.
     */
    private boolean cropFromUri(Uri uri) {
        if (uri == null) return false;

        try {
            Bitmap bitmap = SchoolUtils.loadRotatedBitmap(this, uri);
            if (bitmap == null) return false;

            saveImageAsync(bitmap);

            CropImageOptions options = new CropImageOptions();
            options.fixAspectRatio = true;
            options.aspectRatioX = 3;
            options.aspectRatioY = 4;
            CropImage.applyThemeToOptions(options, themeColors);
            cropLauncher.launch(new CropImageContractOptions(uri, options));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A cancelled crop counts as success, so no error is shown, but nothing is saved. Any other
     * failure, a missing result URI or an undecodable result returns false. Success saves the
     * small photo and rebuilds the cards so the new thumbnail shows.
     */
    private boolean applyCropResult(CropImageView.CropResult result) {
        if (!result.isSuccessful()) {
            return result.getError() instanceof CropException.Cancellation;
        }

        try {
            Uri croppedUri = result.getUriContent();
            if (croppedUri == null) return false;

            Bitmap cropped = SchoolUtils.loadBitmapFromUri(getContentResolver(), croppedUri);
            if (cropped == null) return false;

            // The thumbnail is stored 400 px high. scaleToHeight shows a worked example.
            Bitmap resized = scaleToHeight(cropped);
            saveSmallImage(resized);

            reload();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * deletePerson runs only from the positive button. The negative button just closes the dialog.
     */
    private void confirmDelete(final TextView name, final String nameKey) {
        String message = resources.getString(R.string.ask_delete_person);

        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);

        Runnable onPositive = new Runnable() {
            @Override
            public void run() {
                deletePerson(name, nameKey);
            }
        };

        PermissionDialog dialog = new PermissionDialog(this, message, yes, no, onPositive);
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * The loop stops at the first plain file, so filesLength ends as 0 or 1 and means "at least
     * one person file exists". The photo folders are directories and are skipped. It runs after
     * the loaders, so files they deleted for having too few lines are no longer counted.
     */
    private void updateEmptyView() {
        String type = getPersonType();
        int filesLength = 0;
        TextView emptyText = findViewById(R.id.empty);
        File location = null;

        if(type.equals(teachersType)) {
            location = getTeachersDir();
        } else if(type.equals(friendsType)) {
            location = getFriendsDir();
        }

        if(location != null) {
            File[] listFiles = location.listFiles();
            if(listFiles != null) {
                for(int i = 0; i < listFiles.length; i++) {
                    if(!listFiles[i].isDirectory()) {
                        filesLength++;
                        break;
                    }
                }
            }
        }

        // With no person files, the empty text and one or two dashed placeholder cards fill the
        // list instead.
        if(filesLength != 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            //show empty text
            emptyText.setVisibility(View.VISIBLE);

            //add empty placeholder card
            addEmptyCard();
        }

        //show tip for changing and adding photo (only once)
        if(filesLength != 0) {
            // The photo tip is shown only once. The flag is stored only if showPhotoTip found a
            // card to anchor to.
            SharedPreferences preferences = PreferenceStore.getPreferences(this);
            if(!preferences.getBoolean(PreferenceKeys.PHOTO_TIP_SHOWN, false))
                if(showPhotoTip())
                    preferences.edit().putBoolean(PreferenceKeys.PHOTO_TIP_SHOWN, true).apply();
        }
    }


    /**
     * Must run before migrateLegacyFiles and loadCards, since both list these folders and the
     * loaders rely on them existing.
     */
    private void ensureDefaultFiles() {
        File teachersDir = getTeachersDir();
        File friendsDir = getFriendsDir();

        //set up directories
        if(!teachersDir.exists())
            teachersDir.mkdirs();
        if(!friendsDir.exists())
            friendsDir.mkdirs();

        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        // The flag is set to "yes" before data.txt is read, so this move is tried at most once
        // even if writing a file fails part way.
        String teachersMoved = preferences.getString(teachersMovedKey, "no");
        //move teachers out of data.txt
        if(teachersMoved.equals("no")) {
            preferences.edit().putString(teachersMovedKey, "yes").apply();

            String[] lines = SchoolUtils.readLines(getDataFile());
            for(int i = 0; i + 1 < lines.length; i += 2) {
                File oneFile = new File(teachersDir, lines[i] + ".txt");
                // A teacher who already has a file is not overwritten. New files get name, lesson
                // and the three placeholders but no photo key, which loadTeacherCards adds later.
                if(!oneFile.exists()) {
                    try {
                        oneFile.createNewFile();
                        SchoolUtils.appendLine(lines[i], oneFile);
                        SchoolUtils.appendLine(lines[i + 1], oneFile);

                        SchoolUtils.appendLine(noAddress, oneFile);
                        SchoolUtils.appendLine(noNumber, oneFile);
                        SchoolUtils.appendLine(noDateOfBirth, oneFile);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs at most once per type, guarded by "peopleCheckedRename_<type>". Every valid person gets
     * a numeric photo key as the last line of its file, photos stored under the person's name are
     * renamed to that key, and any photo whose name is not a given key is deleted.
     */
    private void migrateLegacyFiles() {
        //give every person a numeric photo key and rename their photos to it (only once per type)

        String type = getPersonType();
        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        boolean checkedRename = preferences.getBoolean("peopleCheckedRename_" + type, false);
        ArrayList<String> ids;
        if(!checkedRename) {
            //current photo key, increased for every person
            int photoCounter = 0;
            ids = new ArrayList<>();

            File dir = null;
            if (type.equals(teachersType)) {
                dir = getTeachersDir();
            } else if (type.equals(friendsType)) {
                dir = getFriendsDir();
            } else {
                return;
            }

            File[] files = dir.listFiles();
            // If the folder cannot be listed, the type is marked as done so this work is not tried
            // again.
            if (files == null) {
                preferences.edit().putBoolean("peopleCheckedRename_" + type, true).apply();
                return;
            }

            String[] newLines = null;
            for(int i = 0; i < files.length; i++) {
                File file = files[i];
                if(!file.isDirectory()) {
                    //get file nameKey without extension
                    String fileName = file.getName();
                    // Drops the last four characters, the ".txt" every person file is created
                    // with, to get the person's name.
                    fileName = fileName.substring(0, fileName.length() - 4);

                    //photos saved under the person's name
                    File oldPhoto = getOriginalPhotoFile(fileName);
                    File oldPhotoSmall = getSmallPhotoFile(fileName);

                    //delete files without enough lines
                    String[] lines = SchoolUtils.readLines(file);
                    // A teacher file needs at least name and lesson, and a friend file at least a
                    // name. Shorter files are deleted together with any photos saved under that
                    // name.
                    if((type.equals(teachersType) && lines.length < 2) || (type.equals(friendsType) && lines.length < 1)) {
                        file.delete();
                        oldPhoto.delete();
                        oldPhotoSmall.delete();
                        continue;
                    }

                    String address = noAddress;
                    String number = noNumber;
                    String dateOfBirth = noDateOfBirth;
                    if (oldPhoto.exists()) {
                        File newPhoto = getOriginalPhotoFile(String.valueOf(photoCounter));
                        File newPhotoSmall = getSmallPhotoFile(String.valueOf(photoCounter));
                        // The key is moved past any number whose original or small photo already
                        // exists, so a rename never overwrites another photo.
                        while (newPhoto.exists() || newPhotoSmall.exists()) {
                            photoCounter++;
                            newPhoto = getOriginalPhotoFile(String.valueOf(photoCounter));
                            newPhotoSmall = getSmallPhotoFile(String.valueOf(photoCounter));
                        }

                        //move photos
                        oldPhoto.renameTo(newPhoto);
                        oldPhotoSmall.renameTo(newPhotoSmall);
                    }

                    //photo key for this person
                    String nameKey = String.valueOf(photoCounter);
                    photoCounter++;

                    // Missing fields fall back to the placeholders, so the rewritten file always
                    // has the full line count. A teacher gets 6 lines and a friend gets 5.
                    if (type.equals(teachersType)) {
                        //get address, number, dateOfBirth
                        if (lines.length > 2) address = lines[2];
                        if (lines.length > 3) number = lines[3];
                        if (lines.length > 4) dateOfBirth = lines[4];

                        //name, lesson, address, number, dateOfBirth, nameKey (photo)
                        newLines = new String[]{lines[0], lines[1], address, number, dateOfBirth, nameKey};
                    } else if (type.equals(friendsType)) {
                        //get address, number, dateOfBirth
                        if (lines.length > 1) address = lines[1];
                        if (lines.length > 2) number = lines[2];
                        if (lines.length > 3) dateOfBirth = lines[3];

                        //name, address, number, dateOfBirth, nameKey (photo)
                        newLines = new String[]{lines[0], address, number, dateOfBirth, nameKey};
                    }

                    //save to list of photo ids
                    ids.add(nameKey);

                    //rewrite the person's file
                    if(type.equals(teachersType) || type.equals(friendsType))
                        SchoolUtils.writeLines(newLines, file);
                }
            }

            //save photo nameKey
            if(photoCounter != 0) photoCounter++;
            preferences.edit().putInt("peoplePhotoCounter_" + type, photoCounter).apply();

            //check if all photos have a related file
            File originals = getOriginalPhotosDir();
            File smalls = getSmallPhotosDir();

            // Any original or small photo whose base name is not in ids belongs to nobody after
            // the renaming and is deleted. The ".png" extension is dropped the same way as ".txt"
            // above.
            File[] origFiles = originals.listFiles();
            if(origFiles != null) {
                for(int i = 0; i < origFiles.length; i++) {
                    File file = origFiles[i];
                    String fileNamed = file.getName();
                    fileNamed = fileNamed.substring(0, fileNamed.length() - 4);
                    if(!ids.contains(fileNamed)) {
                        file.delete();
                    }
                }
            }
            File[] smallFiles = smalls.listFiles();
            if(smallFiles != null) {
                for(int i = 0; i < smallFiles.length; i++) {
                    File file = smallFiles[i];
                    String fileNamed = file.getName();
                    fileNamed = fileNamed.substring(0, fileNamed.length() - 4);
                    if(!ids.contains(fileNamed)) {
                        file.delete();
                    }
                }
            }
            // Set only after the whole pass, so an early return from an unknown type leaves the
            // flag unset.
            preferences.edit().putBoolean("peopleCheckedRename_" + type, true).apply();
        }
    }

    /**
     * Uses the same card layout as teachers. Parameter order is name, address, number, date of
     * birth, key, unlike addTeacherCard.
     */
    private void addFriendCard(final String name, final String address, final String number, String dateOfBirth, final String nameKey) {
        LinearLayout scrollLayout = findViewById(R.id.scroll_layout);

        View card = getLayoutInflater().inflate(R.layout.fragment_people_card, null);

        //apply card theme color
        GradientDrawable drawable = (GradientDrawable) card.getBackground();
        drawable.setColor(themeColors.getCardColor());
        final LinearLayout finalCard = (LinearLayout) card;
        finalCard.setLongClickable(true);

        //image
        ImageView image1 = finalCard.findViewById(R.id.image);
        // Falls back to the generic people drawable when this key has no small photo.
        image1.setImageBitmap(loadThumbnail(nameKey));

        image1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhotoActions(nameKey);
            }
        });

        //name
        final TextView nameView = finalCard.findViewById(R.id.name);
        nameView.setText(name);
        nameView.setTextColor(themeColors.getTextColor());
        nameView.setTextSize(SchoolUtils.getFontSize(this, 11));

        //lesson - only for Teachers category
        LinearLayout lessonLayout = finalCard.findViewById(R.id.lesson_layout);
        // INVISIBLE rather than GONE keeps the lesson row's space, so friend cards are laid out
        // like teacher cards. The hidden lesson TextView still gets its text size because its
        // measured height sizes the icons below.
        lessonLayout.setVisibility(View.INVISIBLE);

        //address
        TextView addressView = finalCard.findViewById(R.id.address);
        addressView.setText(address);
        addressView.setTextColor(themeColors.getTextColor());
        addressView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //lesson (hidden, used for icon size)
        final TextView lessonView = finalCard.findViewById(R.id.lesson);
        lessonView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //date of birth
        TextView dateOfBirthView = finalCard.findViewById(R.id.birth);
        dateOfBirthView.setText(dateOfBirth);
        dateOfBirthView.setTextColor(themeColors.getTextColor());
        dateOfBirthView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //number
        TextView numberView = finalCard.findViewById(R.id.number);
        numberView.setText(number);
        numberView.setTextColor(themeColors.getTextColor());
        numberView.setTextSize(SchoolUtils.getFontSize(this, 10));


        // Tapping the overlay opens the delete/rename menu. Fresh throwaway TextViews carry the
        // card's current values into the edit dialog. The real nameView is passed so savePerson
        // can read the old name to find the old file. The lesson holder stays empty for friends.
        RelativeLayout longClickLayout = finalCard.findViewById(R.id.longClickLayout);
        longClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView nullLesson = new TextView(PeopleCategory.this);
                TextView nullAddress = new TextView(PeopleCategory.this);
                TextView nullNumber = new TextView(PeopleCategory.this);
                TextView nullDateOfBirth = new TextView(PeopleCategory.this);

                //if address is empty, it has been set NoAddress = "no__address" on save
                nullAddress.setText(address);
                nullNumber.setText(number);
                nullDateOfBirth.setText(dateOfBirth);

                showItemActions(nameView, nullLesson, nullAddress, nullNumber, nullDateOfBirth, nameKey);
            }
        });
        //if address, date of birth or number are empty, move them to invisible
        if(address.length() == 0) finalCard.findViewById(R.id.address_layout).setVisibility(View.INVISIBLE);
        if(dateOfBirth.length() == 0) finalCard.findViewById(R.id.birth_layout).setVisibility(View.INVISIBLE);
        if(number.length() == 0) finalCard.findViewById(R.id.number_layout).setVisibility(View.INVISIBLE);

        //get address, number and date of birth image size from lesson text height
        //address
        ImageView address_image = finalCard.findViewById(R.id.address_image);
        //create parameters
        final LinearLayout.LayoutParams address_paramms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalAddress_image = address_image;
        // Each field icon is made a square as tall as the measured lesson text. The listener waits
        // until the height is above 0 and then removes itself, because setLayoutParams starts
        // another layout pass that would otherwise fire it again.
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(lessonView.getMeasuredHeight() > 0) {
                            int size = lessonView.getMeasuredHeight();
                            address_paramms.height = size;
                            address_paramms.width = size;

                            finalAddress_image.setLayoutParams(address_paramms);

                            //must remove listener to prevent loop
                            lessonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //dateOfBirth
        ImageView birth_image = finalCard.findViewById(R.id.birth_image);
        final LinearLayout.LayoutParams birth_paramms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalBirth_image = birth_image;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(lessonView.getMeasuredHeight() > 0) {
                            int size = lessonView.getMeasuredHeight();
                            birth_paramms.height = size;
                            birth_paramms.width = size;
                            finalBirth_image.setLayoutParams(birth_paramms);

                            //must remove listener to prevent loop
                            lessonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //number
        ImageView number_image = finalCard.findViewById(R.id.number_image);
        final LinearLayout.LayoutParams number_paramms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalNumber_image = number_image;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(lessonView.getMeasuredHeight() > 0) {
                            int size = lessonView.getMeasuredHeight();
                            number_paramms.height = size;
                            number_paramms.width = size;
                            finalNumber_image.setLayoutParams(number_paramms);

                            //must remove listener to prevent loop
                            lessonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //apply layout params
        final LinearLayout bottomLayout = finalCard.findViewById(R.id.bottom_layout);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalImage = image1;
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The photo is sized from the bottom area's height with integer division
                        // first. For example, a height of 300 gives 300/3*2 = 200, then times 1.5
                        // = 300 px tall, and 300/2 = 150, then times 1.5 = 225 px wide. That is
                        // 3:4, the same as the crop frame.
                        if(bottomLayout.getMeasuredWidth() > 0) {
                            int size = bottomLayout.getMeasuredHeight();
                            params.height = (int)((size / 3 * 2) * 1.5);
                            params.width = (int)((size / 2) * 1.5);
                            finalImage.setLayoutParams(params);
                            //must remove listener to prevent loop
                            finalImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //add space between cards
        scrollLayout.addView(card);
        View space = new View(this);
        // A 10 dp gap after each card, turned into pixels. At density 2.0 that is 20 px.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics())));
        space.setLayoutParams(lp);

        scrollLayout.addView(space);
    }

    /**
     * Parameters take date of birth before number, so loadTeacherCards passes them in that order.
     */
    private void addTeacherCard(final String name, final String lesson, final String address, String dateOfBirth, final String number, final String nameKey) {
        LinearLayout scrollLayout = findViewById(R.id.scroll_layout);

        View card = getLayoutInflater().inflate(R.layout.fragment_people_card, null);

        //apply card theme color
        GradientDrawable drawable = (GradientDrawable) card.getBackground();
        drawable.setColor(themeColors.getCardColor());

        final LinearLayout finalCard = (LinearLayout) card;
        finalCard.setLongClickable(true);

        //image
        ImageView image1 = finalCard.findViewById(R.id.image);
        image1.setImageBitmap(loadThumbnail(nameKey));

        image1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhotoActions(nameKey);
            }
        });


        //name
        final TextView nameView = finalCard.findViewById(R.id.name);
        nameView.setText(name);
        nameView.setTextColor(themeColors.getTextColor());
        nameView.setTextSize(SchoolUtils.getFontSize(this, 11));


        //lesson
        TextView lessonView = finalCard.findViewById(R.id.lesson);
        lessonView.setText(lesson);
        lessonView.setTextColor(themeColors.getTextColor());
        lessonView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //address
        TextView addressView = finalCard.findViewById(R.id.address);
        addressView.setText(address);
        addressView.setTextColor(themeColors.getTextColor());
        addressView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //date of birth
        TextView dateOfBirthView = finalCard.findViewById(R.id.birth);
        dateOfBirthView.setText(dateOfBirth);
        dateOfBirthView.setTextColor(themeColors.getTextColor());
        dateOfBirthView.setTextSize(SchoolUtils.getFontSize(this, 10));

        //number
        TextView numberView = finalCard.findViewById(R.id.number);
        numberView.setText(number);
        numberView.setTextColor(themeColors.getTextColor());
        numberView.setTextSize(SchoolUtils.getFontSize(this, 10));


        //open person actions on click
        RelativeLayout longClickLayout = finalCard.findViewById(R.id.longClickLayout);
        // Same as the friend card, except the real lesson goes into the lesson holder so the edit
        // dialog can prefill it.
        longClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView nullLesson = new TextView(PeopleCategory.this);
                TextView nullAddress = new TextView(PeopleCategory.this);
                TextView nullNumber = new TextView(PeopleCategory.this);
                TextView nullDateOfBirth = new TextView(PeopleCategory.this);

                nullLesson.setText(lesson);
                //if address is empty, it has been set NoAddress = "no__address" on save
                nullAddress.setText(address);
                nullNumber.setText(number);
                nullDateOfBirth.setText(dateOfBirth);

                showItemActions(nameView, nullLesson, nullAddress, nullNumber, nullDateOfBirth, nameKey);
            }
        });
        //if address, date of birth or number are empty, move them to invisible
        if(address.length() == 0) finalCard.findViewById(R.id.address_layout).setVisibility(View.INVISIBLE);
        if(dateOfBirth.length() == 0) finalCard.findViewById(R.id.birth_layout).setVisibility(View.INVISIBLE);
        if(number.length() == 0) finalCard.findViewById(R.id.number_layout).setVisibility(View.INVISIBLE);

        //get lesson, address, number and date of birth image size from text height
        //lesson
        final ImageView lesson_image = finalCard.findViewById(R.id.lesson_image);
        //create parameters
        final LinearLayout.LayoutParams lesson_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // lessonView's measured height is the signal that layout is done. The lesson icon then
        // takes addressView's height, and the address, birth and number icons take lessonView's
        // height.
        final TextView size_text = lessonView;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(size_text.getMeasuredHeight() > 0) {
                            int size = addressView.getMeasuredHeight();
                            lesson_params.height = size;
                            lesson_params.width = size;
                            lesson_image.setLayoutParams(lesson_params);

                            //must remove listener to prevent loop
                            size_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //address
        ImageView address_image = finalCard.findViewById(R.id.address_image);
        //create parameters
        final LinearLayout.LayoutParams address_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalAddress_image = address_image;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(size_text.getMeasuredHeight() > 0) {
                            int size = size_text.getMeasuredHeight();
                            address_params.height = size;
                            address_params.width = size;
                            finalAddress_image.setLayoutParams(address_params);

                            //must remove listener to prevent loop
                            size_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //dateOfBirth
        ImageView birth_image = finalCard.findViewById(R.id.birth_image);
        final LinearLayout.LayoutParams birth_paramms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalBirth_image = birth_image;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(size_text.getMeasuredHeight() > 0) {
                            int size = size_text.getMeasuredHeight();
                            birth_paramms.height = size;
                            birth_paramms.width = size;
                            finalBirth_image.setLayoutParams(birth_paramms);

                            //must remove listener to prevent loop
                            size_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //number
        ImageView number_image = finalCard.findViewById(R.id.number_image);
        final LinearLayout.LayoutParams number_paramms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalNumber_image = number_image;
        lessonView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(size_text.getMeasuredHeight() > 0) {
                            int size = size_text.getMeasuredHeight();
                            number_paramms.height = size;
                            number_paramms.width = size;
                            finalNumber_image.setLayoutParams(number_paramms);

                            //must remove listener to prevent loop
                            size_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        //apply layout params
        final LinearLayout bottomLayout = finalCard.findViewById(R.id.bottom_layout);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView finalImage = image1;
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(bottomLayout.getMeasuredWidth() > 0) {
                            int size = bottomLayout.getMeasuredHeight();
                            params.height = (int)((size / 3 * 2) * 1.5);
                            params.width = (int)((size / 2) * 1.5);
                            finalImage.setLayoutParams(params);
                            //must remove listener to prevent loop
                            finalImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });


        //add space between cards
        scrollLayout.addView(card);
        View space = new View(this);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics())));
        space.setLayoutParams(lp);

        scrollLayout.addView(space);
    }

    /**
     * The file is found by the name on the card and the photos by the key. getTeacherFile and
     * getFriendFile create a missing file first, so delete() then removes it either way.
     */
    private void deletePerson(TextView name, String nameKey) {
        String type = getPersonType();
        File deleteFrom = null;
        if(type.equals(teachersType)) {
            deleteFrom = getTeacherFile(name.getText().toString());
            deleteFrom.delete();
        } else if(type.equals(friendsType)) {
            deleteFrom = getFriendFile(name.getText().toString());
            deleteFrom.delete();
        }

        //photo
        File originalPhoto = getOriginalPhotoFile(nameKey);
        File smallPhoto = getSmallPhotoFile(nameKey);
        if(originalPhoto.exists())
            originalPhoto.delete();
        if(smallPhoto.exists())
            smallPhoto.delete();

        // Rebuilds the list so the card disappears and the empty view appears if no person is
        // left.
        reload();
    }

    /**
     * The child path starts with "/" but java.io.File still places it under getFilesDir().
     */
    private File getTeachersDir() {
        return new File(getFilesDir(), "/people/teachers/");
    }

    /**
     * Creates an empty file when none exists, even when the call is only a lookup. Callers tell an
     * existing person by length() > 0, and the loaders delete leftover empty files on the next
     * load.
     */
    private File getTeacherFile(String name) {
        File file = new File(getFilesDir(), "/people/teachers/" + name + ".txt");
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private File getFriendsDir() {
        return new File(getFilesDir(), "/people/friends/");
    }

    private File getFriendFile(String name) {
        File file = new File(getFilesDir(), "/people/friends/" + name + ".txt");
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The intent's "type" extra wins. Without extras, it uses the "people_last_type" preference
     * that openPhoto writes, with the default "null" matching neither type. With extras but no
     * "type" entry, the result is null.
     */
    private String getPersonType() {
        String type = null;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            type = PreferenceStore.getPreferences(PeopleCategory.this).getString("people_last_type", "null");
        } else {
            type = extras.getString("type");
        }
        return type;
    }

    /**
     * One placeholder card is always added. In portrait there is a one-in-two chance (random is 1
     * or 2) of checking for a second one, which is added only if the first is shorter than a third
     * of the list. For example, with a list 1200 px high and a card 350 px high, 350 < 400 and a
     * second card is added.
     */
    private void addEmptyCard() {
        final LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
        int random = new Random().nextInt(2) + 1;
        boolean shouldAdd =
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
                        random > 1;
        final View emptyCard = createEmptyCard();
        scrollLayout.addView(emptyCard);
        if (shouldAdd) {
            //use ViewTreeObserver to check when height values changed
            scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int height_scroll = scrollLayout.getMeasuredHeight();
                    int height_item = emptyCard.getMeasuredHeight();

                    //check both heights
                    if (height_scroll > 0 && height_item > 0) {
                        if (height_item < height_scroll / 3) {
                            scrollLayout.addView(createEmptyCard());
                        }
                        // Removed once both heights are known, so the second card, which triggers
                        // another layout, does not add a third.
                        scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                }
            });
        }
    }

    /**
     * In the placeholder layout, the name, lesson, address, birth and number ids are ImageViews
     * drawn as bars, so each is tinted with the empty-card colour instead of getting text.
     */
    private View createEmptyCard() {
        View card = getLayoutInflater().inflate(R.layout.fragment_people_card_empty, null);
        //theme colors for empty card
        RelativeLayout dashBackgroundLayout = card.findViewById(R.id.dash_background);

        Drawable d = resources.getDrawable(R.drawable.dashed_background);
        d.setColorFilter(themeColors.getEmptyCardColor(), PorterDuff.Mode.SRC_ATOP);
        dashBackgroundLayout.setBackground(d);

        ImageView image = card.findViewById(R.id.image);
        image.setColorFilter(themeColors.getEmptyCardColor());

        //size the image from the bottom layout height
        LinearLayout bottomLayout = card.findViewById(R.id.bottom_layout);
        final ImageView finalEmptyImage = image;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (bottomLayout.getMeasuredWidth() > 0) {
                    int size = bottomLayout.getMeasuredHeight();
                    // Same 3:4 photo sizing as the person cards. See the example in addFriendCard.
                    params.height = (int) ((size / 3 * 2) * 1.5);
                    params.width = (int) ((size / 2) * 1.5);
                    finalEmptyImage.setLayoutParams(params);
                    finalEmptyImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        //apply color
        ImageView nameImage = card.findViewById(R.id.name);
        nameImage.setColorFilter(themeColors.getEmptyCardColor());

        ImageView lessonImage = card.findViewById(R.id.lesson_image);
        lessonImage.setColorFilter(themeColors.getEmptyCardColor());

        ImageView lessonText = card.findViewById(R.id.lesson);
        lessonText.setColorFilter(themeColors.getEmptyCardColor());

        ImageView addressImage = card.findViewById(R.id.address_image);
        addressImage.setColorFilter(themeColors.getEmptyCardColor());
        ImageView addressText = card.findViewById(R.id.address);
        addressText.setColorFilter(themeColors.getEmptyCardColor());

        ImageView birthImage = card.findViewById(R.id.birth_image);
        birthImage.setColorFilter(themeColors.getEmptyCardColor());
        ImageView birthText = card.findViewById(R.id.birth);
        birthText.setColorFilter(themeColors.getEmptyCardColor());

        ImageView numberImage = card.findViewById(R.id.number_image);
        numberImage.setColorFilter(themeColors.getEmptyCardColor());
        ImageView numberText = card.findViewById(R.id.number);
        numberText.setColorFilter(themeColors.getEmptyCardColor());

        card.findViewById(R.id.separator).setBackgroundColor(themeColors.getEmptyCardColor());

        //friends have no lesson
        if(getPersonType().equals(friendsType)) {
            LinearLayout lessonLayout = card.findViewById(R.id.lesson_layout);
            lessonLayout.setVisibility(View.GONE);
        }

        return card;
    }

    /**
     * Read only by the one-time teacher move in ensureDefaultFiles.
     */
    private File getDataFile() {
        return new File(getFilesDir(), "/data.txt");
    }

    /**
     * Photo folders sit inside the type's own folder, so teachers and friends keep separate
     * numeric keys without clashing.
     */
    private File getOriginalPhotosDir() {
        File parent = null;
        if(getPersonType().equals(friendsType)) {
            parent = getFriendsDir();
        } else if(getPersonType().equals(teachersType)) {
            parent = getTeachersDir();
        }
        return new File(parent, "photos/orig");
    }

    private File getSmallPhotosDir() {
        File parent = null;
        if(getPersonType().equals(friendsType)) {
            parent = getFriendsDir();
        } else if(getPersonType().equals(teachersType)) {
            parent = getTeachersDir();
        }
        return new File(parent, "photos/small");
    }

    /**
     * Creates the photo folder on demand so callers can write straight away. The file itself is
     * not created.
     */
    private File getOriginalPhotoFile(String nameKey) {
        File dir = getOriginalPhotosDir();
        if(!dir.exists())
            dir.mkdirs();

        return new File(dir, nameKey + ".png");
    }

    private File getSmallPhotoFile(String nameKey) {
        File dir = getSmallPhotosDir();
        if(!dir.exists())
            dir.mkdirs();
        return new File(dir, nameKey + ".png");
    }

    /**
     * The small photo is decoded as ARGB_8888 so the rounded corners can be transparent. The
     * corner radius is a tenth of the width, so a 300 px wide image gets 30 px corners.
     */
    private Bitmap loadThumbnail(String nameKey) {
        File file = getSmallPhotoFile(nameKey);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = null;
            bm = BitmapFactory.decodeFile(file.getPath(), options);
            bm = SchoolUtils.roundCorners(bm, bm.getWidth() / 10);
            return bm;
        } else {
            return SchoolUtils.drawableToBitmap(this, R.drawable.people);
        }
    }

    /**
     * Wraps the base context with the stored locale before the activity reads any resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    /**
     * Runs only for configuration changes the activity handles itself. Cards are rebuilt so every
     * size listener measures again for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reload();
    }

    /**
     * msg is a string resource id, used only when cropFromUri reports a failure.
     */
    private void cropOrShowError(Uri uri, int msg) {
        if (!cropFromUri(uri)) {
            showError(getString(msg));
        }
    }

    private void onCropResult(CropImageView.CropResult result) {
        if (!applyCropResult(result)) {
            showError(getString(R.string.error_crop_image));
        }
    }

    private void onGalleryPicked(Uri uri) {
        // A null URI means the user left the picker without choosing, which is not treated as an
        // error.
        if (uri == null) return;
        cropOrShowError(uri, R.string.error_gallery_pick);
    }

    private void onCameraResult(Boolean success) {
        // false means no picture was taken, and that is ignored silently. photoUri is the file
        // launchCamera prepared.
        if (!success) return;
        cropOrShowError(photoUri, R.string.error_camera_pick);
    }

    /**
     * Two-item menu. Delete asks for confirmation first, and rename opens the add dialog in "edit"
     * mode with the holder views.
     */
    public void showItemActions(final TextView name, final TextView lesson, final TextView address, final TextView number, final TextView dateOfBirth,
                                final String nameKey) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

        //layout inflater
        final String[] texts = new String[] {resources.getString(R.string.delete), resources.getString(R.string.rename)};
        final View dialogAskActions = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);

        TextView itemOne = dialogAskActions.findViewById(R.id.itemOne);
        TextView itemTwo = dialogAskActions.findViewById(R.id.itemTwo);

        itemOne.setTextColor(themeColors.getTextColor());
        itemTwo.setTextColor(themeColors.getTextColor());

        itemOne.setText(texts[0]);
        itemTwo.setText(texts[1]);

        itemOne.setTextSize(SchoolUtils.getFontSize(this, 12));
        itemTwo.setTextSize(SchoolUtils.getFontSize(this, 12));


        dlgAlert.setView(dialogAskActions);

        final AlertDialog alertDialog = dlgAlert.create();

        itemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(name, nameKey);
                alertDialog.cancel();
            }
        });
        itemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //rename
                showAddPersonDialog("edit", name, lesson, address, number, dateOfBirth, nameKey);
                alertDialog.cancel();
            }
        });
        //apply background
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window window = alertDialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * A small photo on disk decides the menu. With one, the items are change, view and delete.
     * Without one, view and its separator are hidden, and only when a photo exists is item three
     * made visible.
     */
    public void showPhotoActions(final String nameKey) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

        //layout inflater
        String[] texts = new String[] {resources.getString(R.string.add_photo), resources.getString(R.string.view_photo),
                resources.getString(R.string.delete_photo)};
        final View dialogAskActions = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);

        TextView itemOne = dialogAskActions.findViewById(R.id.itemOne);
        TextView itemTwo = dialogAskActions.findViewById(R.id.itemTwo);
        TextView itemThree = dialogAskActions.findViewById(R.id.itemThree);

        File smallPhoto = getSmallPhotoFile(nameKey);
        if(smallPhoto.exists()) {
            itemThree.setVisibility(View.VISIBLE);
            dialogAskActions.findViewById(R.id.separator2).setVisibility(View.VISIBLE);

            texts = new String[]{resources.getString(R.string.change_photo), resources.getString(R.string.view_photo),
                    resources.getString(R.string.delete_photo)};
        } else {
            itemTwo.setVisibility(View.GONE);
            dialogAskActions.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        itemOne.setTextColor(themeColors.getTextColor());
        itemTwo.setTextColor(themeColors.getTextColor());
        itemThree.setTextColor(themeColors.getTextColor());

        itemOne.setText(texts[0]);
        itemTwo.setText(texts[1]);
        itemThree.setText(texts[2]);

        itemOne.setTextSize(SchoolUtils.getFontSize(this, 12));
        itemTwo.setTextSize(SchoolUtils.getFontSize(this, 12));
        itemThree.setTextSize(SchoolUtils.getFontSize(this, 12));


        dlgAlert.setView(dialogAskActions);

        final AlertDialog alertDialog = dlgAlert.create();

        itemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(nameKey);
                alertDialog.cancel();
            }
        });
        itemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto(nameKey);
                alertDialog.cancel();
            }
        });
        // Deletes both sizes of the photo and rebuilds the cards so the default picture shows
        // again.
        itemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete photo
                File originalPhoto = getOriginalPhotoFile(nameKey);
                File smallPhoto = getSmallPhotoFile(nameKey);

                deleteFileIfExists(originalPhoto);
                deleteFileIfExists(smallPhoto);

                //reload all images from their files
                reload();

                alertDialog.cancel();
            }
        });
        //apply background
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window window = alertDialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void deleteFileIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Both buttons are tinted with the status bar colour. The dialog window is made transparent so
     * only the two buttons appear.
     */
    private void showPhotoChooser(final String nameKey) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PeopleCategory.this);

        //layout inflater
        View dialogAskPhoto = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
        dlgAlert.setView(dialogAskPhoto);

        final ImageButton camera = dialogAskPhoto.findViewById(R.id.camera);
        final ImageButton gallery = dialogAskPhoto.findViewById(R.id.gallery);

        Drawable drawable = dialogAskPhoto.findViewById(R.id.camera).getBackground();
        drawable.setColorFilter(themeColors.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        drawable = dialogAskPhoto.findViewById(R.id.gallery).getBackground();
        drawable.setColorFilter(themeColors.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        final AlertDialog alertDialog = dlgAlert.create();

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(nameKey);
                alertDialog.cancel();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGallery(nameKey);
                alertDialog.cancel();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Refuses while the original is still being written by a saveImageAsync thread. Otherwise it
     * hands the path and the type to PhotoView through preferences rather than intent extras.
     */
    private void openPhoto(String nameKey) {
        File file = getOriginalPhotoFile(nameKey);
        if (!savingPaths.contains(file.getPath())) {
            SharedPreferences preferences = PreferenceStore.getPreferences(PeopleCategory.this);
            preferences.edit().putString("image_person_photo_path", file.getAbsolutePath()).apply();
            preferences.edit().putString("people_last_type", getPersonType()).apply();

            Intent intent = new Intent(PeopleCategory.this, PhotoView.class);
            startActivity(intent);
        } else {
            showError(resources.getString(R.string.photo_is_saving));
        }
    }

    /**
     * name, lesson, address, number and dateOfBirth are the typed values. The TextViews are the
     * holders from the dialog. In "edit" mode, nameView still holds the old name, which locates
     * the file to replace.
     */
    private void savePerson(String name, String lesson, String address, String number, String dateOfBirth,
                            TextView nameView, TextView lessonView, TextView addressView, TextView
                                    numberView, TextView dateOfBirthView, String mode, String nameKey) {
        //lesson parameter will be set to "no", if type is friends

        //no "/" allowed
        if(name.contains("/")) name = name.replace("/", ",");
        if(nameView.getText().toString().contains("/")) nameView.setText(nameView.getText().toString().replace("/", ","));

        // Friends have no lesson, so "no" lets them pass the empty check below. writePersonFile
        // drops this value for friends.
        if(getPersonType().equals(friendsType)) lesson = "no";

        //check if name and lesson fields are empty
        if(name.equals("") || lesson.equals("")) {
            if (mode.equals("new") || mode.equals("was_empty")) {
                nameView.setText(name);
                lessonView.setText(lesson);
                addressView.setText(address);
                numberView.setText(number);
                dateOfBirthView.setText(dateOfBirth);
            }
            showEmptyFieldError(nameView, lessonView, addressView, numberView, dateOfBirthView, mode, nameKey);
            return;
        }

        if(mode.equals("new") || mode.equals("was_empty")) {

            File personFile = null;
            //save name, lesson and info to the person's file
            if(getPersonType().equals(teachersType)) {
                personFile = getTeacherFile(name);
            } else if(getPersonType().equals(friendsType)) {
                personFile = getFriendFile(name);
            }

            // The name is the file name: a second person of the same name would be appended to the
            // first one's file and lost, so the dialog comes back to change it.
            if(personFile.length() > 0) {
                nameView.setText(name);
                lessonView.setText(lesson);
                addressView.setText(address);
                numberView.setText(number);
                dateOfBirthView.setText(dateOfBirth);
                showPersonExistsError(nameView, lessonView, addressView, numberView, dateOfBirthView, "was_empty", nameKey);
                return;
            }

            // Placeholders keep each field on its own line, so the loaders can find a field by its
            // line index.
            if(address.equals("")) address = noAddress;
            if(number.equals("")) number = noNumber;
            if(dateOfBirth.equals(""))  dateOfBirth = noDateOfBirth;

            SchoolUtils.appendLine(name, personFile);
            if(getPersonType().equals(teachersType)) SchoolUtils.appendLine(lesson, personFile);

            SchoolUtils.appendLine(address, personFile);
            SchoolUtils.appendLine(number, personFile);
            SchoolUtils.appendLine(dateOfBirth, personFile);



            //save photos name auto increment
            String personType = getPersonType();
            SharedPreferences preferences = PreferenceStore.getPreferences(this);

            // Hands out the stored counter as this person's photo key and stores the counter plus
            // one. For example, a stored 4 gives key "4" and stores 5. The key is the last line of
            // the file.
            int photoCounter = preferences.getInt("peoplePhotoCounter_" + personType, 0);
            photoCounter++;

            preferences.edit().putInt("peoplePhotoCounter_" + personType, photoCounter).apply();

            photoCounter--;
            SchoolUtils.appendLine(String.valueOf(photoCounter), personFile);

        } else if(mode.equals("edit")) {
            // A rename onto another person's name would overwrite that person's file.
            File other = getPersonType().equals(teachersType) ? getTeacherFile(name) : getFriendFile(name);
            // The check applies only when the name changed. If no file exists for the new name,
            // getTeacherFile or getFriendFile creates an empty one, its length stays 0, and
            // writePersonFile then fills it.
            if(!name.equals(nameView.getText().toString()) && other.length() > 0) {
                showPersonExistsError(nameView, lessonView, addressView, numberView, dateOfBirthView, "edit", nameKey);
                return;
            }
            //rewrite the person's file
            // Same order as a teacher file: name, lesson, address, number, date of birth, photo
            // key. The photo key stays unchanged, so photos keep matching after a rename.
            String[] lines = new String[] {name, lesson, address, number, dateOfBirth, nameKey};

            writePersonFile(lines, nameView.getText().toString());
        }
        reload();
    }

    /**
     * Removes every child, placeholder cards included, then reads all person files again. Any
     * screen change after saving or deleting goes through here.
     */
    private void reload() {
        //remove all cards and add new needed
        LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
        scrollLayout.removeAllViews();

        loadCards();
    }

    /**
     * Scales to 400 px high and keeps the aspect ratio. For example, a 900x1200 crop gives ratio
     * 1/3 and a 300x400 thumbnail. The false flag turns bitmap filtering off for the scaling.
     */
    private Bitmap scaleToHeight(Bitmap image) {
        int targetH = 400; // 400 px

        float ratio = (float)targetH / image.getHeight();

        //resize image
        Bitmap newImage = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio),
                Math.round(ratio * image.getHeight()), false);

        return newImage;
    }

    /**
     * lines comes in teacher order: name, lesson, address, number, date of birth, key. For friends
     * the lesson is dropped, so {name, "no", addr, num, dob, key} becomes {name, addr, num, dob,
     * key}.
     */
    private void writePersonFile(String[] lines, String originalFileName) {
        File personFile = null;
        File originalFile = null;

        if(getPersonType().equals(teachersType)) {
            personFile = getTeacherFile(lines[0]);
            originalFile = getTeacherFile(originalFileName);
        } else if(getPersonType().equals(friendsType)) {
            personFile = getFriendFile(lines[0]);
            originalFile = getFriendFile(originalFileName);

            lines = new String[] {lines[0], lines[2], lines[3], lines[4], lines[5]};
        }

        //delete past file and create new
        originalFile.delete();

        BufferedWriter bfWriter = null;
        try {
            bfWriter = new BufferedWriter(new FileWriter(personFile));
            for(int i = 0; i < lines.length; i++) {
                bfWriter.append(lines[i]);
                bfWriter.append('\n');
            }
            if(bfWriter != null)
                bfWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The target file is named by the key stored in "image_person_name", with "/" replaced by
     * "~|~". The path is put into savingPaths before the thread starts, so openPhoto sees it at
     * once. The thread removes the path when writing ends.
     */
    private void saveImageAsync(final Bitmap bitmap) {

        //set up file
        final SharedPreferences preferences = PreferenceStore.getPreferences(this);
        String filename = preferences.getString("image_person_name", "null");
        filename = filename.replaceAll("/", "~|~");
        final File imageFile = getOriginalPhotoFile(filename);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //delete past file
                if (imageFile.exists())
                    deleteFileIfExists(imageFile);

                SchoolUtils.saveBitmapToFile(bitmap, imageFile);

                savingPaths.remove(imageFile.getPath());

            }
        });

        savingPaths.add(imageFile.getPath());

        //save file in another thread
        thread.start();
    }

    /**
     * Runs on the calling thread, the crop result callback. It uses the same key and the same "/"
     * replacement as saveImageAsync, so the small and original photos share one base name.
     */
    private void saveSmallImage(Bitmap original) {
        //set up file
        final SharedPreferences preferences = PreferenceStore.getPreferences(this);
        String filename = preferences.getString("image_person_name", "null");
        filename = filename.replaceAll("/", "~|~");
        File imageFile = getSmallPhotoFile(filename);

        if (imageFile.exists()) {
            deleteFileIfExists(getSmallPhotoFile(filename));
        }

        SchoolUtils.saveBitmapToFile(original, imageFile);
    }

    /**
     * The order matters. The layout comes first so views can be found. Resources, savingPaths and
     * themeColors must exist before any card or dialog is built. The title is set before
     * applyTheme wraps it in colour markup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_people_category);

        //setup background animation
        SchoolUtils.setupBackgroundAnimation(this);

        //set up resources
        resources = SchoolUtils.getLocalizedResources(this);

        //set locale
        SchoolUtils.applyStoredLocale(this);

        //for saving images
        // The save threads remove their paths while the UI thread reads the list.
        savingPaths = Collections.synchronizedList(new ArrayList<String>());

        //theme colors
        themeColors = new ThemeColors(this);

        setupToolbar();


        //set title
        if(getPersonType().equals(teachersType)) {
            setTitle(resources.getString(R.string.teachers));
        } else if(getPersonType().equals(friendsType)) {
            setTitle(resources.getString(R.string.friends));
        }

        // ensureDefaultFiles creates the folders that migrateLegacyFiles lists. Both run before
        // loadCards so the cards read files that already carry their photo keys.
        ensureDefaultFiles();
        migrateLegacyFiles();

        loadCards();

        setupFab();

        activityHelper = new ActivityHelper(this);

        //set up colors
        applyTheme();

        //set up empty text size
        setupEmptyText();

    }


    /**
     * Must run after the title is set. The title is turned into HTML with the theme colour. For
     * example, hex FF0000 gives <font color='#FF0000'>Teachers</font>.
     */
    private void applyTheme() {
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout container = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, themeColors);

        //background
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColors.getActionBarColor()));
        container.setBackgroundColor(themeColors.getBackgroundColor());

        actionBar.setTitle(Html.fromHtml("<font color='#" + themeColors.getTitleColorHex() + "'>" + actionBar.getTitle() + "</font>"));

        MyFloatingActionButton floatingActionButton = findViewById(R.id.fab_add);
        floatingActionButton.setColor(themeColors.getFabIconColor());
        floatingActionButton.setBackgroundColor(new ThemeColors(this).getFabColor());
        floatingActionButton.setColorNormal(themeColors.getFabColor());
        // Before Lollipop the pressed state shows the darker colour. From Lollipop on, a ripple
        // shows it instead, and the status bar is coloured through the system bar background flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            floatingActionButton.setColorPressed(themeColors.getFabPressedColor());
        } else {
            floatingActionButton.setColorPressed(themeColors.getFabColor());
            floatingActionButton.setColorRipple(themeColors.getFabPressedColor());
        }

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    /**
     * Only teacher dialogs have the lesson label and input, so those two are themed only for that
     * type.
     */
    private void tintDialogViews(View rootView) {
        //apply theme to dialog views
        LinearLayout layoutRoot = rootView.findViewById(R.id.layout_root);
        layoutRoot.setBackgroundColor(themeColors.getBackgroundColor());

        TextView name = rootView.findViewById(R.id.name);
        name.setTextColor(themeColors.getTextColor());
        name.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView in_name = rootView.findViewById(R.id.input_name);
        in_name.setTextColor(themeColors.getTextColor());
        in_name.setTextSize(SchoolUtils.getFontSize(this, 12));

        if(getPersonType().equals(teachersType)) {
            TextView lesson = rootView.findViewById(R.id.lesson);
            lesson.setTextColor(themeColors.getTextColor());
            lesson.setTextSize(SchoolUtils.getFontSize(this, 12));

            TextView in_lesson = rootView.findViewById(R.id.input_lesson);
            in_lesson.setTextColor(themeColors.getTextColor());
            in_lesson.setTextSize(SchoolUtils.getFontSize(this, 12));
        }
        TextView address = rootView.findViewById(R.id.address);
        address.setTextColor(themeColors.getTextColor());
        address.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView in_address = rootView.findViewById(R.id.input_address);
        in_address.setTextColor(themeColors.getTextColor());
        in_address.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView number = rootView.findViewById(R.id.number);
        number.setTextColor(themeColors.getTextColor());
        number.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView in_number = rootView.findViewById(R.id.input_number);
        in_number.setTextColor(themeColors.getTextColor());
        in_number.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView date_of_birth = rootView.findViewById(R.id.date_of_birth);
        date_of_birth.setTextColor(themeColors.getTextColor());
        date_of_birth.setTextSize(SchoolUtils.getFontSize(this, 12));

        TextView in_date_of_birth = rootView.findViewById(R.id.input_date_of_birth);
        in_date_of_birth.setTextColor(themeColors.getTextColor());
        in_date_of_birth.setTextSize(SchoolUtils.getFontSize(this, 12));
    }

    /**
     * updateEmptyView runs after the cards are added, so it sees the files as the loaders left
     * them and the photo tip can anchor to the first card.
     */
    private void loadCards() {
        //load files

        String type = getPersonType();
        if(type.equals(teachersType))
            loadTeacherCards();
        else if(type.equals(friendsType))
            loadFriendCards();

        updateEmptyView();
    }

    /**
     * The button hides and shows as the list scrolls. It opens the dialog in "new" mode with fresh
     * empty holders and a null key, because savePerson gives new people their key.
     */
    private void setupFab() {
        final ObservableScrollView scrollView = findViewById(R.id.scrollview);
        final MyFloatingActionButton floatingActionButton = findViewById(R.id.fab_add);

        floatingActionButton.setImageResource(R.drawable.add);
        floatingActionButton.attachToScrollView(scrollView);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPersonDialog("new", new TextView(PeopleCategory.this),
                        new TextView(PeopleCategory.this), new TextView(PeopleCategory.this),
                        new TextView(PeopleCategory.this), new TextView(PeopleCategory.this), null);
            }
        });
        floatingActionButton.bringToFront();
    }

    /**
     * Friend file lines are name, address, number, date of birth and key. Only plain files are
     * read, so the photos folder is skipped. Empty files are deleted.
     */
    private void loadFriendCards() {
        if(getFriendsDir().listFiles() != null) {
            File[] personFiles = getFriendsDir().listFiles();
            for(int i = 0; i < personFiles.length; i++) {
                if(personFiles[i].isFile()) {
                    String[] lines = SchoolUtils.readLines(personFiles[i]);

                    //delete empty files
                    if(lines.length == 0) {
                        personFiles[i].delete();
                        continue;
                    }

                    String name;
                    String address = noAddress;
                    String number = noNumber;
                    String dateOfBirth = noDateOfBirth;
                    String nameKey;

                    name = lines[0];

                    if(lines.length > 1) address = lines[1];
                    if(lines.length > 2) number = lines[2];
                    if(lines.length > 3) dateOfBirth = lines[3];
                    nameKey = lines.length > 4 ? lines[4] : "";

                    // Placeholders become "", so the card hides those rows.
                    if(address.equals(noAddress)) address = "";
                    if(number.equals(noNumber)) number = "";
                    if(dateOfBirth.equals(noDateOfBirth)) dateOfBirth = "";

                    //no photo key stored: use the current counter
                    if(nameKey.equals("")) {
                        SharedPreferences preferences = PreferenceStore.getPreferences(PeopleCategory.this);
                        int photoCounter = preferences.getInt("peoplePhotoCounter_" + friendsType, 0);
                        nameKey = String.valueOf(photoCounter);
                        preferences.edit().putInt("peoplePhotoCounter_" + friendsType, photoCounter + 1).apply();
                        SchoolUtils.writeLines(new String[] {name, address, number, dateOfBirth, nameKey}, personFiles[i]);
                    }

                    addFriendCard(name, address, number, dateOfBirth, nameKey);
                }
            }
        }
    }

    /**
     * Teacher file lines are name, lesson, address, number, date of birth and key. Files with
     * fewer than the two required lines are deleted.
     */
    private void loadTeacherCards() {
        if(getTeachersDir().listFiles() != null) {
            File[] personFiles = getTeachersDir().listFiles();
            for(int i = 0; i < personFiles.length; i++) {
                if(personFiles[i].isFile()) {
                    String[] lines = SchoolUtils.readLines(personFiles[i]);

                    if(lines.length < 2) {
                        personFiles[i].delete();
                        continue;
                    }

                    String name;
                    String lesson;
                    String address = noAddress;
                    String number = noNumber;
                    String dateOfBirth = noDateOfBirth;
                    String nameKey;

                    name = lines[0];
                    lesson = lines[1];

                    if(lines.length > 2) address = lines[2];
                    if(lines.length > 3) number = lines[3];
                    if(lines.length > 4) dateOfBirth = lines[4];

                    nameKey = lines.length > 5 ? lines[5] : "";

                    if(address.equals(noAddress)) address = "";
                    if(number.equals(noNumber)) number = "";
                    if(dateOfBirth.equals(noDateOfBirth)) dateOfBirth = "";

                    //no photo key stored: use the current counter
                    if(nameKey.equals("")) {
                        SharedPreferences preferences = PreferenceStore.getPreferences(PeopleCategory.this);
                        int photoCounter = preferences.getInt("peoplePhotoCounter_" + teachersType, 0);
                        nameKey = String.valueOf(photoCounter);
                        preferences.edit().putInt("peoplePhotoCounter_" + teachersType, photoCounter + 1).apply();
                        SchoolUtils.writeLines(new String[] {name, lesson, address, number, dateOfBirth, nameKey}, personFiles[i]);
                    }

                    // Date of birth goes before number to match addTeacherCard's parameter order.
                    addTeacherCard(name, lesson, address, dateOfBirth, number, nameKey);
                }
            }
        }
    }

    private void setupEmptyText() {
        TextView empty = findViewById(R.id.empty);
        empty.setTextSize(SchoolUtils.getFontSize(this, 10));
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The stored locale is applied again on every return to the screen.
        SchoolUtils.applyStoredLocale(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up does what back does: this screen closes and the one that opened it shows again.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
