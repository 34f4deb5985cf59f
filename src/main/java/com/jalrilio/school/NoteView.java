/*
 * Shows one note and lets the user edit its header and body, attach photos from the camera or
 * gallery, and record or play audio clips. The note file's path comes from default shared
 * preferences; photos and recordings sit in per-note folders under the app's files directory,
 * named after that file. New photos and recordings carry a _temp marker until saveNote or the
 * record dialog's OK button commits them. loadNote fills read-only views at creation,
 * changeToEditMode swaps in edit fields and delete buttons, and saveNote, run on back or home,
 * applies queued photo deletions and writes header, body and date. Fields such as recording,
 * pulsing, playing, player and playingIndex are shared by the touch listeners, dialogs, timers and
 * media callbacks.
 */
package com.jalrilio.school;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.jalrilio.school.pro.R;
import com.mbh.timelyview.TimelyTimeView;

import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;

import es.dmoral.toasty.Toasty;

import navigation.ActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import theme.ThemeColors;

public class NoteView extends AppCompatActivity {

    ActivityHelper noteHelper;

    /**
     * Created in onCreate, released and replaced by startRecordingNow, and released and set to
     * null by stopRecording or by a failed prepare.
     */
    MediaRecorder recorder;
    /**
     * Set right after the recorder starts. The record button's release test and stopRecording both
     * measure elapsed time from this value.
     */
    private long recordStartTime;

    /**
     * Null when nothing is loaded. startPlayback sets it, and completion or a failed prepare sets
     * it back to null, which togglePlayback reads as "start fresh".
     */
    MediaPlayer player = null;
    /**
     * Button of the record most recently started. startPlayback turns it back to the play icon
     * before togglePlayback replaces it with the new button.
     */
    ImageButton playingButton = null;
    /**
     * Position in the records list of the record that owns player, or -1 when none is loaded or
     * the last one finished.
     */
    int playingIndex = -1;
    /**
     * True from startRecordingNow until stopRecording, or until prepare fails. The dialog buttons
     * and the touch listener read it to decide whether a stop is needed.
     */
    boolean recording = false;
    /**
     * Folder names under getFilesDir; getPhotoDir and getRecordDir append the note file's name to
     * get one subfolder per note.
     */
    String photoDirName = "notesPhoto";
    String recordDirName = "notesRecords";
    /**
     * Keeps both the startTimer loop and the pulse animation restarting. startPulseAnimation sets
     * it and shrinkRecordButton clears it.
     */
    boolean pulsing = true;
    /**
     * True only while player is started and not paused, so back and home can tell whether the
     * player must be stopped.
     */
    boolean playing = false;
    /**
     * Null until onCreateOptionsMenu runs, which is why changeToEditMode checks it before touching
     * items.
     */
    Menu optionsMenu;
    ThemeColors theme;
    /**
     * Photo files whose tiles were removed. They stay on disk until saveNote deletes them.
     * showPhotoDeleteButtons replaces this with an empty list.
     */
    Vector deletedPhotos;
    /**
     * Current pulse sets for the two scale axes, kept so shrinkRecordButton can cancel them.
     */
    AnimatorSet pulseSetX;
    AnimatorSet pulseSetY;
    /**
     * Localized resources from SchoolUtils. Strings are read through this, not getResources, so
     * they follow the stored locale.
     */
    Resources resources;
    /**
     * Set by launchCamera before the camera starts. The camera contract reports only a success
     * flag, so handleCameraResult reads the target from here.
     */
    Uri cameraUri;

