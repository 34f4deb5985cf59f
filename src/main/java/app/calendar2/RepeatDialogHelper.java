/*
 * Lets the user choose how an event repeats in a main dialog of preset radio options, with a
 * custom-interval dialog, an end-bound dialog and a date picker opened from the bound dialog. All
 * of them read and replace one shared RepeatRule, built from interval, unit and end time. The
 * caller only receives it when the main dialog's OK passes it to RepeatCallback.onRepeatChanged.
 * showRepeatDialog must run before anything else, since it sets the radio button and bound-row
 * fields that the other methods use. subDialogOpen lets only one custom or bound dialog be open at
 * a time, and dateDialogOpen does the same for the picker.
 */
package app.calendar2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.dialog.MessageDialog;

import calendar.CalendarUtils;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.customViews.MyRadioGroup;
import com.jalrilio.school.pro.R;

import model.RepeatRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import theme.ThemeColors;

public class RepeatDialogHelper {
	private Context context;
	private Resources resources;
	private ThemeColors settings;

	/**
	 * Replaced with a new RepeatRule on each choice. Unit 1 means no repeat, and an end time of 0
	 * means no end.
	 */
	private RepeatRule repeatRule;
	/**
	 * Event end that a chosen repeat end time is checked against in onBoundConfirmed.
	 */
	private long eventEnd;

	private AppCompatRadioButton dontRepeatButton;
	private AppCompatRadioButton everyDayButton;
	private AppCompatRadioButton everyWeekButton;
	private AppCompatRadioButton everyMonthButton;
	private AppCompatRadioButton everyYearButton;
	private AppCompatRadioButton customButton;
	private View boundLayout;
	private TextView boundHeader;
	private TextView boundMessage;

	private RepeatCallback callback;
	/**
	 * Set when a custom or bound dialog starts to build and cleared by its cancel or dismiss
	 * listener. Both show methods return early while it is true.
	 */
	private boolean subDialogOpen = false;
	private boolean dateDialogOpen = false;

	/**
	 * onRepeatChanged comes only from the main dialog's OK. onCancelled comes from both the cancel
	 * and the dismiss listener of the main dialog, and OK itself calls cancel. So callers also
	 * receive onCancelled after an OK, and can receive it more than once for a single close.
	 */
	interface RepeatCallback {
		void onRepeatChanged(RepeatRule repeatRule);
		void onCancelled();
	}

	RepeatDialogHelper(Context context, Resources resources, ThemeColors settings,
					   RepeatRule repeatRule, long eventEnd,
					   RepeatCallback callback) {

		this.context = context;
		this.resources = resources;
		this.settings = settings;
		this.repeatRule = repeatRule;
		this.eventEnd = eventEnd;
		this.callback = callback;
	}

	private void showDatePicker(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener listener) {
		// Extra taps are ignored while a picker is showing. The picker's dismiss and cancel
		// listeners clear the flag.
		if (dateDialogOpen) return;
		dateDialogOpen = true;

		// The picker opens on the rule's saved end date, or on today when the rule has no end (0).
		Calendar calendar = Calendar.getInstance();
		if (repeatRule.getEndTime() != 0) {
			calendar.setTimeInMillis(repeatRule.getEndTime());
		}

		com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePicker =
				com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
						listener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

		if (settings.isDarkTheme()) {
			datePicker.setThemeDark(true);
		}

		datePicker.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_1);
		datePicker.setOnDismissListener(this::onDatePickerDismiss);
		datePicker.setOnCancelListener(this::onDatePickerCancel);

