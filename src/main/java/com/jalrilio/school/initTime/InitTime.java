/*
 * Lets the user view and edit a lesson timetable for a default schedule or a single weekday, shown
 * as numbered rows of start and end times. Rows come from a schedule file, from the timetable
 * built in onComplete after the setup dialog, or from a row deletion; each path goes through
 * replaceRows and loadSchedule, which rebuild both the views and the rows list. Each time picked
 * is written straight back to the file chosen by selectedDay through saveLessons. Day selection,
 * the delete item and the first load wait for onCreateOptionsMenu, because the delete menu item
 * must exist first. Leaving the screen schedules the TimeToEnd alarm through AlarmScheduler and
 * opens TimeToEnd.
 */
package com.jalrilio.school.initTime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import adapters.DaySpinnerAdapter;
import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import app.breaks.SettingsReader;
import app.breaks.SetupCallback;
import app.breaks.TimetableSetup;
import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;
import settings.PreferenceKeys;
import ui.TipPopup;
import theme.ThemeColors;
import navigation.ActivityHelper;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.pro.R;
import com.melnykov.fab.ObservableScrollView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Implements SetupCallback so TimetableSetup can report back through onComplete, which fills the
 * rows from the saved setup values, or through onSkip, which only shows the first-run tips.
 */
public class InitTime extends AppCompatActivity implements SetupCallback {

	/**
	 * Localized resources, so every string, including the tap placeholder that the save code
	 * compares against, follows the stored locale.
	 */
	Resources resources;
	ThemeColors theme;
	SettingsReader settings;

	Menu menu;
	/**
	 * Next view tag to hand out. A row's number, start and end views get tagCounter, +1 and +2,
	 * and the counter then moves on by 3. Because replaceRows resets it together with rows, each
	 * tag equals its view's index in rows.
	 */
	int tagCounter = 0;
	/**
	 * Flat list of three TextViews for each time row: number, start, end. The header and the
	 * placeholder rows are not in it, so start and end of row k sit at indexes 3k+1 and 3k+2.
	 */
	List rows = new ArrayList();
	/**
	 * Spinner label of the day being edited, or the Default string. getScheduleFile picks the file
	 * from it, so it must be set before any read or write.
	 */
	String selectedDay;
	/**
	 * True while placeholder rows are shown instead of a timetable; the first FAB tap then clears
	 * them down to a header before adding a row.
	 */
	boolean firstEdit = true;
	ActivityHelper startupHelper;

	/**
	 * Asks before deleting the selected day's schedule file. On yes the file is removed first,
	 * while selectedDay still names it; then the screen switches to Default and reloads that
	 * schedule.
	 */
	private void confirmDeleteDay() {

		String message = resources.getString(R.string.init_day_delete);
		String yesText = resources.getString(R.string.yes);
		String noText = resources.getString(R.string.no);

		Runnable onConfirm = new Runnable() {
			@Override
			public void run() {
				SchoolUtils.deleteRecursively(getScheduleFile(), InitTime.this);
				selectedDay = resources.getString(R.string.Default);
				((Spinner) findViewById(R.id.spinner)).setSelection(0);
				replaceRows(null);
			}
		};

		PermissionDialog dialog =
				new PermissionDialog(this, message, yesText, noText, onConfirm);
		dialog.setAnimation(R.raw.trash);
		dialog.show();
	}

	/**
	 * TimetableSetup reports back to this activity through onComplete or onSkip.
	 */
	private void showSetTimeDialog() {
		TimetableSetup setup = new TimetableSetup(this, this);
		setup.showSetupDialog();
	}

	/**
	 * Shows the tap hint dialog and the spinner tooltip only while the preference is missing or
	 * true, then stores false, so they appear once until the preference is cleared.
	 */
	private void showTooltipsOnce() {
		final String key = PreferenceKeys.INIT_TIME_TOOLTIPS;
		SharedPreferences prefs = PreferenceStore.getPreferences(this);
		if (prefs.getBoolean(key, true)) {
			showTapHint();
			showSpinnerTooltip();
			prefs.edit().putBoolean(key, false).apply();
		}
	}