    /**
     * Stops a playing clip, saves the note and returns to the notes list. These are the same steps
     * the home item runs in onOptionsItemSelected.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (playing) {
                player.stop();
                player.release();
            }

            // saveNote returns at once unless the edit fields are shown, so backing out of read
            // mode writes nothing.
            saveNote();

            Intent intent = new Intent(NoteView.this, Notes.class);
            startActivity(intent);

            finish();
        }
    };

    /**
     * Launchers are registered as field initialisers because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher galleryLauncher =
            registerForActivityResult(new contracts.GetImageContract(), this::handleGalleryResult);

    /**
     * Takes the Uri where the picture is to be written and reports back only a Boolean success.
     */
    private final ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new SchoolUtils.TakePictureContract(), this::handleCameraResult);

    /**
     * The granted flag goes to handleMicPermission, which opens the record dialog on success.
     */
    private final ActivityResultLauncher<String> micPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::handleMicPermission);

    /**
     * Shows elapsed recording time in the dialog's time view. It counts from the moment it is
     * called and reschedules itself every 50 ms while pulsing is true.
     */
    private void startTimer(View view) {
        final TimelyTimeView timeView = view.findViewById(R.id.time);
        final long startMillis = Calendar.getInstance().getTimeInMillis();

        final Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long nowMillis = Calendar.getInstance().getTimeInMillis();
                // Whole seconds since start are split by repeated subtraction. For 3725 s the
                // first loop leaves 5 s and 62 min, the second leaves 2 min and 1 h, and the view
                // shows 01:02:05.
                long seconds = (nowMillis - startMillis) / 1000;
                int minutes = 0;
                while(seconds >= 60){
                    seconds -= 60;
                    minutes++;
                }
                int hours = 0;
                while(minutes >= 60){
                    minutes -= 60;
                    hours++;
                }
                String timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                timeView.setTime(timeStr);

                // Once shrinkRecordButton clears pulsing, the loop ends and the last time shown
                // stays in the view.
                if(pulsing)
                    handler.postDelayed(this, 50);
            }
        });
    }

    /**
     * Clears recording first, then stops and releases the recorder, and removes the output file
     * when the clip was too short.
     */
    private void stopRecording(String tempFilePath) {
        recording = false;
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // as after a very quick press. The catch still releases the recorder and drops the
                // reference.
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (RuntimeException e) {
                recorder.release();
                recorder = null;
            }
        }

        // Keep the record if it lasted more than half a second
        if((System.currentTimeMillis() - recordStartTime) > 500) return;

        // Reached only for clips of 500 ms or less. For example, a stop 300 ms after the start
        // warns and removes the temp file, so the OK button has nothing to commit.
        Toasty.warning(this, resources.getString(R.string.too_short_record), Toast.LENGTH_SHORT, true).show();
        File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Each capture gets a fresh temp Uri, stored in cameraUri so the result handler can find the
     * file.
     */
    private void launchCamera() {
        cameraUri = SchoolUtils.getTempCameraUri(this);
        SchoolUtils.launchCameraCapture(this, cameraLauncher, cameraUri);
    }

    private void pickGalleryImage() {
        SchoolUtils.launchGalleryPicker(this, galleryLauncher);
    }

    /**
     * Decodes the chosen image upright, shrinks it if oversized, and saves it as <millis>_temp.png
     * in the note's photo folder. It returns false for a null uri, an undecodable image or any
     * exception, and the caller then shows an error.
     */
    private boolean savePickedImage(Uri uri) {
        if (uri == null) return false;

        try {
            Bitmap bitmap = SchoolUtils.loadRotatedBitmap(this, uri);
            if (bitmap == null) return false;

            // The _temp suffix marks the photo as uncommitted. saveNote strips it, and
            // deleteTempFiles removes leftovers the next time the note loads.
            File photo = new File(getPhotoDir(), Calendar.getInstance().getTimeInMillis() + "_temp.png");

            // Oversized images are fitted into 1920x1080 when landscape or square, and by height
            // when portrait. For example, 3840x2160 becomes 1920x1080, 1440x1440 becomes
            // 1080x1080, and 1080x2400 becomes 486x1080.
            if (bitmap.getWidth() > 1920 || bitmap.getHeight() > 1080) {
                float scaleRatio = 1;

                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    scaleRatio = Math.min((float) 1920 / bitmap.getWidth(), (float) 1080 / bitmap.getHeight());
                } else if (bitmap.getWidth() >= bitmap.getHeight()) {
                    scaleRatio = 1;
                } else {
                    scaleRatio = (float) 1080 / bitmap.getHeight();
                }

                // The filter flag false turns off bilinear filtering while scaling.
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(bitmap.getWidth() * scaleRatio),
                        Math.round(bitmap.getHeight() * scaleRatio),
                        false);

                SchoolUtils.saveBitmapToFile(bitmap, photo);
            } else {
                SchoolUtils.saveBitmapToFile(bitmap, photo);
            }

            // The tile is built from the bitmap as saved, scaled or not.
            addPhotoView(bitmap, photo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a square tile holding the image and a delete button to the photo grid, which is made of
     * horizontal rows of up to three tiles. Unlike the tiles from loadPhotos, this tile's delete
     * button is left visible and its image has no click handler.
     */
    private void addPhotoView(Bitmap bitmap, final File file) {
        final LinearLayout mainLayout = findViewById(R.id.image_layout);

        final RelativeLayout tile = new RelativeLayout(this);
        final LinearLayout.LayoutParams tileParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tile.setLayoutParams(tileParams);

        final ImageView image = new ImageView(this);
        // Rounded corners use a radius of a tenth of the square's side, so a 1080 px square gets
        // 108 px corners.
        Bitmap squared = SchoolUtils.cropToSquare(bitmap);
        image.setBackground(
                new BitmapDrawable(
                        resources,
                        SchoolUtils.roundCorners(squared, squared.getWidth()/10)
                )
        );
        squared.recycle();
        // Sizes start at 0x0 and are set by the layout listener below once the grid has a measured
        // width.
        final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(0, 0);
        image.setLayoutParams(imageParams);

        final ImageButton deleteButton = new ImageButton(this);
        deleteButton.setImageResource(R.drawable.delete);
        deleteButton.setClickable(true);
        deleteButton.setFocusable(true);
        deleteButton.setBackground(SchoolUtils.getSelectableBackground(this));
        final RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(0, 0);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParams.setMargins(0, 5, 0, 0);
        deleteButton.setLayoutParams(deleteParams);
        // Queues the file for deletion and removes only the tile. The row stays and, having fewer
        // than three tiles, takes the next photo.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletedPhotos.add(file);
                ((LinearLayout) (tile.getParent())).removeView(tile);
            }
        });

        // Tiles take a third of the grid width and the delete button a quarter of a tile. A 1080
        // px grid gives 360 px tiles and 90 px buttons. The listener removes itself after the
        // first non-zero width and keeps waiting while the width is 0.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mainLayout.getMeasuredWidth() > 0) {
                            int size = mainLayout.getMeasuredWidth() / 3;

                            imageParams.width = size;
                            imageParams.height = size;

                            deleteParams.width = size / 4;
                            deleteParams.height = size / 4;

                            tileParams.width = size;
                            tileParams.height = size;

                            image.setLayoutParams(imageParams);
                            deleteButton.setLayoutParams(deleteParams);
                            tile.setLayoutParams(tileParams);

                            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

        tile.addView(image);
        tile.addView(deleteButton);

        LinearLayout childToAdd = new LinearLayout(this);
        childToAdd.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childToAdd.setLayoutParams(rowParams);

        // Places the tile in the first row that has fewer than three tiles, or in a new row. With
        // rows of 3 and 2 tiles, it joins the second row. Every child of image_layout must be a
        // LinearLayout row for the cast to hold.
        boolean added = false;
        if (mainLayout.getChildCount() != 0)
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);
                if (row.getChildCount() < 3) {
                    row.addView(tile);
                    added = true;
                    break;
                }
            }

        if (!added) {
            childToAdd.addView(tile);
            mainLayout.addView(childToAdd);
        }
    }

    /**
     * Commits recordings by stripping _temp from their names. If the plain name is taken, the file
     * is given a fresh <millis>.3gpp name; for example, 123_temp.3gpp becomes 123.3gpp unless that
     * already exists.
     */
    private void renameTempRecords() {
        File dir = getRecordDir();
        File files[] = dir.listFiles();
        if (files != null)
            for (int i = 0; i<files.length; i++) {
                if (files[i].getName().contains("_temp")) {
                    File toRename = new File(files[i].getPath().replace("_temp", ""));
                    if (toRename.exists()) {
                        toRename = new File(toRename.getParent(), System.currentTimeMillis() + ".3gpp");
                    }
                    files[i].renameTo(toRename);
                }
            }
    }

    /**
     * On confirmation, deletes the clip and rebuilds the list. Rebuilt rows start with delete
     * hidden, so the delete buttons are shown again to stay in edit mode.
     */
    private void confirmDeleteRecord(final File file) {
        String message = resources.getString(R.string.ask_delete_record);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);

        PermissionDialog deleteRecord = new PermissionDialog(this, message, yes, no, new Runnable() {
            @Override
            public void run() {
                file.delete();
                reloadRecords();
                showRecordDeleteButtons();
            }
        });
        deleteRecord.setAnimation(R.raw.trash);
        deleteRecord.show();
    }

    /**
     * On confirmation, removes the note file and both of its folders, then goes back to the notes
     * list without calling saveNote.
     */
    private void confirmDeleteNote() {
        String message = resources.getString(R.string.ask_delete_note);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);

        PermissionDialog deleteNote = new PermissionDialog(this, message, yes, no, new Runnable() {
            @Override
            public void run() {
                deleteNoteFiles();
                Intent intent = new Intent(NoteView.this, Notes.class);
                startActivity(intent);
                finish();
            }
        });
        deleteNote.setAnimation(R.raw.trash);
        deleteNote.show();
    }

    /**
     * Starts a new deletion queue, then reveals each tile's delete button. This relies on every
     * tile holding the image at index 0 and the button at index 1, the order in which both
     * builders add them.
     */
    private void showPhotoDeleteButtons() {
        deletedPhotos = new Vector<>();

        LinearLayout photoLayout = findViewById(R.id.image_layout);
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) photoLayout.getChildAt(i);

            for (int j = 0; j < layout.getChildCount(); j++) {
                RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(j);
                View button = relativeLayout.getChildAt(1);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Children that are not RelativeLayout are skipped, and only the delete view inside each
     * remaining row is shown.
     */
    private void showRecordDeleteButtons() {
        LinearLayout recordsLayout = findViewById(R.id.records_layout);
        for(int i = 0; i < recordsLayout.getChildCount(); i++) {
            View view = recordsLayout.getChildAt(i);
            if(view instanceof RelativeLayout) {
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes uncommitted photos left in the note's folder by a session that ended without
     * saveNote.
     */
    private void deleteTempFiles() {
        File dir = getPhotoDir();
        File[] files = dir.listFiles();

        if(files == null || files.length == 0) return;

        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains("_temp"))
                files[i].delete();
        }
    }

    /**
     * Deletes the note file and, through SchoolUtils, its photo and record folders.
     */
    private void deleteNoteFiles() {
        File file = getNoteFile();
        file.delete();

        SchoolUtils.deleteRecursively(getPhotoDir(), this);
        SchoolUtils.deleteRecursively(getRecordDir(), this);
    }

    /**
     * Clears pulsing before cancelling the sets. Cancelling an AnimatorSet also fires
     * onAnimationEnd, and the listener there would start a new pulse if pulsing were still true.
     * The button then eases back to normal size over 300 ms.
     */
    private void shrinkRecordButton(View layout) {
        pulsing = false;
        ImageView imageView = layout.findViewById(R.id.record_button_animation);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1f);
        scaleXAnimator.setDuration(300);
        scaleYAnimator.setDuration(300);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnimator).with(scaleYAnimator);

        if(pulseSetX != null) pulseSetX.cancel();
        if(pulseSetY != null) pulseSetY.cancel();

        set.start();
    }

    /**
     * Every folder helper derives from this path, which Notes stores in default shared
     * preferences. Without a stored value the path falls back to "NA".
     */
    private File getNoteFile() {
        String notePath = PreferenceManager.getDefaultSharedPreferences(this).getString(Notes.lastNotePathKey, "NA");
        return new File(notePath);
    }

    /**
     * Creates the folder when missing, so callers get an existing directory unless mkdirs fails.
     */
    private File getPhotoDir() {
        String noteName = getNoteFile().getName();
        File file = new File(getFilesDir(), photoDirName + "/" + noteName);
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    /**
     * Each call builds a new name from the current time, so two calls in different milliseconds
     * return different files.
     */
    private File getTempRecordFile() {
        File dir = getRecordDir();
        String name = String.valueOf(System.currentTimeMillis()) + "_temp.3gpp";
        return new File(dir, name);
    }

    private File getRecordDir() {
        String noteName = getNoteFile().getName();
        File file = new File(getFilesDir(), recordDirName +"/"+ noteName);
        if(!file.exists())
            file.mkdirs();

        return file;
    }

    /**
     * Shows the given error message whenever savePickedImage returns false.
     */
    private void handleImagePick(Uri uri, int errorMessageRes) {
        if (savePickedImage(uri)) return;

        showToast(getString(errorMessageRes));
    }

    /**
     * A null uri returns without any message.
     */
    private void handleGalleryResult(Uri uri) {
        if (uri == null) return;

        handleImagePick(uri, R.string.error_gallery_pick);
    }

    /**
     * A false result means no picture was taken, and nothing is shown.
     */
    private void handleCameraResult(Boolean success) {
        if (!success) return;

        handleImagePick(cameraUri, R.string.error_camera_pick);
    }

    /**
     * Without the permission a message explains the need; with it, the record dialog opens.
     */
    private void handleMicPermission(Boolean isGranted) {
        if (!isGranted) {
            String requiredString = resources.getString(R.string.microphone_permission_required);
            showToast(requiredString);
            return;
        }

        showRecordDialog();
    }

    private boolean hasMicrophone() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Tapping a different record starts it from the beginning. Tapping the current one toggles
     * pause and resume. After completion playingIndex is -1, and a record that failed to prepare
     * leaves no player, so the same record restarts.
     */
    private void togglePlayback(int position, File file, ImageButton playButton) {
        // startPlayback resets the old playingButton to the play icon, so the new icon is set
        // afterwards. When the same record restarts, old and new are the same button. After a
        // failed prepare, playing is false and the play icon stays.
        if(playingIndex != position || player == null) {
            startPlayback(file, playButton);
            playButton.setImageResource(playing ? R.drawable.pause : R.drawable.play);
            playingButton = playButton;
            playingIndex = position;
        } else {
            if(!playing && player != null && playingIndex == position) {
                resumePlayback();
                playButton.setImageResource(R.drawable.pause);
            } else if(playing && player != null) {
                pausePlayback();
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * The path is handed to PhotoView through default shared preferences under this key, not
     * through the intent.
     */
    private void openPhotoView(String imagePath) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("image_person_photo_path", imagePath).apply();

        Intent intent = new Intent(this, PhotoView.class);
        startActivity(intent);
    }

    /**
     * Does nothing unless a clip is playing.
     */
    private void pausePlayback() {
        if(playing) {
            player.pause();
            playing = false;
        }
    }

    private void startPlayback(File file, final ImageButton playButton) {
        // A previous player, playing or paused, is stopped and released here.
        if(player != null){
            player.stop();
            player.release();
        }

        player = new MediaPlayer();
        try {
            // The stream can be closed once setDataSource returns, because MediaPlayer no longer
            // needs the caller's descriptor after that call. prepare then loads the clip
            // synchronously.
            FileInputStream inputStream = new FileInputStream(file);
            player.setDataSource(inputStream.getFD());
            inputStream.close();
            player.prepare();
            player.start();
        } catch(Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
        // A file that failed to prepare leaves no player, and nothing is playing.
        playing = player != null;
        if(player != null) player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is released and dropped, so the pause and resume
                // branches in togglePlayback no longer apply until a new start.
                playing = false;
                mp.release();
                player = null;
                playButton.setImageResource(R.drawable.play);
                playingIndex = -1;
            }
        });
        // Resets the button of whichever record played before; togglePlayback updates the new
        // button afterwards.
        if(playingButton != null)
            playingButton.setImageResource(R.drawable.play);
    }

    /**
     * The result arrives in handleMicPermission.
     */
    private void requestMicPermission() {
        micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Gives the record name the full row height and a weight of 1, so it takes the space the
     * buttons leave in the horizontal row.
     */
    private void setWeightedLayout(TextView textView, int height) {
        LinearLayout.LayoutParams tvParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        tvParams.weight = 1f;
        textView.setLayoutParams(tvParams);
    }

    /**
     * Assumes player is non-null; togglePlayback checks this before calling.
     */
    private void resumePlayback() {
        player.start();
        playing = true;
    }

    /**
     * Writes the note as three entries: header, content and date. Blank fields fall back to the
     * Notes defaults, and an image-only note with both defaults gets the no_text string as
     * content.
     */
    private void saveNote() {
        if(findViewById(R.id.header_edittext).getVisibility() == View.GONE) return;

        // Queued photo deletions are applied first, so the folder listing below only sees photos
        // that remain.
        for(int i = 0; i<deletedPhotos.size(); i++) {
            File file = (File)deletedPhotos.get(i);
            file.delete();
        }

        File noteFile = getNoteFile();

        String noteHeader = ((AppCompatEditText)findViewById(R.id.header_edittext)).getText().toString();
        String noteContent = ((AppCompatEditText)findViewById(R.id.content_edittext)).getText().toString();

        // Only spaces are stripped for this test, so "   " becomes the default header, while text
        // holding tabs or newlines is kept.
        if(noteHeader.replace(" ", "").length() == 0)
            noteHeader = Notes.defaultHeader;

        if(noteContent.replace(" ", "").length() == 0)
            noteContent = Notes.defaultContent;

        Calendar now = Calendar.getInstance();

        // Builds day/month/year with two-digit day and month. A day of 5 becomes "5/" and then
        // "05/", and a Calendar month of 2 (zero-based) becomes "03".
        String date = "";
        date += String.valueOf(now.get(Calendar.DAY_OF_MONTH)) + "/";
        if(now.get(Calendar.DAY_OF_MONTH) < 10)
            date = "0" + date;

        if(now.get(Calendar.MONTH) + 1 < 10) {
            date += "0" + String.valueOf(now.get(Calendar.MONTH) + 1);
        } else {
            date += String.valueOf(now.get(Calendar.MONTH) + 1);
        }
        date += "/" + String.valueOf(now.get(Calendar.YEAR));

        // Commit newly added images and check whether the note has any image
        File[] files = getPhotoDir().listFiles();

        // True if any photo is left after the deletions above, committed in this pass or earlier.
        boolean imagePresent = false;
        if(files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file != null) {
                    if (file.getName().contains("_temp"))
                        files[i].renameTo(new File(files[i].getPath().replace("_temp", "")));

                    imagePresent = true;
                }
            }
        }
        if(imagePresent && noteContent.equals(Notes.defaultContent) && (noteHeader.equals(Notes.defaultHeader)))
            noteContent = resources.getString(R.string.no_text);

        // loadNote reads the first entry as the header, the last as the date and everything
        // between as content, which lets content span several lines.
        String[] noteLines = {noteHeader, imagePresent && noteContent.equals(Notes.defaultContent) && (noteHeader.equals(Notes.defaultHeader))
                        ? resources.getString(R.string.no_text)
                        : noteContent, date};
        // create if not exists
        if(!noteFile.exists()){
            try {
                noteFile.createNewFile();
            } catch (IOException e) {
            }
        }
        SchoolUtils.writeLines(noteLines, noteFile);
    }

    /**
     * Colors the task description, the text and edit fields, the action bar, the background and,
     * on Lollipop and later, the status bar from ThemeColors.
     */
    private void applyTheme() {
        final ActionBar ab = getSupportActionBar();
        final RelativeLayout layout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, theme);

        ((TextView)findViewById(R.id.header)).setTextColor(theme.getTextColor());
        ((TextView)findViewById(R.id.content)).setTextColor(theme.getTextColor());
        AppCompatEditText edtHeader = findViewById(R.id.header_edittext);
        edtHeader.setTextColor(theme.getTextColor());
        edtHeader.setHintTextColor(theme.getHintColor());
        ViewCompat.setBackgroundTintList(edtHeader, ColorStateList.valueOf(theme.getTextColor()));
        SchoolUtils.tintEditTextWithTheme(edtHeader, theme);

        AppCompatEditText edtContent = findViewById(R.id.content_edittext);
        edtContent.setTextColor(theme.getTextColor());
        edtContent.setHintTextColor(theme.getHintColor());
        ViewCompat.setBackgroundTintList(edtContent, ColorStateList.valueOf(theme.getTextColor()));
        SchoolUtils.tintEditTextWithTheme(edtContent, theme);

        ab.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
        layout.setBackgroundColor(theme.getBackgroundColor());

        // Wraps the current title in a font tag with the theme's hex color. onCreate calls
        // setTitle("") first, so the title is empty here.
        ab.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + ab.getTitle() + "</font>"));

        int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // Translucent status is cleared, and system-bar background drawing is enabled, so
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Removes uncommitted photos, then parses the note file into header and content, fills the
     * views, builds the photo grid and record list, and enters edit mode when the note is flagged
     * as new.
     */
    private void loadNote(){

        deleteTempFiles();
        String header = "", content = "";
        String[] fileLines = SchoolUtils.readLines(getNoteFile());
        // A default header is shown as empty.
        if(fileLines.length != 0 && !fileLines[0].equals(Notes.defaultHeader))
            header = fileLines[0];
        if(fileLines.length > 1) {
            // Joins the lines between the header and the trailing date with newlines. For header,
            // a, b, date this gives "a\nb". With only a header and a date the content stays empty.
            for(int i = 1; i<fileLines.length-1; i++) {
                content += fileLines[i];
                if(i != fileLines.length-2)
                    content += "\n";
            }
            // The placeholder contents saveNote writes are shown as empty.
            if(content.equals(Notes.defaultContent) || content.equals(resources.getString(R.string.no_text)))
                content = "";
        }
        setNoteText(header, content);
        loadPhotos();
        reloadRecords();

        if(PreferenceManager.getDefaultSharedPreferences(this).getString
                (Notes.noteIsNewKey, "no").equals("yes")) {
            changeToEditMode(null);
        }
    }

    /**
     * Builds a tile for each decodable file in the note's photo folder. Files that fail to decode
     * are deleted. Each tile opens PhotoView on tap, and its delete button stays hidden until edit
     * mode.
     */
    private void loadPhotos() {
        File dir = getPhotoDir();

        if (!dir.exists() || dir.listFiles() == null)
            return;

        File[] files = dir.listFiles();

        final LinearLayout mainLayout = findViewById(R.id.image_layout);

        for (int i = 0; i < files.length; i++) {
            final File file;
            final RelativeLayout layout = new RelativeLayout(this);
            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);

            Bitmap photoBitmap = BitmapFactory.decodeFile(files[i].getPath());
            if (photoBitmap != null) {
                file = files[i];

                final ImageView image = new ImageView(this);
                image.setClickable(true);
                image.setFocusable(true);
                image.setBackground(SchoolUtils.getSelectableBackground(this));

                Bitmap squared = SchoolUtils.cropToSquare(photoBitmap);

                image.setImageBitmap(SchoolUtils.roundCorners(squared, squared.getWidth()/10));
                squared.recycle();

                final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(0, 0);
                image.setLayoutParams(imageParams);
                // A final copy of the loop index lets the click handler find its file later.
                final int imageIndex = i;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoView(files[imageIndex].getAbsolutePath());
                    }
                });

                final ImageView deleteButton = new ImageView(this);
                deleteButton.setClickable(true);
                deleteButton.setFocusable(true);
                deleteButton.setBackground(SchoolUtils.getSelectableBackground(this));
                deleteButton.setImageResource(R.drawable.delete);
                deleteButton.setVisibility(View.INVISIBLE);
                final RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(0, 0);
                deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Padding, rather than the margin addPhotoView sets, pushes the icon 5 px down
                // inside the button.
                deleteButton.setPadding(0, 5, 0, 0);
                deleteButton.setLayoutParams(deleteParams);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedPhotos.add(file);
                        ((LinearLayout) (layout.getParent())).removeView(layout);
                    }
                });

                // Same sizing as addPhotoView: a third of the grid width per tile and a quarter of
                // that per button, applied once and then removed.
                mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (mainLayout.getMeasuredWidth() > 0) {
                                    int size = mainLayout.getMeasuredWidth() / 3;

                                    deleteParams.width = size / 4;
                                    deleteParams.height = size / 4;
                                    deleteButton.setLayoutParams(deleteParams);

                                    imageParams.width = size;
                                    imageParams.height = size;
                                    image.setLayoutParams(imageParams);

                                    layoutParams.width = size;
                                    layoutParams.height = size;
                                    layout.setLayoutParams(layoutParams);

                                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                );

                layout.addView(image);
                layout.addView(deleteButton);

                LinearLayout childToAdd = new LinearLayout(this);
                childToAdd.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childToAdd.setLayoutParams(rowParams);

                // Same row packing as addPhotoView: the first row with fewer than three tiles,
                // else a new row.
                boolean added = false;
                if (mainLayout.getChildCount() != 0)
                    for (int j = 0; j < mainLayout.getChildCount(); j++) {
                        LinearLayout tryLayout = (LinearLayout) mainLayout.getChildAt(j);
                        if (tryLayout.getChildCount() < 3) {
                            tryLayout.addView(layout);
                            added = true;
                            break;
                        }
                    }
                if (!added) {
                    childToAdd.addView(layout);
                    mainLayout.addView(childToAdd);
                }
            } else {
                files[i].delete();
            }
        }
    }

    /**
     * Menu items are taken by position, index 0 as add image and index 1 as delete, so the order
     * in the note_view menu must match.
     */
    private void updateMenuVisibility() {
        MenuItem delete = optionsMenu.getItem(1);
        MenuItem addImage = optionsMenu.getItem(0);
        boolean newNote = PreferenceManager.getDefaultSharedPreferences(this).getString(Notes.noteIsNewKey, "no").equals("yes");
        // A new note is already in edit mode, where every item shows. A note opened to read hides
        // add image and delete until changeToEditMode shows them.
        if(!newNote) {
            addImage.setVisible(false);
            delete.setVisible(false);
            addImage.getIcon().setColorFilter(null);
            delete.getIcon().setColorFilter(null);
        }
    }

    /**
     * Fills the read-only header and content views that are shown until changeToEditMode.
     */
    private void setNoteText(String header, String content) {
        TextView headerView = findViewById(R.id.header);
        TextView contentView = findViewById(R.id.content);
        headerView.setText(header);
        contentView.setText(content);

        // changeToEditMode fills both edit fields again before they are shown
        AppCompatEditText editHeader = findViewById(R.id.header_edittext);
        editHeader.setText(header);
        findViewById(R.id.content_edittext);
        editHeader.setText(content);
    }

    /**
     * Headers use base size 11 and bodies 10, both passed through SchoolUtils.getFontSize.
     */
    private void applyTextSizes(){
        ((TextView)findViewById(R.id.header)).setTextSize(SchoolUtils.getFontSize(this, 11));
        ((TextView)findViewById(R.id.content)).setTextSize(SchoolUtils.getFontSize(this, 10));
        ((AppCompatEditText)findViewById(R.id.header_edittext)).setTextSize(SchoolUtils.getFontSize(this, 11));
        ((AppCompatEditText)findViewById(R.id.content_edittext)).setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    /**
     * Installs the toolbar and replaces the overflow and back icons with bitmaps scaled to the
     * action bar height. When that height is 0 the stock icons stay.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int size = SchoolUtils.getActionBarHeight(this);
        //change 3 dots icon
        if(size != 0) {
            Bitmap bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
            toolbar.setOverflowIcon(
                    new BitmapDrawable(
                            getResources(),
                            Bitmap.createScaledBitmap(bitmap, size, size, true)));

           // Change back arrow icon

            bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);
            // The back arrow is turned 180 degrees in right-to-left locales so it points the way
            // navigation goes.
            if(SchoolUtils.isRtlLocale(this)) {
                bitmap = SchoolUtils.rotateBitmap(bitmap, 180);
            }
            toolbar.setNavigationIcon(
                    new BitmapDrawable(
                            getResources(),
                            Bitmap.createScaledBitmap(bitmap, size, size, true)));
        }
    }

    /**
     * Shows a MessageDialog rather than a Toast.
     */
    private void showToast(String text) {
        new MessageDialog(this, text).show();
    }

    /**
     * Opens the hold-to-record dialog after checking for a microphone. The temp path is fixed for
     * the dialog's lifetime, so each new take inside one dialog writes the same file until OK
     * commits it.
     */
    private void showRecordDialog() {
        if (!hasMicrophone()) {
            showToast(resources.getString(R.string.microphone_unavailable));
            return;
        }

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_record, null);

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final ImageButton recordButton = dialogView.findViewById(R.id.record_button);
        final ImageView animationButton = dialogView.findViewById(R.id.record_button_animation);
        final ImageView space = dialogView.findViewById(R.id.space);
        final TimelyTimeView timeView = dialogView.findViewById(R.id.time);
        timeView.setTime("88:88:88");
        timeView.setTime("00:00:00");
        timeView.setTextColor(theme.getTextColor());

        final String tempFilePath = getTempRecordFile().getPath();

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            // Set when a press begins while a recording is already running, so the next release
            // stops it whatever its length.
            boolean wasRecording = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press while idle starts recording at once.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (recording) {
                        wasRecording = true;
                    } else {
                        startRecordingNow(dialogView, tempFilePath);
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A hold past 500 ms stops the recording on release. A shorter first press
                    // leaves it running, and the next press stops it, however short it was.
                    if (recording && (wasRecording || System.currentTimeMillis() - recordStartTime > 500)) {
                        shrinkRecordButton(dialogView);
                        stopRecording(tempFilePath);
                        wasRecording = false;
                    }
                }

                // Returning false leaves the button's own touch handling, such as the pressed
                // state, in place.
                return false;
            }
        });

        // Sizes the record button and its pulse image at 2.5 times the time view's height. A 40 px
        // time view gives a 100 px button with 50 px margins and a 200 px square space.
        timeView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int timeViewHeight = timeView.getMeasuredHeight();
                        if ( timeViewHeight > 0) {

                            int buttonSize = (int)(timeViewHeight*2.5f);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                    (buttonSize, buttonSize);
                            params.setMargins(buttonSize / 2, buttonSize / 2, buttonSize / 2, 0);
                            recordButton.setLayoutParams(params);

                            RelativeLayout.LayoutParams paramsAnimation = new RelativeLayout.LayoutParams
                                    (buttonSize, buttonSize);
                            paramsAnimation.setMargins(buttonSize / 2, buttonSize / 2, buttonSize / 2, 0);
                            animationButton.setLayoutParams(paramsAnimation);

                            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams
                                    (buttonSize*2, buttonSize*2);
                            space.setLayoutParams(spaceParams);

                            timeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

        // OK stops any running take, commits temp records, rebuilds the list and shows the delete
        // buttons on the rebuilt rows.
        dialogBuilder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recording) {
                    shrinkRecordButton(dialogView);
                    stopRecording(tempFilePath);
                }
                renameTempRecords();
                reloadRecords();
                showRecordDeleteButtons();
                dialog.cancel();
            }
        }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (recording) {
                    shrinkRecordButton(dialogView);
                    stopRecording(tempFilePath);
                }
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // Outside touches do not dismiss the dialog, so a recording ends only through its buttons
        // or the record button.
        dialog.setCanceledOnTouchOutside(false);

        // The buttons exist only once the dialog is shown, so the themed background and button
        // colors are applied here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                Drawable bg = resources.getDrawable
                        (R.drawable.dialog_bg);
                bg.setColorFilter
                        (theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(bg);

                Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

                positive.setTextColor(theme.getButtonTextColor());
                negative.setTextColor(theme.getButtonTextColor());
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the records list from the note's record folder. Leftover _temp files are deleted.
     * Each clip gets a row with a name, a play button and a hidden delete button, and rows are
     * separated by separator views.
     */
    private void reloadRecords() {
        LinearLayout recordsLayout = findViewById(R.id.records_layout);
        recordsLayout.removeAllViewsInLayout();

        File dir = getRecordDir();
        final File[] files = dir.listFiles();

        if(files == null) return;

        // Labels come from the file's position in the listing plus one, and File.listFiles does
        // not guarantee any order.
        for(int i = 0; i < files.length; i++) {
            final int index = i;

            final ImageButton play, delete;

            if (files[i].getName().contains("_temp")) {
                files[i].delete();
                continue;
            }

            final View view = getLayoutInflater().inflate(R.layout.fragment_audio_record, null);
            view.setPadding(0, 5, 0, 5);

            final TextView textView = view.findViewById(R.id.name);
            textView.setTextSize(SchoolUtils.getFontSize(this, 10));
            textView.setTextColor(theme.getTextColor());
            textView.setText(resources.getString(R.string.record) + " " + String.valueOf(i + 1));

            play = view.findViewById(R.id.play);
            final LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(0, 0);
            play.setLayoutParams(playParams);
            play.setScaleType(ImageView.ScaleType.FIT_CENTER);
            play.setAdjustViewBounds(true);

            // The play button and the name both toggle playback, passing the index that
            // togglePlayback compares with playingIndex.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback(index, files[index], play);
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback(index, files[index], play);
                }
            });

            delete = view.findViewById(R.id.delete);
            final LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, 0);
            delete.setLayoutParams(deleteParams);
            // Starts GONE. showRecordDeleteButtons reveals it in edit mode.
            delete.setVisibility(View.GONE);
            delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
            delete.setAdjustViewBounds(true);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteRecord(files[index]);
                }
            });

            // Makes both buttons square at twice the text height, so 30 px text gives 60 px
            // buttons. The listener is removed before setWeightedLayout triggers another layout
            // pass.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int textHeight = textView.getMeasuredHeight();
                            if (textHeight > 0) {

                                playParams.height = textHeight * 2;
                                playParams.width = textHeight * 2;
                                play.setLayoutParams(playParams);

                                deleteParams.width = textHeight * 2;
                                deleteParams.height = textHeight * 2;
                                delete.setLayoutParams(deleteParams);

                                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                setWeightedLayout(textView, textHeight * 2);
                            }
                        }
                    }
            );

            View separator = getLayoutInflater().inflate(R.layout.separator, null);

            recordsLayout.addView(view);
            recordsLayout.addView(separator);
        }

        // Each row is followed by a separator, so the trailing one is removed. With no records the
        // layout stays empty.
        if(recordsLayout.getChildCount() != 0)
            recordsLayout.removeViewAt(recordsLayout.getChildCount()-1);
    }

    /**
     * Runs seven scale steps on each axis side by side, 840 ms per cycle. Only the X set has an
     * end listener; each restart builds new X and Y sets, so both axes stay in step.
     */
    private void startPulseAnimation(final View layout) {
        pulsing = true;
        ImageView imageView = layout.findViewById(R.id.record_button_animation);
        ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.5f);
        ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.5f);
        scaleXAnimator1.setDuration(200);
        scaleYAnimator1.setDuration(200);

        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f);
        scaleXAnimator2.setDuration(160);
        scaleYAnimator2.setDuration(160);

        ObjectAnimator scaleXAnimator3 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.3f);
        ObjectAnimator scaleYAnimator3 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.3f);
        scaleXAnimator3.setDuration(80);
        scaleYAnimator3.setDuration(80);

        ObjectAnimator scaleXAnimator4 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.5f);
        ObjectAnimator scaleYAnimator4 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.5f);
        scaleXAnimator4.setDuration(80);
        scaleYAnimator4.setDuration(80);

        ObjectAnimator scaleXAnimator5 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.2f);
        ObjectAnimator scaleYAnimator5 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.2f);
        scaleXAnimator5.setDuration(120);
        scaleYAnimator5.setDuration(120);

        ObjectAnimator scaleXAnimator6 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.4f);
        ObjectAnimator scaleYAnimator6 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.4f);
        scaleXAnimator6.setDuration(80);
        scaleYAnimator6.setDuration(80);

        ObjectAnimator scaleXAnimator7 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f);
        ObjectAnimator scaleYAnimator7 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f);
        scaleXAnimator7.setDuration(120);
        scaleYAnimator7.setDuration(120);

        pulseSetX = new AnimatorSet();
        pulseSetY = new AnimatorSet();

        pulseSetX.playSequentially(
                scaleXAnimator1,
                scaleXAnimator2,
                scaleXAnimator3,
                scaleXAnimator4,
                scaleXAnimator5,
                scaleXAnimator6,
                scaleXAnimator7 );

        pulseSetY.playSequentially(
                scaleYAnimator1,
                scaleYAnimator2,
                scaleYAnimator3,
                scaleYAnimator4,
                scaleYAnimator5,
                scaleYAnimator6,
                scaleYAnimator7 );

        pulseSetX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when shrinkRecordButton cancels the set, which is why pulsing must
                // already be false by then.
                if (pulsing) {
                    startPulseAnimation(layout);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        pulseSetX.start();
        pulseSetY.start();
    }

    /**
     * Sets up a MIC recorder writing AAC in a 3GPP container to the dialog's temp path.
     * MediaRecorder needs the source set before the format and the encoder set after it. A failed
     * prepare releases the recorder and resets recording.
     */
    private void startRecordingNow(View layout, String tempFilePath) {
        recording = true;

        if (getTempRecordFile().exists())
            getTempRecordFile().delete();

        // Releases the recorder created in onCreate or left by an earlier take before making a new
        // one.
        if (recorder != null)
            recorder.release();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(tempFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            recorder.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
            recorder.release();
            recorder = null;
            recording = false;
            return;
        }
        final Runnable startRec = new Runnable() {
            @Override
            public void run() {
                recorder.start();
            }
        };

        // Called from the touch listener on the UI thread, so runOnUiThread runs the start right
        // away.
        runOnUiThread(startRec);

        recordStartTime = System.currentTimeMillis();
        // Pulse starts before the timer because it sets pulsing, which the timer loop checks
        // before rescheduling.
        startPulseAnimation(layout);
        startTimer(layout);
    }

    /**
     * Offers the camera or the gallery. Each button launches its picker and closes the dialog, and
     * the window background is made transparent so only the inflated layout shows.
     */
    public void showAddPhotoDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
        dialogBuilder.setView(dialogView);

        final ImageButton cameraButton = dialogView.findViewById(R.id.camera);
        final ImageButton galleryButton = dialogView.findViewById(R.id.gallery);

        dialogView.findViewById(R.id.camera).getBackground()
                .setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);
        dialogView.findViewById(R.id.gallery).getBackground()
                .setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);

        galleryButton.getDrawable().setColorFilter
                (null);

        final AlertDialog dialog = dialogBuilder.create();

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
                dialog.cancel();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGalleryImage();
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Order matters here: the stored locale is applied before the layout is set, and resources,
     * theme and the deletion list are ready before the toolbar, theme and loadNote use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Replaced by startRecordingNow, which releases this one before making its own.
        recorder = new MediaRecorder();

        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_note_view);

        SchoolUtils.setupBackgroundAnimation(this);

        resources = SchoolUtils.getLocalizedResources(this);
        theme = new ThemeColors(this);
        deletedPhotos = new Vector();

        setupToolbar();
        setTitle("");
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        applyTheme();
        applyTextSizes();

        noteHelper = new ActivityHelper(this);
        loadNote();
    }

    /**
     * Wraps the base context with the stored locale before the activity uses it.
     */
    @Override
    protected void attachBaseContext (Context newBase){
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    /**
     * Swaps the read-only views for edit fields holding the same text, then shows the menu items
     * and delete buttons. Tapping the header focuses the header field; any other view, or null
     * from loadNote, focuses the content field.
     */
    public void changeToEditMode(View view) {
        TextView headerView = findViewById(R.id.header);
        headerView.setVisibility(View.GONE);

        AppCompatEditText header = findViewById(R.id.header_edittext);
        header.setVisibility(View.VISIBLE);
        header.setText(headerView.getText().toString());

        TextView contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);

        AppCompatEditText content = findViewById(R.id.content_edittext);
        content.setVisibility(View.VISIBLE);
        content.setText(contentView.getText().toString());

        // The clickable layout stops taking taps once editing starts.
        RelativeLayout layout = findViewById(R.id.clickable_layout);
        layout.setClickable(false);

        findViewById(R.id.textViewSeparator).setVisibility(View.GONE);
        findViewById(R.id.editTextSeparator).setVisibility(View.VISIBLE);

        AppCompatEditText toFocus = content;
        if (view != null && view == findViewById(R.id.header))
            toFocus = header;

        toFocus.setFocusableInTouchMode(true);
        toFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(toFocus, InputMethodManager.SHOW_IMPLICIT);

        if(optionsMenu != null) {
            MenuItem addImage = optionsMenu.getItem(0);
            addImage.setVisible(true);
            addImage.getIcon().setColorFilter(null);

            MenuItem delete = optionsMenu.getItem(1);
            delete.setVisible(true);
            delete.getIcon().setColorFilter(null);
        }
        showPhotoDeleteButtons();
        showRecordDeleteButtons();
    }

    /**
     * Stores the menu so later mode changes can show or hide its items, then sets their starting
     * visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_view, menu);
        optionsMenu = menu;
        updateMenuVisibility();
        return true;
    }

    /**
     * Releases a player still held at teardown, whether it was paused or playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.release();
    }

    /**
     * Home mirrors the back callback. Delete asks for confirmation, add image opens the source
     * picker, and record asks for the microphone permission first when it is not yet granted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, Notes.class);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (playing) {
                    player.stop();
                    player.release();
                }

                saveNote();
                startActivity(intent);
                finish();
                return true;
            case R.id.action_delete:
                confirmDeleteNote();
                break;
            case R.id.action_add_image:
                showAddPhotoDialog();
                break;
            case R.id.action_record:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestMicPermission();
                } else {
                    showRecordDialog();
                }
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
