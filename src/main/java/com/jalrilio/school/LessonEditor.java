/*
 * Shows the editable list of lessons, which is stored one name per line in a locale-specific file,
 * with add, rename, delete, restore-defaults and per-lesson icon choice. onCreate sets up the
 * toolbar, theme and add button, records whether lessons were ever set, and then loadLessons
 * builds one row per line. Each edit rewrites or appends to the file and then calls
 * refreshLessonList, which clears the rows and reads the file again. For the icon choice, a
 * background IconWaitTask blocks on a lock owned by the edit dialog until the picker bumps
 * iconPicks. It then posts the icon in selectedIcon back to the UI thread, so both fields are
 * shared between threads.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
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

import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.pro.R;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import app.resources.PreferenceStore;

import ui.IconResolver;
import theme.ThemeColors;
import navigation.ActivityHelper;

public class LessonEditor extends AppCompatActivity {

	/**
	 * Localized resources from SchoolUtils, used for every string and dialog drawable here so text
	 * follows the stored locale.
	 */
	Resources resources;
	/**
	 * Icon name for the lesson in the open edit dialog; "" means no icon. Set on the UI thread,
	 * read by the OK handler and by IconWaitTask.
	 */
	String selectedIcon = "";
	// Icon picks and closed pickers so far; a waiting IconWaitTask goes on once this changes.
	int iconPicks;
	/**
	 * Built in onCreate before applyTheme, setupFab and loadLessons, which all read its colors.
	 */
	ThemeColors theme;
	ActivityHelper helper;
	/**
	 * Back leaves for Settings and finishes, the same as the toolbar home item.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			Intent intent = new Intent(
					LessonEditor.this, Settings.class);
			startActivity(intent);
			finish();
		}
	};

	// Show icon picker dialog
	private void showIconPicker(IconResolver iconResolver, Object lock) {
		// Builds a grid of icons, three per row, from the resolver's names; the cells are sized
		// only once the dialog is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_ask_icon, null);
		builder.setView(view);

		final AlertDialog dialog = builder.create();

		final LinearLayout table = view.findViewById(R.id.parent);

		// A first row must exist before the loop, since each icon goes into table.getChildAt(x).
		table.addView(createIconRow());
		int x = 0;
		int y = 0;
		String[] icons = iconResolver.getIconNames();

		for (int i = 0; i < icons.length; i++) {
			final String iconName = icons[i];
			ImageView icon = createIconView();
			icon.setImageResource(iconResolver.getIconResource(icons[i]));

			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIcon = iconName;
					// The count changes and notify runs under the lock, because notify needs its
					// monitor and the waiter reads the count under the same lock.
					synchronized(lock) {
						iconPicks++;
						lock.notify();
					}
					// cancel also dismisses, so the dismiss listener counts again; waiters only
					// check that the count differs from their snapshot.
					dialog.cancel();
				}
			});
			LinearLayout currRow = (LinearLayout) table.getChildAt(x);
			currRow.addView(icon);
			y++;
			// After every third icon a new row is started. With 7 icons the rows hold 3, 3 and 1;
			// with 6, a third row is added and stays empty.
			if (y == 3) {
				x++;
				table.addView(createIconRow());
				y = 0;
			}
		}

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The window's decor width is only known once shown, so cell sizing waits for
				// onShow.
				Window w = ((AlertDialog) d).getWindow();
				Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
				drawable.setColorFilter(LessonEditor.this.theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				w.setBackgroundDrawable(drawable);
				for (int x = 0; x < table.getChildCount(); x++) {
					LinearLayout row = (LinearLayout) table.getChildAt(x);
					for (int y = 0; y < row.getChildCount(); y++) {
						ImageView cell = (ImageView) row.getChildAt(y);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
						// Each cell is a third of the decor width less 10 px, square. Example:
						// width 900 gives 290 x 290 with 58 px padding.
						params.width = w.getDecorView().getWidth()/3-10;
						params.height = w.getDecorView().getWidth()/3-10;
						params.setMargins(0,0,0,0);
						cell.setLayoutParams(params);
						cell.setPadding(params.width/5,params.height/5,params.width/5,params.height/5);
					}
				}
			}
		});
		// A picker closed without a pick wakes the waiting threads too; they keep the icon shown.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				synchronized(lock) {
					iconPicks++;
					lock.notifyAll();
				}
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void confirmDeleteLesson(final TextView textView) {
		// Builds e.g. the prompt text followed by " 'Math'?" for a lesson named Math.
		String title = resources.getString(R.string.ask_delete_lesson)+" '"+ textView.getText().toString()+"'?";
		String positiveButton = resources.getString(R.string.yes);
		String negativeButton = resources.getString(R.string.no);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// removeLesson rewrites the file and rebuilds the list; the TextView still holds
				// the name for the entry removal that follows.
				removeLesson(textView);
				SchoolUtils.removeLessonEntry(LessonEditor.this, textView.getText().toString());
			}
		};
		PermissionDialog dialog = new PermissionDialog(LessonEditor.this, title, positiveButton, negativeButton, task);
		dialog.setAnimation(R.raw.trash);
		dialog.show();
	}

	private void confirmRestoreLessons() {
		String title = resources.getString(R.string.restore_lessons_confirm);
		String positiveButton = resources.getString(R.string.yes);
		String negativeButton = resources.getString(R.string.no);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Restore overwrites the whole file with the default array, dropping the user's
				// lessons.
				File file = SchoolUtils.getLocaleLessonFile(LessonEditor.this);
				String[] lessons = resources.getStringArray(R.array.lessons);
				SchoolUtils.writeLines(lessons, file);
				refreshLessonList();
			}
		};
		new PermissionDialog(LessonEditor.this, title, positiveButton, negativeButton, task).show();
	}

	private void confirmSetDefaultLessons() {
		String title = resources.getString(R.string.set_default_lessons_message);
		String positiveButton = resources.getString(R.string.yes);
		String negativeButton = resources.getString(R.string.no);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Defaults are appended to the (empty) file, then the rows are rebuilt.
				loadDefaultLessons();
				refreshLessonList();
			}
		};
		new PermissionDialog(LessonEditor.this, title, positiveButton, negativeButton, task).show();
	}

	/**
	 * Exact, case-sensitive match against each line of the file; true when no line equals the
	 * name.
	 */
	private boolean isNewLesson(String lesson) {
		String[] lessons = SchoolUtils.readLines(SchoolUtils.getLocaleLessonFile(this));
		for (int i = 0; i < lessons.length; i++) {
			if (lessons[i].equals(lesson)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs only while the key is absent. It records whether the file already has content;
	 * File.length gives 0 for a missing file, so a fresh install stores false.
	 */
	private void initLessonsSetFlag() {
		SharedPreferences prefs = PreferenceStore.getPreferences(this);
		if (!prefs.contains("lessonEditorLessonsSet")) {
			File f = SchoolUtils.getLocaleLessonFile(this);
			boolean exists = f.length()>0;
			prefs.edit().putBoolean("lessonEditorLessonsSet", exists).apply();
		}
	}

	/**
	 * Adds the row and a separator after it; loadLessons removes the final separator. Tapping the
	 * row opens the rename dialog for this name.
	 */
	private void addLessonRow(final String text) {
		LinearLayout table = findViewById(R.id.scroll_layout);
		View view = getLayoutInflater().inflate(R.layout.fragment_lesson_editor_row, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLessonDialog(text);
			}
		});
		final TextView textView = view.findViewById(R.id.text);
		textView.setTextColor(theme.getTextColor());
		textView.setTextSize(SchoolUtils.getFontSize(this,
				10));
		textView.setText(text);
		ImageView imageView = view.findViewById(R.id.image);
		int imageRes = SchoolUtils.getLessonIcon(text, this);
		imageView.setImageResource(imageRes);
		ImageView deleteButton = view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteLesson(textView);
			}
		});
		table.addView(view);
		table.addView(getLayoutInflater().inflate(R.layout.separator, null));

	}

	/**
	 * Copies every line not equal to the shown name into an array one shorter. Example: [Math,
	 * Art, Music] minus Art gives [Math, Music]. The pointer check keeps the index inside that
	 * shorter array.
	 */
	private void removeLesson(TextView textView) {
		String[] lessons = SchoolUtils.readLines(SchoolUtils.getLocaleLessonFile(this));
		String[] newLessons = new String[lessons.length-1];
		int newLessonsPtr = 0;
		for (int i = 0; i < lessons.length; i++) {
			if (!lessons[i].equals(textView.getText().toString())) {
				if (newLessonsPtr < newLessons.length) {
					newLessons[newLessonsPtr] = lessons[i];
					newLessonsPtr++;
				}
			}
		}
		// Write first, so the rebuild reads the new file.
		writeLessons(newLessons);
		refreshLessonList();
	}

	/**
	 * Grey placeholder row with the default icon, used when there are no lessons.
	 */
	private View createEmptyRow() {
		View v = getLayoutInflater().inflate(R.layout.fragment_lesson_editor_row_empty, null);
		ImageView icon = v.findViewById(R.id.image);
		ImageView text = v.findViewById(R.id.text);
		IconResolver iconResolver = new IconResolver(resources);
		icon.setImageResource(iconResolver.getDefaultIcon());
		text.setColorFilter(theme.getPlaceholderColor());
		icon.setColorFilter(theme.getPlaceholderColor());
		return v;
	}

	private LinearLayout createIconRow() {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return row;
	}

	/**
	 * The padding of 10 is replaced in the picker's onShow once the real cell size is known.
	 */
	private ImageView createIconView() {
		ImageView icon = new ImageView(this);
		icon.setClickable(true);
		icon.setFocusable(true);
		icon.setBackground(SchoolUtils.getSelectableBackground(this));
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setPadding(10, 10, 10, 10);

		return icon;
	}

	private boolean hasLessonsSetFlag() {
		SharedPreferences prefs = PreferenceStore.getPreferences(this);
		return prefs.getBoolean("lessonEditorLessonsSet", false);
	}

	/**
	 * All children go, placeholders included, before loading; without this, rows would be added
	 * twice.
	 */
	private void refreshLessonList() {
		LinearLayout parent = findViewById(R.id.scroll_layout);
		parent.removeAllViews();
		loadLessons();
	}

	/**
	 * FileWriter without append truncates the file, then writes each name followed by '\n'. An
	 * IOException is only printed.
	 */
	private void writeLessons(String[] lessons) {
		try {
			BufferedWriter bw = new BufferedWriter(
					new FileWriter(SchoolUtils.getLocaleLessonFile(this)));
			for (int i = 0; i < lessons.length; i++) {
				bw.append(lessons[i]);
				bw.append('\n');
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void applyTheme() {
		// Needs the support action bar from setupToolbar, so it must run after it.
		ActionBar b = getSupportActionBar();
		View background = findViewById(R.id.main_layout);

		SchoolUtils.applyTaskDescription(this, resources, theme);
		b.setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
		background.setBackgroundColor(theme.getBackgroundColor());
		// The title is colored with an HTML font tag holding the theme's hex title color.
		b.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + resources.getString(R.string.lesson_editor) + "</font>"));
		int version = Build.VERSION.SDK_INT;
		Window window = LessonEditor.this.getWindow();
		window.clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The status bar color is only set on API 21 and above.
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(theme.getStatusBarColor());
		}
		MyFloatingActionButton fab = findViewById(R.id.fab_add);
		fab.setBackgroundColor(new ThemeColors(this).getAccentColor());
		fab.setColorNormal(theme.getAccentColor());
		// Below API 21 the pressed color shows the press; from 21 the pressed color equals the
		// normal one and the ripple shows it.
		if (version < Build.VERSION_CODES.LOLLIPOP) {
			fab.setColorPressed(theme.getAccentPressedColor());
		} else {
			fab.setColorPressed(theme.getAccentColor());
			fab.setColorRipple(theme.getAccentPressedColor());
		}
	}

	/**
	 * Appends each default name; it does not clear the file first.
	 */
	private void loadDefaultLessons() {
		File f = SchoolUtils.getLocaleLessonFile(LessonEditor.this);
		String[] lessons = resources.getStringArray(R.array.lessons);
		for (int i = 0; i < lessons.length; i++) {
			appendLesson(lessons[i], f);
		}
	}

	private void addPlaceholderRows() {
		LinearLayout parent = findViewById(R.id.scroll_layout);
		Random r = new Random();
		// nextInt(11) gives 0..10, so 10 to 20 placeholders. Example: 3 gives 13 rows and 13
		// separators, and the last separator is removed at the end.
		int empties = r.nextInt(11)+10;
		for (int i = 0; i < empties; i++) {
			View v = createEmptyRow();
			View separator = getLayoutInflater().inflate(R.layout.separator, null);
			View splitter = separator.findViewById(R.id.separator);
			splitter.setBackgroundColor(theme.getPlaceholderColor());
			parent.addView(v);
			parent.addView(separator);
		}
		parent.removeViewAt(parent.getChildCount()-1);
	}

	private void setupFab() {
		MyFloatingActionButton fab = findViewById(R.id.fab_add);
		ObservableScrollView sv = findViewById(R.id.observableScrollView);

		fab.setImageResource(R.drawable.add);
		fab.setColor(theme.getFabColor());
		// Ties the button to the scroll view so it reacts to scrolling; bringToFront keeps it
		// drawn above the list.
		fab.attachToScrollView(sv);
		fab.bringToFront();
	}

	private void loadLessons() {
		File f = SchoolUtils.getLocaleLessonFile(this);
		// Creates missing parent folders and an empty file so readLines has something to read.
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (SchoolUtils.readLines(f).length == 0) {

			// First empty file: defaults are loaded silently and the flag set. Later empty files
			// ask first; that dialog acts afterwards and rebuilds through its own refresh.
			if (!hasLessonsSetFlag()) {
				loadDefaultLessons();
				markLessonsSet();

			}  else {
				confirmSetDefaultLessons();
			}
		}
		// Read again, since the defaults above may have filled the file.
		String[] lessons = SchoolUtils.readLines(f);
		for (int i = 0; i < lessons.length; i++) {
			addLessonRow(lessons[i]);
		}
		LinearLayout parent = findViewById(R.id.scroll_layout);
		// Children exist only if rows were added, and the last one is then a separator; with no
		// rows, placeholders fill the view.
		if (parent.getChildCount() > 0) {
			parent.removeView(parent.getChildAt(parent.getChildCount()-1));
		} else {
			addPlaceholderRows();
		}
	}
	
	private void markLessonsSet() {
		// Once set, a later empty file triggers the confirm dialog instead of silent defaults.
		PreferenceStore.getPreferences(this).edit().putBoolean("lessonEditorLessonsSet", true).apply();
	}
	
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    // Overflow and back icons are scaled to the action bar height, e.g. 56 x 56 px for 56; a
	    // height of 0 keeps the defaults.
	    int height = SchoolUtils.getActionBarHeight(this);
	    if (height != 0) {
	    	Bitmap dots = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
	    	dots = Bitmap.createScaledBitmap(dots, height, height, true);
		    toolbar.setOverflowIcon(new BitmapDrawable(getResources(), dots));
		    Bitmap back = SchoolUtils.drawableToBitmap(this, R.drawable.back);
		    if (SchoolUtils.isRtlLocale(this)) {// Flip the icon for RTL languages 
		    	back = SchoolUtils.rotateBitmap(back, 180.0F);
		    }
		    back = Bitmap.createScaledBitmap(back, height, height, true);
		    toolbar.setNavigationIcon(new BitmapDrawable(getResources(), back));
	    }
	}

	// Show add or rename dialog
	private void showLessonDialog(final String lesson) {
		// selectedIcon starts as the lesson's stored value, or "" when it has none (findLessonValue
		// then gives the name itself). OK can then save it again even if no new icon was picked.
		selectedIcon = SchoolUtils.findLessonValue(lesson, this);
		// When there is no stored value, findLessonValue returns the name itself, which is treated
		// here as no icon.
		if (selectedIcon.equals(lesson)) selectedIcon = "";
		final IconResolver iconResolver = new IconResolver(resources);
		// A fresh lock per dialog, shared by its picker listeners and the waiting threads.
		final Object lock = new Object();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View inputView = getLayoutInflater().inflate(R.layout.dialog_lesson_edit, null);
		final AppCompatEditText input = inputView.findViewById(R.id.input_lesson);
		ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(theme.getTextColor()));
		SchoolUtils.tintEditTextWithTheme(input, theme);
		input.setTextColor(theme.getTextColor());
		input.setText(lesson);
		input.setSelection(input.getText().length());
		input.setTextSize(SchoolUtils.getFontSize(this,
				12));
		final TextView dialogTitle = inputView.findViewById(R.id.textView);
		dialogTitle.setTextColor(theme.getTextColor());
		dialogTitle.setTextSize(SchoolUtils.getFontSize(this,
				13));
		// An empty name means add mode; anything else is a rename.
		if (lesson.length() == 0) {
			dialogTitle.setText(resources.getString(R.string.add_lesson));
		} else {
			dialogTitle.setText(resources.getString(R.string.rename));
		}

		final ImageView image = inputView.findViewById(R.id.image);
		int imageRes = SchoolUtils.getLessonIcon(lesson, this);
		image.setImageResource(imageRes);
		// A tap starts a waiting thread and then opens the picker.
		image.setOnClickListener(new IconClickListener(this, lock, image, iconResolver));

		builder.setView(inputView);

		android.content.DialogInterface.OnClickListener okButtonListener =
				new android.content.DialogInterface.OnClickListener() {
					// Empty text shows an error; a new name renames or adds; an existing name only
					// updates the icon when it is unchanged and an icon is set. Both errors reopen
					// the dialog when closed.
					public void onClick(DialogInterface dialog, int which) {

						// Handle empty
						if (input.getText().toString().length() != 0) {

							if (isNewLesson(input.getText().toString())) {

								// Add or rename?
								if (lesson.length() != 0) {
									//Rename
									String[] lessons = SchoolUtils.readLines(SchoolUtils.getLocaleLessonFile(LessonEditor.this));
									// Every line equal to the old name gets the new one; the icon
									// entry is saved under the new name.
									for (int i = 0; i < lessons.length; i++) {
										if (lessons[i].equals(lesson)) {
											lessons[i] = input.getText().toString();
										}
									}
									if (!selectedIcon.equals("")) {
										SchoolUtils.updateLessonEntry(LessonEditor.this, input.getText().toString(), selectedIcon);
									}
									writeLessons(lessons);

								} else {
									//Add
									appendLesson(input.getText().toString(), SchoolUtils.getLocaleLessonFile(LessonEditor.this));
									if (!selectedIcon.equals("")) {
										SchoolUtils.updateLessonEntry(LessonEditor.this, input.getText().toString(), selectedIcon);
									}
								}

								refreshLessonList();
								// The list is already rebuilt, so the explicit cancel below is
								// skipped.
								return;

							} else {

								// Example: Math with stored icon book, OK without changes: the
								// name is not new but unchanged, so book is saved again and the
								// list refreshed.
								if (lesson.equals(input.getText().toString()) && !selectedIcon.equals("")) {
									SchoolUtils.updateLessonEntry(LessonEditor.this, lesson, selectedIcon);
									refreshLessonList();
								} else {
									showLessonExistsError(lesson);
								}
							}

						} else {
							showEmptyFieldError();
						}

						dialog.cancel();

					}
				};

		android.content.DialogInterface.OnClickListener cancelButtonListener =
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				};
		builder.setPositiveButton(resources.getString(R.string.ok), okButtonListener);
		builder.setNegativeButton(resources.getString(R.string.cancel), cancelButtonListener);
		final AlertDialog dialog = builder.create();
		// A stray touch outside must not lose the typed name.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				InputFocus.showKeyboard(input);
				InputFocus.focusFirstEmptyField(new View[]{input});
				Window w = ((AlertDialog) d).getWindow();
				Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
				drawable.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				w.setBackgroundDrawable(drawable);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setTextColor(theme.getButtonTextColor());
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
						.setTextColor(theme.getButtonTextColor());
				// The icon becomes a square twice the title's measured height, known only after
				// layout; a 40 px title gives 80 x 80.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogTitle.getMeasuredHeight()*2,
						dialogTitle.getMeasuredHeight()*2);
				image.setLayoutParams(params);
			}
		});
		dialog.show();
	}

	private void showEmptyFieldError() {
		String message = resources.getString(R.string.empty_field_error);
		MessageDialog dialog = new MessageDialog(this, message);
		// Closing the message reopens a blank add dialog.
		dialog.setOnCancel(new Runnable() {
			@Override
			public void run() {
				showLessonDialog("");
			}
		});
		dialog.show();
	}

	private void showLessonExistsError(final String lesson) {
		String message = resources.getString(R.string.lesson_exists);
		MessageDialog dialog = new MessageDialog(this, message);
		// Closing the message reopens the dialog for the same lesson.
		dialog.setOnCancel(new Runnable() {
			@Override
			public void run() {
				showLessonDialog(lesson);
			}
		});
		dialog.show();
	}

	public void appendLesson(String text, File file) {
		try {
			// Append mode adds one name and '\n' at the end of the file; errors are only printed.
			BufferedWriter bw = new BufferedWriter(
					new FileWriter(file, true));
			bw.append(text);
			bw.append('\n');
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The context is wrapped with the stored locale before super, so the activity's resources
		// use it.
		base = SchoolUtils.applyStoredLocale(base);
		super.attachBaseContext(base);
	}

	public void onAddButtonPress(View view) {
		// Opens the edit dialog in add mode with an empty name.
		LessonEditor.this.showLessonDialog("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Vector support must be on before the layout with its drawables is inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_lesson_editor);

		SchoolUtils.setupBackgroundAnimation(this);

		resources = SchoolUtils.getLocalizedResources(this);
		SchoolUtils.applyStoredLocale(this);
		setupToolbar();
        getOnBackPressedDispatcher().addCallback(this, backCallback);

		theme = new ThemeColors(this);
		helper = new ActivityHelper(this);

		applyTheme();
		setupFab();
		// Must run before loadLessons, which reads the flag.
		initLessonsSetFlag();
		loadLessons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lesson_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_restore:
			confirmRestoreLessons();
			return true;
		// Home leaves for Settings; with no return here, control falls out of the switch to super.
		case android.R.id.home:
			Intent intent = new Intent(
					LessonEditor.this, Settings.class);
			startActivity(intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override public void onResume(){
		super.onResume();
		// Reapplies the stored locale each time the screen comes back.
		SchoolUtils.applyStoredLocale(this);
	}
	
     
	/**
	 * One per edit dialog: holds that dialog's lock, its icon view and the resolver for the
	 * waiting task.
	 */
	static class IconClickListener implements android.view.View.OnClickListener {
		final LessonEditor editor;
		final Object lock;
		final ImageView iconView;
		final IconResolver resolver;

		IconClickListener(LessonEditor editor, Object lock, ImageView iconView, IconResolver resolver) {
			this.editor = editor;
			this.lock = lock;
			this.iconView = iconView;
			this.resolver = resolver;
		}

		@Override
		public void onClick(View v) {
			// The waiting thread starts before the picker opens; it counts the picks made from
			// now on, so one made before it reaches the lock is not missed.
			new Thread(new IconWaitTask(this)).start();
			editor.showIconPicker(resolver, lock);
		}

		static class IconWaitTask implements Runnable {
			final IconClickListener clickListener;
			final int picks;

			IconWaitTask(IconClickListener clickListener) {
				this.clickListener = clickListener;
				// Snapshot taken on the UI thread before the picker opens; a pick made after this
				// point changes the count and ends the wait.
				this.picks = clickListener.editor.iconPicks;
			}

			@Override
			public void run() {
				// wait() and notify() need the monitor of the same object. wait() releases it
				// while blocked. An icon click and the picker's closing both notify this lock.
				synchronized (clickListener.lock) {
					try {
						// The loop skips waiting if a pick already happened, and sleeps again on a
						// wake-up while the count is unchanged.
						while (clickListener.editor.iconPicks == picks) {
							clickListener.lock.wait();
						}
					} catch (InterruptedException ex) {
						// Ignore
					}
					// View changes must happen on the UI thread, so only a set icon is posted
					// there.
					if (!clickListener.editor.selectedIcon.equals("")) {
						clickListener.editor.runOnUiThread(new IconUpdateTask(this));
					}
				}
			}

			static class IconUpdateTask implements Runnable {
				final IconWaitTask waitTask;

				IconUpdateTask(IconWaitTask waitTask) {
					this.waitTask = waitTask;
				}

				@Override
				public void run() {
					IconClickListener clickListener = waitTask.clickListener;
					// Reads selectedIcon when it runs, so it shows the latest pick.
					clickListener.iconView.setImageResource(clickListener.resolver.getIconResource(clickListener.editor.selectedIcon));
				}
			}
		}
	}

}
