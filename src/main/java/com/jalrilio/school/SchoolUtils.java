/*
 * Static helpers for a school-planner Android app, grouped around weekday and locale lookups,
 * theming of the navigation drawer and text fields, camera and gallery launching, bitmap loading
 * and reshaping, widget refreshes, and advert dialogs that open other apps or pages. Several
 * plain-text stores live in the app's files directory: a per-locale lesson list and a
 * lesson-to-icon table whose lines are split on splitSeparator. All of them are read and written
 * only through readLines, writeLines and appendLine, which use newline-terminated lines, so they
 * round-trip with the same line count. Locale-sensitive helpers take the stored "locale"
 * preference rather than the system setting, and most persistence helpers print their I/O errors
 * instead of throwing.
 */
package com.jalrilio.school;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.exifinterface.media.ExifInterface;

import app.dialog2.AdDialogFragment;
import app.dialog.MessageDialog;
import app.resources.PreferenceStore;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.homework.widgets.HomeworkWidgetProvider;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.widgets.ScheduleWidgetProvider;
import com.google.android.material.navigation.NavigationView;

import kotlin.Unit;

import theme.FontSizes;
import ui.IconResolver;
import theme.ThemeColors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * A repository of static helper methods.
 */
public abstract class SchoolUtils {

  /**
   * String.split treats this separator as a regular expression. It has no metacharacters, so it
   * matches literally. Adding one such as '.' or '|' would change how every stored line splits. A
   * lesson name or icon name that contains the separator cannot be read back as one field.
   */
  public static String lessonImagesFileName="lesson_images.txt",
      splitSeparator = "-School-split-";
  /**
   * Package name that openMyVocabularyApp hands to openAppByPackage, which launches it or opens
   * its store listing.
   */
  public static String myVocabularyPackage = "com.example.myvocabulary";
  public static String schoolProPackage = "com.jalrilio.school.pro";