	/**
	 * Back and Up both end here. The alarm is scheduled first, then TimeToEnd is started and this
	 * activity is finished so it leaves the back stack.
	 */
	private void goToTimeToEnd() {
		scheduleNotification();
		startActivity(new Intent(this, TimeToEnd.class));
		finish();
	}

	/**
	 * Builds one row and appends its three views to rows. The number is taken before appending, so
	 * the first row reads 0., the next 1., and so on. When showSeparator is false the row stays in
	 * rows, and so is saved, but it is never added to the container; loadSchedule uses this to
	 * hide a zero lesson set to midnight.
	 */
	private void addTimeRow(final String startTime, final String endTime, final boolean showSeparator) {
		final ViewGroup rowsContainer = findViewById(R.id.container);
		View rowLayout = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);

		styleRow(rowLayout);

		final TextView numberView = rowLayout.findViewById(R.id.number);
		final TextView startView = rowLayout.findViewById(R.id.start);
		final TextView endView = rowLayout.findViewById(R.id.end);

		numberView.setText(String.valueOf(rows.size() / 3) + ".");
		// Empty times show the tap placeholder and longer ones are cut to HH:MM.
		startView.setText(formatTime(startTime));
		endView.setText(formatTime(endTime));

		numberView.setTag(tagCounter);