		// The context must be an AppCompatActivity, because the picker is shown as a fragment
		// through its support fragment manager.
		datePicker.show(
				((AppCompatActivity) context)
						.getSupportFragmentManager(),
				"Datepickerdialog");
	}

	private long getEventEnd() {
		return eventEnd;
	}

	private void onDatePickerDismiss(DialogInterface dialog) {
		dateDialogOpen = false;
	}

	private void onDatePickerCancel(DialogInterface dialog) {
		dateDialogOpen = false;
	}

	private void disableBoundClick() {
		boundLayout.setClickable(false);
	}

	/**
	 * Clicking custom when it is already checked fires no checked-change event, so this reopens
	 * the dialog. On a fresh check, both paths call showCustomDialog and subDialogOpen lets only
	 * the first one through.
	 */
	private void onCustomChecked(MyRadioGroup group, View view) {
		if (group.getCheckedRadioButtonId() == R.id.button_custom) {
			showCustomDialog(this::checkRepeatOption);
		}
	}

	private void onBoundClicked(View view) {
		showBoundDialog(() -> {
			updateBoundText();
		});
	}

	private void onRepeatConfirmed(DialogInterface dialog, int id) {
		callback.onRepeatChanged(repeatRule);
		dialog.cancel();
	}

	private static void onDialogCancel(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	private void onRepeatTypeChanged(RadioGroup group, int id) {
		switch (id) {
			case R.id.button_dont_repeat: {
				// Interval 0, unit 1 and end 0, so choosing not to repeat also drops any end
				// bound.
				repeatRule = new RepeatRule(0, 1, 0);
				break;
			}
			case R.id.button_every_day: {
				// Presets use interval 1 with units 4 to 7 and keep the current end time. For
				// example, every week with end E becomes RepeatRule(1, 5, E).
				repeatRule = new RepeatRule(1, 4, repeatRule.getEndTime());
				break;
			}
			case R.id.button_every_week: {
				repeatRule = new RepeatRule(1, 5, repeatRule.getEndTime());
				break;
			}
			case R.id.button_every_month: {
				repeatRule = new RepeatRule(1, 6, repeatRule.getEndTime());
				break;
			}
			case R.id.button_every_year: {
				repeatRule = new RepeatRule(1, 7, repeatRule.getEndTime());
				break;
			}
			case R.id.button_custom: {
				// The rule changes only if the custom dialog's OK passes. Afterwards
				// checkRepeatOption re-checks whichever button matches the resulting rule.
				showCustomDialog(this::checkRepeatOption);
				break;
			}
		}

		// The bound row works only for a repeating rule. Its click listener is already set at this
		// point, so setClickable(false) stays in effect.
		if (dontRepeatButton.isChecked()) {
			boundLayout.setClickable(false);

			boundHeader.setTextColor(settings.getDisabledTextColor());
			boundMessage.setTextColor(settings.getDisabledTextColor());
		} else {
			boundLayout.setClickable(true);

			boundHeader.setTextColor(settings.getTextColor());
			boundMessage.setTextColor(settings.getAccentColor());
		}
	}

	private void onRepeatDismissed(DialogInterface dialogInterface) {
		callback.onCancelled();
	}

	private void onRepeatCancelled(DialogInterface dialogInterface) {
		callback.onCancelled();
	}

	/**
	 * Runs from the show listener, once the dialog window exists. SRC_ATOP tints the drawable's
	 * opaque pixels with the dialog background color.
	 */
	private void applyRepeatDialogTheme(AlertDialog dialog, DialogInterface dialogInterface) {
		Window window = dialog.getWindow();
		Drawable bg = resources.getDrawable(R.drawable.dialog_bg);
		bg.setColorFilter(settings.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		window.setBackgroundDrawable(bg);
	}

	/**
	 * Writes the picked day into the holder shared with the bound dialog and relabels the 'to'
	 * button. The rule itself changes only when that dialog's OK passes. monthOfYear goes into
	 * Calendar.MONTH unchanged.
	 */
	private void updateBoundDate(
			AtomicLong endTimeStamp,
			AppCompatRadioButton to, com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// Calendar.getInstance starts at the current moment, so every field down to milliseconds
		// is set to leave local midnight of the picked day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		endTimeStamp.set(calendar.getTimeInMillis());

		String date = CalendarUtils.formatDate(context, endTimeStamp.get());
		to.setText(resources.getString(R.string.to) + " " + date);
	}

	private void onBoundDateClicked(AtomicLong endTimeStamp, AppCompatRadioButton to,
									View view) {
		showDatePicker(
				(picker, year, monthOfYear, dayOfMonth) -> updateBoundDate(endTimeStamp, to, picker, year, monthOfYear, dayOfMonth));
	}

	private void runBoundDialog(ActionCallback r) {
		showBoundDialog(r);
	}

	private void onBoundConfirmed(AppCompatRadioButton endlessButton, ActionCallback r,
								  AppCompatRadioButton to, AtomicLong endTimeStamp, DialogInterface dialog, int id) {
		// Endless clears the end time to 0 and keeps the interval and unit.
		if (endlessButton.isChecked()) {
			repeatRule =
					new RepeatRule(repeatRule.getInterval(), repeatRule.getUnit(), 0);
			r.run();
		} else if (to.isChecked()) {
			// An invalid end leaves the rule unchanged, and the message's cancel reopens the bound
			// dialog with the same refresh callback.
			if (!CalendarUtils.isBoundValid(endTimeStamp.get(), getEventEnd())) {
				String errorMessage = resources.getString(R.string.bound_error);

				MessageDialog messageDialog = new MessageDialog(context, errorMessage);
				messageDialog.setOnCancel(() -> runBoundDialog(r));
				messageDialog.show();
			} else {
				repeatRule = new RepeatRule(
						repeatRule.getInterval(),
						repeatRule.getUnit(), endTimeStamp.get());
				r.run();
			}
		}

		// Always runs, even on a validation error, so the cancel listener clears subDialogOpen
		// before the message can reopen the dialog.
		dialog.cancel();
	}

	private static void onBoundNegative(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	private void onBoundDialogCancelled(DialogInterface dialogInterface) {
		subDialogOpen = false;
	}

	private void onBoundDialogDismissed(DialogInterface dialogInterface) {
		subDialogOpen = false;
	}

	/**
	 * Buttons are colored here in the show listener because AlertDialog.getButton only returns
	 * them once the dialog has been shown.
	 */
	private void applyBoundDialogTheme(AlertDialog dialog, DialogInterface dialogInterface) {
		Window window = dialog.getWindow();
		Drawable bg = resources.getDrawable(R.drawable.dialog_bg);

		bg.setColorFilter(settings.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		window.setBackgroundDrawable(bg);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setTextColor(settings.getAccentColor());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextColor(settings.getAccentColor());
	}

	private void runCustomDialog(ActionCallback r) {
		showCustomDialog(r);
	}

	/**
	 * Spinner positions 0 to 5 map to units 2 to 7, and any other position maps to 1. Minute
	 * intervals below 15 are rejected: the old rule stays and the dialog reopens after the
	 * message. AlertDialog still closes after the button click, and that clears subDialogOpen.
	 */
	private void onCustomConfirmed(Spinner spinner, EditText input, ActionCallback r, DialogInterface dialog, int id) {
		int unit;
		if (spinner.getSelectedItemPosition() == 0) {
			unit = 2; // Minutes
			// Example: input 10 with minutes stops here, leaving the rule as it was, while 15
			// passes.
			int interval =
					Integer.valueOf(input.getText().toString());
			if (interval < 15) {
				String errorMessage =
						resources.getString(R.string.low_repeat_error);
				MessageDialog messageDialog = new MessageDialog(context, errorMessage);
				messageDialog.setOnCancel(() -> runCustomDialog(r));
				messageDialog.show();
				return;
			}
		} else if (spinner.getSelectedItemPosition() == 1) {
			unit = 3; // Hour
		} else if (spinner.getSelectedItemPosition() == 2) {
			unit = 4; // Day
		} else if (spinner.getSelectedItemPosition() == 3) {
			unit = 5; // Week
		} else {
			if (spinner.getSelectedItemPosition() == 4) {
				unit = 6; // Month
			} else
				unit = spinner.getSelectedItemPosition() == 5 ? 7 : 1;
		}

		// Example: position 3 with input 2 gives RepeatRule(2, 5, end), and checkRepeatOption then
		// checks the custom button because the interval is not 1.
		repeatRule = 
				new RepeatRule(Integer.parseInt(input.getText().toString()), unit, repeatRule.getEndTime());

		// r runs before cancel, while subDialogOpen is still true. If r checks the custom
		// button, the custom dialog is therefore not opened a second time.
		r.run();

		dialog.cancel();
	}

	private void onCustomDialogCancelled(DialogInterface dialogInterface) {
		subDialogOpen = false;
	}

	private void onCustomDialogDismissed(DialogInterface dialogInterface) {
		subDialogOpen = false;
	}

	private void applyCustomDialogTheme(AlertDialog dialog, DialogInterface dialogInterface) {
		Window window = dialog.getWindow();
		Drawable bg = resources.getDrawable(R.drawable.dialog_bg);

		bg.setColorFilter(settings.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		window.setBackgroundDrawable(bg);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setTextColor(settings.getAccentColor());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextColor(settings.getAccentColor());
	}

	/**
	 * Cancel still runs r. When the custom button had just been checked, checkRepeatOption moves
	 * the check back to the button that matches the unchanged rule, for example every week.
	 */
	private static void onCustomNegative(ActionCallback r, DialogInterface dialog, int id) {
		r.run();

		dialog.cancel();
	}

	/**
	 * Shows the endless string for end time 0, otherwise the formatted end date.
	 */
	private void updateBoundText() {
		long endTimeStamp = repeatRule.getEndTime();
		String boundText =
				endTimeStamp == 0 ? resources.getString(R.string.endless) : CalendarUtils.formatDate(context,
						repeatRule.getEndTime());

		boundMessage.setText(boundText);
	}

	/**
	 * Maps the rule back to a radio button. Unit 1 is don't-repeat, and units 4 to 7 with interval
	 * 1 are the presets. Everything else, including every unit 2 or 3 rule, is custom. For
	 * example, RepeatRule(3, 6, 0) checks custom. Checking a button also fires the group's change
	 * listener once it is attached.
	 */
	private void checkRepeatOption() {
		AppCompatRadioButton buttonToCheck;

		switch (repeatRule.getUnit()) {
			case 1: {
				buttonToCheck = dontRepeatButton;
				break;
			}
			case 4: {
				if (repeatRule.getInterval() == 1) {
					buttonToCheck = everyDayButton;
				} else buttonToCheck = customButton;
				break;
			}
			case 5: {
				if (repeatRule.getInterval() == 1) {
					buttonToCheck = everyWeekButton;
				} else buttonToCheck = customButton;
				break;
			}

			case 6: {
				if (repeatRule.getInterval() == 1) {
					buttonToCheck = everyMonthButton;
				} else buttonToCheck = customButton;
				break;
			}

			case 7: {
				if (repeatRule.getInterval() == 1) {
					buttonToCheck = everyYearButton;
				} else buttonToCheck = customButton;
				break;
			}

			default:
				buttonToCheck = customButton;
		}

		buttonToCheck.setChecked(true);
	}

	private void showBoundDialog(ActionCallback r) {
		if (subDialogOpen) {
			return;
		}
		subDialogOpen = true;

		// Holds the pending end time for this dialog only. The picker and OK lambdas share it, and
		// repeatRule changes only on a valid OK.
		AtomicLong endTimeStamp = new AtomicLong(repeatRule.getEndTime());

		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(context);
		View customView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_edit_repeating_bound, null);
		dialogBuilder.setView(customView);

		TextView header = customView.findViewById(R.id.header);
		RadioGroup group = customView.findViewById(R.id.group);
		AppCompatRadioButton endlessButton = customView.findViewById(R.id.button_endless);
		AppCompatRadioButton to = customView.findViewById(R.id.button_to);

		Drawable dividerDrawable =
				SchoolUtils.getDrawableCompat(context, resources, R.drawable.divider);
		LayerDrawable layerDrawable = (LayerDrawable) dividerDrawable;
		GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(
				R.id.shape);

		// Recolors the divider drawable's shape layer to the theme before the group uses it
		// between the radio buttons.
		shape.setColor(settings.getDividerColor());

		group.setDividerDrawable(layerDrawable);

		header.setTextColor(settings.getTextColor());
		endlessButton.setTextColor(settings.getTextColor());
		to.setTextColor(settings.getTextColor());

		header.setTextSize(SchoolUtils.getFontSize(context, 13));
		endlessButton.setTextSize(SchoolUtils.getFontSize(context, 12));
		to.setTextSize(SchoolUtils.getFontSize(context, 12));

		CompoundButtonCompat.setButtonTintList(endlessButton, ColorStateList.valueOf(settings.getTextColor()));
		CompoundButtonCompat.setButtonTintList(to, ColorStateList.valueOf(settings.getTextColor()));

		// End time 0 preselects endless and shows the date hint. Otherwise 'to' is preselected
		// with the saved date.
		if (endTimeStamp.get() == 0) {
			endlessButton.setChecked(true);

			to.setText(resources.getString(R.string.to) + " " +
					resources.getString(R.string.select_date_hint));
		} else {
			to.setChecked(true);

			String date = CalendarUtils.formatDate(context, endTimeStamp.get());
			to.setText(resources.getString(R.string.to) + " " + date);
		}

		to.setOnClickListener((View view) -> onBoundDateClicked(endTimeStamp, to, view));

		dialogBuilder.setPositiveButton(resources.getString(R.string.ok),
						(dialog, id) -> onBoundConfirmed(endlessButton, r, to, endTimeStamp,
								dialog, id))
				.setNegativeButton(resources.getString(R.string.cancel),
						(dialog, id) -> onBoundNegative(dialog, id));

		AlertDialog dialog = dialogBuilder.create();
		// Outside taps do not close the dialog. Back and the buttons end in the cancel or dismiss
		// listener, which clears subDialogOpen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(this::onBoundDialogCancelled);
		dialog.setOnDismissListener(this::onBoundDialogDismissed);
		dialog.setOnShowListener((dialogInterface) -> applyBoundDialogTheme(dialog, dialogInterface));
		dialog.show();
	}

	private void showCustomDialog(ActionCallback r) {
		if (subDialogOpen) {
			return;
		}
		subDialogOpen = true;

		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(context);
		View customView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_edit_repeating_custom, null);
		dialogBuilder.setView(customView);

		TextView header = customView.findViewById(R.id.header);
		EditText input = customView.findViewById(R.id.input);
		Spinner spinner = customView.findViewById(R.id.param_spinner);
		TextView text = customView.findViewById(R.id.text);

		header.setTextSize(SchoolUtils.getFontSize(context, 13));
		input.setTextSize(SchoolUtils.getFontSize(context, 12));
		text.setTextSize(SchoolUtils.getFontSize(context, 12));

		header.setTextColor(settings.getTextColor());
		input.setTextColor(settings.getTextColor());
		text.setTextColor(settings.getTextColor());

		String[] spinnerEntries = new String[]{
				resources.getString(R.string.every_minute_param),
				resources.getString(R.string.every_hour_param),
				resources.getString(R.string.every_day_param),
				resources.getString(R.string.every_week_param),
				resources.getString(R.string.every_month_param),
				resources.getString(R.string.every_year_param)
		};

		ArrayAdapter<String> spinnerArrayAdapter =
				new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, spinnerEntries) {

					@Override
					public View getView(int position, View convertView,
										ViewGroup parent) {
						TextView view =
								(TextView) super.getView(position, convertView, parent);
						view.setTextSize(SchoolUtils.getFontSize(context, 12));
						view.setTextColor(settings.getTextColor());

						return view;
					}
				};

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerArrayAdapter);
		// Units outside 2 to 7 keep position 0. Units 2 to 7 map to positions 0 to 5, the reverse
		// of onCustomConfirmed.
		spinner.setSelection(0);

		// Set saved repeat param
		if (repeatRule.getUnit() == 2) {
			spinner.setSelection(0);
		} else if (repeatRule.getUnit() == 3) {
			spinner.setSelection(1);
		} else if (repeatRule.getUnit() == 4) {
			spinner.setSelection(2);
		} else if (repeatRule.getUnit() == 5) {
			spinner.setSelection(3);
		} else if (repeatRule.getUnit() == 6) {
			spinner.setSelection(4);
		} else if (repeatRule.getUnit() == 7) {
			spinner.setSelection(5);
		}

		// Prefills the current interval, for example 0 for a non-repeating rule, and puts the
		// cursor after it. The watcher is attached only later, so this prefill is not run through
		// it.
		input.setText(String.valueOf(repeatRule.getInterval()));
		input.setSelection(input.getText().toString().length());

		dialogBuilder
				.setNegativeButton(resources.getString(R.string.cancel),
						(dialog, id) -> onCustomNegative(r, dialog, id))
				.setPositiveButton(resources.getString(R.string.ok), (dialog, id) -> onCustomConfirmed(spinner,
						input, r, dialog, id));

		AlertDialog dialog = dialogBuilder.create();
		// Shows the keyboard together with the dialog so the number can be typed at once.
		dialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Text watcher (number 0 - 999)
		input.addTextChangedListener(new TextWatcher() {
			boolean _ignore = false;

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (_ignore) {
					_ignore = false;
					return;
				}
				String text = charSequence.toString();
				// Empty input disables and dims OK, so onCustomConfirmed is never asked to parse
				// an empty string from a click.
				if (text.length() == 0) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setAlpha(0.5f);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);

					// For example, 1234 is replaced with 999, while values up to 999 stay as
					// typed.
					int value = Integer.parseInt(text);
					if (value > 999) {
						// Skip the change caused by the clamping below
						_ignore = true;
						input.setText("999");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(this::onCustomDialogCancelled);
		dialog.setOnDismissListener(this::onCustomDialogDismissed);
		dialog.setOnShowListener((dialogInterface) -> applyCustomDialogTheme(dialog, dialogInterface));
		dialog.show();
	}

	void showRepeatDialog() {
		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(context);
		View customView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_edit_repeating,
						null);
		dialogBuilder.setView(customView);

		TextView header = customView.findViewById(R.id.header);
		MyRadioGroup group = customView.findViewById(R.id.radio_group);
		boundLayout = customView.findViewById(R.id.bound_layout);
		boundHeader = customView.findViewById(R.id.bound_header);
		boundMessage = customView.findViewById(R.id.bound_message);

		dontRepeatButton = customView.findViewById(R.id.button_dont_repeat);
		everyDayButton = customView.findViewById(R.id.button_every_day);
		everyWeekButton = customView.findViewById(R.id.button_every_week);
		everyMonthButton = customView.findViewById(R.id.button_every_month);
		everyYearButton = customView.findViewById(R.id.button_every_year);
		customButton = customView.findViewById(R.id.button_custom);

		// Runs before the checked-change listener is attached, so checking the initial button
		// neither rebuilds the rule nor opens the custom dialog.
		checkRepeatOption();

		ArrayList<AppCompatRadioButton> radioButtons = new ArrayList<>();
		Collections.addAll(radioButtons, dontRepeatButton, everyDayButton, everyWeekButton, everyMonthButton, everyYearButton, customButton);

		for (AppCompatRadioButton button : radioButtons) {
			button.setTextSize(SchoolUtils.getFontSize(context, 12));
			button.setTextColor(settings.getTextColor());
			CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(settings.getTextColor()));
		}

		header.setTextColor(settings.getTextColor());

		if (dontRepeatButton.isChecked()) {
			// Posted because setOnClickListener below makes the row clickable again. The posted
			// call runs after that and leaves the bound row inert for a non-repeating rule.
			boundLayout.post(this::disableBoundClick);

			boundHeader.setTextColor(settings.getDisabledTextColor());
			boundMessage.setTextColor(settings.getDisabledTextColor());
		} else {
			boundHeader.setTextColor(settings.getTextColor());
			boundMessage.setTextColor(settings.getAccentColor());
		}

		header.setTextSize(SchoolUtils.getFontSize(context, 13));
		boundHeader.setTextSize(SchoolUtils.getFontSize(context, 10));
		boundMessage.setTextSize(SchoolUtils.getFontSize(context, 12));

		customButton.setOnClickListener((View view) -> onCustomChecked(group, view));

		// Fills the bound row from the rule's current end time before the dialog opens.
		updateBoundText();

		boundLayout.setOnClickListener(this::onBoundClicked);

		dialogBuilder.setPositiveButton(resources.getString(R.string.ok), this::onRepeatConfirmed)
					.setNegativeButton(resources.getString(R.string.cancel), (dialog, id) -> onDialogCancel(dialog, id));

		AlertDialog dialog = dialogBuilder.create();
		group.setOnCheckedChangeListener((radioGroup, id) -> onRepeatTypeChanged(radioGroup, id));
		dialog.setOnDismissListener(this::onRepeatDismissed);
		dialog.setOnCancelListener(this::onRepeatCancelled);
		dialog.setOnShowListener((dialogInterface) -> applyRepeatDialogTheme(dialog, dialogInterface));
		dialog.show();
	}

	/**
	 * Runs after a sub-dialog finishes. checkRepeatOption is used for the custom dialog and
	 * updateBoundText for the bound dialog.
	 */
	private interface ActionCallback {
		void run();
	}
}