  /**
   * Maps a localized weekday name to the Calendar.DAY_OF_WEEK numbering, where Sunday is 1 and
   * Saturday is 7. Each comparison fetches the string in the context's current language, so a name
   * stored under another language will not match.
   */
  public static int getWeekdayNumber(String weekday, Context context) {
    if (weekday.equals(context.getString(R.string.Monday))) {
      return 2;
    } else if (weekday.equals(context.getString(R.string.Tuesday))) {
      return 3;
    } else if (weekday.equals(context.getString(R.string.Wednesday))) {
      return 4;
    } else if (weekday.equals(context.getString(R.string.Thursday))) {
      return 5;
    } else if (weekday.equals(context.getString(R.string.Friday))) {
      return 6;
    } else if (weekday.equals(context.getString(R.string.Saturday))) {
      return 7;
    } else if (weekday.equals(context.getString(R.string.Sunday))) {
      return 1;
    }
    // An unrecognised name, including an empty one, falls back to today's weekday rather than
    // failing. So "xyz" on a Wednesday yields 4.
    return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Reverse of getWeekdayNumber, using the same 1 = Sunday to 7 = Saturday numbering. Any other
   * value, such as 0 or 8, gets the R.string.Default text instead of throwing.
   */
  public static String getWeekdayName(int day, Context context) {
    return context.getString(day == 2 ? R.string.Monday : day == 3 ? R.string.Tuesday : day == 4 ? R.string.Wednesday : day == 5 ? R.string.Thursday :
        day == 6 ? R.string.Friday : day == 7 ? R.string.Saturday : day == 1 ? R.string.Sunday : R.string.Default);
  }

  /**
   * Epoch milliseconds of the current instant as decimal text, for example "1700000000000".
   */
  public static String currentTimeMillisString() {
    return String.valueOf(Calendar.getInstance().getTimeInMillis());
  }

  public static String formatDayMonth(Calendar calendar) {
    // Joins the raw Calendar field values with a dot and no zero padding, so single-digit values
    // stay one character.
    return calendar.get(Calendar.DAY_OF_MONTH) + "." + calendar.get(Calendar.MONTH);
  }

  /**
   * Same numbering as getWeekdayName, but it returns a resource id. The -1 for values outside 1 to
   * 7 is not a valid resource, so callers must check for it before passing it to getString.
   */
  public static int getWeekdayStringRes(int weekday) {
    switch (weekday) {
      case 2:
        return R.string.Monday;
      case 3:
        return R.string.Tuesday;
      case 4:
        return R.string.Wednesday;
      case 5:
        return R.string.Thursday;
      case 6:
        return R.string.Friday;
      case 7:
        return R.string.Saturday;
      case 1:
        return R.string.Sunday;

      default:
        return -1;
    }
  }


  /**
   * Chooses white or black text for a background by summing its RGB channels. The sum ranges from
   * 0 to 765, and 383 is just over half of that. Example: (200, 100, 50) sums to 350, which is
   * below 383, so the result is white. (200, 200, 0) sums to 400, so the result is black. Alpha is
   * ignored.
   */
  public static int getContrastColor(int color) {
    int channelSum = Color.red(color) + Color.green(color) + Color.blue(color);
    if (channelSum < 383) {
      return Color.WHITE;
    }
    return Color.BLACK;
  }

  public static Drawable getSelectableBackground(Context context) {
    // Resolves the theme's selectableItemBackground attribute into a drawable. The TypedArray must
    // be recycled after use, so the drawable is read out first.
    TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
    Drawable result = a.getDrawable(0);
    a.recycle();
    return result;
  }

  public static void setupBackgroundAnimation(Activity activity) {
    // Returns at once unless the "backgroundAnimationEnabled" preference is set; it defaults to
    // false.
    if (!PreferenceStore.getPreferences(activity).getBoolean("backgroundAnimationEnabled", false)) return;
    FrameLayout rootFrame = activity.findViewById(android.R.id.content);

  }
  
  /**
   * Looks up one string resource in an explicit language without touching the context's own
   * configuration. The configuration is copied before setLocale, so the caller's resources keep
   * their language.
   */
  public static String getLocalizedString(Context context, String locale, int id) {
    Locale myLocale = new Locale(locale);

    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(myLocale);

    Context currentContext = context.createConfigurationContext(configuration);
    String res = currentContext.getResources().getString(id);

    return res;
  }
  
  /**
   * If the package has no launch intent, for example because it is not installed, the store page
   * is opened instead. The market: scheme comes first. If no app handles that scheme, the web
   * store address is used, and a failure there is not caught.
   */
  public static void openAppByPackage(Context appContext, String packageName) {
    Intent appIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
    if (appIntent == null) {
      try {
        appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
      } catch (ActivityNotFoundException anfe) {
        appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
      }
    } else {
      appContext.startActivity(appIntent);
    }
  }

  // This method would be called when we do not have permissions yet
  public static void requestNotificationPermissionIfNeeded(Activity activity, int requestCode) {
    // Below Android 13 there is no runtime POST_NOTIFICATIONS permission, so nothing needs asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

    int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
    if (permission == PackageManager.PERMISSION_GRANTED) return;

    String message = activity.getString(R.string.initial_notification_permission_message);

    // The permission request is not made here. It is handed to the dialog as its on-cancel
    // runnable, so it runs only when the dialog invokes that callback.
    Runnable runnable = () -> requestNotificationPermission(activity, requestCode);

    MessageDialog dialog = new MessageDialog(activity, message);
    dialog.setAnimationRes(R.raw.man);
    dialog.setOnCancel(runnable);
    dialog.show();
  }

  /**
   * From Android 8 the app's notification settings page exists and needs the package as an extra.
   * Older versions get the general app-details page, addressed by a package: URI.
   */
  public static void openAppSettings(Activity activity) {
    Intent intent;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
    } else {
      intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
    }

    // NEW_TASK lets the settings screen open as its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  /**
   * The requestCode comes back in the activity's permission-result callback, so the caller uses it
   * to recognise the answer.
   */
  private static void requestNotificationPermission(Activity activity, int requestCode) {
    String[] permissions = new String[] {Manifest.permission.POST_NOTIFICATIONS};

    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  /**
   * The context must be an AppCompatActivity, because it is cast to one for the fragment manager;
   * any other context throws ClassCastException. The same holds for the other two show...Ad
   * methods.
   */
  public static void showInstagramAd(Context context) {
    AdDialogFragment dialog = AdDialogFragment.companion.newInstance(
        R.drawable.camera,
        context.getString(R.string.follow_instagram),
        context.getString(R.string.instagram_dialog_message),
        () -> openInstagram(context)
    );
    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
  }

  public static void showSchoolProAd(Context context) {
    AdDialogFragment dialog = AdDialogFragment.companion.newInstance(
        R.drawable.logo,
        context.getString(R.string.school_pro),
        context.getString(R.string.dialog_app_ad_message),
        () -> openSchoolProApp(context)
    );
    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");
  }

  /**
   * Returns Unit.INSTANCE so it can serve as the Kotlin function the ad dialog calls on its
   * action; the same applies to the other open... helpers.
   */
  private static Unit openInstagram(Context context) {
    Uri uri = Uri.parse("https://instagram.com/_u/example_account");

    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
    // Setting the package restricts the intent to the Instagram app. If that app is absent,
    // startActivity throws ActivityNotFoundException and the next step runs.
    likeIng.setPackage("com.instagram.android");

    try {
      context.startActivity(likeIng);
    } catch (android.content.ActivityNotFoundException anfe) {
      try {
        // Second attempt: the same profile as a plain web link, which any browser can take. Only
        // if that also has no handler does the missing-app dialog appear.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_account")));
      } catch (android.content.ActivityNotFoundException anf) {
        String message = context.getString(R.string.missing_app);
        MessageDialog dialog = new MessageDialog(context, message);
        dialog.show();
      }
    }
    return Unit.INSTANCE;
  }

  public static void showEnglishAssistantAd(Context context) {
    AdDialogFragment dialog = AdDialogFragment.companion.newInstance(
        R.drawable.english_assistant,
        context.getString(R.string.english_assistant),
        context.getString(R.string.dialog_app_ad_message),
        () -> openMyVocabularyApp(context)
    );
    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "AdDialog");

  }

  private static Unit openMyVocabularyApp(Context context) {
    openAppByPackage(context, myVocabularyPackage);
    return Unit.INSTANCE;
  }

  private static Unit openSchoolProApp(Context context) {
    openAppByPackage(context, schoolProPackage);
    return Unit.INSTANCE;
  }



  /**
   * Returns file with default text lessons for current locale.
   * Depends on the stored locale preference.
   *
   * @param context to interact
   * @return file with text lessons for current locale
   */
  public static File getLocaleLessonFile(Context context) {
    // The file name comes from the R.string.locale resource resolved in the stored language, not
    // the system one. So each stored locale gets its own file under filesDir/lessons/ with a .cfg
    // extension.
    return new File(context.getFilesDir() + "/lessons/" + getLocalizedResources(context).getString(R.string.locale) + ".cfg");
  }

  public static String getStoredLocale(Context context) {
    // "en" is used until a locale has been saved.
    return PreferenceStore.getPreferences(context).getString("locale", "en");
  }

  public static Locale getLocale(Context context) {
    // Lowercased here but not in getLocalizedResources, so a stored value with capitals can give
    // the two methods different locales.
    return new Locale(getStoredLocale(context).toLowerCase());
  }

  public static Resources getLocalizedResources(Context context) {
    Configuration conf = context.getResources().getConfiguration();
    // Copied so that setLocale does not change the configuration object shared by the context's
    // resources.
    conf = new Configuration(conf);
    conf.setLocale(new Locale(getStoredLocale(context)));
    Context localizedContext = context.createConfigurationContext(conf);
    return localizedContext.getResources();
  }

  public static boolean isRtlLocale(Context context) {
    String locale = getStoredLocale(context);
    // Exact, case-sensitive match against three language codes. "iw" is the code java.util.Locale
    // uses for Hebrew, and a value such as "ar_EG" is not treated as right-to-left.
    return locale.equals("ar")
        || locale.equals("fa")
        || locale.equals("iw");
  }

  public static boolean isAnimationsEnabled(Context context) {
    // Defaults to true, so animations are on until the user turns them off.
    return PreferenceStore.getPreferences(context).getBoolean("animationsEnabled", true);
  }

  public static void updateAllWidgets(Context context) {
    updateScheduleWidget(context);
    updateHomeworkWidget(context);
  }

  /**
   * Sends the provider an explicit ACTION_APPWIDGET_UPDATE carrying every placed widget id, so
   * each instance redraws. With no widgets placed the id array is empty and the provider has
   * nothing to update.
   */
  public static void updateHomeworkWidget(Context context) {
    Intent intent = new Intent(context, HomeworkWidgetProvider.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HomeworkWidgetProvider.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    context.sendBroadcast(intent);
  }

  public static void updateScheduleWidget(Context context) {
    Intent intent = new Intent(context, ScheduleWidgetProvider.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ScheduleWidgetProvider.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    context.sendBroadcast(intent);
  }

  /**
   * The context must be an AppCompatActivity that also implements
   * NavigationView.OnNavigationItemSelectedListener, since it is cast to both. The layout must
   * contain the toolbar, nav_view and drawer_layout ids. currentMenuItemId is used as a position
   * in the menu, not as a menu id.
   */
  public static void setupNavigationDrawer(Context context, ThemeColors colorizer, Resources res, int currentMenuItemId) {
    Activity activity = (Activity) context;
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    ((AppCompatActivity) context).setSupportActionBar(toolbar);

    NavigationView navigationView = activity.findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) context);

    navigationView.setBackgroundColor(colorizer.getNavBackgroundColor());

    // A ColorStateList uses the first state set that matches. Enabled items therefore take the
    // accent colour, and disabled ones take the plain text colour.
    int[][] states = new int[][] {
        new int[] {android.R.attr.state_enabled}, // enabled
        new int[] {-android.R.attr.state_enabled}, // disabled
    };
    int[] navIconColors = new int[] {
        colorizer.getAccentColor(),
        colorizer.getTextColor(),
    };
    navigationView.setItemTextColor(new ColorStateList(states, navIconColors));
    navigationView.getMenu().getItem(currentMenuItemId).setChecked(true);

    for (int i = 0; i < navigationView.getMenu().size(); i++) {
      MenuItem m = navigationView.getMenu().getItem(i);
      SpannableString s = new SpannableString(m.getTitle());
      // Font preference code 10 maps to the large size in getFontSize. The size is converted from
      // sp to pixels because AbsoluteSizeSpan's one-argument form takes pixels. The value is the
      // same for every item but is recomputed each pass.
      int spanTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getFontSize(context, 10), res.getDisplayMetrics());
      s.setSpan(new AbsoluteSizeSpan(spanTextSize), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      m.setTitle(s);
    }

    // Passing null removes the default tint, so menu icons keep their own colours.
    navigationView.setItemIconTintList(null);

    LottieAnimationView imageView = navigationView.getHeaderView(0).findViewById(R.id.navImageView);
    imageView.setBackgroundColor(colorizer.getHeaderBackgroundColor());
    imageView.loop(true);
    imageView.setImageAssetsFolder("raw/");

    SharedPreferences prefs = PreferenceStore.getPreferences(context);
    if (!prefs.getBoolean("backgroundAnimationEnabled", false)) {
      boolean animationsEnabled = prefs.getBoolean("animationsEnabled", true);
    }
    List<Integer> items = new ArrayList<>(
        Arrays.asList(
            R.raw.nav_backpack,
            R.raw.nav_clock,
            R.raw.nav_pens,
            R.raw.nav_marker,
            R.raw.nav_ruler,
            R.raw.nav_milk,
            R.raw.nav_globe
        ));
    // Picks one of the seven header animations at random each time the drawer is set up.
    int randomIndex = new Random().nextInt(items.size());
    imageView.setAnimation(items.get(randomIndex));

    // With animations off, a static header image replaces the Lottie animation that was just set.
    if (isAnimationsEnabled(context))
      imageView.playAnimation();
    else
      imageView.setImageResource(R.drawable.nav_header);

    TextView textView = navigationView.getHeaderView(0).findViewById(R.id.text);
    textView.setTextColor(colorizer.getHeaderTextColor());

    DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);

    androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
        activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawerLayout.addDrawerListener(toggle);
    // Brings the hamburger indicator in line with whether the drawer is currently open.
    toggle.syncState();

    int height = getActionBarHeight(context);
    // A theme without actionBarSize gives 0, and then the default icons are kept. Otherwise both
    // icons are redrawn as squares as tall as the action bar.
    if (height != 0) {
      Bitmap bitmap = drawableToBitmap(context, R.drawable.three_dots);
      toolbar.setOverflowIcon(
          new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, height, height, true))
      );
      bitmap = drawableToBitmap(context, R.drawable.three_lines);
      toolbar.setNavigationIcon(
        new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, height, height, true))
      );
    }
  }

  /**
   * A null errorMessage after the try means the launch succeeded. A missing camera app gets its
   * own message, and any other exception falls back to the general camera error.
   */
  public static void launchCameraCapture(
      Activity activity,
      ActivityResultLauncher<Uri> launcher,
      Uri imageUri
  ) {
    String errorMessage = null;
    try {
      launcher.launch(imageUri);
    } catch (ActivityNotFoundException e) {
      errorMessage = activity.getString(R.string.missing_app);
    } catch (Exception e) {
      errorMessage = activity.getString(R.string.error_camera_pick);
    }
    if (errorMessage == null) return;
    new MessageDialog(activity, errorMessage).show();
  }

  public static void launchGalleryPicker(Activity activity, ActivityResultLauncher<PickVisualMediaRequest> launcher) {
    // Restricts the system picker to still images, so videos are not offered.
    PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
        .build();

    // launch the picker
    String errorMessage = null;
    try {
      launcher.launch(request);
    } catch (ActivityNotFoundException e) {
      errorMessage = activity.getString(R.string.missing_app);
    } catch (Exception e) {
      errorMessage = activity.getString(R.string.error_gallery_pick);
    }
    if (errorMessage == null) return;
    new MessageDialog(activity, errorMessage).show();
  }

  /**
   * Every call reuses the same cache file name. The old file is deleted and recreated, so the
   * previous capture is discarded and the camera writes into an empty file. The authority string
   * must match the FileProvider declared for the app, or getUriForFile throws.
   */
  public static Uri getTempCameraUri(Context context) {
    File cacheDir = context.getCacheDir();
    if (!cacheDir.exists()) cacheDir.mkdirs();
    File imagesDir = new File(cacheDir, "images");
    if (!imagesDir.exists()) imagesDir.mkdirs();

    File tempPhoto = new File(imagesDir, "temp_photo_from_camera.png");
    try {
      if (tempPhoto.exists()) tempPhoto.delete();
      if (!tempPhoto.exists()) tempPhoto.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    String authority = context.getResources().getString(R.string.file_provider_authority);
    return FileProvider.getUriForFile(context, authority, tempPhoto);
  }
  
  /**
   * The callback is registered with the activity as lifecycle owner, so it is removed when the
   * activity is destroyed. It starts enabled only if the drawer is already open.
   */
  public static void setupDrawerBackCallback(AppCompatActivity activity, int drawerLayoutId) {
    final DrawerLayout mDrawerLayout = activity.findViewById(drawerLayoutId);
    OnBackPressedCallback backCallback = new OnBackPressedCallback(
        mDrawerLayout.isOpen())
    {
      @Override
      public void handleOnBackPressed() {
        mDrawerLayout.close();
      }
    };
    activity.getOnBackPressedDispatcher().addCallback(activity, backCallback);
    // Enabling the callback only while the drawer is open makes Back close the drawer first. With
    // it disabled, Back falls through to the dispatcher's other handlers or the default behaviour.
    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerOpened(@NonNull View drawerView) {
        backCallback.setEnabled(true);
      }

      @Override
      public void onDrawerClosed(@NonNull View drawerView) {
        backCallback.setEnabled(false);
      }
    });
  }

  public static void hideKeyboard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // The window token of any view in the focused window is enough to dismiss the soft keyboard;
    // flag 0 means no extra conditions.
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Adds ".txt" to the given name inside the app's files directory; "notes" becomes
   * filesDir/notes.txt.
   */
  public static File getTextFile(Context context, String fileName) {
    return new File(context.getFilesDir(), "/" + fileName + ".txt");
  }

  /**
   * Returns 0 when the file cannot be opened, because FileNotFoundException is an IOException and
   * is swallowed.
   */
  public static int countLines(File file) {
    int lines = 0;
    try (BufferedReader bw = new BufferedReader(new FileReader(file))) {
      while (bw.readLine() != null) {
        lines++;
      }
    } catch (IOException ignored) {

    }
    return lines;
  }


  /**
   * The file is created empty if absent, so callers always get an array and never null. It is read
   * twice: once to count lines for the array size, then again to fill it.
   */
  public static String[] readLines(File file) {
    if (!file.exists())
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }

    String[] result = new String[countLines(file)];
    // An empty file yields a zero-length array, and the second read is skipped.
    if (file.length() == 0) return result;

    StringBuilder eachLine = new StringBuilder();
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String line;
      int i = 0;
      while ((line = reader.readLine()) != null) {
        eachLine.append(line);
        result[i] = eachLine.toString();
        i++;
        eachLine.setLength(0);
      }
      reader.close();
    } catch (IOException ignored) {

    }
    return result;
  }

  /**
   * Reads an asset as lines using the Cp1251 single-byte charset, not UTF-8. On an I/O error the
   * lines read so far, possibly none, are returned.
   */
  public static String[] readAssetLines(AssetManager assets, String filename) {
    Vector<String> stringVector = new Vector<>();
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new InputStreamReader(assets.open(filename), "Cp1251"));

      String line;
      while ((line = reader.readLine()) != null) {
        stringVector.add(line);
      }
    } catch (IOException ignored) {
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException ignored) {
      }

    }

    String[] result = new String[stringVector.size()];
    stringVector.toArray(result);
    return result;
  }

  /**
   * Every element is followed by '\n', including the last, so readLines returns the same count.
   * Example: {"a", "b"} writes "a\nb\n" and reads back as two lines. The file is truncated first.
   */
  public static void writeLines(String[] array, File file) {
    try {
      BufferedWriter bw = new BufferedWriter(new FileWriter(file));
      for (int i = 0; i < array.length; i++) {
        bw.append(array[i]);
        bw.append('\n');
      }
      bw.close();
    } catch (FileNotFoundException e) {
      // When the file cannot be opened for writing, the missing parent directories are created and
      // the write is tried again recursively. The StackOverflowError catch ends that recursion if
      // opening keeps failing.
      if (file.getParentFile() != null && !file.getParentFile().exists())
        file.getParentFile().mkdirs();
      try {
        file.createNewFile();
        writeLines(array, file);
      } catch (IOException ex) {
        ex.printStackTrace();
      } catch (StackOverflowError ignored) {
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void appendLine(String line, File file) {
    try {
      // Opened in append mode, so existing lines are kept and the new one is terminated with '\n'
      // just as writeLines does.
      BufferedWriter bw = new BufferedWriter(new FileWriter(file, true)); //true!!! for appending
      bw.append(line);
      bw.append('\n');
      bw.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Scales the colour's existing alpha rather than replacing it. Example: alpha 255 with factor
   * 0.4 gives round(102.0) = 102, and alpha 128 with 0.4 gives round(51.2) = 51. RGB is unchanged.
   */
  public static int withAlpha(int color, float alpha) {
    int baseAlpha = Color.alpha(color);
    int alphaOffset = Math.round(baseAlpha * alpha);
    return Color.argb(alphaOffset, Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * The URI is opened twice, because decoding consumes the first stream and the EXIF orientation
   * must be read from a fresh one.
   */
  public static Bitmap loadRotatedBitmap(Context context, Uri imagePath) {
    if (imagePath == null) {
      return null;
    }
    ContentResolver resolver = context.getContentResolver();

    Bitmap bitmap = loadBitmapFromUri(resolver, imagePath);
    bitmap = fixBitmapOrientation(bitmap, resolver, imagePath);
    return bitmap;
  }

  /**
   * Returns null when the URI is null, the resolver gives no stream, decoding fails or any
   * exception occurs. The stream is closed in every case that opened it.
   */
  public static Bitmap loadBitmapFromUri(ContentResolver contentResolver, Uri imagePath) {
    if (imagePath == null) return null;
    Bitmap bitmap = null;
    InputStream inputStream = null;
    try {
      inputStream = contentResolver.openInputStream(imagePath);
      if (inputStream == null) return null;

      bitmap = BitmapFactory.decodeStream(inputStream);

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }


  /**
   * If the second stream cannot be opened or reading it throws, the unrotated input is returned,
   * since result starts as input.
   */
  public static Bitmap fixBitmapOrientation(Bitmap input, ContentResolver contentResolver, Uri imageUri) {
    if (input == null) return null;

    InputStream inputStream = null;
    Bitmap result = input;
    try {
      // determine exif orientation
      inputStream = contentResolver.openInputStream(imageUri);
      if (inputStream == null) return input;
      result = applyExifRotation(input, inputStream);

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * If the EXIF data cannot be parsed, or the orientation is normal or undefined, the input bitmap
   * itself is returned untouched.
   */
  public static Bitmap applyExifRotation(Bitmap input, InputStream inputStream) {
    ExifInterface exifInterface = null;
    try {
      exifInterface = new ExifInterface(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (exifInterface == null) return input;

    // get real orientation configuration
    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL);

    // define the transformation matrix
    Matrix matrix = new Matrix();
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.setRotate(90);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.setRotate(180);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        // -90 degrees is the same turn as 270.
        matrix.setRotate(-90);
        break;
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        matrix.setScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        // Turning 180 degrees and then mirroring left to right gives a top-to-bottom flip.
        matrix.setRotate(180);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE:
        // Transpose is a quarter turn followed by a mirror; transverse below uses the opposite
        // quarter turn.
        matrix.setRotate(90);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_TRANSVERSE:
        matrix.setRotate(-90);
        matrix.postScale(-1, 1);
        break;
      default:
        return input;
    }

    Bitmap bitmap = null;
    try {
      // rotate image if needed
      bitmap = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix,
          true);
      // remove old bitmap from memory
      input.recycle();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Appends default text lessons (like Sociology) for the locale
   * to the locale's lesson file, once per lesson number.
   */
  public static void addDefaultLessons(Resources res, Context context, int size, boolean addToFile) {
    // Numbers 1 to size-1 are visited. Example: size 3 checks lessons 1 and 2. Each number's
    // preference flag is set even when addToFile is false, so a later call with true will not
    // append that lesson.
    SharedPreferences sp = PreferenceStore.getPreferences(context);

    for (int i = 1; i < size; i++)
      if (!isLessonAdded(sp, i)) {
        // Numbers without a template give an empty string, which would be appended as a blank
        // line.
        String text = getLessonTemplate(res, i);

        sp.edit().putBoolean("lessonStringAdded" + i, true).apply();
        if (addToFile) {
          File config = getLocaleLessonFile(context);
          appendLine(text, config);
        }
      }
  }

  /**
   * Drops the last line of the file if it has an odd number of lines.
   *
   * @param file to read lines from
   */
  public static void fixLessonFile(File file) {
    String[] lines = readLines(file);
    // Zero lines counts as even, so an empty or newly created file is left as is.
    if (lines.length % 2 != 1) return;

    String[] resultLines = new String[lines.length - 1];

    for (int i = 0; i < resultLines.length; i++) {
      resultLines[i] = lines[i];
    }
    writeLines(resultLines, file);
  }

  /**
   * Child 0 of the content frame is taken as the activity's own layout, so it is never removed;
   * only views stacked after it are.
   */
  public static void removeLastOverlayView(Activity activity) {
    FrameLayout rootFrame = activity.findViewById(android.R.id.content);
    if (rootFrame.getChildCount() > 1)
      rootFrame.removeViewAt(rootFrame.getChildCount() - 1);
  }

  private static String getLessonTemplate(Resources res, int number) {
    String text;
    switch (number) {
      case 1:
        text = res.getString(R.string.azerbaijan);
        break;

      case 2:
        text = res.getString(R.string.sociology);
        break;

      default:
        text = "";
    }
    return text;
  }

  /**
   * Also replaces the JVM-wide default locale, which affects every later Locale-dependent format
   * call in the process. Android 7 and later get a new configured context. Older versions update
   * the existing resources in place and return the same context.
   */
  public static Context applyStoredLocale(Context context) {
    Locale locale = getLocale(context);
    Locale.setDefault(locale);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return createLocalizedContext(context, locale);
    }
    return updateLocaleLegacy(context, locale);
  }

  private static Context createLocalizedContext(Context context, Locale locale) {
    // This configuration object is the one the resources hold, and it is changed here before a
    // context is created from it.
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);

    return context.createConfigurationContext(configuration);
  }

  /**
   * updateConfiguration is the pre-Nougat way to switch language on an existing Resources
   * instance.
   */
  private static Context updateLocaleLegacy(Context context, Locale locale) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    return context;
  }

  /**
   * Takes a code from 10 to 13, where 13 is the smallest and 10 the largest. Any other code
   * returns 25.
   */
  public static int getFontSize(Context context, int preference) {
    FontSizes sizes = new FontSizes(context);
    switch (preference) {
      case 13:
        return sizes.getTiny();
      case 12:
        return sizes.getSmall();
      case 11:
        return sizes.getMedium();
      case 10:
        return sizes.getLarge();
    }
    return 25;
  }

  /**
   * Preference key is "lessonStringAdded" followed by the number, for example
   * "lessonStringAdded2".
   */
  private static boolean isLessonAdded(SharedPreferences sp, int number) {
    return sp.getBoolean("lessonStringAdded" + number, false);
  }

  /**
   * Collator orders names by the default locale's rules rather than by raw char codes, so accented
   * and mixed-case names sort naturally. The sorted list is copied back into the same array it
   * came from.
   */
  public static String[] getSortedLessons(Context context) {
    File file = getLocaleLessonFile(context);
    String[] mLessons = readLines(file);

    List<String> mLessonsList = new ArrayList<>(Arrays.asList(mLessons));
    Collections.sort(mLessonsList, Collator.getInstance());
    for (int i = 0; i < mLessonsList.size(); i++)
      mLessons[i] = mLessonsList.get(i);

    return mLessons;
  }

  /**
   * Returns a new array one longer, with the localized "choose lesson" prompt at index 0. Example:
   * {"Art", "Math"} becomes {prompt, "Art", "Math"}.
   */
  public static String[] prependChooseLesson(String[] original, Context context) {
    String[] result = new String[original.length + 1];
    result[0] = getLocalizedResources(context).getString(R.string.choose_lesson);
    for (int i = 1; i <= original.length; i++)
      result[i] = original[i - 1];
    return result;
  }

  /**
   * Each line of the lesson image file is "name" + splitSeparator + "icon". The first line whose
   * name matches gets its icon replaced and the whole file is rewritten. With no match, a new line
   * is appended and the file is rewritten.
   */
  public static void updateLessonEntry(Context context, String lessonName, String iconName) {
    File file = new File(context.getFilesDir(), lessonImagesFileName);
    String[] configStrings = readLines(file);

    for (int i = 0; i < configStrings.length; i++) {
      String[] split = configStrings[i].split(splitSeparator);

      // A matching line must contain the separator, because split[1] is assigned next; a name-only
      // line would throw ArrayIndexOutOfBoundsException.
      if (split[0].equals(lessonName)) {
        split[1] = iconName;
        configStrings[i] = split[0] + splitSeparator + split[1];
        writeLines(configStrings, file);
        return;
      }
    }
    // An empty or newly created file reaches this point with no lines, so the file ends up with
    // this single entry.
    String newLine = lessonName + splitSeparator + iconName;
    String[] newLines = new String[configStrings.length + 1];
    System.arraycopy(configStrings, 0, newLines, 0, configStrings.length);
    newLines[configStrings.length] = newLine;
    SchoolUtils.writeLines(newLines, file);
  }

  /**
   * Unlike updateLessonEntry, every line with the name is dropped, not only the first. The file is
   * rewritten even when nothing matched.
   */
  public static void removeLessonEntry(Context context, String lessonName) {
    File file = new File(context.getFilesDir(), lessonImagesFileName);
    String[] configStrings = readLines(file);

    List<String> resultList = new ArrayList();
    for (int i = 0; i < configStrings.length; i++) {
      if (!configStrings[i].split(splitSeparator)[0].equals(lessonName)) {
        resultList.add(configStrings[i]);
      }
    }
    String[] result = new String[resultList.size()];
    resultList.toArray(result);
    SchoolUtils.writeLines(result, file);
  }

  /**
   * When bitmap is null, the file is still created but left empty. PNG is lossless, so the quality
   * value 90 has no effect. The whole image is compressed into memory before the file is written.
   */
  public static void saveBitmapToFile(Bitmap bitmap, File file) {
    File parentDir = file.getParentFile();
    if (parentDir != null && !parentDir.exists()) {
      parentDir.mkdirs();
    }

    if (!file.exists())
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    if (bitmap != null) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
      try {
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bos.toByteArray());
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static Bitmap loadBitmapFile(File file) {
    Bitmap bitmap = null;
    if (file.exists()) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Requests 32-bit ARGB pixels. Null is returned when the file is missing or cannot be
      // decoded.
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      bitmap = BitmapFactory.decodeFile(file.getPath(), options);
    }
    return bitmap;
  }

  /**
   * Cuts a centred square whose side is the shorter dimension. Example: 300×200 gives margin 50,
   * so a 200×200 square from x = 50. 200×300 gives a 200×200 square from y = 50.
   */
  public static Bitmap cropToSquare(Bitmap bitmap) {
    int margin = Math.abs(bitmap.getWidth() - bitmap.getHeight()) / 2;
    int xStart = 0;
    int yStart = 0;
    int width = bitmap.getHeight();
    int height = bitmap.getHeight();
    if (height > bitmap.getWidth()) {
      width = bitmap.getWidth();
      height = width;
      yStart = margin;
    } else {
      xStart = margin;
    }

    bitmap = Bitmap.createBitmap(bitmap, xStart, yStart, width, height);
    return bitmap;
  }

  /**
   * The rotation is about the origin, and createBitmap shifts the result back into view and sizes
   * it to fit. A 90-degree turn of a 300×200 bitmap is therefore 200×300.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * pixels is the corner radius in pixels. The rounded rectangle acts as a mask, and SRC_ATOP
   * keeps the mask's alpha while painting the bitmap's colours over it. Pixels outside the rounded
   * corners stay transparent, and transparent areas of the source show the mask colour.
   */
  public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
    if (bitmap == null) return bitmap;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    canvas.drawARGB(0, 0, 0, 0);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.parseColor("#39505c"));

    Rect rect = new Rect(0, 0, width, height);
    RectF rectF = new RectF(rect);
    canvas.drawRoundRect(rectF, pixels, pixels, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return output;
  }

  /**
   * A method that would delete both directories and files from the given file.
   *
   * @param fileOrDirectory the file to process
   */
  public static void deleteRecursively(File fileOrDirectory, Context context) {
    // Children are deleted first so the directory is empty when its own delete runs. listFiles
    // gives null on an I/O error, in which case only the directory delete is tried.
    if (fileOrDirectory.isDirectory()) {
      File[] list = fileOrDirectory.listFiles();
      if (fileOrDirectory.listFiles() != null) {
        for (int i = 0; i < list.length; i++) {
          deleteRecursively(list[i], context);
        }
      }
      fileOrDirectory.delete();
    } else if (fileOrDirectory.exists()) {
      fileOrDirectory.delete();
      try {
        // The canonical file has symbolic links resolved, so this reaches the file a link points
        // to.
        fileOrDirectory.getCanonicalFile().delete();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (fileOrDirectory.exists()) {
        // deleteFile takes only the name, so this last attempt only reaches a file of that name in
        // the app's private files directory.
        context.deleteFile(fileOrDirectory.getName());
      }
    }
  }

  public static void tintEditText(EditText editText, int color) {
    // Selection highlight is the colour at 40% of its own alpha. This part applies on every
    // version; the cursor and handle tinting below needs Android 10 APIs.
    editText.setHighlightColor(SchoolUtils.withAlpha(color, 0.4f));
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt < Build.VERSION_CODES.Q) return;

    // Cursor
    Drawable mCursorDrawable = editText.getTextCursorDrawable();
    if (mCursorDrawable != null) {
      // The tinted drawable is set back on the field so the new colour is shown.
      mCursorDrawable.setTint(color);
      editText.setTextCursorDrawable(mCursorDrawable);
    }

    Drawable mSelectHandleCenter = editText.getTextSelectHandle();
    if (mSelectHandleCenter != null) {
      mSelectHandleCenter.setTint(color);
      editText.setTextSelectHandle(mSelectHandleCenter);
    }

    // Selection left Handle
    Drawable mSelectHandleLeft = editText.getTextSelectHandleLeft();
    if (mSelectHandleLeft != null) {
      mSelectHandleLeft.setTint(color);
      editText.setTextSelectHandleLeft(mSelectHandleLeft);
    }

    // Selection right Handle
    Drawable mSelectHandleRight = editText.getTextSelectHandleRight();
    if (mSelectHandleRight != null) {
      mSelectHandleRight.setTint(color);
      editText.setTextSelectHandleRight(mSelectHandleRight);
    }
  }

  public static void tintEditTextWithTheme(EditText editText, ThemeColors colorizer) {
    // Uses the theme's text colour for cursor, handles and highlight.
    SchoolUtils.tintEditText(editText, colorizer.getTextColor());
  }

  /**
   * Shorthand for getPendingIntentFlags with mutable false.
   */
  public static int getImmutableFlags(int flags) {
    return getPendingIntentFlags(flags, false);
  }

  /**
   * Extends the standard take-picture contract so the camera app is granted write access to the
   * output URI.
   */
  public static class TakePictureContract extends ActivityResultContracts.TakePicture {

    @NonNull
    @CallSuper
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Uri output) {
      Intent intent = super.createIntent(context, output);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // Below Lollipop the URI grant does not travel through the output extra alone, so the URI
        // is also placed in ClipData.
        intent.setClipData(ClipData.newUri(context.getContentResolver(), "image", output));
      }
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      return intent;
    }
  }

  /**
   * The flag is added only on versions that define it: FLAG_MUTABLE from Android 12,
   * FLAG_IMMUTABLE from Android 6. Example: FLAG_UPDATE_CURRENT with mutable false on Android 13
   * returns FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. On Android 5 it returns FLAG_UPDATE_CURRENT
   * alone.
   */
  public static int getPendingIntentFlags(int flags, boolean mutable) {
    int flag;
    if (mutable) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return flags;
      flag = PendingIntent.FLAG_MUTABLE;
    } else {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return flags;
      flag = PendingIntent.FLAG_IMMUTABLE;
    }
    return flags | flag;
  }

  /**
   * Returns the theme's action bar height in pixels, truncated to int, or 0 if the attribute is
   * not set.
   */
  public static int getActionBarHeight(Context context) {
    int[] attrs = new int[] {android.R.attr.actionBarSize};
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
    int h = (int) ta.getDimension(0, 0);
    ta.recycle();
    return h;
  }

  public static Drawable getDrawableCompat(Context context, Resources res, int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return ContextCompat.getDrawable(context, id);
    } else {
      return res.getDrawable(id);
    }
  }

  /**
   * The drawable must have a positive intrinsic width and height. Shape or colour drawables that
   * report -1 make createBitmap throw.
   */
  public static Bitmap drawableToBitmap(Context context, int id) {
    Drawable drawable = ContextCompat.getDrawable(context, id);

    //special treatment for Android lower than Lollipop
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
    }

    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // The bounds must be set before drawing, or the drawable paints into a zero-size area.
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return bitmap;
  }

  public static void applyTaskDescription(
      Activity activity,
      Resources res,
      ThemeColors colorizer
  ) {
    // On Android 9 and later both blocks run, so the bitmap-based description set second is the
    // one left in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      ActivityManager.TaskDescription taskDesc
          = new ActivityManager.TaskDescription(
          res.getString(R.string.app_name),
          R.drawable.logo,
          colorizer.getPrimaryColor()
      );
      activity.setTaskDescription(taskDesc);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ActivityManager.TaskDescription taskDesc
          = new ActivityManager.TaskDescription(
          res.getString(R.string.app_name),
          BitmapFactory.decodeResource(res, R.drawable.logo),
          colorizer.getPrimaryColor()
      );
      activity.setTaskDescription(taskDesc);
    }
  }

  /**
   * Same as the second half of applyTaskDescription: it always uses the decoded-bitmap
   * constructor.
   */
  public static void applyTaskDescriptionCompat(Activity activity, Resources res, ThemeColors colorizer) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
          res.getString(R.string.app_name),
          BitmapFactory.decodeResource(res, R.drawable.logo),
          colorizer.getPrimaryColor()
      );
      activity.setTaskDescription(taskDesc);
    }
  }

  /**
   * Strips the first and last characters and turns each doubled single quote into one. Example:
   * 'it''s' becomes it's. The input must be at least two characters long, or deleteCharAt throws
   * StringIndexOutOfBoundsException.
   */
  public static String unquoteString(String str) {
    if (str == null) return null;
    StringBuilder builder = new StringBuilder(str);
    builder.deleteCharAt(0);
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString().replaceAll("''", "'");
  }

  public static String padTwoDigits(String value) {
    // "7" becomes "07". Longer values and the empty string are returned unchanged.
    return value.length() == 1 ? "0" + value : value;
  }

  /**
   * Gets lesson icon for certain lesson using its name.
   *
   * @param lesson for which to get
   */
  public static int getLessonIcon(String lesson, Context mContext) {
    // When the lesson has no entry, findLessonValue returns the lesson name, so the resolver is
    // asked for an icon under that name.
    String icon = findLessonValue(lesson, mContext);

    IconResolver resolver = new IconResolver(getLocalizedResources(mContext));
    return resolver.getIconResource(icon);
  }

  public static String findLessonValue(String lessonName, Context context) {
    // Goes through readLines, so looking up a lesson creates an empty icon file if none exists
    // yet. The first line whose name field matches wins.
    String[] configStrings = readLines(new File(context.getFilesDir(), lessonImagesFileName));
    for (int i = 0; i < configStrings.length; i++) {
      String[] split = configStrings[i].split(splitSeparator);
      if (split[0].equals(lessonName)) {
        return split[1];
      }
    }
    return lessonName;
  }

}