		startView.setTag(++tagCounter);
		endView.setTag(++tagCounter);
		tagCounter++;

		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(startView);
			}
		});
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(endView);
			}
		});
		startView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The tag identifies the row for deleteRow; the number, start or end tag of one
				// row all map to the same pair.
				showRowActions(startView.getTag().toString());
				return false;
			}
		});
		endView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showRowActions(endView.getTag().toString());
				return false;
			}
		});

		rows.add(numberView);
		rows.add(startView);
		rows.add(endView);

		// The separator goes above the row, so each visible row has one separator before it.
		if (showSeparator) {
			rowsContainer.addView(getLayoutInflater().inflate(R.layout.separator, null));
			rowsContainer.addView(rowLayout);
		}
	}

	/**
	 * Rebuilds the timetable without the row that owns tag, then saves it and redraws. Times are
	 * gathered as start/end pairs, so row k sits at indexes 2k and 2k+1, and the array is sized
	 * for one row fewer.
	 */
	private void deleteRow(String tag) {

		String[] rowsArray = new String[((rows.size() / 3) * 2) - 2];
		Vector rowsData = new Vector<>();

		for (int i = 1; i < rows.size(); i += 3) {
			rowsData.add(((TextView) rows.get(i)).getText().toString());
			rowsData.add(((TextView) rows.get(i + 1)).getText().toString());
		}

		// Maps the tag to pair index 2k. Tag 7 (start of row 2): tmp goes 7, 4, 1, so
		// currentLesson is 3 and lesson is 7 - 3 = 4; tmp is 1, so lesson stays 4. Tag 8 gives 8 -
		// 3 = 5, lowered to 4 by tmp 2. Tag 6 gives 6 - 3 = 3, raised to 4 by tmp 0.
		int currentLesson = 1;
		int tmp = Integer.valueOf(tag);
		while (tmp > 2) {
			currentLesson++;
			tmp -= 3;
		}
		int lesson = Integer.valueOf(tag) - currentLesson;
		tmp = Integer.valueOf(tag);
		while (tmp > 2) {
			tmp -= 3;
		}
		if (tmp == 0)
			lesson++;
		else if (tmp != 1)
			lesson--;

		// Removing at the same index twice drops the start and then the end, which has shifted
		// down into that slot. Deleting row 0 makes the next row the zero lesson of the rebuilt
		// timetable.
		rowsData.remove(lesson);
		rowsData.remove(lesson);

		for (int i = 0; i < rowsData.size(); i++) {
			rowsArray[i] = (String) rowsData.elementAt(i);
		}

		// Pairs still showing tap are left out of the file but kept on screen, since replaceRows
		// gets the full array.
		writeScheduleFile(rowsArray);
		replaceRows(rowsArray);
	}

	/**
	 * A missing file also has length 0, so this is false for both a missing and an empty schedule.
	 */
	private boolean hasSavedDay() {
		return getScheduleFile().length() != 0;
	}

	/**
	 * Returns 4 to 7 inclusive.
	 */
	private int randomRowCount() {
		return new Random().nextInt(4) + 4;
	}

	/**
	 * Shows placeholders without touching rows or tagCounter.
	 */
	private void clearRows() {
		((LinearLayout) findViewById(R.id.container)).removeAllViewsInLayout();
		addEmptyRows();
	}

	/**
	 * Logs whether AlarmScheduler set the TimeToEnd alarm. Calendar.MONTH is zero-based, hence the
	 * +1 to print months 1 to 12.
	 */
	private void scheduleNotification() {
		AlarmScheduler scheduler = new AlarmScheduler(this);
		String message;
		if (scheduler.updateTimeToEndAlarm(true)) {
			Calendar when = scheduler.getAlarmTime(AlarmScheduler.TIME_TO_END_NOTIFICATION_CODE);
			message = "TimeToEnd notification is created for " + (when.get(Calendar.MONTH) + 1) + "." + when.get(Calendar.DATE) + " " + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE);
		} else {
			message = "TimeToEnd notification is not created";
		}
		Log.d("School_notification", message);
	}

	/**
	 * Resets tagCounter together with rows so tags keep matching list indexes, then loads the
	 * times. A null array makes loadSchedule read the file of selectedDay.
	 */
	private void replaceRows(String[] times) {
		tagCounter = 0;
		if (!rows.equals(null)) {
			rows.clear();
			((LinearLayout) findViewById(R.id.container)).removeAllViewsInLayout();
		}
		loadSchedule(times);
	}

	/**
	 * Writes each entry with ":00" seconds appended. A pair is written only when both of its times
	 * are set, as in saveLessons.
	 */
	private void writeScheduleFile(String[] timetable) {
		try {
			// FileWriter without append truncates the file, so the array replaces the whole
			// schedule. It must hold an even number of entries, since pairs are read at i and i+1.
			BufferedWriter w = new BufferedWriter(new FileWriter(getScheduleFile()));

			for (int i = 0; i < timetable.length; i += 2) {
				if (!timetable[i].equals(resources.getString(R.string.tap)) && !timetable[i + 1].equals(resources.getString(R.string.tap))) {
					w.append(timetable[i] + ":00");
					w.append('\n');
					w.append(timetable[i + 1] + ":00");
					w.append('\n');
				}
			}

			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the container with a header and hint-coloured placeholder rows that are not in rows.
	 * randomRowCount is called again at each loop check, so the loop builds at least 4 rows and at
	 * most 7.
	 */
	private void addEmptyRows() {
		final ViewGroup rowsContainer = findViewById(R.id.container);

		addHeaderRow();

		for (int i = 0; i < randomRowCount(); i++) {
			View rowLayout = getLayoutInflater().inflate(R.layout.fragment_init_time_row_empty, null);

			styleRow(rowLayout);

			TextView numberView = rowLayout.findViewById(R.id.number);
			TextView startView = rowLayout.findViewById(R.id.start);
			TextView endView = rowLayout.findViewById(R.id.end);

			numberView.setText(String.valueOf(i + 1) + ".");

			numberView.setTextColor(theme.getHintColor());
			startView.setTextColor(theme.getHintColor());
			endView.setTextColor(theme.getHintColor());

			View separatorLayout = getLayoutInflater().inflate(R.layout.separator, null);
			View separator = separatorLayout.findViewById(R.id.separator);
			separator.setBackgroundColor(theme.getHintColor());

			rowsContainer.addView(separatorLayout);
			rowsContainer.addView(rowLayout);
		}

		// Drops the last placeholder row and leaves its separator as the final view; the loop has
		// always built at least four rows by now.
		rowsContainer.removeViewAt(rowsContainer.getChildCount() - 1);
	}

	/**
	 * Must run after setupToolbar and setTitle, since it reads the support action bar and wraps
	 * its current title in a font tag of the theme title colour.
	 */
	private void applyColors() {
		ActionBar actionBar = getSupportActionBar();
		View mainLayout = findViewById(R.id.main_layout);
		SchoolUtils.applyTaskDescription(this, resources, theme);
		actionBar.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
		mainLayout.setBackgroundColor(theme.getBackgroundColor());
		actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getTitleColorHex() + "'>" + actionBar.getTitle() + "</font>"));

		MyFloatingActionButton fab = findViewById(R.id.fab_add);
		fab.setBackgroundColor(new ThemeColors(this).getFabNormalColor());
		fab.setColorNormal(theme.getFabNormalColor());
		// Before Lollipop the FAB gets a pressed colour; from Lollipop on, the pressed theme
		// colour is used as a ripple instead.
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.LOLLIPOP) {
			fab.setColorPressed(theme.getFabPressedColor());
		} else {
			fab.setColorPressed(theme.getFabNormalColor());
			fab.setColorRipple(theme.getFabPressedColor());
		}

		((TextView) findViewById(R.id.spinnerTextView)).setTextColor(theme.getTextColor());

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The system bar background flag must be set for setStatusBarColor to take effect.
		if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(theme.getStatusBarColor());
		}
	}

	/**
	 * Picks today's schedule if its file exists, otherwise Default, and shows the delete item only
	 * in the first case. DAY_OF_WEEK runs from 1 to 7 starting on Sunday, and the file name uses
	 * that number. Needs menu to be set, because setDeleteVisible reads it.
	 */
	private void selectCurrentDay() {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_WEEK);

		File todayFile = new File(getFilesDir(), "/TimeToEnd_day_" + String.valueOf(today) + ".txt");
		if (todayFile.exists()) {
			selectedDay = SchoolUtils.getWeekdayName(today, this);
			setDeleteVisible(true);
		} else {
			selectedDay = resources.getString(R.string.Default);
			setDeleteVisible(false);
		}

		// A plain adapter over the same days array is used only to find the label's position.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.days, android.R.layout.simple_spinner_item);
		((Spinner) findViewById(R.id.spinner)).setSelection(adapter.getPosition(selectedDay));
	}

	/**
	 * Installs the day adapter and selects today or Default again, this time testing hasSavedDay
	 * for a non-empty file, then listens for day changes made by the user.
	 */
	private void setupDaySpinner() {
		Spinner scheduleSpinner = findViewById(R.id.spinner);
		scheduleSpinner.getBackground().setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
		String[] daysList = getResources().getStringArray(R.array.days);
		final DaySpinnerAdapter adapter = new DaySpinnerAdapter(this, daysList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scheduleSpinner.setAdapter(adapter);

		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_WEEK);
		// selectedDay must name today before hasSavedDay runs, since that checks the file of
		// selectedDay.
		selectedDay = SchoolUtils.getWeekdayName(today, this);

		if (hasSavedDay()) {
			scheduleSpinner.setSelection(adapter.getPosition(selectedDay));
		} else {
			selectedDay = resources.getString(R.string.Default);
			scheduleSpinner.setSelection(0);
			setDeleteVisible(false);
		}

		// A one-element array lets the anonymous listener change it. The first onItemSelected,
		// fired by the initial selection, is ignored so setup does not reload the rows.
		final boolean[] spinnerInit = {true};
		scheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (!spinnerInit[0]) {
					selectedDay = (String) adapter.getItem(i);
					// Reloads from the new day's file; the delete item is shown for any weekday.
					replaceRows(null);
					setDeleteVisible(!selectedDay.equals(resources.getString(R.string.Default)));
				} else {
					spinnerInit[0] = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * The FAB adds an empty row showing tap and hides or shows as the attached scroll view
	 * scrolls. A new row is not written to the file until a time is picked in it.
	 */
	private void setupFab() {
		ObservableScrollView scrollView = this.findViewById(R.id.scrollView3);

		MyFloatingActionButton fab = findViewById(R.id.fab_add);
		fab.setImageResource(R.drawable.add);
		fab.setColor(theme.getAccentColor());
		fab.attachToScrollView(scrollView);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (firstEdit) {
					resetToHeaderRow();
					firstEdit = false;
				}
				addTimeRow("", "", true);
			}
		});

		fab.bringToFront();
	}

	/**
	 * Header used above placeholder rows. The number cell says 0. but is invisible, which keeps
	 * the start and end labels aligned with the row columns; the empty text is cleared too.
	 */
	private void addHeaderRow() {
		View rowLayout = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);

		TextView numberView = rowLayout.findViewById(R.id.number);
		numberView.setText("0.");
		numberView.setVisibility(View.INVISIBLE);
		numberView.setTextSize(SchoolUtils.getFontSize(this, 11));
		numberView.setTextColor(theme.getHintColor());

		TextView startView = rowLayout.findViewById(R.id.start);
		startView.setText(resources.getString(R.string.start));
		startView.setTextSize(SchoolUtils.getFontSize(this, 11));
		startView.setTextColor(theme.getHintColor());

		TextView endView = rowLayout.findViewById(R.id.end);
		endView.setText(resources.getString(R.string.end));
		endView.setTextSize(SchoolUtils.getFontSize(this, 11));
		endView.setTextColor(theme.getHintColor());

		((TextView) findViewById(R.id.empty)).setText("");
		((LinearLayout) findViewById(R.id.container)).addView(rowLayout);
	}

	/**
	 * Clears the container and adds the header used above real rows. Unlike addHeaderRow, it
	 * colours the header with the text colour via styleRow. The header is not in rows, so row
	 * indexes stay aligned with tags.
	 */
	private void resetToHeaderRow() {
		final ViewGroup rowsContainer = findViewById(R.id.container);
		rowsContainer.removeAllViewsInLayout();

		View rowLayout = getLayoutInflater().inflate(R.layout.fragment_init_time_row, null);
		styleRow(rowLayout);

		TextView numberView = rowLayout.findViewById(R.id.number);
		numberView.setText("0.");
		numberView.setVisibility(View.INVISIBLE);
		numberView.setTextSize(SchoolUtils.getFontSize(this, 11));

		TextView startView = rowLayout.findViewById(R.id.start);
		startView.setText(resources.getString(R.string.start));
		startView.setTextSize(SchoolUtils.getFontSize(this, 11));

		TextView endView = rowLayout.findViewById(R.id.end);
		endView.setText(resources.getString(R.string.end));
		endView.setTextSize(SchoolUtils.getFontSize(this, 11));

		((TextView) findViewById(R.id.empty)).setText("");

		rowsContainer.addView(rowLayout);
	}

	private void updateTextSizes() {
		((TextView) findViewById(R.id.empty)).setTextSize(SchoolUtils.getFontSize(this, 10));

		((TextView) findViewById(R.id.spinnerTextView)).setTextSize(SchoolUtils.getFontSize(this, 11));
	}

	/**
	 * Times are drawn at 1.5 times the number's size.
	 */
	private void styleRow(View rowLayout) {
		TextView numberView = rowLayout.findViewById(R.id.number);
		numberView.setTextSize(SchoolUtils.getFontSize(this, 10));
		numberView.setTextColor(theme.getTextColor());

		TextView startView = rowLayout.findViewById(R.id.start);
		startView.setTextSize(SchoolUtils.getFontSize(this, 10) * 1.5f);
		startView.setTextColor(theme.getTextColor());

		TextView endView = rowLayout.findViewById(R.id.end);
		endView.setTextSize(SchoolUtils.getFontSize(this, 10) * 1.5f);
		endView.setTextColor(theme.getTextColor());
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A zero height keeps the default icons. Otherwise the overflow and back icons are scaled
		// to a square of the action bar height, and the back arrow is turned 180 degrees for
		// right-to-left locales.
		int size = SchoolUtils.getActionBarHeight(this);
		if (size != 0) {
			Bitmap dotsBitmap = SchoolUtils.drawableToBitmap(this, R.drawable.three_dots);
			BitmapDrawable dots = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(dotsBitmap, size, size, true));
			toolbar.setOverflowIcon(dots);

			Bitmap backArrow = SchoolUtils.drawableToBitmap(this, R.drawable.back);
			Bitmap backIcon;
			if (SchoolUtils.isRtlLocale(this)) {
				backIcon = SchoolUtils.rotateBitmap(backArrow, 180);
			} else {
				backIcon = backArrow;
			}
			BitmapDrawable backDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIcon, size, size, true));
			toolbar.setNavigationIcon(backDrawable);
		}
	}

	/**
	 * Item 1 of the init_time menu serves as the delete action. menu is null until
	 * onCreateOptionsMenu, so calls must come after it.
	 */
	private void setDeleteVisible(boolean visible) {
		menu.getItem(1).setVisible(visible);
	}

	private void showTapHint() {
		String text = resources.getString(R.string.tap_to_change);
		MessageDialog dialog = new MessageDialog(this, text);
		dialog.setAnimationRes(R.raw.timer);
		dialog.show();
	}

	private void showSpinnerTooltip() {
		View anchor = findViewById(R.id.spinner);
		TipPopup tooltip = new TipPopup(this, resources.getString(R.string.tooltip_init_time), anchor);
		tooltip.setCancelable(false);
		tooltip.setGravity(Gravity.BOTTOM);
		tooltip.show();
	}

	/**
	 * Writes the times shown in rows to the selected day's file, overwriting it, and skips a pair
	 * if either time still shows tap. Hidden zero-lesson rows are saved too, so a midnight zero
	 * lesson survives a reload. Each HH:MM gets :00 appended, so 08:15 becomes 08:15:00.
	 */
	private void saveLessons() {
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter(getScheduleFile()));

			for (int i = 1; i < rows.size(); i += 3) {
				if (!((TextView) rows.get(i)).getText().toString().equals(resources.getString(R.string.tap)) && !((TextView) rows.get(i + 1)).getText().toString().equals(resources.getString(R.string.tap))) {
					w.append(((TextView) rows.get(i)).getText().toString() + ":00");
					w.append('\n');
					w.append(((TextView) rows.get(i + 1)).getText().toString() + ":00");
					w.append('\n');
				}

			}
			w.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses a two-item action layout with only the delete item visible; choosing it deletes the
	 * row of tag and closes the dialog.
	 */
	public void showRowActions(final String tag) {
		String[] items = new String[1];
		items[0] = resources.getString(R.string.delete);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this
				.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_ask_action, null);

		final TextView one = dialogLayout.findViewById(R.id.itemOne);
		final TextView two = dialogLayout.findViewById(R.id.itemTwo);
		one.setTextSize(SchoolUtils.getFontSize(this, 12));
		two.setTextSize(SchoolUtils.getFontSize(this, 12));
		two.setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.separator).setVisibility(View.GONE);
		one.setTextColor(theme.getTextColor());
		one.setText(items[0]);

		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();

		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteRow(tag);
				dialog.cancel();
			}
		});

		// Tints the dialog background drawable with the theme background colour when the dialog is
		// shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Window window = dialog.getWindow();
				Drawable bg = resources.getDrawable(R.drawable.dialog_bg);
				bg.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				window.setBackgroundDrawable(bg);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Empty input becomes the tap placeholder. Any other text except the placeholder is cut to
	 * five characters, so 08:15:00 shows as 08:15 and 08:15 is kept.
	 */
	public String formatTime(String time) {
		if (time.equals(""))
			time = resources.getString(R.string.tap);

		else if (!time.equals(resources.getString(R.string.tap))) {
			if (time.length() > 5)
				time = time.substring(0, 5);
		}

		return time;
	}

	/**
	 * Default maps to clock.txt and any other day to TimeToEnd_day_ plus its number from
	 * getWeekdayNumber. The file may not exist yet.
	 */
	public File getScheduleFile() {
		String fileName;
		if (!selectedDay.equals(resources.getString(R.string.Default)))
			fileName = "/TimeToEnd_day_" + SchoolUtils.getWeekdayNumber(selectedDay, this) + ".txt";
		else
			fileName = "/clock.txt";
		File file = new File(getFilesDir(), fileName);
		return file;
	}

	// reads lessons
	// @param lessonsFromBuilder times to show; null reads them from the schedule file
	public void loadSchedule(String[] lessonsFromBuilder) {

		// The first pair is the zero lesson and later pairs are lessons. Two or more entries show
		// a header and real rows; fewer show placeholders and set firstEdit so the FAB clears
		// them.
		String[] timetable;

		if (lessonsFromBuilder == null)
			timetable = SchoolUtils.readLines(getScheduleFile());
		else
			timetable = lessonsFromBuilder;

		if (timetable.length >= 2) {
			resetToHeaderRow();
			firstEdit = false;
		} else {
			clearRows();
			firstEdit = true;
		}

		boolean addSeparator = true;
		// The zero lesson is kept but hidden when either of its times is midnight, whether in file
		// form with seconds or in display form.
		if (timetable.length <= 1 || timetable[0].equals("00:00:00") || timetable[1].equals("00:00:00") || timetable[0].equals("00:00") || timetable[1].equals("00:00"))
			addSeparator = false;

		if (timetable.length > 1)
			addTimeRow(timetable[0], timetable[1], addSeparator);

		// An odd count leaves a last entry without a partner. That entry is not shown, and
		// fixLessonFile is called on the file. For example, 5 entries show rows for pairs 0-1 and
		// 2-3 and reach the else branch at i = 4.
		for (int i = 2; i < timetable.length; i += 2) {
			if (i + 1 < timetable.length) {
				addTimeRow(timetable[i], timetable[i + 1], true);
			} else {
				SchoolUtils.fixLessonFile(getScheduleFile());
			}

		}

		// Only an empty timetable opens the setup dialog; a single entry leaves just the
		// placeholders.
		if (timetable.length == 0) {
			showSetTimeDialog();
		}
	}

	@Override
	public void onSkip() {
		showTooltipsOnce();
	}

	/**
	 * Opens a 24-hour picker preset to the current time. On set it writes zero-padded HH:MM into
	 * target, so 7 and 5 become 07:05, then saves all rows at once.
	 */
	public void pickTime(final TextView target) {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		TimePickerDialog timePicker = new TimePickerDialog(InitTime.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
				String hourText = String.valueOf(hours);
				String minuteText = String.valueOf(minutes);
				if (hours < 10)
					hourText = "0" + hours;
				if (minutes < 10)
					minuteText = "0" + minutes;
				target.setText(hourText + ":" + minuteText);
				saveLessons();
			}
		}, hours, minutes, true);
		timePicker.setTitle("");
		timePicker.show();
	}

	/**
	 * Builds a timetable from the setup values. Entries 0 and 1 hold the zero lesson and lesson n
	 * goes at 2n and 2n+1. Each next start is the previous end plus the break that
	 * breakAfterLesson returns for that lesson.
	 */
	@Override
	public void onComplete() {
		int schoolBeginH, schoolBeginM, schoolEndH, schoolEndM, begin1lessonH, begin1lessonM, lessonsH,
				lessonsM, breaksH, breaksM, count;

		schoolBeginH = settings.getZeroLessonStartHour();
		schoolBeginM = settings.getZeroLessonStartMinute();
		String schoolBeginS = settings.formatTime(schoolBeginH, schoolBeginM);

		schoolEndH = settings.getZeroLessonEndHour();
		schoolEndM = settings.getZeroLessonEndMinute();
		String schoolEndS = settings.formatTime(schoolEndH, schoolEndM);

		begin1lessonH = settings.getFirstLessonStartHour();
		begin1lessonM = settings.getFirstLessonStartMinute();
		String begin1lessonS = settings.formatTime(begin1lessonH, begin1lessonM);

		lessonsH = settings.getLessonDurationHours();
		lessonsM = settings.getLessonDurationMinutes();
		String lessonsS = settings.formatTime(lessonsH, lessonsM);

		breaksH = settings.getBreakDurationHours();
		breaksM = settings.getBreakDurationMinutes();
		count = settings.getLessonsCount();
		String breaksS = settings.formatTime(breaksH, breaksM);

		ArrayList longBreaks = settings.getLongBreaks();

		String lessonBeginTime = begin1lessonS;
		String lessonEndTime = null;

		String timetable[] = new String[2 + count * 2];
		timetable[0] = schoolBeginS;
		timetable[1] = schoolEndS;

		// lessons that fit before the day ends; count + 1 while all of them fit
		int addedLessons = count + 1;

		// is school closed (not enough time to put a lesson)
		boolean schoolClosed = false;

		// i counts the lessons stored so far. After the loop it is the number of lessons to keep,
		// or count + 1 when all of them fit.
		int i = 0;

		while (true) {
			// When all count lessons are placed, i becomes addedLessons. That is count + 1 unless
			// a lesson ran past the day, so the copy below is skipped when everything fit.
			if (i >= count) {
				i = addedLessons;
				break;
			}
			if (lessonBeginTime == null) {
				schoolClosed = true;
				break;
			}

			lessonEndTime = settings.addTimes(lessonBeginTime, lessonsS);

			// A null end marks a lesson that cannot finish within the day; its end is set to 23:59
			// and the day is flagged as closed.
			if (lessonEndTime == null) {
				addedLessons = i + 1;
				lessonEndTime = "23:59";
				schoolClosed = true;
			}

			i++;
			timetable[i * 2] = lessonBeginTime;
			timetable[i * 2 + 1] = lessonEndTime;

			lessonBeginTime = settings.addTimes(lessonEndTime,
					settings.breakAfterLesson(breaksS, longBreaks, i));

		}

		// Trims the array to the zero pair plus i lessons. With count 5 and lesson 3's end null,
		// addedLessons is 3 and lesson 3 ends at 23:59. If the next start is also null, the loop
		// stops with i = 3 and keeps 8 entries.
		if (i < count + 1) {
			String timetableCopy[] = new String[(i + 1) * 2];
			for (int j = 0; j < (i + 1) * 2; j++) {
				timetableCopy[j] = timetable[j];
			}

			timetable = timetableCopy;
		}

		if (schoolClosed)
			new MessageDialog(this, resources.getString(R.string.init_time_lessons_cut)).show();

		Log.d("time is set", "asdasd");

		// The built times go to the row views through replaceRows, and saveLessons then reads them
		// back from those views, so the file holds the HH:MM form with :00 added.
		replaceRows(timetable);
		saveLessons();
		showTooltipsOnce();
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with the stored locale before the activity uses it.
		super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// theme must exist before setupFab and applyColors, and setTitle must come before
		// applyColors, which colours the current title. Rows are not loaded here; that waits for
		// onCreateOptionsMenu.
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_init_time);
		SchoolUtils.setupBackgroundAnimation(this);

		resources = SchoolUtils.getLocalizedResources(this);
		SchoolUtils.applyStoredLocale(this);

		setupToolbar();
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		theme= new ThemeColors(this);
		settings = new SettingsReader(this);
		setupFab();
		setTitle(resources.getString(R.string.init_time));
		applyColors();
		updateTextSizes();
		startupHelper = new ActivityHelper(this)		;
	}
	/**
	 * Registered in onCreate, so the system back action behaves like the Up button.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			goToTimeToEnd();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stores the menu before selectCurrentDay and setupDaySpinner, both of which toggle the
		// delete item. An edit action in the extras loads the selected day's file; no extras opens
		// the setup dialog; extras with any other action load nothing.
		this.getMenuInflater().inflate(R.menu.init_time, menu);
		this.menu = menu;
		selectCurrentDay();
		setupDaySpinner();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("action").equals("edit")) {
				loadSchedule(null);
			}
		} else {
			showSetTimeDialog();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goToTimeToEnd();
				break;

			case R.id.action_set_time:
				showSetTimeDialog();
				break;

			case R.id.action_delete:
				confirmDeleteDay();
				break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the stored locale each time the screen comes back to the front.
		SchoolUtils.applyStoredLocale(this);
	}

	/**
	 * Opens the day spinner's list as if the spinner itself were tapped.
	 */
	public void openSpinner(View view) {

		Spinner sp = findViewById(R.id.spinner);
		sp.performClick();
	}
}
