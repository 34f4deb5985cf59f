/*
 * Shows and edits one stored book: its title, author, description, quotes, a cover picture and a
 * link to a document the user picked. Each book lives in its own folder under the app's files
 * directory, with one small file per field. The folder is found through a path kept in shared
 * preferences, and a marker value there makes the first lookup create a new numbered folder. Read
 * mode shows text views and edit mode swaps in edit fields; text is copied between the two and
 * written to disk by saveFields. A cover picture comes from the camera or gallery, goes through
 * the cropper, and ends as a 400-pixel-high thumbnail file.
 */
package com.jalrilio.school;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import navigation.ActivityHelper;
import settings.PreferenceKeys;

import com.canhub.cropper.CropImageView;
import com.jalrilio.school.pro.R;
import com.melnykov.fab.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import app.resources.PreferenceStore;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import ui.TipPopup;
import theme.ThemeColors;

public class Book extends AppCompatActivity
{

   /**
    * Theme colors read once in onCreate and used by applyTheme, the photo source dialog and the
    * cropper options.
    */
   ThemeColors theme;
   /**
    * Resources for the stored locale. Placeholder comparisons and orientation checks go through
    * it, so it must be set before loadBookContent or setEditMode run.
    */
   Resources resources;
   ActivityHelper helper;
   /**
    * True while the edit fields are visible. Every path that flips it calls setEditMode with the
    * new value right after, and the back, home and FAB handlers branch on it.
    */
   boolean editMode = false;
   /**
    * Mode toggle menu item. It stays null until onCreateOptionsMenu runs, which is after onCreate,
    * so setEditMode checks it before changing the icon.
    */
   MenuItem editMenuItem;
   /**
    * Target URI given to the camera in launchCamera. The camera result carries only a success
    * flag, so handleCameraPick reads the picture location back from here.
    */
   Uri cameraUri;

   /**
    * Launchers are registered in field initializers, which run before onCreate;
    * registerForActivityResult must be called before the activity reaches the started state.
    */
   private final ActivityResultLauncher galleryLauncher =
         registerForActivityResult(new contracts.GetImageContract(), this::handleGalleryPick);
   private final ActivityResultLauncher cameraLauncher =
         registerForActivityResult(new SchoolUtils.TakePictureContract(), this::handleCameraPick);
   private final ActivityResultLauncher cropLauncher =
         registerForActivityResult(new ui.CropContract(), this::handleCropResult);
   /**
    * Passing an empty type array to this launcher selects the any-file branch of
    * OpenableDocumentContract.
    */
   private final ActivityResultLauncher documentLauncher =
         registerForActivityResult(new OpenableDocumentContract(), this::handleDocumentResult);

   /**
    * Контракт выбора документа: без указанных типов разрешает любые файлы, выбирает только открываемые.
    */
   private static class OpenableDocumentContract extends androidx.activity.result.contract.ActivityResultContracts.OpenDocument
   {
      @NonNull
      @Override
      public Intent createIntent(@NonNull Context context, String[] input)
      {
         // The parent builds an open-document intent that carries the requested MIME types as an
         // extra.
         Intent intent = super.createIntent(context, input);
         // With no types requested, the empty types extra is dropped and the type is set to the
         // wildcard, so the picker offers every file. launchDocumentPicker passes an empty array.
         if (input.length == 0)
         {
            intent.removeExtra(Intent.EXTRA_MIME_TYPES);
            intent.setType("*/*");
         }
         // Restricts the results to documents that can be opened as a stream.
         intent.addCategory(Intent.CATEGORY_OPENABLE);
         return intent;
      }
   }

   @Override
   protected void attachBaseContext(Context newBase)
   {
      // Wrapping the base context applies the stored locale before any resources are resolved for
      // this activity.
      super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
      SchoolUtils.applyStoredLocale(this);
      setContentView(R.layout.activity_book);
      SchoolUtils.setupBackgroundAnimation(this);

      theme = new ThemeColors(this);
      resources = SchoolUtils.getLocalizedResources(this);
      // applyTheme reads the support action bar that setupToolbar installs, so the toolbar must be
      // set up first.
      setupToolbar();
      // Clears the title. applyTheme later wraps whatever title is present in a colored font tag,
      // and here that is the empty string.
      setTitle("");
      // backCallback is a field initialized before onCreate, so it is non-null here. Registering
      // it with this activity as owner ties it to the activity's lifecycle.
      getOnBackPressedDispatcher().addCallback(this, backCallback);

      applyTheme();
      applyTextSizes();

      helper = new ActivityHelper(this);

      setEditHints();
      setupFabClick();
      // Runs after the theme, text sizes and FAB listener are set up. It fills the views and, for
      // a new book, switches straight to edit mode.
      loadBookContent();
      showAddFileTip();

   }

