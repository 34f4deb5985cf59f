/*
 * Shows the user's books as a shelf of covers read from per-book directories under the app's files
 * directory, and opens the book screen for an existing or a new book. onCreate themes the screen;
 * loadBooks then scans the directories, drops broken or marked ones, makes missing small covers
 * and adds one tappable view per book into rows. updateEmptyView fills an empty shelf with faded
 * placeholder covers. Cover sizes are set in global layout listeners because the row width is
 * known only after layout. Deletion renames a directory with a 'delete' suffix before removing it,
 * and every scan treats such names as gone.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import java.util.Random;

import app.resources.PreferenceStore;

import settings.PreferenceKeys;

import navigation.ActivityHelper;
import theme.ThemeColors;

public class Books extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Resources resources;
    /**
     * Names of the parts of a book: each book is a subdirectory of books under getFilesDir holding
     * these files, and data.bk must hold exactly two lines, the first being the title.
     */
    public static String booksDirName = "books";
    public static String imageFileName = "image.png";
    public static String smallImageFileName = "small_image.png";
    public static String dataFileName = "data.bk";
    public static String notesFileName = "notes.bk";
    public static String quotesFileName = "quotes.bk";
    public static String filePathFileName = "filepath.bk";

    /**
     * newBookKey is passed to openBook in place of a real path to ask for a new book; the other
     * two are preference keys that openBook writes before launching Book.
     */
    public static String newBookKey = "school_new_book";
    public static String lastBookKey = "schedule_last_book_key";
    public static String lastBookNewFlag = "schedule_last_book_new";
    /**
     * Created in onCreate; every screen launch in this class goes through it.
     */
    ActivityHelper activityHelper;
    ThemeColors themeColors;

    /**
     * Asks before deleting, showing the title from the first line of data.bk, so that file needs
     * at least one line here. Only on yes is the directory removed, its view taken out of its row
     * and emptiness rechecked, so deleting the last book brings back the placeholders.
     */
    private void confirmDeleteBook(String bookPath, LinearLayout linearLayout) {

        String[] data = SchoolUtils.readLines(dataFile(bookPath));
        String title = data[0];

        String firstPart = resources.getString(R.string.ask_delete_book);
        String msg = firstPart + " '" + title + "'?";
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        Runnable yesRunnable = new Runnable() {
            @Override
            public void run() {
                markForDelete(bookPath);
                //delete view
                LinearLayout parent = (LinearLayout) linearLayout.getParent();
                // The book view's parent is its row; the row itself stays in place even when this
                // leaves it empty.
                parent.removeView(linearLayout);
                updateEmptyView();
            }
        };
        PermissionDialog permissionDialog = new PermissionDialog(this, msg, yes, no, yesRunnable);
        permissionDialog.setAnimation(R.raw.trash);
        permissionDialog.show();
    }

    /**
     * Deletes each directory under books whose name contains 'delete'; listFiles gives null when
     * the books directory is missing, and then nothing happens.
     */
    private void deleteMarkedBooks() {
        File[] bookDirs = booksDir().listFiles();

        if (bookDirs != null) {
            for (int i = 0; i < bookDirs.length; i++) {
                File dir = bookDirs[i];
                String dirName = dir.getName();
                if (dirName.contains("delete")) SchoolUtils.deleteRecursively(dir, this);
            }

        }
    }

    /**
     * The new name contains 'delete', which loadBooks, updateEmptyView and deleteMarkedBooks treat
     * as gone, so a directory left behind by an incomplete recursive delete is skipped and removed
     * on a later start.
     */
    private void markForDelete(String bookPath) {
        File file = new File(bookPath + "delete");
        new File(bookPath).renameTo(file);
        SchoolUtils.deleteRecursively(file, this);
    }

    /**
     * Makes a faded placeholder cover that starts at 0 by 0 and is sized once its row has a width:
     * a third of it in portrait, a sixth in landscape, with height four thirds of that by integer
     * division, e.g. 1080 px gives 360 by 480. While the width is still 0 the listener stays
     * registered.
     */
    private View createBookCover(final LinearLayout parent) {
        final ImageView cover = new ImageView(this);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        cover.setLayoutParams(params);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.setPadding(20, 20, 20, 20);
        cover.setAlpha(0.25f);
        cover.setImageResource(R.drawable.book_black);
        final ViewTreeObserver vto = parent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int imageWidth = parent.getMeasuredWidth() / 3;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageWidth = parent.getMeasuredWidth() / 6;
                }
                if (imageWidth > 0) {
                    params.width = imageWidth;
                    params.height = 4 * (imageWidth / 3);
                    cover.setLayoutParams(params);
                    //removing this listener if successful
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return cover;
    }


    /**
     * Paths of a book's files, built from the book directory path.
     */
    private File dataFile(String bookPath) {
        return (new File(bookPath, dataFileName));
    }

    private File imageFile(String bookPath) {
        return (new File(bookPath, imageFileName));
    }

    private File smallImageFile(String bookPath) {
        return (new File(bookPath, smallImageFileName));
    }

    private File booksDir() {
        return new File(getFilesDir(), booksDirName);
    }

    /**
     * Hands the book to the Book screen through preferences, not intent extras: the path, and a
     * flag that is true only for newBookKey.
     */
    private void openBook(String bookPath) {

        SharedPreferences prefs = PreferenceStore.getPreferences(this);
        prefs.edit().putString(lastBookKey, bookPath).apply();
        prefs.edit().putBoolean(lastBookNewFlag, bookPath.equals(newBookKey)).apply();

        Intent intent = new Intent(this, Book.class);
        activityHelper.launch(intent);
    }

    /**
     * Scales to a height of 400 px keeping the aspect ratio and rounding both sides, e.g. 1200 by
     * 1600 gives a factor of 0.25 and 300 by 400.
     */
    private Bitmap scaleToHeight(Bitmap bitmap) {
        float desiredH = 400.0f;
        float coeff = desiredH / (float) bitmap.getHeight();
        int newW = Math.round((float) bitmap.getWidth() * coeff);
        int newH = Math.round((float) bitmap.getHeight() * coeff);
        return Bitmap.createScaledBitmap(bitmap, newW, newH, false);
    }

    /**
     * Writes small_image.png from image.png scaled to 400 px high; when image.png does not decode,
     * the blank_book resource is saved in its place.
     */
    private void createSmallImage(String bookPath) {
        File imageF = imageFile(bookPath);
        File small = smallImageFile(bookPath);
        Bitmap image = SchoolUtils.loadBitmapFile(imageF);
        if (image != null) {
            Bitmap scaled = scaleToHeight(image);
            SchoolUtils.saveBitmapToFile(scaled, small);
        } else {
            Bitmap other = BitmapFactory.decodeResource(resources, R.drawable.blank_book);
            SchoolUtils.saveBitmapToFile(other, small);
        }
    }

    /**
     * Builds a view per valid book and deletes invalid or marked directories from disk. The cover
     * comes from small_image.png, else one generated from image.png, else blank_book (not saved),
     * which also stands in for a cover file that does not decode.
     */
    private void loadBooks() {
        File[] bookDirs = booksDir().listFiles();

        if (bookDirs != null) {
            for (int i = 0; i < bookDirs.length; i++) {

                String bookPath = bookDirs[i].getPath();
                File small = smallImageFile(bookPath);
                File dataFile = dataFile(bookPath);
                File image = imageFile(bookPath);

                String[] data = SchoolUtils.readLines(dataFile);

                // Exactly two lines are needed in data.bk; any other count, or a path containing
                // 'delete', gets the whole directory deleted instead of shown.
                if (data.length != 2 || bookPath.contains("delete")) {
                    SchoolUtils.deleteRecursively(bookDirs[i], this);
                } else {
                    String title = data[0];
                    // A file linked by its path (not a content URI with a kept grant) no longer
                    // opens: the link is dropped and the shelf says so once.
                    File link = new File(bookPath, filePathFileName);
                    // File.length is 0 when filepath.bk is missing, so books with no link skip
                    // this check; only the first line is tested for the content: prefix.
                    if (link.length() > 0 && !SchoolUtils.readLines(link)[0].startsWith("content:")) {
                        link.delete();
                        PreferenceStore.getPreferences(this).edit().putBoolean(PreferenceKeys.bookPathRemoved, true).apply();
                    }
                    Bitmap coverImage;
                    // Generating the small image on first sight means later loads read the 400 px
                    // copy instead of decoding image.png.
                    if (!small.exists()) {
                        if (!image.exists()) {
                            coverImage = SchoolUtils.drawableToBitmap(this, R.drawable.blank_book);
                        } else {
                            createSmallImage(bookPath);
                            coverImage = SchoolUtils.loadBitmapFile(small);
                        }
                    } else {
                        coverImage = SchoolUtils.loadBitmapFile(small);
                    }
                    // A cover file that does not decode shows the blank cover.
                    if (coverImage == null) {
                        coverImage = SchoolUtils.drawableToBitmap(this, R.drawable.blank_book);
                    }
                    // Corners are rounded at a tenth of the width, e.g. 30 px for a 300 px cover.
                    int cornerRadius = coverImage.getWidth() / 10;
                    coverImage = SchoolUtils.roundCorners(coverImage, cornerRadius);
                    addBookView(title, coverImage, bookDirs[i].getPath());
                }
            }
        }
        // Runs even when listFiles gave null, so a missing books directory still shows the empty
        // message and placeholders.
        updateEmptyView();
    }

    /**
     * Colors the task entry, action bar, main background and title from themeColors, which
     * onCreate must set before calling this.
     */
    private void applyTheme() {
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);


        SchoolUtils.applyTaskDescription(this, resources, themeColors);
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColors.getBarColor()));
        mainLayout.setBackgroundColor(themeColors.getBackgroundColor());
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeColors.getTitleColorHex() + "'>" + resources.getString(R.string.title_activity_books) + "</font>"));

        // Status bar coloring needs Lollipop or later, and the flag lets the window draw the bar
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }


    /**
     * Fills an empty shelf with 1 to 3 faded covers in portrait or 1 to 5 in landscape, chosen at
     * random. Rows hold 3 or 6, so only i = 0 starts a row and all placeholders share one new row;
     * e.g. a count of 4 in landscape gives one row of four.
     */
    private void populateShelves() {
        LinearLayout linearLayout = findViewById(R.id.scroll_view);

        Random random = new Random();

        int coversCount;
        int coversPerRow;

        boolean addNewRow = true;

        coversCount = 1 + random.nextInt(3);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            coversCount = 1 + random.nextInt(5);
        }

        for (int i = 0; i < coversCount; i++) {

            coversPerRow = 3;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                coversPerRow = 6;
            }

            if (i % coversPerRow == 0) {
                addNewRow = true;
            }

            // getChildAt gives null when there are no rows yet, but addNewRow is true at i = 0, so
            // a new row replaces it before use.
            LinearLayout currentLayout = (LinearLayout) linearLayout.getChildAt(linearLayout.getChildCount() - 1); //last linear layout (row)
            if (addNewRow) {
                currentLayout = new LinearLayout(this);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 20); //bottom margin
                currentLayout.setLayoutParams(params);
                addNewRow = false;

                linearLayout.addView(currentLayout);
            }

            currentLayout.addView(createBookCover(currentLayout));
        }
    }

    private void setupEmptyText() {
        TextView emptyText = findViewById(R.id.empty);
        emptyText.setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    /**
     * Adds one book entry: a clickable column with the cover above up to five lines of title; a
     * tap opens the book and a long press offers deletion.
     */
    private void addBookView(String title, Bitmap imageBitmap, final String bookPath) {
        final LinearLayout layout = findViewById(R.id.scroll_view);

        final LinearLayout bookLayout = new LinearLayout(this);
        bookLayout.setClickable(true);
        bookLayout.setFocusable(true);

        bookLayout.setBackground(SchoolUtils.getSelectableBackground(this));

        bookLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bookLayout.setLayoutParams(layoutParams);
        bookLayout.setPadding(20, 20, 20, 20);

        final ImageView image = new ImageView(this);
        final LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(0, 0);
        image.setLayoutParams(iParams);
        final TextView text = new TextView(this);
        final LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(0, 0);
        tParams.gravity = Gravity.CENTER_HORIZONTAL;
        tParams.setMargins(0, 5, 0, 0); //top margins
        text.setLayoutParams(tParams);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setMaxLines(5);

        image.setScaleType(ImageView.ScaleType.FIT_XY);

        text.setText(title);
        text.setTextColor(themeColors.getTextColor());
        text.setTextSize(SchoolUtils.getFontSize(this, 10));

        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(bookPath);
            }
        });

        bookLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showBookOptions(bookPath, bookLayout);

                return true;
            }
        });

        final ViewTreeObserver vto = layout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener;
        vto.addOnGlobalLayoutListener(listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Cover width is a third of the shelf less 40 px in portrait or a sixth less 100
                // px in landscape, with height four thirds of it by integer division; e.g. 1080 px
                // gives 320 by 424, and the bitmap is stretched to exactly that. Until the width
                // is positive, image and title stay 0 by 0 and the listener keeps waiting.
                int imageWidth = layout.getMeasuredWidth() / 3 - 40;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageWidth = layout.getMeasuredWidth() / 6 - 100;
                }
                if (imageWidth > 0) {
                    iParams.width = imageWidth;
                    iParams.height = 4 * (imageWidth / 3);

                    image.setLayoutParams(iParams);

                    // The title gets the cover's width so long titles wrap beneath it.
                    tParams.width = imageWidth;
                    tParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                    image.setImageBitmap(Bitmap.createScaledBitmap(imageBitmap, imageWidth, 4 * (imageWidth / 3), false));

                    tParams.width = imageWidth;
                    text.setLayoutParams(tParams);

                    //removing this listener if successful
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        bookLayout.addView(image);
        bookLayout.addView(text);

        //adding view to layout
        boolean addNewRow = true;
        // Every child of scroll_view is cast to a LinearLayout row, and a row with fewer than
        // three children takes the book, three being used in landscape too. When no row has room,
        // including when there are no rows, a new full-width row with a 20 px bottom margin is
        // appended.
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout current = (LinearLayout) layout.getChildAt(i); //rows
            int columnsToFill = 3;
            if (current.getChildCount() < columnsToFill) {
                current.addView(bookLayout);
                addNewRow = false;
            }
        }

        if (addNewRow) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 20); //bottom margin
            linearLayout.setLayoutParams(params);
            linearLayout.addView(bookLayout);

            layout.addView(linearLayout);
        }
    }

    private void showPathRemovedDialog() {
        String msg = getString(R.string.book_file_path_removed);
        MessageDialog md = new MessageDialog(this, msg);
        md.setAnimationRes(R.raw.book);
        md.show();
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        activityHelper.launch(intent);
    }

    private void openTrigonometry() {
        Intent intent = new Intent(this, Trigonometry.class);
        activityHelper.launch(intent);
    }

    /**
     * Shows the path-removed message once: the flag that loadBooks sets is removed before the
     * dialog opens, so it returns only when a later scan sets it again.
     */
    private void checkPathRemoved() {
        SharedPreferences prefs = PreferenceStore.getPreferences(this);
        if (!prefs.getBoolean(PreferenceKeys.bookPathRemoved, false)) {
            return;
        }
        prefs.edit().remove(PreferenceKeys.bookPathRemoved).apply();
        showPathRemovedDialog();
    }

    /**
     * Decides emptiness from disk, not from the views: a book counts when data.bk exists with at
     * least two lines and its path lacks 'delete', and the first such book ends the scan. An empty
     * shelf shows the message and adds placeholder covers.
     */
    private void updateEmptyView() {
        File[] bookDirs = booksDir().listFiles();
        boolean noBooks = true;

        if (bookDirs != null) {
            for (int i = 0; i < bookDirs.length; i++) {
                File dataFile = dataFile(bookDirs[i].getPath());
                if (dataFile.exists()) {
                    String[] data = SchoolUtils.readLines(dataFile);

                    if (data.length < 2 || bookDirs[i].getPath().contains("delete")) {
                        continue;
                    }
                    noBooks = false;
                    break;
                }
            }
        }

        TextView emptyView = findViewById(R.id.empty);

        int visibility;
        if (noBooks) {
            visibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the message's space in the layout.
            visibility = View.INVISIBLE;
        }
        emptyView.setVisibility(visibility);

        // Each call on an empty shelf appends another placeholder row, e.g. every time the last
        // remaining book is deleted.
        if (noBooks) {
            populateShelves();

        }
    }

    /**
     * Shows an action dialog built from dialog_ask_action with its second and third items and both
     * separators hidden, leaving Delete as the only choice.
     */
    private void showBookOptions(final String bookPath, final LinearLayout bookView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {resources.getString(R.string.delete)};

        LayoutInflater inflater = getLayoutInflater();
        View buttonsView = inflater.inflate(R.layout.dialog_ask_action, null);

        final TextView one = buttonsView.findViewById(R.id.itemOne);
        final TextView two = buttonsView.findViewById(R.id.itemTwo);
        final TextView three = buttonsView.findViewById(R.id.itemThree);

        three.setVisibility(View.GONE);
        two.setVisibility(View.GONE);
        buttonsView.findViewById(R.id.separator2).setVisibility(View.GONE);
        buttonsView.findViewById(R.id.separator).setVisibility(View.GONE);

        one.setTextColor(themeColors.getTextColor());

        one.setText(options[0]);
        one.setTextSize(SchoolUtils.getFontSize(this, 12));

        builder.setView(buttonsView);
        final AlertDialog dialog = builder.create();

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the delete confirmation and closes this menu; the book is removed only if
                // the user confirms there.
                confirmDeleteBook(bookPath, bookView);
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once shown, the window background becomes dialog_bg tinted with the theme
                // background; SRC_ATOP recolors the drawn pixels while keeping the drawable's
                // shape.
                Window window = dialog.getWindow();
                Drawable d = resources.getDrawable(R.drawable.dialog_bg);
                d.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(d);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The add button opens Book with newBookKey. Before Lollipop the pressed state gets its own
     * color; from Lollipop on the pressed color equals the normal one and the pressed tint is used
     * as the ripple. bringToFront keeps it drawn above the shelf rows.
     */
    public void setupFab() {
        ObservableScrollView scrollView = findViewById(R.id.scrollview);

        MyFloatingActionButton fab1 = findViewById(R.id.fab_add);
        fab1.setImageResource(R.drawable.add);
        fab1.setColor(themeColors.getFabIconColor());
        // Links the button to the scroll view so it can respond as the shelf scrolls.
        fab1.attachToScrollView(scrollView);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(newBookKey);
            }
        });
        fab1.setBackgroundColor(new ThemeColors(this).getFabColor());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fab1.setColorNormal(themeColors.getFabColor());
            fab1.setColorPressed(themeColors.getFabPressedColor());
        } else {
            fab1.setColorNormal(themeColors.getFabColor());
            fab1.setColorPressed(themeColors.getFabColor());
            fab1.setColorRipple(themeColors.getFabPressedColor());
        }

        fab1.bringToFront();
    }

    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);

        activityHelper.launch(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);

        activityHelper.launch(intent);

    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);

        activityHelper.launch(intent);
    }

    public void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);

        activityHelper.launch(intent);
    }


    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);

        activityHelper.launch(intent);
    }

    public void openPeople() {
        Intent intent = new Intent(this, People.class);

        activityHelper.launch(intent);

    }

    public void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);

        activityHelper.launch(intent);
    }

    /**
     * Launches the screen matching the menu item, or calls showInstagramAd for Insta; any other id
     * only closes the drawer. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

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
            openNotes();
        } else if (id == R.id.Insta) {
            SchoolUtils.showInstagramAd(this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Applies the stored locale to the base context before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
    }


    /**
     * themeColors and resources must exist before the drawer, applyTheme, the add button and
     * loadBooks use them. loadBooks runs before checkPathRemoved so a link it drops is reported on
     * this same start, and deleteMarkedBooks then clears any 'delete' directories still on disk.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SchoolUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_books);
        SchoolUtils.setupBackgroundAnimation(this);

        themeColors = new ThemeColors(this);
        resources = SchoolUtils.getLocalizedResources(this);
        SchoolUtils.setupNavigationDrawer(this, themeColors, resources, 5);
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        applyTheme();
        setupEmptyText();
        setupFab();
        activityHelper = new ActivityHelper(this);
        loadBooks();
        deleteMarkedBooks();
        checkPathRemoved();
    }


}