   /**
    * Загружает данные книги или готовит экран к созданию новой книги.
    */
   private void loadBookContent()
   {
      // The new-book flag in preferences selects the branch. Unset or false loads the saved files
      // into the read views; true shows a blank cover and opens edit mode with empty fields.
      if (!wasEditModeSaved())
      {
         editMode = false;
         setEditMode(false);

         // Название
         TextView name = findViewById(R.id.name);
         // The first line of the metadata file is the title and the second is the author, the same
         // two-element order that saveFields writes.
         String[] data = SchoolUtils.readLines(metaFile());
         name.setText(data[0]);

         // Автор
         TextView author = findViewById(R.id.author);
         // A missing second line leaves the author view as it was inflated.
         if (data.length > 1) { author.setText(data[1]); }

         // Описание
         TextView description = findViewById(R.id.description);
         File descriptionFile = descriptionFile();
         if (descriptionFile.exists())
         {
            // Rebuilds the text by joining the lines with a newline and adding none at the end, so
            // lines a and b give a, newline, b. An empty file gives an empty string.
            String desc_str = "";
            data = SchoolUtils.readLines(descriptionFile);
            for (int i = 0; i < data.length - 1; i++)
            {
               desc_str += data[i];
               desc_str += "\n";
            }
            if (data.length != 0) { desc_str += data[data.length - 1]; }
            description.setText(desc_str);
         }
         // Empty text, or text equal to the placeholder (an earlier save may have written the
         // placeholder), shows the dimmed placeholder.
         if (description.getText().toString().length() == 0 || description.getText().toString().equals(resources.getString(R.string.no_description)))
         { description.setText(resources.getString(R.string.no_description)); description.setAlpha(0.4f); }

         // Цитаты
         TextView quotes = findViewById(R.id.quotes);
         File quotesFile = quotesFile();
         if (quotesFile.exists())
         {
            String quotes_str = "";
            data = SchoolUtils.readLines(quotesFile);
            for (int i = 0; i < data.length - 1; i++)
            {
               quotes_str += data[i];
               quotes_str += "\n";
            }
            if (data.length != 0) { quotes_str += data[data.length - 1]; }
            quotes.setText(quotes_str);
         }
         // Same placeholder rule as the description: empty or placeholder text becomes the dimmed
         // no-quotes string.
         if (quotes.getText().toString().length() == 0 || quotes.getText().toString().equals(resources.getString(R.string.no_quotes)))
         { quotes.setText(resources.getString(R.string.no_quotes)); quotes.setAlpha(0.4f); }

         // Изображение
         loadCoverImage();
      }
      else
      {
         // New-book branch. The blank cover picture is drawn once the container has a width,
         // because the layout has not been measured yet during onCreate.
         final Bitmap bFull = SchoolUtils.drawableToBitmap(Book.this, R.drawable.blank_book_horizontal);

         final ImageView image = findViewById(R.id.image);
         // A zero size hides the image until the layout listener below sets its real size.
         final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
         image.setLayoutParams(params);

         final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);
         scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
            @Override
            public void onGlobalLayout()
            {
               // Layout passes may report a width of zero, so the work waits for a pass with a
               // positive width.
               if (scrollLayout.getMeasuredWidth() > 0)
               {
                  // Масштабируем заготовку обложки под ширину контейнера
                  float scale = (float)scrollLayout.getMeasuredWidth() / (float)bFull.getWidth();
                  Bitmap newImage = Bitmap.createScaledBitmap(bFull, scrollLayout.getMeasuredWidth(), (int) (bFull.getHeight() * scale), false);

                  // Vertical offset that centers a 16:9 strip (16:5 in landscape) in the scaled
                  // picture. Example: a scaled picture of 1080x1440 has a strip 607 high
                  // (1080/16*9 = 607.5, truncated), so stripTop = 720 - 303 = 417. A negative
                  // offset is clamped to 0.
                  int stripTop = newImage.getHeight()/2 - (int)((float)newImage.getWidth()/16f*9)/2;
                  if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) stripTop = newImage.getHeight() / 2 - (int) ((float) newImage.getWidth() / 16f*5) / 2;
                  if (stripTop < 0) { stripTop = 0; }

                  // Обрезаем изображение
                  try
                  {

                     int width = newImage.getWidth(); // ширина
                     int height = (int) ((float)newImage.getWidth()/16f*9); // высота
                     // В альбомной ориентации высота составляет 5/16 ширины
                     if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) height = (int) ((float) newImage.getWidth() / 16f*5);
                     // Throws when the strip runs past the bottom of the scaled picture; the catch
                     // turns that into a crop error toast.
                     final Bitmap bNew = Bitmap.createBitmap(newImage, 0, stripTop, width, height);
                     image.setImageBitmap(bNew);
                     params.width = scrollLayout.getMeasuredWidth();
                     // The view height uses integer division: width 1080 gives 1080/16 = 67, times
                     // 9 = 603, a few pixels less than the 607-pixel bitmap strip.
                     params.height = params.width/16*9;
                     if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) params.height = params.width/16*5;
                     image.setLayoutParams(params);

                  }
                  catch (Exception e) { Toasty.error(Book.this, resources.getString(R.string.error_crop_image), Toast.LENGTH_SHORT, true).show(); }

                  // Removed after the first measured pass, so later layout passes do not rebuild
                  // the image.
                  scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               }
            }
         });
         // The field is set before setEditMode, whose later checks read the field rather than its
         // parameter.
         editMode = true;
         setEditMode(true);
      }
   }
   /**
    * Применяет текущую тему к элементам экрана.
    */
   private void applyTheme()
   {
      // The support action bar installed by setupToolbar is required here.
      ActionBar actionBar = getSupportActionBar();
      RelativeLayout mainLayout = findViewById(R.id.main_layout);

      SchoolUtils.applyTaskDescription(this, resources, theme);
      actionBar.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
      mainLayout.setBackgroundColor(theme.getBackgroundColor());

      // Заголовок панели
      actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + actionBar.getTitle() + "</font>"));

      // Статус - бар
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
         Window window = getWindow();
         // setStatusBarColor takes effect only with this flag set, which is why both calls are
         // limited to API 21 and above.
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(theme.getPrimaryDarkColor());
      }

      ((TextView) findViewById(R.id.name)).setTextColor(theme.getTextColor());
      ((TextView) findViewById(R.id.author)).setTextColor(theme.getTextColor());
      ((TextView) findViewById(R.id.description)).setTextColor(theme.getTextColor());
      ((TextView) findViewById(R.id.quotes)).setTextColor(theme.getTextColor());
      ((TextView) findViewById(R.id.descriptionHeader)).setTextColor(theme.getTextColor());
      ((TextView) findViewById(R.id.quotesHeader)).setTextColor(theme.getTextColor());

      // Each edit field gets the text color, a theme-based tint from SchoolUtils, an underline
      // tint in the text color and a hint color.
      AppCompatEditText name = findViewById(R.id.nameEditText);
      name.setTextColor(theme.getTextColor());
      SchoolUtils.tintEditTextWithTheme(name, theme);
      ViewCompat.setBackgroundTintList(name, ColorStateList.valueOf(theme.getTextColor()));
      name.setHintTextColor(theme.getHintColor());

      AppCompatEditText author = findViewById(R.id.authorEditText);
      author.setTextColor(theme.getTextColor());
      SchoolUtils.tintEditTextWithTheme(author, theme);
      ViewCompat.setBackgroundTintList(author, ColorStateList.valueOf(theme.getTextColor()));
      author.setHintTextColor(theme.getHintColor());

      AppCompatEditText text = findViewById(R.id.descriptionEditText);
      text.setTextColor(theme.getTextColor());
      SchoolUtils.tintEditTextWithTheme(text, theme);
      ViewCompat.setBackgroundTintList(text, ColorStateList.valueOf(theme.getTextColor()));
      text.setHintTextColor(theme.getHintColor());

      AppCompatEditText quotes = findViewById(R.id.quotesEditText);
      quotes.setTextColor(theme.getTextColor());
      SchoolUtils.tintEditTextWithTheme(quotes, theme);
      ViewCompat.setBackgroundTintList(quotes, ColorStateList.valueOf(theme.getTextColor()));
      quotes.setHintTextColor(theme.getHintColor());

      // Плавающая кнопка
      FloatingActionButton fab = findViewById(R.id.fab_add);
      fab.setBackgroundColor(theme.getFabColor());
      fab.setColorNormal(theme.getFabColor());
      // Нажатый (в зависимости от версии API)
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
         // Before Lollipop there is no ripple, so pressing switches to the pressed color. From
         // Lollipop on, the button keeps its color and the pressed color becomes the ripple.
         fab.setColorPressed(theme.getFabPressedColor());
      }
      else
      {
         fab.setColorPressed(theme.getFabColor());
         fab.setColorRipple(theme.getFabPressedColor());
      }
      // Starting icon only; setEditMode later swaps it for the icon that fits the mode.
      fab.setImageResource(R.drawable.add);

   }

   /**
    * Возвращает true, если книгу нужно открыть в режиме редактирования.
    */
   private boolean wasEditModeSaved()
   {
      // Reads Books.lastBookNewFlag and defaults to false when the key is absent.
      // onCreateOptionsMenu also reads it to choose the toggle icon.
      return PreferenceStore.getPreferences(Book.this).getBoolean(Books.lastBookNewFlag, false);
   }

   /**
    * Устанавливает подсказки полей редактирования.
    */
   private void setEditHints()
   {
      ((AppCompatEditText)findViewById(R.id.nameEditText)).setHint(resources.getString(R.string.name));
      ((AppCompatEditText)findViewById(R.id.authorEditText)).setHint(resources.getString(R.string.author));
      ((AppCompatEditText)findViewById(R.id.descriptionEditText)).setHint(resources.getString(R.string.optional));
      ((AppCompatEditText)findViewById(R.id.quotesEditText)).setHint(resources.getString(R.string.optional));
   }

   /**
    * Переключает экран между режимами чтения и редактирования.
    */
   private void setEditMode(boolean editMode)
   {
      // Hidden views stay invisible, not gone, so they keep their layout space.
      int editMode_param = View.INVISIBLE;
      int normalMode_param = View.VISIBLE;
      if (editMode) { editMode_param = View.VISIBLE; normalMode_param = View.INVISIBLE; }

      ImageView image = findViewById(R.id.image);
      // Dims the cover in edit mode, the only mode in which tapping it opens the photo source
      // dialog.
      image.setAlpha(editMode ? 0.5f : 1f);

      if (editMode)
      {
         image.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               showPhotoSourceDialog();
            }
         });
      } else { image.setOnClickListener(null); }

      // Null before the options menu exists; onCreateOptionsMenu then sets the icon itself.
      if (editMenuItem != null) { if (editMode) { editMenuItem.setIcon(R.drawable.done); } else { editMenuItem.setIcon(R.drawable.edit); } }
      ((TextView)findViewById(R.id.name)).setVisibility(normalMode_param);
      ((TextView)findViewById(R.id.author)).setVisibility(normalMode_param);
      ((TextView)findViewById(R.id.description)).setVisibility(normalMode_param);
      ((TextView)findViewById(R.id.quotes)).setVisibility(normalMode_param);
      AppCompatEditText name = findViewById(R.id.nameEditText);
      // Moves each field's cursor to the end of its current text.
      name.setVisibility(editMode_param); name.setSelection(name.getText().toString().length());
      AppCompatEditText author = findViewById(R.id.authorEditText);
      author.setVisibility(editMode_param); author.setSelection(author.getText().toString().length());
      AppCompatEditText description = findViewById(R.id.descriptionEditText);
      description.setVisibility(editMode_param); description.setSelection(description.getText().toString().length());
      // Here and below, the field this.editMode is read, not the parameter; every caller in this
      // class sets the field to the same value first. Leaving edit mode clears a placeholder that
      // was copied into the field.
      if (!this.editMode && description.getText().toString().equals(resources.getString(R.string.no_description))) description.setText("");
      AppCompatEditText quotes = findViewById(R.id.quotesEditText);
      quotes.setVisibility(editMode_param); quotes.setSelection(quotes.getText().toString().length());
      if (!this.editMode && quotes.getText().toString().equals(resources.getString(R.string.no_quotes))) quotes.setText("");

      FloatingActionButton fab = findViewById(R.id.fab_add);
      // Edit mode shows add when no document link is stored and edit when one is; read mode shows
      // the icon for opening the linked document. hasPickedFile resolves the book folder, which
      // can create that folder when the stored path is the new-book marker.
      if (this.editMode) { if (hasPickedFile()) fab.setImageResource(R.drawable.edit); else fab.setImageResource(R.drawable.add); }
      else fab.setImageResource(R.drawable.handbook);
      // Entering edit mode calls the one-time tip again. Once it has been shown, its preference
      // flag keeps it from appearing.
      if (this.editMode) showAddFileTip();

   }

   /**
    * Проверяет, связана ли с книгой строка открываемого файла.
    */
   private boolean hasPickedFile()
   {
      File pickedFile = pickedFile();
      // False unless the link file exists and holds at least one line; the content of that line is
      // not checked.
      if (!pickedFile.exists()) return false;
      String[] data = SchoolUtils.readLines(pickedFile);
      if (data.length == 0) return false;
      return true;
   }

   /**
    * Показывает подсказку о кнопке добавления файла.
    */
   private void showAddFileTip()
   {
      SharedPreferences pref = PreferenceStore.getPreferences(Book.this);
      // Shown at most once while the preference is kept, because the flag is written right after
      // the first showing.
      if (pref.getBoolean(PreferenceKeys.addFileTipShown, false) == false)
      {
         FloatingActionButton fab = findViewById(R.id.fab_add);
         final TipPopup popup = new TipPopup(this, resources.getString(R.string.add_file), fab);
         popup.setGravity(Gravity.BOTTOM);
         popup.setCancelable(false);
         popup.show();

         pref.edit().putBoolean(PreferenceKeys.addFileTipShown, true).apply();
      }
   }

   /**
    * Создаёт папку для хранения изображения, файла, текста.
    */
   private String createBookDirectory()
   {
      // Picks the lowest unused number as the folder name. With folders 0 and 1 present, the loop
      // stops at 2 and creates folder 2.
      File dir = rootBooksDir();
      int i = 0;
      while (new File(dir, String.valueOf(i)).exists()) i++;
      File bookDir = new File(dir, String.valueOf(i));
      bookDir.mkdirs();
      String dirPath = bookDir.getPath();
      // Overwriting the stored path replaces the new-book marker, so later getBookDirPath calls
      // return this folder instead of creating another.
      PreferenceStore.getPreferences(Book.this).edit().putString(Books.lastBookKey, dirPath).apply();
      return dirPath;
   }

   /**
    * Возвращает файл описания.
    */
   private File descriptionFile()
   {
      return new File(bookDirectory(), Books.notesFileName);
   }

   /**
    * Возвращает файл с названием и автором.
    */
   private File metaFile()
   {
      return new File(bookDirectory(), Books.dataFileName);
   }

   /**
    * Возвращает папку, в которой хранится выбранная книга.
    */
   private File bookDirectory()
   {
      // Every file helper goes through here, so each call rereads the preference and may create
      // the folder on the first call for a new book.
      return new File(getBookDirPath());
   }

   /**
    * Возвращает файл обложки.
    */
   private File coverFile()
   {
      return new File(bookDirectory(), Books.imageFileName);
   }

   /**
    * Возвращает путь к папке текущей книги; при режиме создания она подготавливается.
    */
   private String getBookDirPath()
   {
      // Returns the path stored under Books.lastBookKey, or the text null when the key is absent.
      String bookDirPath = PreferenceStore.getPreferences(Book.this).getString(Books.lastBookKey, "null");
      // The new-book marker triggers folder creation. createBookDirectory replaces the marker, so
      // this happens only on the first call.
      if (bookDirPath.equals(Books.newBookKey)) bookDirPath = createBookDirectory();
      return bookDirPath;
   }

   /**
    * Возвращает файл с URI открываемого файла книги.
    */
   private File pickedFile()
   {
      return new File(bookDirectory(), Books.filePathFileName);
   }

   /**
    * Возвращает файл цитат.
    */
   private File quotesFile()
   {
      return new File(bookDirectory(), Books.quotesFileName);
   }

   /**
    * Возвращает файл уменьшенной обрезанной обложки.
    */
   private File croppedImageFile()
   {
      // Small thumbnail written by saveCroppedResult, kept separate from the larger cover file
      // that this screen displays.
      return new File(bookDirectory(), Books.smallImageFileName);
   }

   /**
    * Возвращает внутреннюю папку, где хранятся все сохранённые книги.
    */
   private File rootBooksDir()
   {
      // Each book folder is a numbered subfolder of this private directory.
      return new File(getFilesDir(), Books.booksDirName);
   }

   /**
    * Показывает диалог с вариантами добавления изображения.
    */
   private void showPhotoSourceDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask_photo_choose, null);
      builder.setView(dialogView);

      // Tints both button backgrounds with the theme's dark color. SRC_ATOP keeps each drawable's
      // alpha shape and replaces only its color.
      dialogView.findViewById(R.id.camera).getBackground().setColorFilter(theme.getPrimaryDarkColor(), PorterDuff.Mode.SRC_ATOP);
      dialogView.findViewById(R.id.gallery).getBackground().setColorFilter(theme.getPrimaryDarkColor(), PorterDuff.Mode.SRC_ATOP);

      final ImageButton cameraButton = dialogView.findViewById(R.id.camera);
      final ImageButton galleryButton = dialogView.findViewById(R.id.gallery);

      final AlertDialog dialog = builder.create();
      cameraButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Each button launches its source first and then cancels the dialog; the result
            // arrives later through the registered launcher.
            launchCamera();
            dialog.cancel();
         }
      });
      galleryButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            launchGalleryPicker();
            dialog.cancel();
         }
      });
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialogInterface) {
            // A transparent window background means only the inflated layout is drawn, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
         }
      });
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   /**
    * Открывает стандартная камера для снятия изображения для обложки.
    */
   private void launchCamera()
   {
      // The camera writes the full-size picture to this fresh temporary URI.
      cameraUri = SchoolUtils.getTempCameraUri(this);
      SchoolUtils.launchCameraCapture(this, cameraLauncher, cameraUri);
   }

   /**
    * Обрабатывает результат, возвращённый системной камерой.
    */
   private void handleCameraPick(Boolean success)
   {
      // False means the capture did not produce a picture; nothing is shown in that case.
      if (success == false) return;
      cropOrShowError(cameraUri, R.string.error_camera_pick);
   }

   /**
    * Открывает стандартную галерею для выбора изображения для обложки.
    */
   private void launchGalleryPicker()
   {
      SchoolUtils.launchGalleryPicker(this, galleryLauncher);
   }

   /**
    * Обрабатывает результат, возвращённый галереей.
    */
   private void handleGalleryPick(Uri uri)
   {
      // A null URI returns quietly, without an error dialog.
      if (uri == null) return;
      cropOrShowError(uri, R.string.error_gallery_pick);
   }

   /**
    * Запускает обрезку изображения или показывает переданную ошибку.
    */
   private void cropOrShowError(Uri uri, int errorMessage)
   {
      // cropPickedImage returns false for a null URI, an unreadable image or any exception, and
      // each of these shows the given error.
      if (cropPickedImage(uri)) return;
      showError(getString(errorMessage));
   }

   /**
    * Сохраняет выбранный файл или показывает ошибку выбора.
    */
   private void handleDocumentPick(Uri uri)
   {
      // A false result means no persistable grant or no URI, and the generic pick error is shown.
      if (persistDocumentUri(uri)) return;
      showError(getString(R.string.error_pick_file));
   }

   /**
    * Открывает crop-экран для обложки выбранного изображения.
    */
   private boolean cropPickedImage(Uri sourceUri)
   {
      if (sourceUri == null) return false;
      try
      {
         // Loads the picture with its rotation applied. A null result is reported to the caller as
         // failure.
         Bitmap source = SchoolUtils.loadRotatedBitmap(this, sourceUri);
         if (source == null) return false; // ошибку покажет вызывающий метод
         // Pictures over 1920 wide or 1080 high are rescaled before saving: landscape or square
         // ones by width, portrait ones by height. Example: 4000x3000 gives scale 0.48 and
         // 1920x1440; 1000x2000 gives scale 0.54 and 540x1080.
         if ((source.getWidth() > 1920) || (source.getHeight() > 1080))
         {
            float scale = 1;
            if (source.getWidth() >= source.getHeight()) { scale = 1920f / source.getWidth(); }
            else if (!(source.getWidth() >= source.getHeight())) { scale = 1080f / source.getHeight(); }
            source = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), false);
            // The full, possibly rescaled picture becomes the cover file that loadCoverImage and
            // showScaledCover display.
            SchoolUtils.saveBitmapToFile(source, coverFile());
         }
         else
         {
            SchoolUtils.saveBitmapToFile(source, coverFile());
         }
         // Shows the new cover at once, before the cropper returns.
         loadCoverImage();
         CropImageOptions options = new CropImageOptions();
         // The cropper is locked to a 3:4 frame and starts from the original URI, not from the
         // rescaled file.
         options.fixAspectRatio = true;
         options.aspectRatioX = 3;
         options.aspectRatioY = 4;
         CropImage.applyThemeToOptions(options, theme);
         cropLauncher.launch(new CropImageContractOptions(sourceUri, options));
         // True means the cropper was launched; its outcome arrives in handleCropResult.
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Обрабатывает результат обрезки или показывает ошибку.
    */
   private void handleCropResult(CropImageView.CropResult result)
   {
      if (saveCroppedResult(result)) return;
      showError(getString(R.string.error_crop_image));
   }

   /**
    * Сохраняет уменьшенный результат обрезки рядом с книгой.
    */
   private boolean saveCroppedResult(CropImageView.CropResult result)
   {
      // Any unsuccessful result that is not a cancellation returns false and brings up the crop
      // error.
      if (!result.isSuccessful())
      {
         // Отмена обрезки не считается ошибкой.
         return result.getError() instanceof com.canhub.cropper.CropException.Cancellation;
      }
      try
      {
         Uri croppedUri = result.getUriContent();
         if (croppedUri == null) return false;
         Bitmap cropped = SchoolUtils.loadBitmapFromUri(getContentResolver(), croppedUri);
         if (cropped == null) return false;
         // Scales the crop to 400 pixels high before saving the thumbnail. A 3:4 crop of 900x1200
         // gives a ratio of 1/3 and a 300x400 file.
         SchoolUtils.saveBitmapToFile(scaleBitmapForStorage(cropped), croppedImageFile());
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Получает постоянный доступ к выбранному файлу и сохраняет его URI.
    */
   private boolean persistDocumentUri(Uri sourceUri)
   {
      if (sourceUri == null) return false;
      try
      {
         // Keeps read access to the document after restarts. The call throws when the provider
         // does not allow a persistable grant; the method then returns false and the pick error is
         // shown.
         getContentResolver().takePersistableUriPermission(sourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
         // The link is stored only after the grant succeeds.
         savePickedFileUri(sourceUri);
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Показывает диалог удаления пустой книги и принимает решение по нему.
    */
   private void showDeleteDialog(boolean leaving)
   {
      String message = resources.getString(R.string.ask_delete_book_not_enough_data);
      String positiveButton = resources.getString(R.string.yes);
      String negativeButton = resources.getString(R.string.no);

      Runnable positiveCallback = new Runnable()
      {
         public void run()
         {
            // Возвращаемся к списку книг или выходим из режима редактирования
            if (leaving) { startBooksActivity(); return; }
            // Reached from the done action with an empty title. Anything other than exactly two
            // metadata lines means title and author were never saved as a pair, so the screen
            // returns to the list. Otherwise edit mode is left, and the read views still show the
            // last saved values.
            if (SchoolUtils.readLines(metaFile()).length != 2) {
               startBooksActivity();
               return;
            }
            editMode = !editMode;
            setEditMode(editMode);
         }
      };

      // Only a positive callback is passed here, so the negative answer runs no callback from this
      // class.
      PermissionDialog dialog = new PermissionDialog(this, message, positiveButton, negativeButton, positiveCallback);
      dialog.setAnimation(R.raw.trash);
      dialog.show();
   }

   /**
    * Показывает диалог применения изменений и подтверждает переход назад.
    */
   private void showApplyChangesDialog()
   {
      String message = resources.getString(R.string.ask_appply_changes);
      String positiveButton = resources.getString(R.string.yes);
      String negativeButton = resources.getString(R.string.no);

      Runnable positiveCallback = new Runnable()
      {
         public void run()
         {
            // Edits are copied into the read views before saving, because saveFields reads the
            // read views, not the edit fields.
            copyEditsToViews();
            saveFields();
            startBooksActivity();
         }
      };

      Runnable negativeCallback = new Runnable()
      {
         public void run()
         {
            // Leaving without saving keeps the files as they were last written.
            startBooksActivity();
         }
      };

      PermissionDialog dialog = new PermissionDialog(this, message, positiveButton, negativeButton, positiveCallback, negativeCallback);
      dialog.show();
   }

   /**
    * Показывает сообщение об ошибке через общий MessageDialog.
    */
   private void showError(String error)
   {
      new MessageDialog(this, error).show();
   }

   /**
    * Показывает системный выбор файла книги при наличии подходящего приложения.
    */
   private void launchDocumentPicker()
   {
      int errorMessage = R.string.error_pick_file;
      try
      {
         // On success the method returns; the chosen document comes back through
         // handleDocumentResult.
         documentLauncher.launch(new String[0]);
         return;
      }
      // Нет подходящего приложения (отсутствует проводник)
      catch (ActivityNotFoundException e) { errorMessage = R.string.missing_app; }
      // Остальная ошибка
      catch (Exception e) { }
      // Reached only through a catch. A missing picker app shows the missing-app message; any
      // other failure shows the generic pick error.
      showError(getString(errorMessage));
   }

   /**
    * Обрабатывает результат выбора файла книги.
    */
   private void handleDocumentResult(Uri uri)
   {
      // A null URI returns without an error.
      if (uri == null) return;
      handleDocumentPick(uri);
   }

   /**
    * Копирует значения полей чтения в поля редактирования.
    */
   private void copyViewsToEdits()
   {
      TextView name = findViewById(R.id.name);
      AppCompatEditText nameEdit = findViewById(R.id.nameEditText);
      nameEdit.setText(name.getText().toString());
      TextView author = findViewById(R.id.author);
      AppCompatEditText authorEdit = findViewById(R.id.authorEditText);
      authorEdit.setText(author.getText().toString());
      TextView description = findViewById(R.id.description);
      AppCompatEditText descriptionEdit = findViewById(R.id.descriptionEditText);
      descriptionEdit.setText(description.getText().toString());
      // Placeholder text from read mode becomes an empty field, so it is not edited or saved as
      // the book's own text.
      if (descriptionEdit.getText().toString().equals(resources.getString(R.string.no_description))) { descriptionEdit.setText(""); }
      TextView quotes = findViewById(R.id.quotes);
      AppCompatEditText quotesEdit = findViewById(R.id.quotesEditText);
      quotesEdit.setText(quotes.getText().toString());
      if (quotesEdit.getText().toString().equals(resources.getString(R.string.no_quotes))) {quotesEdit.setText(""); }
   }

   /**
    * Копирует значения полей редактирования в поля чтения.
    */
   private void copyEditsToViews()
   {
      AppCompatEditText nameEdit = findViewById(R.id.nameEditText);
      TextView name = findViewById(R.id.name);
      name.setText(nameEdit.getText().toString());
      AppCompatEditText authorEdit = findViewById(R.id.authorEditText);
      TextView author = findViewById(R.id.author);
      author.setText(authorEdit.getText().toString());
      AppCompatEditText descriptionEdit = findViewById(R.id.descriptionEditText);
      TextView description = findViewById(R.id.description);
      description.setText(descriptionEdit.getText().toString());
      // Non-empty text is shown at full opacity and empty text stays dimmed. The placeholder
      // string itself is put back later by onOptionsItemSelected.
      if (description.getText().toString().length() != 0) description.setAlpha(1);
      else description.setAlpha(0.4f);
      AppCompatEditText quotesEdit = findViewById(R.id.quotesEditText);
      TextView quotes = findViewById(R.id.quotes);
      quotes.setText(quotesEdit.getText().toString());
      if (quotes.getText().toString().length() != 0) quotes.setAlpha(1);
      else quotes.setAlpha(0.4f);
   }

   /**
    * Загружает обложку книги и показывает её.
    */
   private void loadCoverImage()
   {
      ImageView image = findViewById(R.id.image);

      File coverFile = coverFile();
      Bitmap bFull = null;

      // Falls back to the blank picture when no cover has been saved.
      if (coverFile.exists()) { bFull = SchoolUtils.loadBitmapFile(coverFile); }
      else { bFull = SchoolUtils.drawableToBitmap(this, R.drawable.blank_book_horizontal); }

      final Bitmap coverBitmap = bFull;
      final LinearLayout scrollLayout = findViewById(R.id.scrollLayout);
      // Before the first layout pass the container width is zero. Drawing then waits for a pass
      // with a positive width, and the listener removes itself after one use. Once the layout
      // exists, as after a configuration change, the cover is drawn at once.
      if (scrollLayout.getMeasuredWidth() <= 0)
      {
         scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
            @Override public void onGlobalLayout()
            {
               int width = scrollLayout.getMeasuredWidth();
               if (width > 0)
               {
                  showScaledCover(width, coverBitmap, image);
                  scrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               }
            }
         });
      } else { showScaledCover(scrollLayout.getMeasuredWidth(), bFull, image); }
   }

   /**
    * Масштабирует полученное изображение до размеров для отображения.
    */
   private void showScaledCover(int width, Bitmap sourceFull, ImageView target)
   {
      Bitmap full = sourceFull;
      float fullImageRatio = (float) width / (float)full.getWidth();

      int displayWidth = resources.getDisplayMetrics().widthPixels;
      // Scales to the container width only when that moves the picture toward the display width:
      // shrinking a picture wider than the screen, or enlarging one narrower than it. Example:
      // width 1080, screen 1080 and a 1920x1440 picture give ratio 0.5625 and 1080x810.
      if ( ((displayWidth < full.getWidth()) && (fullImageRatio < 1f)) || ((displayWidth > full.getWidth()) && (fullImageRatio > 1f)))
      {
         full = Bitmap.createScaledBitmap(full, width, (int) (full.getHeight() * fullImageRatio), false);
      }

      // Centers a strip of height width*9/16 (width*5/16 in landscape). For 1080x810 the strip is
      // 607 high and stripTop = 405 - 303 = 102, so rows 102 to 708 are kept.
      int stripTop = full.getHeight()/2 - (int)((float)full.getWidth()/16f*9)/2;
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
         stripTop = full.getHeight()/2 - (int)((float)full.getWidth()/16f*5)/2;
      }

      // A picture shorter than the strip would give a negative offset, so the strip starts at the
      // top instead.
      if (stripTop < 0) { stripTop = 0; }

      int imH = (int)(((float)full.getWidth()/16f*9));
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
         imH = (int)(((float)full.getWidth()/16f*5));
      }

      try
      {
         // Throws when the strip extends past the bottom; the catch then leaves the picture
         // uncropped for display.
         full = Bitmap.createBitmap(full, 0, stripTop, full.getWidth(), imH);
      }
      catch (Exception e) { }

      target.setImageBitmap(full);
   }

   /**
    * Уменьшает обложку до небольшого размера перед сохранением рядом с книгой.
    */
   private Bitmap scaleBitmapForStorage(Bitmap sourceCropped)
   {
      // Fixed target height of 400 pixels, with the width scaled by the same ratio so proportions
      // are kept. 600x800 becomes 300x400, and 150x200 is enlarged to 300x400.
      float cropRatio = 400f / (float)sourceCropped.getHeight();
      return Bitmap.createScaledBitmap(sourceCropped, Math.round(sourceCropped.getWidth() * cropRatio), Math.round(sourceCropped.getHeight() * cropRatio), false);
   }

   /**
    * Сохраняет URI выбранного файла для повторного открытия.
    */
   private void savePickedFileUri(Uri uri)
   {
      File pickedFile = pickedFile();
      // Creates the book folder and link file if they are missing, then overwrites the file with
      // the single URI line that hasPickedFile and openPickedFile read.
      if (!pickedFile.exists()) { pickedFile.getParentFile().mkdirs(); try { pickedFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); } }
      SchoolUtils.writeLines(new String[] {uri.toString()}, pickedFile);
      ((FloatingActionButton) findViewById(R.id.fab_add)).setImageResource(R.drawable.edit);
   }

   /**
    * Сохраняет название, автора, описание и цитаты в файлы книги.
    */
   private void saveFields()
   {
      TextView name = findViewById(R.id.name);
      TextView author = findViewById(R.id.author);
      TextView description = findViewById(R.id.description);
      TextView quotes = findViewById(R.id.quotes);
      // Title and author are written as two lines; showDeleteDialog tests for exactly two to tell
      // whether the book was ever saved.
      String[] nameAndAuthor = new String[]{ name.getText().toString(), author.getText().toString() };
      String desc = description.getText().toString();
      String qts = quotes.getText().toString();
      // The dimmed placeholders of read mode are not the book's own text.
      if (desc.equals(resources.getString(R.string.no_description))) desc = "";
      if (qts.equals(resources.getString(R.string.no_quotes))) qts = "";
      SchoolUtils.writeLines(nameAndAuthor, metaFile());
      // Multi-line text is written as one element; loadBookContent rejoins whatever lines it reads
      // with newlines.
      SchoolUtils.writeLines(new String[] {desc}, descriptionFile());
      SchoolUtils.writeLines(new String[] {qts}, quotesFile());
   }

   /**
    * Обрабатывает нажатие системной кнопки Назад.
    */
   private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
   {
      // Enabled from construction, so it replaces the default back behavior for the whole
      // activity. The home button in onOptionsItemSelected repeats the same branches.
      @Override
      public void handleOnBackPressed()
      {
         if (editMode)
         {
            // Текущий режим - режим редактирования
            AppCompatEditText nameEdit = findViewById(R.id.nameEditText);

            // Есть ли название?
            if (nameEdit.getText().toString().length() != 0)
               // Да - предлагаем применить изменения
               showApplyChangesDialog();
            else
               // Нет - спрашиваем, стоит ли удалить книгу
               showDeleteDialog(true);
         }
         else
         {
            // Текущий режим - режим чтения
            saveFields();
            // Read mode saves without asking. The read views hold saved text or placeholders, and
            // saveFields turns placeholders into empty text.
            startBooksActivity();
         }
      }
   };

   /**
    * Запускает экран со списком книг.
    */
   private void startBooksActivity()
   {
      startActivity(new Intent(this, Books.class));
      // finish removes this screen from the back stack, so back from the list does not return
      // here.
      finish();
   }

   /**
    * Runs only for changes the activity declares it handles itself, so the views keep their state.
    * The cover strip is rebuilt because orientation selects 16:9 or 16:5, and edit mode is applied
    * again.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      loadCoverImage();
      if (editMode) setEditMode(true);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.book, menu);
      // The first menu item is taken as the mode toggle. Its icon follows the stored new-book
      // flag, which matches the mode chosen by loadBookContent.
      editMenuItem = menu.getItem(0);
      if (wasEditModeSaved()) { editMenuItem.setIcon(R.drawable.done); } else {editMenuItem.setIcon(R.drawable.edit); }
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();
      if (id == R.id.action_mode)
      {
         if (editMode)
         {
            AppCompatEditText nameEdit = findViewById(R.id.nameEditText);
            AppCompatEditText authorEdit = findViewById(R.id.authorEditText);

            // Leaving edit mode needs a non-empty title; without one, the delete dialog is offered
            // instead.
            if (nameEdit.getText().toString().length() != 0)
            {
               editMode = !editMode;
               // Switches visibility first, then copies the edits to the read views and saves, so
               // the files hold what the user typed.
               setEditMode(editMode);
               copyEditsToViews();
               saveFields();

               TextView description = findViewById(R.id.description);
               // Placeholders are restored only after saveFields, so they are shown but not
               // written. Their alpha is already 0.4 from copyEditsToViews.
               if (description.getText().toString().length() == 0) description.setText(resources.getString(R.string.no_description));
               TextView quotes = findViewById(R.id.quotes);
               if (quotes.getText().toString().length() == 0) quotes.setText(resources.getString(R.string.no_quotes));
               item.setIcon(R.drawable.edit);

               View view = getCurrentFocus();
               if (view != null)
               {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  // Hides the keyboard that was open for the edit fields.
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
               }

            } else { showDeleteDialog(false); }

         } else {
            editMode = !editMode;
            setEditMode(editMode);
            // Copies after setEditMode, so the cursor placement done there saw the old text. The
            // title cursor is set again below, once the text is in place.
            copyViewsToEdits();
            AppCompatEditText nameEdit = findViewById(R.id.nameEditText);
            nameEdit.requestFocus();
            final InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            nameEdit.setSelection(nameEdit.getText().toString().length());
            item.setIcon(R.drawable.done);
         }

         return true;
      }
      else if (id == android.R.id.home)
      {
         // Same decisions as the back callback: the apply-changes dialog with a title, the delete
         // dialog without one, and a plain save and exit in read mode.
         if (editMode)
         {
            AppCompatEditText nameEdit = findViewById(R.id.nameEditText);

            if (nameEdit.getText().toString().length() != 0)
            {
               showApplyChangesDialog();
            } else
            {
               showDeleteDialog(true);
            }
         }
         else
         {
            saveFields();
            startBooksActivity();
         }
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Настраивает нажатие кнопки в зависимости от режима.
    */
   private void setupFabClick()
   {
      FloatingActionButton addFileFab = findViewById(R.id.fab_add);
      addFileFab.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // In edit mode the button attaches a document; in read mode it opens the one already
            // attached.
            if (editMode)
            {
               launchDocumentPicker();
            }
            else
            {
               openPickedFile();
            }
         }
      });
   }

   /**
    * Открывает во внешнем приложении файл, связанный с текущей книгой.
    */
   private void openPickedFile()
   {
      // The first line of the link file holds the URI saved by savePickedFileUri. An empty result
      // means no document was attached.
      String[] data = SchoolUtils.readLines(pickedFile());
      if (data.length != 0)
      {
         Uri pickedUri = null;
         try
         {
            pickedUri = Uri.parse(data[0]);
         }
         catch (Exception e)
         {
            showError(resources.getString(R.string.error_missing_file));
            return;
         }
         Intent intent = new Intent(Intent.ACTION_VIEW, pickedUri);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // Passes this app's read access on to the viewer app.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         try
         {
            // Any failure other than a missing viewer app is reported as a missing file.
            startActivity(intent);
            return;
         }
         // Не найдено подходящее приложение
         catch (ActivityNotFoundException e)
         {
            showError(resources.getString(R.string.missing_app));
            return;
         }
         catch (Exception e) { showError(resources.getString(R.string.error_missing_file)); }
      }
      else
      {
         showError(resources.getString(R.string.book_isnt_picked_yet));
      }
   }

   /**
    * Устанавливает размеры шрифтов полей экрана.
    */
   private void applyTextSizes()
   {
      ((TextView)findViewById(R.id.name)).setTextSize(SchoolUtils.getFontSize(this, 11));
      ((TextView)findViewById(R.id.author)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((TextView)findViewById(R.id.description)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((TextView)findViewById(R.id.quotes)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((TextView)findViewById(R.id.descriptionHeader)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((TextView)findViewById(R.id.quotesHeader)).setTextSize(SchoolUtils.getFontSize(this, 10));

      ((AppCompatEditText)findViewById(R.id.nameEditText)).setTextSize(SchoolUtils.getFontSize(this, 11));
      ((AppCompatEditText)findViewById(R.id.authorEditText)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((AppCompatEditText)findViewById(R.id.descriptionEditText)).setTextSize(SchoolUtils.getFontSize(this, 10));
      ((AppCompatEditText)findViewById(R.id.quotesEditText)).setTextSize(SchoolUtils.getFontSize(this, 10));
   }

   /**
    * Подготавливает верхнюю панель и иконки действий.
    */
   private void setupToolbar()
   {
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      int size = SchoolUtils.getActionBarHeight(this);
      // A zero action bar height keeps the default icons; otherwise both icons are redrawn as
      // squares of that height.
      if (size != 0)
      {
         Bitmap icon = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
         icon = Bitmap.createScaledBitmap(icon, size, size, true);
         Drawable drawable = new BitmapDrawable(getResources(), icon);
         toolbar.setOverflowIcon(drawable);

         icon = SchoolUtils.drawableToBitmap(Book.this, R.drawable.back);
         // Right-to-left locales get the back arrow rotated 180 degrees, so it points the other
         // way.
         if (SchoolUtils.isRtlLocale(Book.this)) { icon = SchoolUtils.rotateBitmap(icon, 180f); }
         icon = Bitmap.createScaledBitmap(icon, size, size, true);
         drawable = new BitmapDrawable(getResources(), icon);
         toolbar.setNavigationIcon(drawable);
      }
   }

}
